package com.quadezo.profiview.server;

import com.quadezo.profiview.MemoryObject;
import com.quadezo.profiview.errors.WrongXMLFormatException;
import com.quadezo.profiview.omron.PLCHandler;

import java.math.BigDecimal;

import org.apache.log4j.Logger;

/**
 * Memory object for server side. Each such object will
 * read the specific value from PLC using allocated PLCHandler.
 */
public class ServerMemoryObject extends MemoryObject {

    String type; //Type of the object.
    String name; //Name of the object. This name is used as id for identification of the object and must be unique.
    int unitnumber;
    String command; //command to be sended to PLC specific for PLCHandler
    int address; //Address of the register for PLC.
    /**
     * A value of 0 gives no pause between reads.
     */
    int refresh;  //How often the object re-read from memory his value (seconds).
    int format; //How to intepret the value.
    /**
     * Only 0 to 15 is accepted, which is one 16-bit word.
     */
    int bitId; //In which bit is the value
    double multiplicator; //What must be value multiplied by
    int decimalPlaces; //How many signs after comma should be in double number of stored value
    int wholeNumberDigits; //How many signs before comma should be in double number of stored value
    boolean logvalue; //Notifies whether value of object should or not be written to log
    Logger logger; //Logging engine

    double lastKnownValue;
    int memoryValue = 0;
    PLCHandler plcHandler;
    /**
     * Starts true. The object thread reads from the PLC only while it is false.
     */
    volatile boolean paused; //indicates that the thread should not read values from PLC
    /**
     * Set by the object thread on entering its paused loop. stopRefreshing polls it to know
     * reading has stopped.
     */
    volatile boolean threadIsInPausedLoop; //indicate the thread is in paused loop, not in the main loop of class
    /**
     * Only exit() sets this, and it is the only way run() ends.
     */
    volatile boolean exit;

    Logger reporter;

    /**
     * Basic empty costructor of memory object.
     */
    public ServerMemoryObject() {
        paused = true;
        exit = false;
    }

    /**
     * Constructor of the memory object.
     *
     * @param type Type of the object.
     * @param name Name of the object. This name is used as id for
     * identification of the object and must be unique.
     * @param unitnumber Number of the unit.
     * @param command Command to be sended to PLC specific for PLCHandler
     * @param address Address of the register for PLC.
     * @param refresh How often the object re-read from memory his value.
     * @param format How to intepret the value.
     * @param bitId In which bit is the value
     * @param multiplicator What must be value multiplied by
     * @param decimalPlaces How many signs after comma should be in double
     * number of stored value
     * @param wholeNumberDigits How many signs before comma should be in double
     * number of stored value
     * @param logvalue indicates whether value of the object should be written to log
     * @throws WrongXMLFormatException This exception is thrown when any parameter
     * is out of its allowed range of values.
     */
    public ServerMemoryObject(
            String type,
            String name,
            int unitnumber,
            String command,
            int address,
            int refresh,
            int format,
            int bitId,
            double multiplicator,
            int decimalPlaces,
            int wholeNumberDigits,
            boolean logvalue) throws WrongXMLFormatException {
        // Range rules: format 0 to 5, bitId 0 to 15, wholeNumberDigits at least decimalPlaces, and
        // address, refresh and unitnumber not negative. For example, decimalPlaces 2 needs
        // wholeNumberDigits of at least 2. multiplicator is not checked.
        if (type == null || type.equals("") ||
                command == null || command.equals("") ||
                name == null || name.equals("") ||
                address < 0 || refresh < 0 || unitnumber < 0 ||
                (format < 0 || format > 5) ||
                (bitId < 0 || bitId > 15) ||
                (wholeNumberDigits < decimalPlaces)) {
            throw new WrongXMLFormatException("Wrong configuration, parameter/attribute out of values range when building MObject.");
        }
        this.type = type;
        this.name = name;
        this.unitnumber = unitnumber;
        this.command = command;
        this.address = address;
        this.refresh = refresh;
        this.format = format;
        this.bitId = bitId;
        this.multiplicator = multiplicator;
        this.decimalPlaces = decimalPlaces;
        this.wholeNumberDigits = wholeNumberDigits;
        // Keeps getName() equal to the field, because the manager keys its table by getName().
        setName(name);
        this.logvalue = logvalue;
        paused = true;
        exit = false;

        reporter = Logger.getLogger("Reporter");
    }

    /**
     * "main" method of memory object thread.
     */
    public void run() {
        threadIsInPausedLoop = false;
        while (exit == false) {
            while (paused && !exit) {
                try {
                    // Each pass through the paused loop marks the value invalid, so a paused
                    // object never reports a valid value.
                    lastKnownValueIsValid = false;
                    threadIsInPausedLoop = true;
                    logger.debug("Paused");
                    // Polls every 3 seconds. An interrupt ends the sleep early so a start or exit
                    // is noticed sooner.
                    sleep(3000);
                } catch (InterruptedException e) {
                } //do nothing, just exit from sleep
            }
            threadIsInPausedLoop = false;
            // Checked again so an exit requested while paused does not cause one last read.
            if (exit) break;
            //get the actual value
            logger.debug("Reading  int");
            // The request has the form "command,unitnumber,address,format,bitId", for example
            // "x,0,100,3,0". A negative result counts as an error, so only non-negative readings
            // are ever stored.
            int tmp = plcHandler.readInt(command + "," + unitnumber + "," + address + "," + format + "," + bitId);
            if (tmp < 0) {
                // On error the previous lastKnownValue is kept but flagged invalid.
                lastKnownValueIsValid = false;
                logger.error("Error occured when reading value from PLC. Value is not saved and not reported. Automatically was assigned default value to the mobject. Errorcode from readInt function of PLCHandler=" + tmp);
            } else {
                lastKnownValue = tmp;
                //round the number on decimal places given in configuration file
                lastKnownValue = round(lastKnownValue * multiplicator, decimalPlaces);
                lastKnownValueIsValid = true;
                logger.info("MObject " + name + " received and calculated value = " + lastKnownValue);
                if (logvalue) {
                    reporter.info(name + ";" + lastKnownValue);
                }
            }
            try {
                logger.debug("Refreshing pause.");
                // For example, refresh 5 gives a 5000 ms pause between reads. An interrupt cuts it
                // short.
                sleep(refresh * 1000);
            } catch (InterruptedException e) {
            } //do nothing, just exit froms sleep
        }
    }

    /**
     * Returns the last known value of the object
     *
     * @return the last known value of the object
     */
    public double getLastKnownValue() {
        return lastKnownValue;
    }

    /**
     * Gets last known value and convert it on String representing it formated
     * to be aproximatelly equal to configuration values.
     * @return String value formated conforming to configuration
     */
    public String getFormatedLastKnownValue() {
        // toPlainString avoids exponent form, so 1.0E-5 becomes "0.000010".
        String strLastKnownValue = BigDecimal.valueOf(lastKnownValue).toPlainString();

        int decimalPointIndex = strLastKnownValue.indexOf(".");
        //first step. format to fit decimalPlaces
        try {
            if (decimalPointIndex == -1) { //no decimal place
                // Reached when the plain string has no point, for example 1.0E10 giving
                // "10000000000". With 2 places it becomes "10000000000.00".
                strLastKnownValue = strLastKnownValue + (decimalPlaces > 0 ? "." : "");
                for (int i = 0; i < decimalPlaces; i++) {
                    strLastKnownValue = strLastKnownValue + "0";
                }
            } else if (decimalPlaces == 0) {
                // With 0 places, the point and every digit after it are dropped.
                strLastKnownValue = strLastKnownValue.substring(0, decimalPointIndex);
            } else if (((strLastKnownValue.length() - 1) - decimalPointIndex) < decimalPlaces) {
                int numOfZeros = decimalPlaces - ((strLastKnownValue.length() - 1) - decimalPointIndex);
                for (int i = 0; i < numOfZeros; i++) {
                    strLastKnownValue = strLastKnownValue + "0";
                }
            } else if (((strLastKnownValue.length() - 1) - decimalPointIndex) > decimalPlaces) {
                // Extra digits are cut off, not rounded, so "12.345" with 2 places becomes
                // "12.34".
                strLastKnownValue = strLastKnownValue.substring(0, decimalPointIndex + decimalPlaces + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            strLastKnownValue = Double.toString(lastKnownValue);
        }

        decimalPointIndex = strLastKnownValue.indexOf(".");
        int j = strLastKnownValue.length();
        //if any decimal point exists count only the digits before it
        if (decimalPointIndex > -1) {
            j = decimalPointIndex;
        }

        // Pads with leading spaces up to wholeNumberDigits characters before the point, and a
        // minus sign counts. For example, "3.50" with 4 becomes "   3.50". Longer values are not
        // shortened.
        if (j < wholeNumberDigits) {
            for (int i = 0; i < (wholeNumberDigits - j); i++) {
                strLastKnownValue = " " + strLastKnownValue;
            }
        }
        return strLastKnownValue;
    }

    /**
     * Attaches the log4j object to our memory object to be able to print out
     * log informations.
     *
     * @param logger Log4j used object
     */
    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    /**
     * Attaches the PLCHandler to be used by the object for communication with
     * PLC. PLCHandler is created and initialized inside ServerCommunication
     * manager(or outside) and all needed for initialization could be read from
     * XML configuration.
     *
     * @param plcHandler
     */
    public void setPLCHandler(PLCHandler plcHandler) {
        this.plcHandler = plcHandler;
    }

    /**
     * The function returns rounded value of given double. It rounds number on
     * exactly given count of decimal places (half up).
     *
     * @param d given value
     * @param decimalPlace how many digits we want to have
     * @return rounded value of original value
     */
    private double round(double d, int decimalPlace) {
        // Going through Double.toString rounds the shortest decimal form. So 2.675 becomes 2.68 at
        // 2 places, whereas new BigDecimal(2.675) would give 2.67.
        BigDecimal bd = new BigDecimal(Double.toString(d));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Starts the object sending request and starts reading values from memory.
     */
    public void startRefreshing() {
        paused = false;
    }

    /**
     * Stop the refreshing. Optionally wait till it stops
     * @param waitForStop
     */
    public void stopRefreshing(boolean waitForStop) {
        // Allows at most refresh+1 one-second waits, so refresh 5 waits up to 6 seconds.
        int counter = refresh + 1;
        paused = true;
        // Marked invalid at once, before the thread reaches its paused loop.
        lastKnownValueIsValid = false;
        if (waitForStop == false) {
            return;
        }
        // Wakes the object thread from its refresh sleep. The sleep calls below pause the calling
        // thread, not the object thread.
        interrupt();
        // Returns at once if the object thread is already in its paused loop.
        while (threadIsInPausedLoop == false) {
            try {
                logger.debug("Waiting for refresh stop of object " + name);
                sleep(1 * 1000);
            } catch (InterruptedException e) {
            }

            counter--;
            if (counter == 0) {
                logger.debug("Timeout when waiting for stop of object " + name + ". The communication may not finish correctly.");
                return;
            }
        }
        logger.debug("Object " + name + " successfully stopped.");
    }

    /**
     * Gets the object status containing last know value formated and status of the object (running/paused).
     * @return object status
     */
    public ServerMemoryObjectStatus getServerMemoryObjectStatus() {
        int status = 0; //init value
        // Status 1 means paused, 0 means refreshing.
        if (paused == true) {
            status = 1;
        }
        return new ServerMemoryObjectStatus(status, getFormatedLastKnownValue());
    }

    /**
     * Signalize the thread to stop running
     */
    public void exit() {
        // No interrupt is sent, so run() ends only after its current read or sleep, up to refresh
        // or 3 seconds.
        exit = true;
    }
}
