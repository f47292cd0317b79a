/*
 * Tests the alarm manager on the sample configuration. A memory value over a threshold must add
 * one row to the alarm table, that row must be refreshed while the value stays there, and the row
 * must go once the value falls, with every row added on the Swing event thread. Further tests
 * check the duration text of a row, the condition of each alarm type, and that an alarm of an
 * unknown type is refused.
 */
package com.quadezo.profiview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quadezo.profiview.errors.WrongXMLFormatException;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.junit.Test;

public class AlarmManagerTest {

    private Logger logger = Logger.getLogger(AlarmManagerTest.class);

    @Test
    public void valueOverThresholdAddsOneRowARepeatUpdatesItAndAnOldOneGoes() throws Exception {
        AlarmManager alarmManager = new AlarmManager(logger);
        // The sample's maxage is set from 1 to 0 in a temporary copy. The last part of the test
        // depends on the row going within its ten-second wait after the value falls.
        String config = Samples.write(Samples.read("config/profiview.xml").replace("maxage=\"1\"", "maxage=\"0\""));
        alarmManager.initAlarmManager(ConfigurationReader.readXMLConfiguration(config, "ALARMMANAGER"));
        // Registered under n1hladina, the name the sample's alarms watch.
        MemoryObject level = new MemoryObject("dm", "n1hladina", 0, "rd", 100, 1, 3, 0, 1, 0, 2, false);
        Hashtable mObjects = new Hashtable();
        mObjects.put("n1hladina", level);
        alarmManager.registerMObjects(mObjects);
        final Vector onEventThread = new Vector();
        // The monitor is replaced with a subclass that records, for each added alarm, whether
        // addAlarm ran on the event dispatch thread. The final assertion fails if any call came
        // from another thread.
        alarmManager.alarmMonitor = new AlarmMonitor(new JFrame(), false) {
            public void addAlarm(Alarm alarm) {
                onEventThread.add(Boolean.valueOf(SwingUtilities.isEventDispatchThread()));
                super.addAlarm(alarm);
            }
        };
        alarmManager.alarmMonitor.setLogger(logger);
        alarmManager.alarmMonitor.initTable();
        alarmManager.displayWindow(new JFrame(), false);
        // The value is marked valid before the manager starts, so the manager's first check
        // already sees it over the n1overflow threshold.
        level.lastKnownValue = 9;
        level.lastKnownValueIsValid = true;

        // The interrupt after startRefreshing wakes the thread so the first check comes inside the
        // waits below.
        alarmManager.start();
        alarmManager.startRefreshing();
        alarmManager.interrupt();
        // Polls up to 100 times at 100 ms, so the test waits at most ten seconds.
        for (int i = 0; i < 100 && alarmManager.alarmMonitor.tableData.size() == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, alarmManager.alarmMonitor.tableData.size());
        AlarmTableRecord row = (AlarmTableRecord) alarmManager.alarmMonitor.tableData.get(0);
        assertEquals("n1overflow", row.getAlarmName());
        // The last observation time must change while the value stays at 9. The size check after
        // it shows that a repeat updates the existing row instead of adding a second one.
        String firstSeen = row.getTimeLastObserv();
        for (int i = 0; i < 100 && row.getTimeLastObserv().equals(firstSeen); i++) {
            Thread.sleep(100);
        }
        assertFalse(row.getTimeLastObserv().equals(firstSeen));
        assertEquals(1, alarmManager.alarmMonitor.tableData.size());

        // With 5 the alarm condition ends. With maxage 0 the row is expected to leave the table.
        level.lastKnownValue = 5;
        for (int i = 0; i < 100 && alarmManager.alarmMonitor.tableData.size() == 1; i++) {
            Thread.sleep(100);
        }
        assertEquals(0, alarmManager.alarmMonitor.tableData.size());
        assertFalse(onEventThread.contains(Boolean.FALSE));
        // Ends the manager thread so that it stops polling the memory object.
        alarmManager.exit();
    }

    @Test
    public void durationOfAnAlarmCountsWholeDays() {
        Alarm alarm = new Alarm();
        // The first observation is 26 hours back. The duration must count hours past 24, as
        // 26:00:0x, with a few seconds allowed to pass before the row is built.
        alarm.setFirstObservationTimestamp(new Date(System.currentTimeMillis() - 26L * 3600 * 1000));
        AlarmTableRecord row = new AlarmTableRecord(alarm);
        row.updateLastObservationTimestamp(alarm);
        assertTrue(row.getLengthExist(), row.getLengthExist().startsWith("26:00:0"));
    }

    @Test
    public void alarmConditionsFollowTheirType() throws Exception {
        // The value is 5. thresholdup alarms for a limit of 4 but not 5, so the value must be
        // strictly above the limit. thresholddown alarms for 6 but not 5, and equal alarms for 5.
        // An invalid value raises no alarm, even when it is equal to the limit.
        MemoryObject mObject = new MemoryObject("dm", "m", 0, "rd", 1, 1, 3, 0, 1, 0, 1, false);
        mObject.lastKnownValue = 5;
        mObject.lastKnownValueIsValid = true;
        assertTrue(alarm("thresholdup", 4, mObject).isItAlarm());
        assertFalse(alarm("thresholdup", 5, mObject).isItAlarm());
        assertTrue(alarm("thresholddown", 6, mObject).isItAlarm());
        assertFalse(alarm("thresholddown", 5, mObject).isItAlarm());
        assertTrue(alarm("equal", 5, mObject).isItAlarm());
        mObject.lastKnownValueIsValid = false;
        assertFalse(alarm("equal", 5, mObject).isItAlarm());
    }

    private Alarm alarm(String type, double value, MemoryObject mObject) {
        Alarm alarm = new Alarm();
        alarm.setType(type);
        alarm.setValue(value);
        alarm.setMObject(mObject);
        return alarm;
    }

    @Test
    public void alarmOfUnknownTypeIsRefused() throws Exception {
        // An unknown alarm type, between, must make initAlarmManager throw
        // WrongXMLFormatException.
        String config = Samples.write(Samples.read("config/profiview.xml").replace("type=\"thresholdup\"", "type=\"between\""));
        try {
            new AlarmManager(logger).initAlarmManager(ConfigurationReader.readXMLConfiguration(config, "ALARMMANAGER"));
            fail("alarm of unknown type accepted");
        } catch (WrongXMLFormatException expected) {
        }
    }
}
