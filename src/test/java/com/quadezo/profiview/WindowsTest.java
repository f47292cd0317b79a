/*
 * Checks three Swing parts on a real display. A VisualLogAppender opens a VisualLog owned by the
 * given frame, sized and placed by the configuration file and holding the logged line. The static
 * main of each preview window class shows a window of exactly that class. A VisualPanel's test
 * update fills a graphical object that starts empty. Each check polls with short sleeps and a
 * bounded count, because the windows and updates arrive on other threads.
 */
package com.quadezo.profiview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quadezo.profiview.server.ServerConnectionStatusWindow;
import com.quadezo.profiview.utils.Constants;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Window;

import javax.swing.JFrame;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;
import org.junit.Test;

public class WindowsTest {

    @Test
    public void visualLogShowsALoggedMessageWhereItsConfigurationPlacesIt() throws Exception {
        // Set before the appender exists, so the log window made for the first message takes its
        // placement from this file.
        Constants.PROFIVIEW_XML_CONFIGURATION_FILE = "config/profiview.xml";
        JFrame parent = new JFrame();
        Logger logger = Logger.getLogger("visual-log-test");
        logger.addAppender(new VisualLogAppender(parent, false));
        logger.warn("tank 1 overflow");
        // Logging the warning is what opens the window, as the first window the frame owns.
        Window visualLog = parent.getOwnedWindows()[0];
        assertTrue(visualLog instanceof VisualLog);
        // the window exists on the display, which reports its earlier placement a moment late
        for (int i = 0; i < 20 && !(new Point(820, 0).equals(visualLog.getLocation())
                && new Dimension(450, 600).equals(visualLog.getSize())); i++) {
            Thread.sleep(100);
        }
        // Asserted again after the polling loop, which gives up silently after about two seconds,
        // so a wrong placement fails showing the values it had.
        assertEquals(new Point(820, 0), visualLog.getLocation());
        assertEquals(new Dimension(450, 600), visualLog.getSize());
        assertTrue(((JTextArea) Panels.find(visualLog, JTextArea.class, null)).getText().contains("WARN tank 1 overflow"));
    }

    @Test
    public void previewWindowsOpen() throws Exception {
        Class[] previews = {AboutDialog.class, AlarmMonitor.class, VisualLog.class, ConnectionStatusWindow.class,
                ServerConnectionStatusWindow.class};
        for (int i = 0; i < previews.length; i++) {
            previews[i].getMethod("main", new Class[] {String[].class}).invoke(null, new Object[] {new String[0]});
        }
        for (int i = 0; i < previews.length; i++) {
            Window window = null;
            for (int wait = 0; wait < 50 && window == null; wait++) {
                Thread.sleep(100);
                Window[] windows = Window.getWindows();
                for (int j = 0; j < windows.length; j++) {
                    // Compares exact classes, so a subclass window cannot count for the class
                    // being looked for; each class gets up to five seconds.
                    if (windows[j].getClass() == previews[i] && windows[j].isShowing()) {
                        window = windows[j];
                    }
                }
            }
            assertTrue(previews[i].getName() + " not shown", window != null);
        }
        // Disposes every window on the event thread, last first, and waits for that, so no preview
        // stays open into another test.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                Window[] windows = Window.getWindows();
                for (int j = windows.length - 1; j >= 0; j--) {
                    windows[j].dispose();
                }
            }
        });
    }

    @Test
    public void testUpdateGivesTheGraphicalObjectsRandomValues() throws Exception {
        VisualPanel panel = new VisualPanel(Logger.getLogger(WindowsTest.class), "config/profiview.xml");
        GraphicalObject lamp = (GraphicalObject) panel.getVisualManager().getVisualObject("n1lamp");
        assertEquals("", lamp.getActualValue());
        panel.startTestUpdate();
        // Allows up to three seconds for the first value; the update is stopped before the
        // assertion either way.
        for (int i = 0; i < 30 && lamp.getActualValue().equals(""); i++) {
            Thread.sleep(100);
        }
        panel.stopTextUpdate();
        assertFalse(lamp.getActualValue().equals(""));
    }
}
