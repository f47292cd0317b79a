/*
 * Runs the desktop program on the sample configuration, with every refresh rewritten to once a
 * minute. One instance, created before all tests, is shared by them. The tests check object
 * positions and default texts, and the title showing the clicked coordinates. They check that
 * polled values drive the lamp colour, state text and level text, and that a value reaches the
 * Reporter logger. Disconnecting must restore the defaults. Other tests cover the usage message of
 * both mains and the error dialog when the PLC port cannot be opened.
 */
package com.quadezo.profiview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadezo.profiview.server.ProfiViewServer;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The desktop program on the sample configuration.
 */
public class ProfiViewTest {

    /**
     * Colour of the level text.
     */
    private static final Color BLUE = new Color(0, 0, 255);

    private static ProfiView profiView;

    @BeforeClass
    public static void startProfiView() throws Exception {
        // Called before the constructor, so the copy with a one-minute refresh is in place when
        // the program starts.
        Samples.useSampleReadOncePerMinute();
        profiView = new ProfiView();
        ProfiView.setInstance(profiView);
    }

    private static VisualObject visualObject(String name) {
        return profiView.commManager.visualManager.getVisualObject(name);
    }

    @Test
    public void panelHoldsEachObjectAtItsOffsetPositionAndClickShowsCoordinates() {
        GraphicalObject lamp = (GraphicalObject) visualObject("n1lamp");
        assertEquals(30, lamp.getLeftupx());
        assertEquals(30, lamp.getLeftupy());
        Panels.assertPaints(Panels.text("---", Color.BLACK, 16, 90, 55), visualObject("n1stav"));
        // "?" is the level text before any value is read.
        Panels.assertPaints(Panels.text("Level: ?", BLUE, 16, 30, 110), visualObject("n1hladina"));
        int black = Color.BLACK.getRGB();
        // The pipe must be drawn in black through both points.
        assertEquals(black, Panels.paint(visualObject("n1potrubie")).getRGB(340, 170));
        assertEquals(black, Panels.paint(visualObject("n1potrubie")).getRGB(410, 120));

        JComponent panel = profiView.commManager.visualManager.callBackContainer;
        // A click at 5,7 in the panel must put those coordinates into the window title.
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 7, 1, false));
        assertEquals("ProfiView   [5,7]", profiView.getTitle());
    }

    @Test
    public void connectPollsValuesIntoThePanelAndDisconnectRestoresDefaults() throws Exception {
        Recorder reported = new Recorder();
        // Collects what is logged to the Reporter logger, so the temperature message can be found.
        Logger.getLogger("Reporter").addAppender(reported);
        MemoryObject level = (MemoryObject) profiView.commManager.getMemoryObjects().get("n1hladina");
        MemoryObject temperature = (MemoryObject) profiView.commManager.getMemoryObjects().get("n1teplota");

        Panels.click(profiView.getContentPane(), "Connect");
        // Waits up to 20 seconds for both values, then 500 ms more for the panel to repaint.
        for (int i = 0; i < 200 && !(level.isLastKnownValueValid() && temperature.isLastKnownValueValid()); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(500);
        int value = (int) level.getLastKnownValue();
        assertTrue(value >= 0 && value <= 10);
        // The lamp is green up to 3, yellow up to 7, red above. For example, 6 gives yellow. The
        // state is LOW in dark green up to 5 and HIGH in dark red above, so 6 gives HIGH.
        Color lamp = (value <= 3) ? Color.GREEN : (value <= 7) ? Color.YELLOW : Color.RED;
        assertEquals(lamp.getRGB(), Panels.paint(visualObject("n1lamp")).getRGB(35, 35));
        Color state = (value <= 5) ? new Color(0, 128, 0) : new Color(200, 0, 0);
        Panels.assertPaints(Panels.text((value <= 5) ? "LOW" : "HIGH", state, 16, 90, 55), visualObject("n1stav"));
        Panels.assertPaints(Panels.text("Level: " + level.getFormatedLastKnownValue() + " m", BLUE, 16, 30, 110),
                visualObject("n1hladina"));
        // A reported message has the form name;value.
        assertTrue(reported.messages.contains("n1teplota;" + temperature.getLastKnownValue()));

        Panels.click(profiView.getContentPane(), "Disconnect");
        // Waits until both threads are in their paused loop before the defaults are checked.
        for (int i = 0; i < 100 && !(level.threadIsInPausedLoop && temperature.threadIsInPausedLoop); i++) {
            Thread.sleep(100);
        }
        // Once disconnected, the lamp is gray again and both texts are back to their defaults.
        assertEquals(Color.GRAY.getRGB(), Panels.paint(visualObject("n1lamp")).getRGB(35, 35));
        Panels.assertPaints(Panels.text("---", Color.BLACK, 16, 90, 55), visualObject("n1stav"));
        Panels.assertPaints(Panels.text("Level: ?", BLUE, 16, 30, 110), visualObject("n1hladina"));
    }

    @Test
    public void startWithoutArgumentPrintsUsage() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        // Standard output is captured while both mains run. The finally block puts it back even if
        // a main throws.
        try {
            ProfiView.main(new String[0]);
            ProfiViewServer.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String usage = "Wrong number of parameters" + System.getProperty("line.separator");
        // Each main must print the usage line exactly once when given no arguments.
        assertEquals(usage + usage, printed.toString());
    }

    @Test
    public void handlerThatCannotConnectShowsTheError() throws Exception {
        // The device path of the C-mode sample is replaced with one that does not exist.
        String config = Samples.write(Samples.read("config/cmode.xml").replace("/tmp/ttyPLC", "/dev/ttyNoSuchPort"));
        Logger logger = Logger.getLogger(ProfiViewTest.class);
        CommunicationManager commManager = new CommunicationManager(logger);
        // Setting up the handler succeeds with 0. The failure only shows when the manager
        // connects.
        assertEquals(0, commManager.initPlcHandler(ConfigurationReader.readXMLConfiguration(config, "PLCHANDLER")));
        commManager.setVisualManagerReference(new VisualPanel(logger, config).getVisualManager());
        commManager.initMemoryObjects(ConfigurationReader.readXMLConfiguration(config, "MEMORYMANAGER"));

        // The manager runs in a thread of its own. The loop scans the showing dialogs for up to
        // ten seconds for the JOptionPane it raises.
        new Thread(commManager).start();
        JOptionPane message = null;
        for (int i = 0; i < 100 && message == null; i++) {
            Thread.sleep(100);
            Window[] windows = Window.getWindows();
            for (int j = 0; j < windows.length; j++) {
                if (windows[j] instanceof JDialog && windows[j].isShowing()) {
                    message = (JOptionPane) Panels.find((JDialog) windows[j], JOptionPane.class, null);
                }
            }
        }
        assertEquals("Error when connecting to PLC.\nPLC is not connected.", message.getMessage());
        // Closes the error dialog so that it does not stay open.
        SwingUtilities.getWindowAncestor(message).dispose();
    }
}
