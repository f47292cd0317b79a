/*
 * Builds the sample panel to check two things. Objects must be drawn in the order of the
 * configuration. A value set again after the default must be shown again, and a value the state
 * object has no text for must show its default text in black.
 */
package com.quadezo.profiview;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;
import org.junit.Test;

/**
 * The objects of the panel: the order they are drawn in, and what they show after their default.
 */
public class VisualObjectsTest {

    private Logger logger = Logger.getLogger(VisualObjectsTest.class);

    @Test
    public void objectsAreDrawnInTheOrderOfTheConfiguration() throws Exception {
        // A red 40 × 40 graphical object at 20,20 is inserted before the first textdynamic object,
        // so it covers the same point 35,35 as the lamp at 30,30.
        String config = Samples.write(Samples.read("config/profiview.xml").replace("<OBJECT type=\"textdynamic\"",
                "<OBJECT type=\"graphical\" name=\"over\" width=\"40\" height=\"40\" leftupx=\"20\" leftupy=\"20\""
                + " defimg=\"/images/red.png\"/>\n<OBJECT type=\"textdynamic\""));
        VisualPanel panel = new VisualPanel(logger, config);
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        panel.getVisualManager().paint(g, null);
        g.dispose();
        // Red at 35,35 means the inserted object is painted over the lamp, in the place it has in
        // the file.
        assertEquals(Color.RED.getRGB(), image.getRGB(35, 35));
    }

    @Test
    public void valueAfterTheDefaultIsShownAgainAndTheDefaultTextInTheFontColor() throws Exception {
        VisualManager manager = new VisualPanel(logger, "config/profiview.xml").getVisualManager();
        VisualObject lamp = manager.getVisualObject("n1lamp");
        VisualObject state = manager.getVisualObject("n1stav");
        VisualObject[] objects = {lamp, state};
        for (int i = 0; i < objects.length; i++) {
            // Setting 9, then the default, then 9 again: the same value after the default must be
            // drawn again, giving the lamp red and the state HIGH in dark red.
            objects[i].setActualValue("9");
            objects[i].setDefaultValue();
            objects[i].setActualValue("9");
        }
        assertEquals(Color.RED.getRGB(), Panels.paint(lamp).getRGB(35, 35));
        Panels.assertPaints(Panels.text("HIGH", new Color(200, 0, 0), 16, 90, 55), state);

        // 20 must make the state object fall back to its default text ---, in black.
        state.setActualValue("20");
        Panels.assertPaints(Panels.text("---", Color.BLACK, 16, 90, 55), state);
    }
}
