package com.quadezo.profiview.omron;

import com.quadezo.profiview.utils.SerialComm;
import com.quadezo.profiview.utils.SerialCommXMLConfiguration;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Class represents platform specific part serial communication with PLC using C-Mode protocol.
 */
public class CMode implements PLCHandler {

    /** Loaded parameters for creating of serial port object. */
    protected SerialCommXMLConfiguration parameters;

    /** Object of serial communication class. It ensures  connection to serial line.*/
    protected SerialComm serialComm;

    /** Object for printing the traces from code functionality.*/
    protected Logger logger;

    /** True if during connecting run canceling was requested. False in regular state. */
    protected boolean cancelConnection;

    /**
     * Set logger for trace functionality.
     */
    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    /**
     * Initalize of object. During initialisation: reads the communication line parameters.
     */
    public int init(Element configuration) {

        logger.debug("Initializaiton of CMode...");

        // Each init builds a fresh parameter set. On a failure below, the previous serialComm
        // object is kept as it was.
        parameters = new SerialCommXMLConfiguration(logger);

        /* Read parameters loaded from XML configuraitonal file.*/
        try {
            logger.debug("Reading configuration of CMode from XML structure...");

            parameters.loadConfigurationFromXML(configuration);

            logger.debug("Configuration of CMode successfuly read from XML structure.");

        } catch (Exception e) {
            logger.error("Problems while reading configuration XML parameters. Exception: " + e.getClass().getName() +
                         " " + e.getMessage());
            e.printStackTrace();

            return 1;
        }

        /* Close serial port before creating a new one.*/
        if (serialComm != null) {
            // The old port is closed before its object is replaced, so it is not left held by an
            // unreachable object.
            serialComm.close();
        }

        /* Create a new serial line object after each new configuration.*/
        logger.debug("Creating a new object for serial Com handling...");
        // The new object is not opened here; connect opens it with the loaded parameters.
        serialComm = new SerialComm(logger);

        logger.info("Initialization of CMode successfully finished.");

        return 0;
    }

    /**
     * Method to read DM area of Plc using given memory address and it's length for reading.
     */
    public int[] dmValueRead(int unitNumber, int startAddress, int length, int format, int bitId) throws
            CModeWrongFormatException, CModeResponseErrorException, CModeNoReplyException, CModeFcsCheckException {

        DmAreaReadRequest request = new DmAreaReadRequest(unitNumber, startAddress, length);

        /* Send request through the serial port.*/
        int errcode = serialComm.write(request.toByteArray(), request.toByteArray().length);
        // A failed write ends the request with CModeNoReplyException, and no read is attempted.
        if (errcode != 0) {
            throw new CModeNoReplyException("CModeNoReplyException: Writing the request failed with errcode: " + errcode);
        }

        // Reads up to the 0x0d terminator with a limit of 2000. A positive result means a frame
        // arrived, while 0 and negatives go to the error switch.
        errcode = serialComm.readString( (byte) 0x0d, 2000);

        /* Parse the respond if received.*/
        if (errcode > 0) {

            // Only text up to the carriage return is parsed, trimmed of surrounding whitespace.
            DmAreaReadResponse result = new DmAreaReadResponse(serialComm.getString('\r', true).trim().getBytes());

            /* Check the response code reaturned by PLC response. 0 = ok.*/
            if (Integer.parseInt(result.getEndCode()) != 0) {
                throw new CModeResponseErrorException("Command finished with wrror code: " + result.getEndCode());
            }


            int[] resultAsNumberArray;

            // Format 1 decodes BCD, 3 uses the int conversion and 2 extracts one bit. Formats 0
            // and 4, and any other value, return raw words.
            switch (format) {
            case 1:
                resultAsNumberArray = result.getBcdFormatResultsAsArray();
                break;

                case 0:
                    resultAsNumberArray = result.getResultsAsArray();
                    break;

                case 3:
                    resultAsNumberArray = result.getIntFormatResultsAsArray();
                    break;

                case 4:
                    resultAsNumberArray = result.getResultsAsArray();
                    break;

                case 2:

                    resultAsNumberArray = result.getResultsAsArray();
                    for (int i = 0; i < resultAsNumberArray.length; i++) {
                        // Bit extraction example: word 20 (binary 10100) with bitId 2 gives 20 >>
                        // 2 = 5, then 5 & 1 = 1.
                        resultAsNumberArray[i] = resultAsNumberArray[i] >> bitId;
                        resultAsNumberArray[i] = resultAsNumberArray[i] & 0x0001;
                    }

                    break;
                default:
                    resultAsNumberArray = result.getResultsAsArray();
                    break;
            }

            return resultAsNumberArray;

        } /* Problem with reading so many IO exception that need specific handling. */
        else {

            // Codes -1, -2 and -3 get their own messages, while 0 and any other value report an
            // unknown IO error.
            switch (errcode) {
            case -1:
                throw new CModeNoReplyException("CModeNoReplyException: Probably port is not opened.");

            case -2:
                throw new CModeNoReplyException(
                        "CModeNoReplyException: Uknown IO error. Reading from serial line finished with errcode: " +
                        errcode);

            case -3:
                throw new CModeNoReplyException(
                        "CModeNoReplyException: Time out, when waiting for the full frame.");

            default:
                throw new CModeNoReplyException("CModeNoReplyException: Unknown IO error.");
            }
        }
    }

    /**
     * Reads PLC CIO area according to set unit number, start address and length.
     */
    public int[] cioValueRead(int unitNumber, int startAddress, int length, int format, int bitId) throws
            CModeWrongFormatException, CModeResponseErrorException, CModeNoReplyException, CModeFcsCheckException {

        // Same request, read and format handling as dmValueRead, but for the CIO area.
        CioAreaReadRequest request = new CioAreaReadRequest(unitNumber, startAddress, length);

        /* Send data and receive response. */
        int errcode = serialComm.write(request.toByteArray(), request.toByteArray().length);
        if (errcode != 0) {
            throw new CModeNoReplyException("CModeNoReplyException: Writing the request failed with errcode: " + errcode);
        }

        /* Get result from serial port.*/
        errcode = serialComm.readString( (byte) 0x0d, 2000);

        /* Parse the respond if received.*/
        if (errcode > 0) {
            // Unlike the DM response, this text is not trimmed before parsing.
            CioAreaReadResponse result = new CioAreaReadResponse(
                    serialComm.getString('\r', true).getBytes());

            /* Check the response code reaturned by PLC response. 0 = ok.*/
            if (Integer.parseInt(result.getEndCode()) != 0) {
                throw new CModeResponseErrorException("Command finished with wrror code: " + result.getEndCode());
            }


            int[] resultAsNumberArray;

            switch (format) {
            case 1:
                resultAsNumberArray = result.getBcdFormatResultsAsArray();
                break;

                case 0:
                    resultAsNumberArray = result.getResultsAsArray();
                    break;

                case 3:
                    resultAsNumberArray = result.getIntFormatResultsAsArray();
                    break;

                case 4:
                    resultAsNumberArray = result.getResultsAsArray();
                    break;

                case 2:

                    resultAsNumberArray = result.getResultsAsArray();
                    for (int i = 0; i < resultAsNumberArray.length; i++) {
                        resultAsNumberArray[i] = resultAsNumberArray[i] >> bitId;
                        resultAsNumberArray[i] = resultAsNumberArray[i] & 0x0001;
                    }

                    break;

                default:
                    resultAsNumberArray = result.getResultsAsArray();
                    break;
            }

            return resultAsNumberArray;
        } /* Problem with reading so many IO exception that need specific handling. */
        else {
            switch (errcode) {
            case -1:
                throw new CModeNoReplyException("CModeNoReplyException: Probably port is not opened.");

            case -2:
                throw new CModeNoReplyException(
                        "CModeNoReplyException: Uknown IO error. Reading from serial line finished with errcode: " +
                        errcode);

            case -3:
                throw new CModeNoReplyException(
                        "CModeNoReplyException: Time out, when waiting for the full frame.");

            default:
                throw new CModeNoReplyException("CModeNoReplyException: Unknown IO error.");
            }
        }
    }

    /**
     * Method parses the plc commands and call the functions to execute the command over serial line.
     * Supported function: RD=Read Word From DM area, RR=Read Word from CIO area.
     * Unsupported command is signalized by return negative -2.
     * @param parameters string with command and it's parameters.
     * @return '>=0' when succesfully read and '<0' when error detected.
     * E.g. RD,0,17,0,0 parameters are: command name, PLC unit number, word address, format, bitId
     */
    public synchronized int readInt(String parameters) {

        // synchronized keeps each request's write and read paired on the one serial line when
        // several threads call this.
        logger.debug("Reading int from PLC using parameters: " + parameters);

        StringTokenizer tokens = new StringTokenizer(parameters, ",");

        /* Check if there are any parametrs.*/
        if (!tokens.hasMoreTokens()) {
            // Return codes are -1 for no parameters, -2 for an unsupported command and -4 for any
            // failure inside the command. Otherwise the value read is returned.
            logger.error("Value couldn't be read, no  correct given parmaeters.");
            return -1;
        }

        /* Get command name string. */
        String commandName;

        try {
            commandName = tokens.nextToken();

            logger.debug("Recognized command: " + commandName);

        } catch (NoSuchElementException e) {
            logger.error("Value couldn't be read, no correct given parameters.");
            return -3;
        }

        /* Parse the remaining parameters according to command and call the execution. */
        int errcode;

        // Command names are matched case-insensitively, so "rd" and "RD" both select the DM read.
        if (commandName.toUpperCase().compareTo("RD") == 0) {
            errcode = commandRD(tokens);

        } else if (commandName.toUpperCase().compareTo("RR") == 0) {
            errcode = commandRR(tokens);

        } else {
            logger.error("Not supported command.");
            return -2;
        }


        /* Negative value signals an error.*/
        if(errcode < 0) {
           // Command codes -1, -2 and -3 all reach the caller as -4.
           logger.error("Error when reading int value.");
           return -4;
        }

        return errcode;
    }

    /**
     * Writing values to the Plc is not supported; always returns an empty string.
     */
    public String write(String parameters) {

        return "";
    }

    public int connect() {
        // Returns 1 before init, 2 when opening the port fails, and 0 when connected.
        logger.debug("Connecting to serial line...");

        /* Plc handler not yet initialised.*/
        if (serialComm == null) {
            logger.error("Plc Handler not yet initialized. Call function init before connecting.");
            return 1;
        }

        /* Close the port preventivally... */
        logger.info("Preventivally closing the serial port...");
        // Closing first lets a repeated connect start from a closed port.
        serialComm.close();

        /* Open the serial line using the parameters read from XML configuration.*/
        logger.info("Openning serial communication...");
        int errcode = serialComm.open(parameters.getSerialPortName(), parameters.getSerialPortSpeed(),
                                      parameters.getSerialPortDataBits(), parameters.getSerialPortStopBits(),
                                      parameters.getSerialPortParity(), parameters.getSerialPortFlowControl());

        /* Check errorcode of serial line handler. */
        if (errcode != 0) {
            logger.error("Openning a port \"" + parameters.getSerialPortName() +
                         "\"failed. May be already used.");
            return 2;
        }

        logger.debug("Successfuly connected to serial line.");

        return 0;
    }

    /**
     * Close serial line connection.
     */
    public int disconnect() {

        // init must have run first, because serialComm is null until then.
        serialComm.close();

        return 0;
    }

    private int commandRD(java.util.StringTokenizer tokens) {

        // Needs unit number, address, format and bitId in that order, and extra tokens are
        // ignored. Returns -1 for bad or missing parameters, -2 when the read throws, -3 for an
        // empty result, otherwise the first word.
        logger.debug("Extracting parameters for command RD..");

        int unitnumber, address, format, bitId;

        /* Extract the parameters..*/
        try {
            unitnumber = Integer.parseInt(tokens.nextToken());

            address = Integer.parseInt(tokens.nextToken());

            format = Integer.parseInt(tokens.nextToken());

            bitId = Integer.parseInt(tokens.nextToken());
        }
        catch(NumberFormatException e) {
            logger.error("Wrong format of parameter. Integer expected. " + e.getMessage());
            return -1;
        } catch(NoSuchElementException e) {
            logger.error("Not enough parameters for command RD.");
            return -1;
        }


        /* Call reading of DM area using parameters.*/
        try {
            // Exactly one word is requested, so only results[0] matters.
            int[] results = dmValueRead(unitnumber, address, 1, format,bitId);

            if(results.length > 0 ) {
                logger.debug("reading finished, result=" + results[0]);
                return results[0];
            } else {
                logger.error("Returned empty result. probably technical error.");
                return -3;
            }

        } catch (Exception e) {
            // Any exception from the read, including the unchecked NumberFormatException for a bad
            // end code, maps to -2.
            logger.error("Exception taken when sending command to PLC and waiting for result. Exception message: " +
                         e.getMessage());

            return -2;
        }
    }

    private int commandRR(java.util.StringTokenizer tokens) {

        // Same parameters and return codes as commandRD, but reads the CIO area.
        logger.debug("Extracting parameters for command RR..");

        int unitnumber, address, format, bitId;

        /* Extract the parameters..*/
        try {
            unitnumber = Integer.parseInt(tokens.nextToken());

            address = Integer.parseInt(tokens.nextToken());

            format = Integer.parseInt(tokens.nextToken());

            bitId = Integer.parseInt(tokens.nextToken());
        }
        catch(NumberFormatException e) {
            logger.error("Wrong format of parameter. Integer expected. " + e.getMessage());
            return -1;
        } catch(NoSuchElementException e) {
            logger.error("Not enough parameters for command RR.");
            return -1;
        }


        /* Call reading of CIO area using parameters.*/
        try {
            int[] results = cioValueRead(unitnumber, address, 1, format,bitId);

            if(results.length > 0 ) {
                logger.debug("reading finished, result=" + results[0]);
                return results[0];
            } else {
                logger.error("Returned empty result. probably technical error.");
                return -3;
            }

        } catch (Exception e) {
            logger.error("Exception taken when sending command to PLC and waiting for result. Exception message: " +
                         e.getMessage());

            return -2;
        }
    }

    /**
     * Canceling of connecting is not supported; always returns 0.
     */
    public int cancelConnecting() {

         return 0;
    }

}
