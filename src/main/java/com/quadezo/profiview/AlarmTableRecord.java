/*
 * Holds one alarm as a table row: a Vector whose positions 0 to 8 hold strings for the first and
 * last observation date and time, the age, name, severity, description and memory object name. The
 * constructor fills every position from an Alarm. A DefaultTableModel with eight columns reads
 * positions 0 to 7, while position 8 serves AlarmMonitor as the matching key.
 * updateLastObservationTimestamp rewrites the last observation and recomputes the age from the
 * stored first-observation strings.
 */
package com.quadezo.profiview;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class AlarmTableRecord extends Vector {
    /**
     * These indexes fix the row layout. The constructor adds them in increasing order, so each add
     * appends; an index above the current size would throw.
     */
    private static int DATE_FIRST_OBSERV = 0;
    private static int TIME_FIRST_OBSERV = 1;
    private static int DATE_LAST_OBSERV = 2;
    private static int TIME_LAST_OBSERV = 3;
    private static int LENGTH_EXIST = 4;
    private static int ALARM_NAME = 5;
    /**
     * Package-visible so AlarmMonitor's renderer and editor lookup can address the severity
     * column.
     */
    static int ALARM_SEVERITY = 6;
    private static int ALARM_DESCRIPTION = 7;
    private static int ALARM_MOBJECT_NAME = 8;
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    SimpleDateFormat fullTimestampFormat;

    public AlarmTableRecord(Alarm alarm)
    {
        // format appends to the buffer, so it is emptied after each use; otherwise the time string
        // would carry the date text in front of it.
        StringBuffer stringBuffer = new StringBuffer();

        add(DATE_FIRST_OBSERV, dateFormat.format(alarm.getFirstObservationTimestamp(), stringBuffer,
                new FieldPosition(0)).toString());
        stringBuffer.delete(0, stringBuffer.length());
        add(TIME_FIRST_OBSERV, timeFormat.format(alarm.getFirstObservationTimestamp(), stringBuffer,
                new FieldPosition(0)).toString());
        stringBuffer.delete(0, stringBuffer.length());
        add(DATE_LAST_OBSERV, dateFormat.format(alarm.getLastObservationTimestamp(), stringBuffer,
                new FieldPosition(0)).toString());
        stringBuffer.delete(0, stringBuffer.length());
        add(TIME_LAST_OBSERV, timeFormat.format(alarm.getLastObservationTimestamp(), stringBuffer,
                new FieldPosition(0)).toString());
        // Starts as "0" and becomes HH:MM:SS only on the first updateLastObservationTimestamp
        // call.
        add(LENGTH_EXIST, "0");
        add(ALARM_NAME, alarm.getName());
        // Stored as a decimal string because the renderer compares it with "1", "2" and "3";
        // getAlarmSeverity parses it back.
        add(ALARM_SEVERITY, Integer.toString(alarm.getSeverity()));
        add(ALARM_DESCRIPTION, alarm.getDescription());
        add(ALARM_MOBJECT_NAME, alarm.getMObjectName());
    }

    public void setDateFirstObserv(String date)
    {
        set(DATE_FIRST_OBSERV, date);
    }

    public void setTimeFirstObserv(String time)
    {
        set(TIME_FIRST_OBSERV, time);
    }

    public void setDateLastObserv(String date)
    {
        set(DATE_LAST_OBSERV, date);
    }
    public void setTimeLastObserv(String time)
    {
        set(TIME_LAST_OBSERV, time);
    }

    public void setLengthExist(String length)
    {
        set(LENGTH_EXIST, length);
    }

    public void setAlarmName(String name)
    {
        set(ALARM_NAME, name);
    }

    public void setAlarmSeverity(int severity)
    {
        set(ALARM_SEVERITY, Integer.toString(severity));
    }

    public void setAlarmDescription(String description)
    {
        set(ALARM_DESCRIPTION, description);
    }

    public void setAlarmMObjectName(String mObjectName)
    {
        set(ALARM_MOBJECT_NAME, mObjectName);
    }

    public String getDateFirstObserv()
    {
        return (String) get(DATE_FIRST_OBSERV);
    }

    public String getTimeFirstObserv()
    {
        return (String) get(TIME_FIRST_OBSERV);
    }

    public String getDateLastObserv()
    {
        return (String) get(DATE_LAST_OBSERV);
    }

    public String getTimeLastObserv()
    {
        return (String) get(TIME_LAST_OBSERV);
    }

    public String getLengthExist()
    {
        return (String) get(LENGTH_EXIST);
    }

    public String getAlarmName()
    {
        return (String) get(ALARM_NAME);
    }

    public int getAlarmSeverity()
    {
        // Throws NumberFormatException if position 6 holds non-numeric text.
        return Integer.parseInt((String) get(ALARM_SEVERITY));
    }

    public String getAlarmDescription()
    {
        return (String) get(ALARM_DESCRIPTION);
    }

    public String getAlarmMObjectName()
    {
        return (String) get(ALARM_MOBJECT_NAME);
    }

    public String getAsString()
    {
	    return "Date:" + getDateFirstObserv() + " Time:" + getTimeFirstObserv() + " Date last observ:" +
				getDateLastObserv() + " Time last observ:" + getTimeLastObserv() + " Duration:" + getLengthExist() +
					" Name:" + getAlarmName() + " Severity:" + getAlarmSeverity() + " Description:" +
						getAlarmDescription() + " MObjectName:" + getAlarmMObjectName();
    }

    /**
     * Takes the last-observation time from the alarm, but measures the age up to the current
     * clock.
     */
    public void updateLastObservationTimestamp(Alarm alarm)
    {
        Date now = new Date();
        Date first;
        long length;

        dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        timeFormat = new SimpleDateFormat("HH:mm:ss");
        // Only this method creates fullTimestampFormat; its pattern joins the date and time
        // patterns with a space, matching the string parsed below.
        fullTimestampFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        StringBuffer stringBuffer = new StringBuffer();

        set(DATE_LAST_OBSERV, dateFormat.format(alarm.getLastObservationTimestamp(), stringBuffer,
                new FieldPosition(0)).toString());
        stringBuffer.delete(0, stringBuffer.length());
        set(TIME_LAST_OBSERV, timeFormat.format(alarm.getLastObservationTimestamp(), stringBuffer,
                new FieldPosition(0)).toString());
        stringBuffer.delete(0, stringBuffer.length());

        String dateFirstObserv = getDateFirstObserv();
        String timeFirstObserv = getTimeFirstObserv();

        // Elapsed time since first observation as hours:minutes:seconds, whole days counted in the hours
        first = fullTimestampFormat.parse(dateFirstObserv + " " + timeFirstObserv,
                new ParsePosition(0));
        // Integer division to seconds: 90061 s becomes 25 h, 1501 % 60 = 1 min and 1 s, formatted
        // as 25:01:01.
        length = (now.getTime() - first.getTime()) / 1000;

        set(LENGTH_EXIST, String.format("%02d:%02d:%02d", length / 3600, length / 60 % 60, length % 60));
    }
}
