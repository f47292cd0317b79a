/*
 * Runs a memory object against a stub PLC handler whose readInt answer the test sets. Checks how a
 * read word is multiplied, rounded and padded, and how a failed read shows the related text
 * object's default and invalidates the value until the next good read. Also checks that exit ends
 * an object that was never started refreshing.
 */
package com.quadezo.profiview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quadezo.profiview.omron.PLCHandler;

import java.awt.Color;

import org.apache.log4j.Logger;
import org.junit.Test;
import org.w3c.dom.Element;

public class MemoryObjectTest {

    /** A PLC that answers every read with the same word. */
    private static class FixedPlc implements PLCHandler {
        /**
         * Returned by every readInt. The tests change it between reads.
         */
        int answer;
        public void setLogger(Logger logger) { }
        public int init(Element configuration) { return 0; }
        public int connect() { return 0; }
        public int cancelConnecting() { return 0; }
        public int disconnect() { return 0; }
        /**
         * Ignores the parameters. A negative answer, -4 in the failure test, is taken by the
         * memory object as a failed read.
         */
        public int readInt(String parameters) { return answer; }
        public String write(String parameters) { return ""; }
    }

    /** A memory object reading the PLC once a minute, started and waited for until its first read. */
    private static MemoryObject polling(FixedPlc plc, double multiplicator, int decimalPlaces,
            int wholeNumberDigits, VisualObject related) throws Exception {
        MemoryObject mObject = new MemoryObject("dm", "test", 0, "rd", 1, 60, 3, 0, multiplicator,
                decimalPlaces, wholeNumberDigits, false);
        mObject.setLogger(Logger.getLogger(MemoryObjectTest.class));
        mObject.setPLCHandler(plc);
        mObject.registerRelatedVisualObject(related);
        mObject.start();
        mObject.startRefreshing();
        // The refresh is 60 seconds and the waits below last at most five seconds, so the first
        // read must come from this wakeup.
        mObject.interrupt();
        for (int i = 0; i < 50 && !mObject.isLastKnownValueValid(); i++) {
            Thread.sleep(100);
        }
        // Gives the read a further 100 ms before the result is checked.
        Thread.sleep(100);
        return mObject;
    }

    private static String formatted(int word, double multiplicator, int decimalPlaces, int wholeNumberDigits)
            throws Exception {
        FixedPlc plc = new FixedPlc();
        plc.answer = word;
        MemoryObject mObject = polling(plc, multiplicator, decimalPlaces, wholeNumberDigits,
                new IntDynamicObject("t", "test", 0, 0, "0,0,0", 12, "", "", ""));
        // exit followed by interrupt lets the sleeping thread notice the request and end.
        mObject.exit();
        mObject.interrupt();
        return mObject.getFormatedLastKnownValue();
    }

    @Test
    public void valueIsMultipliedRoundedAndFormatted() throws Exception {
        // 7 × 0.25 = 1.75 is padded to 5 whole digits plus point and 2 decimals, a width of 8. 3 ×
        // 0.5 gives " 1.50". 7 × 0.333 = 2.331 is rounded to "2.3". 5 with no decimals is padded
        // to width 3.
        assertEquals("    1.75", formatted(7, 0.25, 2, 5));
        assertEquals(" 1.50", formatted(3, 0.5, 2, 2));
        assertEquals("2.3", formatted(7, 0.333, 1, 1));
        assertEquals("  5", formatted(5, 1, 0, 3));
    }

    @Test
    public void failedReadShowsTheDefaultAndInvalidatesTheValue() throws Exception {
        FixedPlc plc = new FixedPlc();
        plc.answer = 4;
        // The text object sits at 10,30 with size 12 and default text "none".
        IntDynamicObject text = new IntDynamicObject("t", "test", 10, 30, "0,0,0", 12, "none", "", "");
        MemoryObject mObject = polling(plc, 1, 0, 1, text);
        Panels.assertPaints(Panels.text("4", Color.BLACK, 12, 10, 30), text);

        // The interrupt makes the next read happen now instead of after a minute.
        plc.answer = -4;
        mObject.interrupt();
        for (int i = 0; i < 50 && mObject.isLastKnownValueValid(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(100);
        assertFalse(mObject.isLastKnownValueValid());
        Panels.assertPaints(Panels.text("none", Color.BLACK, 12, 10, 30), text);

        // the same value as before the failure is shown again
        plc.answer = 4;
        mObject.interrupt();
        for (int i = 0; i < 50 && !mObject.isLastKnownValueValid(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(100);
        Panels.assertPaints(Panels.text("4", Color.BLACK, 12, 10, 30), text);
        mObject.exit();
        mObject.interrupt();
    }

    @Test
    public void exitEndsAPausedObject() throws Exception {
        // startRefreshing is never called here, so the thread stays in its paused loop.
        // exitEndsPaused waits until the thread sleeps before asking it to exit.
        MemoryObject mObject = new MemoryObject("dm", "test", 0, "rd", 1, 60, 3, 0, 1, 0, 1, false);
        mObject.setLogger(Logger.getLogger(MemoryObjectTest.class));
        assertTrue(Samples.exitEndsPaused(mObject));
    }
}
