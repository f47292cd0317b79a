package com.quadezo.profiview;

import static org.junit.Assert.assertArrayEquals;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Test helpers: what a visual object paints, compared with what it should paint.
 */
public class Panels {

    /**
     * Everything is painted and compared in this 500 × 250 area; whatever lies outside it goes
     * unchecked.
     */
    static final int WIDTH = 500;
    static final int HEIGHT = 250;

    /** The object painted alone on a white image. */
    public static BufferedImage paint(VisualObject object) {
        BufferedImage image = blank();
        Graphics2D g = image.createGraphics();
        object.paint(g, null);
        g.dispose();
        return image;
    }

    /** A text painted the way the text objects paint it. */
    public static BufferedImage text(String text, Color color, int size, int x, int y) {
        BufferedImage image = blank();
        Graphics2D g = image.createGraphics();
        // Must match the font the text objects use. Both images come from the same JVM, so their
        // glyph pixels agree.
        g.setFont(new Font("Arial", Font.BOLD, size));
        g.setColor(color);
        g.drawString(text, x, y);
        g.dispose();
        return image;
    }

    public static void assertPaints(BufferedImage expected, VisualObject object) {
        // Compares every pixel, so any difference in font, colour or position fails.
        assertArrayEquals(object.getName() + " paints otherwise",
                expected.getRGB(0, 0, WIDTH, HEIGHT, null, 0, WIDTH),
                paint(object).getRGB(0, 0, WIDTH, HEIGHT, null, 0, WIDTH));
    }

    /** The first component of this type, with this text if one is given, anywhere in the container. */
    public static Component find(Container container, Class type, String text) {
        // The items of a JMenu sit in its popup and are not among its getComponents.
        Component[] components = (container instanceof JMenu) ? ((JMenu) container).getMenuComponents()
                : container.getComponents();
        for (int i = 0; i < components.length; i++) {
            // A text may be given only for AbstractButton types, since the component is cast to
            // one.
            if (type.isInstance(components[i])
                    && (text == null || text.equals(((AbstractButton) components[i]).getText()))) {
                return components[i];
            }
            // Depth first; the first match in component order wins.
            if (components[i] instanceof Container) {
                Component found = find((Container) components[i], type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when nothing matches. click then fails with a NullPointerException.
        return null;
    }

    /** Clicks the menu item with this text. */
    public static void click(Container container, String menuItem) {
        ((JMenuItem) find(container, JMenuItem.class, menuItem)).doClick();
    }

    private static BufferedImage blank() {
        // An opaque white RGB ground, so the pixels of both images compare without alpha.
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.dispose();
        return image;
    }
}
