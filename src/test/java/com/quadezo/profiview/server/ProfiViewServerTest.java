/*
 * Starts one ProfiViewServer on the sample configuration for all the tests, clicks its Connect
 * button and waits until memory object n1hladina holds a valid value. Tests then read that object
 * by HTTP POST to port 8080, through the client communication classes, on the server's visual
 * panel and through an alarm. whilePaused stops the object from refreshing, which changes its
 * status and makes the panel and alarm fall back. It then restarts the object and waits for a
 * fresh valid value, leaving the shared object as the next test expects.
 */
package com.quadezo.profiview.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quadezo.profiview.Alarm;
import com.quadezo.profiview.Panels;
import com.quadezo.profiview.ProfiView;
import com.quadezo.profiview.Recorder;
import com.quadezo.profiview.Samples;
import com.quadezo.profiview.VisualObject;
import com.quadezo.profiview.VisualPanel;
import com.quadezo.profiview.client.ClientCommunicationOnline;

import java.awt.Color;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server program on the sample configuration, connected to the simulated PLC.
 */
public class ProfiViewServerTest {

    private static final Color BLUE = new Color(0, 0, 255);

    private static ProfiViewServer server;

    private static ServerMemoryObject level;

    @BeforeClass
    public static void startServerAndConnect() throws Exception {
        Samples.useSampleReadOncePerMinute();
        server = new ProfiViewServer();
        ProfiView.setInstance(server);
        level = (ServerMemoryObject) server.commManager.getServerMemoryObjects().get("n1hladina");
        Panels.click(server.getContentPane(), "Connect");
        waitForValue();
    }

    private static void waitForValue() throws Exception {
        // Polls for up to 20 seconds and then asserts, so a read that never arrives fails here.
        for (int i = 0; i < 200 && !level.isLastKnownValueValid(); i++) {
            Thread.sleep(100);
        }
        assertTrue(level.isLastKnownValueValid());
    }

    /** Pauses the level object, runs the check, then has it read again. */
    private static void whilePaused(Runnable check) throws Exception {
        // Restarting in finally keeps the shared object refreshing even when the check fails.
        level.stopRefreshing(false);
        try {
            check.run();
        } finally {
            level.startRefreshing();
            // a wake-up that comes while the object still logs into the visual log is lost
            for (int i = 0; i < 200 && level.getState() != Thread.State.TIMED_WAITING; i++) {
                Thread.sleep(10);
            }
            // The interrupt wakes the object from its timed wait, so it reads at once instead of
            // when the wait runs out.
            level.interrupt();
            waitForValue();
        }
    }

    /** Posts the request for the object, its body without a new line at its end. */
    private static String post(String memoryObjectName, int expectedCode) throws Exception {
        String request = Samples.read(ProfiViewServerTest.class.getResource("/resources/request.xml").getPath())
                .replace("MEMORYOBJECTNAME", memoryObjectName).trim();
        HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:8080/").openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setReadTimeout(5000);
        conn.getOutputStream().write(request.getBytes("iso-8859-1"));
        assertEquals(expectedCode, conn.getResponseCode());
        // The body is read only on 200, because HttpURLConnection throws from getInputStream for
        // an error status.
        return expectedCode == 200 ? read(conn.getInputStream()) : null;
    }

    private static String read(InputStream in) throws Exception {
        StringBuffer text = new StringBuffer();
        int c;
        while ((c = in.read()) != -1) {
            // One char per byte, so the body is decoded as ISO-8859-1.
            text.append((char) c);
        }
        in.close();
        return text.toString();
    }

    private static String answer(int status, String value) {
        // The status and value elements as the server writes them, one line apart; callers match
        // with contains, so the rest of the envelope does not matter.
        return "<status xsi:type=\"xsd:int\">" + status + "</status>\n<value xsi:type=\"xsd:string\">" + value + "</value>";
    }

    @Test
    public void postAnswersValueAndStatusAndGetAnswers400() throws Exception {
        // Status 0 while the object refreshes and 1 while it is paused, each with the last known
        // value; a GET, which carries no request body, is answered 400.
        assertTrue(post("n1hladina", 200).contains(answer(0, level.getFormatedLastKnownValue())));
        whilePaused(new Runnable() {
            public void run() {
                try {
                    assertTrue(post("n1hladina", 200).contains(answer(1, level.getFormatedLastKnownValue())));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        HttpURLConnection get = (HttpURLConnection) new URL("http://localhost:8080/").openConnection();
        get.setReadTimeout(10000);
        assertEquals(400, get.getResponseCode());
    }

    @Test
    public void postNamingUnknownObjectIsAnswered400AndKnownOnesStillAnswer() throws Exception {
        // An unknown name gets 400, and the next post shows the server still answers.
        post("nosuch", 400);
        assertTrue(post("n1hladina", 200).contains(answer(0, level.getFormatedLastKnownValue())));
    }

    @Test
    public void clientsGetTheStatusTheServerHolds() throws Exception {
        ServerMemoryObjectStatus status = new ClientCommunicationOnline(Logger.getLogger(getClass()))
                .getActualMemoryObjectStatus("n1hladina");
        assertEquals(0, status.getStatus());
        assertEquals(level.getFormatedLastKnownValue(), status.getValue());

        Logger clientLogger = Logger.getLogger("test-network");
        clientLogger.setLevel(Level.DEBUG);
        Recorder recorder = new Recorder();
        clientLogger.addAppender(recorder);
        new TestNetwork(clientLogger).connectToServer();
        // The client network logs each object's status at DEBUG; the Recorder appender collects
        // those lines.
        assertTrue(recorder.messages.contains("MEMORYOBJECTNAME:status=0 value=" + level.getFormatedLastKnownValue()));
    }

    @Test
    public void panelShowsTheServerValueAndTheDefaultWhilePaused() throws Exception {
        VisualPanel panel = (VisualPanel) Panels.find(server.getContentPane(), VisualPanel.class, null);
        final VisualObject text = panel.getVisualManager().getVisualObject("n1hladina");
        // Gives the panel 3.5 seconds to pick up the value before its painting is compared. The
        // same wait runs again once paused, when the text must show ? in place of the value.
        Thread.sleep(3500);
        Panels.assertPaints(Panels.text("Level: " + level.getFormatedLastKnownValue() + " m", BLUE, 16, 30, 110), text);
        whilePaused(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(3500);
                } catch (InterruptedException e) {
                }
                Panels.assertPaints(Panels.text("Level: ?", BLUE, 16, 30, 110), text);
            }
        });
    }

    @Test
    public void alarmOnServerObjectFiresPastItsThresholdButNotWhilePaused() throws Exception {
        final Alarm alarm = new Alarm();
        alarm.setType("thresholdup");
        // With the threshold one below the current value, a thresholdup alarm must fire; while the
        // object is paused, the same alarm must not.
        alarm.setValue(level.getLastKnownValue() - 1);
        alarm.setMObject(level);
        assertTrue(alarm.isItAlarm());
        whilePaused(new Runnable() {
            public void run() {
                assertFalse(alarm.isItAlarm());
            }
        });
    }

    @Test
    public void exitEndsAPausedServerObject() throws Exception {
        // A separate object, so ending it leaves the shared level object running for the other
        // tests.
        ServerMemoryObject mObject = new ServerMemoryObject("dm", "paused", 0, "rd", 1, 60, 3, 0, 1, 0, 1, false);
        mObject.setLogger(Logger.getLogger(getClass()));
        assertTrue(Samples.exitEndsPaused(mObject));
    }
}
