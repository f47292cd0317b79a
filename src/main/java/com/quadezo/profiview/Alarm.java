/*
 * Holds one alarm rule, made of a comparison type, a threshold, a severity and a description, and
 * tied by name to a MemoryObject whose last known value it tests. isItAlarm compares either a
 * given integer or the bound object's value against the threshold: "thresholdup" means greater
 * than, "thresholddown" means less than, and "equal" means equal; any other type gives false. The
 * two timestamps and maxAge let a caller measure how many whole minutes have passed since the rule
 * last fired and compare that with its configured lifetime. The string setters ignore null and
 * setType lowercases its input.
 */
package com.quadezo.profiview;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Alarm {

    private String name;
    private String mObjectName;
    private String type;
    /**
     * A double, so an integer input is widened before comparison.
     */
    private double value;
    private int severity;
    private String description;
    private MemoryObject mObject;
    private Date firstObservationTimestamp; // first time when value was read
    private Date lastObservationTimestamp; // last time of value read
    /**
     * setMaxAge multiplies the minutes by 60000 and getMaxAge divides back; for example, 5 minutes
     * is stored as 300000.
     */
    private long maxAge; //in milliseconds. Represents erase time of alarm when last Observation 
                            // no updated (pause in some mem. allocation, value freeze in cyclical buffer and so)
    private String audioFileName;

    /**
     * Strings start empty and both timestamps start at creation time; mObject stays null and
     * maxAge stays 0 until they are set.
     */
    public Alarm() {
        name = "";
        mObjectName = "";
        type = "";
        value = 0;
        severity = 0;
        description = "";
        firstObservationTimestamp = new Date();
        lastObservationTimestamp = new Date();
        audioFileName = "";
    }

    /**
     * Copies the rule fields and shares the same Date objects without cloning them. mObject is
     * left null, so the copy is detached from any memory object, and maxAge is not copied, so it
     * starts at 0.
     */
    public Alarm(Alarm alarm) {
        name = alarm.name;
        mObjectName = alarm.mObjectName;
        type = alarm.type;
        value = alarm.value;
        severity = alarm.severity;
        description = alarm.description;
        mObject = null;
        firstObservationTimestamp = alarm.firstObservationTimestamp;
        lastObservationTimestamp = alarm.lastObservationTimestamp;
        audioFileName = alarm.getAudioFileName();
    }

    /**
     * One StringBuffer serves both format calls, so it is emptied between them; without the delete
     * the first-observation text would start with the last-observation text. The pattern puts the
     * zone offset, such as +0100, directly after the seconds.
     */
    public String getAsText() {
        SimpleDateFormat fullTimestampFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ssZ");
        StringBuffer stringBuffer = new StringBuffer();

        String lastObservation = fullTimestampFormat.format(lastObservationTimestamp, stringBuffer, new FieldPosition(0)).toString();
        stringBuffer.delete(0, stringBuffer.length());
        String firstObservation = fullTimestampFormat.format(firstObservationTimestamp, stringBuffer, new FieldPosition(0)).toString();

        String result = "name=" + name + " "
                + "mobjectname=" + mObjectName + " "
                + "type=" + type + " "
                + "value=" + value + " "
                + "severity=" + severity + " "
                + "description=" + description + " "
                + "firstObservationTimestamp=" + firstObservation + " "
                + "lastObservationTimestamp=" + lastObservation + " "
                + "audioFileName=" + audioFileName;

        // Appended only while a memory object is bound; a copy made by the copy constructor never
        // has one.
        if (mObject != null) {
            result += " last known value of mObject=" + mObject.getLastKnownValue();
        }
        return result;
    }

    /**
     * The integer is widened to a double; for example, with type thresholdup and value 10.0, an
     * input of 10 gives false and 11 gives true.
     */
    public boolean isItAlarm(int inputValue) {

        if (type.equals("thresholdup")) {
            if (inputValue > value) {
                return true;
            } else {
                return false;
            }
        } else if (type.equals("thresholddown")) {
            if (inputValue < value) {
                return true;
            } else {
                return false;
            }
        } else if (type.equals("equal")) {
            if (inputValue == value) {
                return true;
            } else {
                return false;
            }
        }

        return false; //if there is some unimplemeted alarm condition
    }

    /**
     * Requires setMObject to have been called first. An invalid last known value never counts as
     * an alarm, whatever its number.
     */
    public boolean isItAlarm() {
        if (mObject.isLastKnownValueValid() == false) {
            return false;
        }

        if (type.equals("thresholdup")) {
            if (mObject.getLastKnownValue() > value) {
                return true;
            } else {
                return false;
            }
        } else if (type.equals("thresholddown")) {
            if (mObject.getLastKnownValue() < value) {
                return true;
            } else {
                return false;
            }
        } else if (type.equals("equal")) {
            if (mObject.getLastKnownValue() == value) {
                return true;
            } else {
                return false;
            }
        }

        return false; //if there is some unimplemeted alarm condition
    }

    /**
     * Compares only the rule fields; timestamps, maxAge, audio file and bound object are ignored,
     * so a copy and its source compare as equal.
     */
    public boolean compareAlarms(Alarm alarm) {
        if (alarm.name.equals(this.name) == false) {
            return false;
        }

        if (alarm.mObjectName.equals(this.mObjectName) == false) {
            return false;
        }

        if (alarm.type.equals(this.type) == false) {
            return false;
        }

        if (alarm.value != this.value) {
            return false;
        }

        if (alarm.severity != this.severity) {
            return false;
        }

        if (alarm.description.equals(this.description) == false) {
            return false;
        }

        return true; // both alarms are same
    }

    public String getName() {
        return name;
    }

    public String getMObjectName() {
        return mObjectName;
    }

    public String getType() {
        return type;
    }

    public double getValue() {
        return value;
    }

    public int getSeverity() {
        return severity;
    }

    public String getDescription() {
        return description;
    }

    public MemoryObject getMObject() {
        return mObject;
    }

    public Date getFirstObservationTimestamp() {
        return firstObservationTimestamp;
    }

    public Date getLastObservationTimestamp() {
        return lastObservationTimestamp;
    }

    /**
     * Integer division truncates; for example, 90000 ms returns 1.
     */
    public long getMaxAge() {
        return maxAge / 60000; //because maxAge is internaly represented in milisecunds
    }

    public void setName(String name) {
        if (name != null) {
            this.name = name;
        }

    }

    public void setMObjectName(String mObjectName) {
        if (mObjectName != null) {
            this.mObjectName = mObjectName;
        }

    }

    public void setType(String type) {
        if (type != null) {
            // Lowercasing lets a type written in any case in the configuration match the lowercase
            // comparisons in isItAlarm.
            this.type = type.toLowerCase();
        }

    }

    public void setValue(double value) {
        this.value = value;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    public void setDescription(String description) {
        if (description != null) {
            this.description = description;
        }

    }

    public void setMObject(MemoryObject mObject) {
        this.mObject = mObject;
    }

    public void setFirstObservationTimestamp(Date date) {
        this.firstObservationTimestamp = date;
    }

    public void setLastObservationTimestamp(Date date) {
        this.lastObservationTimestamp = date;
    }

    public void updateFirstObservationTimestamp() {
        this.firstObservationTimestamp = new Date();
    }

    public void updateLastObservationTimestamp() {
        this.lastObservationTimestamp = new Date();
    }

    /**
     * Whole minutes since the last observation, truncated; for example, 119 seconds gives 1.
     */
    public long getAge() {
        Date date = new Date();
        return (date.getTime() - lastObservationTimestamp.getTime()) / 60000; //minutes
    }

    public void setMaxAge(long maxAgeInMinutes) {
        maxAge = maxAgeInMinutes * 60 * 1000; //to change to milisecunds
    }

    public String getAudioFileName() {
        return audioFileName;
    }

    /**
     * Resolves the name as a classpath resource, relative to this class's package unless it starts
     * with a slash, and stores it as a file path; a name that is not found becomes "". A resource
     * inside a jar yields a jar: URI, which File(URI) rejects with IllegalArgumentException, and
     * that exception reaches the caller.
     */
    public void setAudioFileName(String audioFileName) {
        if (audioFileName == null) {
            this.audioFileName = "";
            return;
        }

        URL url = this.getClass().getResource(audioFileName);
        this.audioFileName = (url == null) ? "" : new File(URI.create(url.toString())).getPath();
    }
}
