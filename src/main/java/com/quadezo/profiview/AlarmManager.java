/*
 * Runs as a background thread that loads alarm rules from XML, binds each one by name to a
 * MemoryObject, and checks them on a timer, sending hits and expiries to an AlarmMonitor window on
 * the Swing event thread. The calls are meant to come in this order: constructor,
 * initAlarmManager, registerMObjects, displayWindow (which creates the monitor that run posts to),
 * start, and then startRefreshing. The thread starts paused and checks the pause flag every three
 * seconds. The volatile flags paused, threadIsInPausedLoop and exit are shared between callers and
 * the thread: stopRefreshing uses them to wait until the loop is idle, and exit uses them to end
 * run.
 */
package com.quadezo.profiview;

import com.quadezo.profiview.errors.WrongXMLFormatException;
import com.quadezo.profiview.utils.PlayWave;

import java.awt.Frame;
import java.util.Hashtable;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AlarmManager extends Thread {

    Logger logger;
    Logger alarmReporter;
    /**
     * Interval in seconds; run sleeps refresh * 1000 ms between checks.
     */
    int refresh; //how often to refresh values of MonObjects
    //Params of window with table of alarms
    int leftupx;
    /**
     * Together with leftupy, width and height, this is applied to the monitor window when
     * displayWindow first creates it.
     */
    int leftupy;
    int width;
    int height;
    boolean visibleAfterStart; //Indicates whether alarm window is visible directly after ProfiView is started.
    /**
     * Keyed by mobjectname, so a later ALARM element that names the same memory object replaces an
     * earlier one.
     */
    Hashtable alarms; //alarms keyed by name of related mObject
    /**
     * Starts true, so run does nothing until startRefreshing clears it.
     */
    volatile boolean paused; //can pause reading of values
    volatile boolean threadIsInPausedLoop; //Indicates that thread is in paused loop and is in state that it can be suspended at the moment.
    volatile boolean exit;
    AlarmMonitor alarmMonitor; //Component which will be used for handering alarms and displaying them.

    /**
     * Fired alarms also go to a separate logger named "AlarmReporter", so the log4j configuration
     * can route them apart from the diagnostic log.
     */
    public AlarmManager(Logger logger) {
        this.logger = logger;
        paused = true;
        exit = false;
        alarmMonitor = null;
        alarms = new Hashtable();
        alarmReporter = Logger.getLogger("AlarmReporter");
        setName("Alarm manager");
        visibleAfterStart = true;
    }

    /**
     * Reads the first node of the list. The integer attributes refresh, leftupx, leftupy, height
     * and width are mandatory, and a missing or non-numeric one throws WrongXMLFormatException.
     * Otherwise each ALARM element is parsed and the method returns 0.
     */
    public int initAlarmManager(NodeList configuration) throws WrongXMLFormatException {
        logger.info("Alarm Manager initializing started ...");
        Element alarmManagerConfiguration = (Element) configuration.item(0);

        //reading refresh
        refresh = readIntAttributeFromXML("refresh", alarmManagerConfiguration);
        leftupx = readIntAttributeFromXML("leftupx", alarmManagerConfiguration);
        leftupy = readIntAttributeFromXML("leftupy", alarmManagerConfiguration);
        height = readIntAttributeFromXML("height", alarmManagerConfiguration);
        width = readIntAttributeFromXML("width", alarmManagerConfiguration);

        //visible tag is not mandatory
        try {
            // When the attribute is absent, the lookup throws and the catch treats the window as
            // visible; any value other than "yes", in any case, hides it.
            String tmp = readStringAttributeFromXML("visible", alarmManagerConfiguration);
            if (tmp.equalsIgnoreCase("yes")) {
                visibleAfterStart = true;
            } else {
                visibleAfterStart = false;
            }
        } catch (Exception e) {
            visibleAfterStart = true;
        }

        logger.debug("Configuration of ALARMMANAGER finished. Starting configuration of each ALARM...");
        // Collects ALARM elements at any depth below the configuration node.
        NodeList alarmsConfiguration = alarmManagerConfiguration.getElementsByTagName("ALARM");
        if (alarmsConfiguration == null) {
            logger.error("Not found a configuration for ALARMs. (Not found at least one node with name: ALARM.");
            return 2;
        }

        logger.debug("Found " + alarmsConfiguration.getLength() + " ALARM nodes.");
        // Makes a repeated initialisation start from an empty table.
        alarms.clear(); //for case that initAlarmManager is called again
        Alarm alarm;
        for (int i = 0; i < alarmsConfiguration.getLength(); i++) { //initializing of alarm from xml
            Element alarmParameters = (Element) alarmsConfiguration.item(i);
            alarm = this.initAlarm(alarmParameters);
            if (alarm != null) {
                alarms.put(alarm.getMObjectName(), alarm); //insert new alarm - key will be name of related mObject
            }
        }

        return 0;
    }

    /**
     * Reads the mandatory attributes. Any failure inside the first try, including the type check's
     * own exception, is rethrown as a single generic WrongXMLFormatException. The description is
     * the element's text content, and maxage is in minutes.
     */
    private Alarm initAlarm(Element alarmParameters) throws WrongXMLFormatException {
        logger.debug("Reding attributes of ALARM...");
        Alarm alarm = new Alarm();
        try {
            alarm.setName(readStringAttributeFromXML("name", alarmParameters));
            logger.debug("ALARM attribute \"name\" = " + alarm.getName());
            alarm.setMObjectName(readStringAttributeFromXML("mobjectname", alarmParameters));
            logger.debug("ALARM attribute \"mobjectname\" = " + alarm.getMObjectName());
            alarm.setType(readStringAttributeFromXML("type", alarmParameters));
            //we will check a correct alarm type
            if (alarm.getType().equals("thresholdup") || alarm.getType().equals("thresholddown") || alarm.getType().equals("equal")) {
                logger.debug("ALARM attribute \"type\" = " + alarm.getType());
            } else {
                logger.error("ALARM attribute \"type\" has wrong value. Only following values are possible: thresholdup, thresholddown, equal.");
                throw new WrongXMLFormatException("Alarm attribute \"type\" has wrong value.");
            }
            String tmpValue = readStringAttributeFromXML("value", alarmParameters);
            alarm.setValue(Double.parseDouble(tmpValue));
            logger.debug("ALARM attribute \"value\" = " + alarm.getValue());
            alarm.setSeverity(readIntAttributeFromXML("severity", alarmParameters));
            logger.debug("ALARM attribute \"severity\" = " + alarm.getSeverity());
            // getTextContent joins the text of every descendant, whitespace included.
            if (alarmParameters.getTextContent() != null) {
                alarm.setDescription(alarmParameters.getTextContent());
            } else {
                alarm.setDescription("");
            }

            logger.debug("ALARM attribute \"description\" = " + alarm.getDescription());
            alarm.setMaxAge(readIntAttributeFromXML("maxage", alarmParameters));
            logger.debug("ALARM attribute \"maxage\" = " + alarm.getMaxAge());
        } catch (Exception e) {
            logger.error("Problem when reading parameters of alarm.");
            throw new WrongXMLFormatException("Problem when reading parameters of alarm. Probably some attribute of alarm is not defined correctly or is missing.");
        }

        //part with optional parameters of alarm should be here
        try {
            alarm.setAudioFileName(readStringAttributeFromXML("audiofilename", alarmParameters));
            logger.debug("ALARM attribute \"audiofilename\" = " + alarm.getAudioFileName());
        } catch (Exception e) { //it means that it does not exist - it is OK, no one audio sound should be played
            logger.debug("Alarm has not defined optional parameter audiofilename. No sound will be played.");
        }

        logger.debug("ALARM attributes successfuly read. ALARM: " + alarm.getAsText());
        return alarm;
    }

    private int readIntAttributeFromXML(String attributeName, Element alarmConfiguration) throws WrongXMLFormatException {
        // DOM getAttribute returns an empty string for an absent attribute, so a missing attribute
        // and an empty one both reach the first throw; a value such as "5s" reaches the second.
        String value = alarmConfiguration.getAttribute(attributeName);
        int result;
        if ((value == null) || value.compareTo("") == 0) {
            logger.error("Not found expected attribute \"" + attributeName + "\".");
            throw new WrongXMLFormatException("Not found expected attribute \"" + attributeName + "\".");
        }

        try {
            result = Integer.parseInt(value);
        } catch (Exception e) {
            logger.error("Wrong format of attribute value of attribute \"" + attributeName + "\". Expected integer, but found: " + value);
            throw new WrongXMLFormatException("Not found expected attribute \"" + attributeName + "\".");
        }

        logger.debug("Configurration attribute " + attributeName + " read. Value=" + result);
        return result;
    }

    private String readStringAttributeFromXML(String attributeName, Element alarmConfiguration) throws WrongXMLFormatException {
        // getNamedItem returns null for an absent attribute, so this throws NullPointerException
        // rather than WrongXMLFormatException; callers that catch Exception treat both alike.
        String value = alarmConfiguration.getAttributes().getNamedItem(attributeName).getNodeValue();
        if ((value == null) || value.compareTo("") == 0) {
            logger.error("Not found expected attribute \"" + attributeName + "\".");
            throw new WrongXMLFormatException("Not found expected attribute \"" + attributeName + "\".");
        }

        logger.debug("Configurration attribute " + attributeName + " read. Value=" + value);
        return value;
    }

    @Override
    public void run() {
        // The alarm values are copied to an array once, when the thread starts, so alarms must be
        // loaded before start.
        Object[] alarmsArray = alarms.values().toArray();
        threadIsInPausedLoop = false;

        while (exit == false) {
            // Checks the flag every 3 seconds; the interrupt in stopRefreshing wakes the sleep
            // early.
            while (paused && !exit) {
                try {
                    threadIsInPausedLoop = true;
                    logger.debug("Paused");
                    sleep(3000);
                } catch (InterruptedException e) {
                }
            }
            threadIsInPausedLoop = false;
            // exit may have been set while paused, so it is checked again before any alarm is
            // read.
            if (exit) break;
            logger.debug("Reading alarms started...");

            for (int i = 0; i < alarms.size(); i++) {
                final Alarm alarm = (Alarm) alarmsArray[i];
                // Alarms that registerMObjects could not bind are skipped.
                if (alarm.getMObject() != null) {
                    logger.debug("Checking alarm and MOBJECT: " + alarm.getMObjectName());
                    // On each check while the condition holds, the alarm is logged to the
                    // reporter, its last observation is set to now so its age restarts, it is
                    // posted to the monitor, and its sound is played on a new thread.
                    if (alarm.isItAlarm()) { //Test whether the alarm condition is currently true/active
                        logger.debug("Identified as an alarm value. Inserting alarm to alarm monitor.");
                        alarmReporter.info(alarm.getAsText());
                        alarm.updateLastObservationTimestamp();
                        SwingUtilities.invokeLater(new Runnable() { //the table belongs to the event thread
                            public void run() {
                                alarmMonitor.addAlarm(alarm);
                            }
                        });
                        new PlayWave(this.logger, alarm.getAudioFileName()).start();
                    } else if (alarm.getAge() >= alarm.getMaxAge()) { //clear alarm not observed for maxAge minutes
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                alarmMonitor.clearAlarm(alarm);
                            }
                        });
                    }
                }
            }

            logger.debug("Reading alarms finished.");
            try {
                logger.debug("Refreshing pause.");
                // For example, refresh 10 sleeps 10000 ms; an interrupt cuts the sleep short.
                sleep(refresh * 1000);
            } catch (InterruptedException e) {
            }
        }
        logger.info("AlarmManager exiting finsihed.");
    }

    /**
     * Matches each alarm against every memory object by name. If several objects share a name, the
     * last match wins. An alarm with no match is logged as an error, keeps a null object, and is
     * skipped by run.
     */
    public void registerMObjects(Hashtable mObjects) {
        logger.debug("Start MOBJECT registration in alarms list.");
        Object[] alarmsArray = alarms.values().toArray();
        Object[] mObjectArray = mObjects.values().toArray();
        for (int i = 0; i < alarmsArray.length; i++) {
            String mObjectName = ((Alarm) alarmsArray[i]).getMObjectName();
            logger.debug("In alarms list found alarm name: " + ((Alarm) alarmsArray[i]).getName() + " looking for related MOBJECT" + ((Alarm) alarmsArray[i]).getMObjectName());

            for (int j = 0; j < mObjectArray.length; j++) {
                if (((MemoryObject) mObjectArray[j]).getName().equals(mObjectName)) {
                    ((Alarm) alarmsArray[i]).setMObject((MemoryObject) mObjectArray[j]);
                    logger.debug("MOBJECT: " + mObjectName + " has been registered in related Alarm .");
                }
            }
        }

        for (int i = 0; i < alarmsArray.length; i++) {
            if (((Alarm) alarmsArray[i]).getMObject() == null) {
                logger.error("For alarm name: " + ((Alarm) alarmsArray[i]).getName() + " was not foudn related MOBJECT: " + ((Alarm) alarmsArray[i]).getMObjectName());
            }
        }
        logger.debug("Registration of MOBJECTs in alarms finished.");
    }

    public void startRefreshing() {
        // The loop leaves its pause within at most three seconds.
        paused = false;
    }

    /**
     * Sets the pause flag and, when asked to wait, interrupts the thread to cut its current sleep.
     * sleep is the static Thread.sleep, so it pauses the calling thread, once per second, for at
     * most refresh + 1 checks; for example, refresh 10 gives up to 11 seconds before giving up.
     */
    public void stopRefreshing(boolean waitForStop) {
        int counter = refresh + 1;
        paused = true;
        if (waitForStop == false) {
            return;
        }
        interrupt();
        while (threadIsInPausedLoop == false) {
            try {
                logger.debug("Waiting for refresh stop of AlarmManager.");
                sleep(1000);
            } catch (InterruptedException e) {
            }
            counter--;
            if (counter == 0) {
                logger.debug("Timeout when waiting for stop of AlarmManager.");
                return;
            }
        }
        logger.debug("Alarm Manager successfully stopped.");
    }

    /**
     * Only sets the flag; run ends after its current sleep, which lasts up to three seconds when
     * paused or up to refresh seconds when running.
     */
    public void exit() {
        exit = true;
    }

    /**
     * Creates the monitor only on the first call, using the configured position and size. It must
     * run before any alarm fires, because run posts to alarmMonitor. When the configuration says
     * not visible, the monitor is still created but not shown.
     */
    public void displayWindow(Frame parent, boolean modal) {
        if (alarmMonitor == null) {
            this.alarmMonitor = new AlarmMonitor(parent, modal);
            alarmMonitor.setLogger(logger);
            alarmMonitor.initTable();
            alarmMonitor.setLocation(leftupx, leftupy);
            alarmMonitor.setSize(width, height);
        }
        if (visibleAfterStart == false) {
            System.out.println("ted nebude videt");
            return; //if according to configuration it should be not visible
        }
        alarmMonitor.setVisible(true);

    }

    public void hideWindow() {
        if (alarmMonitor != null) {
            alarmMonitor.setVisible(false);
        }
    }

    /**
     * Needs displayWindow to have created the monitor first. force shows the window whatever the
     * configuration says.
     */
    public void showDialog(boolean force) {
        if (force) {
            alarmMonitor.setVisible(true);
            return;
        }

        if (visibleAfterStart) {
            alarmMonitor.setVisible(true);
        }
    }
}
