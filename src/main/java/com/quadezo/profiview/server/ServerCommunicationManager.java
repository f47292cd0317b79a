package com.quadezo.profiview.server;

import com.quadezo.profiview.ProfiView;
import com.quadezo.profiview.errors.WrongXMLFormatException;
import com.quadezo.profiview.omron.PLCHandler;
import com.quadezo.profiview.utils.SupportMethods;

import java.util.Hashtable;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Main Class which directly communicate with PLC and read or write values to
 * PLC.
 */
public class ServerCommunicationManager implements Runnable {

    /**
     * Keyed by each object's getName(). A later MOBJECT with the same name replaces the earlier
     * entry, but the earlier object's thread was already started and keeps running.
     */
    Hashtable mObjectsArray;
    PLCHandler plcHandler;
    Logger logger;
    Logger reporter;
    ServerConnectionStatusWindow dialog;

    /**
     * Constructor
     *
     * @param logger Used Logger for pumping info to log4j
     */
    public ServerCommunicationManager(Logger logger) {
        this.logger = logger;
        reporter = Logger.getLogger("Reporter");
    }

    /**
     * Initialize PLC handler. Values needed for
     * loading PLC handler are given from XML configuration file
     *
     * @param configuration Xml XML configuration formated as PLCHANDLER element
     * @throws WrongXMLFormatException if the name attribute of PLCHANDLER is missing
     * @return error state 0 - everything ok 1 - error occured during
     * initialization 2 - class of PLC Handler could not be created 3 - not
     * found a configuration node for the PLC Handler
     */
    public int initPlcHandler(NodeList configuration) throws WrongXMLFormatException {
        logger.info("PLC Handler initializing...");

        //get name of plchandler = name of the class
        Element plcConfiguration = (Element) configuration.item(0);
        // DOM returns an empty string for a missing attribute, so a missing name and an empty name
        // are both rejected here.
        String plcHandlerClassName = plcConfiguration.getAttribute("name");
        if (plcHandlerClassName == null || plcHandlerClassName.compareTo("") == 0) {
            logger.error("Not found expected PLCHANDLER name attribute.");
            throw new WrongXMLFormatException("Not found expected PLCHANDLER name attribute.");
        }
        logger.debug("PLC handler to be loaded = " + plcHandlerClassName);
        //initialize the class of plchandler
        try {
            // The attribute is a simple class name inside the omron package. For example, name
            // "Foo" loads com.quadezo.profiview.omron.Foo, which needs a public no-argument
            // constructor and must implement PLCHandler. Any failure returns 2.
            plcHandler = (PLCHandler) Class.forName("com.quadezo.profiview.omron." + plcHandlerClassName).newInstance();
        } catch (Exception e) {
            logger.error("Class of PLC Handler with name:" + plcHandlerClassName + " could not be created. Exception: " + e.getClass().getName() + " " + e.getMessage());
            e.printStackTrace();
            return 2;
        }
        //now we have a PLCHandler instance and now we must read the configuration for it from XML
        logger.debug("PLC handler loaded. Reading PLC handler configuration...");
        // Handler settings live in a descendant element whose tag is the upper-cased handler name,
        // so "Foo" needs a FOO element. Only the first match is used.
        NodeList plcHandlerConfigList = plcConfiguration.getElementsByTagName(plcHandlerClassName.toUpperCase());
        if (plcHandlerConfigList == null || plcHandlerConfigList.getLength() == 0) {
            logger.error("Not found a configuration for PLC Handler. (Not found node with name: \"" + plcHandlerClassName.toUpperCase() + "\").");
            return 3;
        }
        Element plcHandlerConfig = (Element) plcHandlerConfigList.item(0);
        logger.debug("PLC handler configuration loaded. Initializing PLC handler...");
        //now we have all we need and mainly Element which contain a configuration for the plchandler
        plcHandler.setLogger(logger);
        // Any non-zero code from the handler becomes 1, and the handler's own code is not passed
        // on.
        int errcode = plcHandler.init(plcHandlerConfig);
        if (errcode != 0) {
            logger.error("Error during initialization of PLC Handler.");
            return 1;
        }
        logger.debug("PLC handler initialized successfuly.");
        return 0;
    }

    /**
     * Initializes all memory objects given from the configuration of XML or XML
     * string. Note that here must be PLC Handler already initialized and loaded
     * from the same XML.
     *
     * @param mObjectsList list whose first element is the MEMORYMANAGER configuration
     * @throws WrongXMLFormatException when the configuration is missing or not valid
     */
    public void initServerMemoryObjects(NodeList mObjectsList) throws WrongXMLFormatException {

        logger.debug("Building MObjects array...");
        // A new table is built on every call. Objects from an earlier call are no longer reachable
        // from here, although their threads were started.
        mObjectsArray = new Hashtable();

        logger.debug("Trying to get MEMORYMANAGER configuration from XML configuration....");
        Element currentMObject = (Element) mObjectsList.item(0);
        if (currentMObject == null) {
            throw new WrongXMLFormatException("Not found expected MEMORYMANAGER configuration.");
        }

        //memory of all objects. where to put the new one.
        mObjectsArray.clear();

        logger.debug("Trying to get first MOBJECT read from XML configuration....");
        // getElementsByTagName searches all descendants in document order, not only direct
        // children.
        NodeList tmpMObjectList = currentMObject.getElementsByTagName("MOBJECT");
        currentMObject = (Element) tmpMObjectList.item(0);
        // At least one MOBJECT is required. An empty list is a format error.
        if (currentMObject == null) {
            throw new WrongXMLFormatException("Not found expected MOBJECT configuration.");
        }

        //read all mobjects in the xml
        logger.debug("Reading all other MOBJECTs and building their instances...");
        for (int i = 0; i < tmpMObjectList.getLength(); i++) {
            currentMObject = (Element) tmpMObjectList.item(i);
            logger.debug("Read attributess of MObject no.:" + i);
            //read attributes of the object
            NamedNodeMap attributes = currentMObject.getAttributes();
            Hashtable attributeMap = new Hashtable();
            if (attributes != null) {
                for (int j = 0; j < attributes.getLength(); j++) {
                    Node tmpAttribute = attributes.item(j);
                    logger.debug("Attribute name:" + tmpAttribute.getNodeName() + " value: " + tmpAttribute.getNodeValue());
                    // Names and values are lower-cased, so lookups in buildMObjectFromAttributes
                    // ignore case. The object name, type and command also reach the object in
                    // lower case.
                    attributeMap.put(tmpAttribute.getNodeName().toLowerCase(), tmpAttribute.getNodeValue().toLowerCase());
                }
            } else {
                throw new WrongXMLFormatException("Not found expected attributes of mobject.");
            }
            //now given hashtable of attributes will create ServerMemoryObject instande
            logger.debug("Building MObject instance from attributes: " + attributeMap.toString());
            // A bad MOBJECT throws here and stops the loop. Objects built before it are already
            // started and stay in the table.
            ServerMemoryObject mObject = buildMObjectFromAttributes(attributeMap);
            // Handler and logger must be set before start(), because run() logs as soon as it
            // enters its paused loop.
            mObject.setPLCHandler(plcHandler);
            mObject.setLogger(logger);

            // The thread starts paused. It only reads from the PLC after startObjectsMonitoring.
            mObject.start();

            mObjectsArray.put(mObject.getName(), mObject);
            logger.debug("Mobject no. " + i + " with name: " + mObject.getName() + " successfuly create.");
        }
        logger.debug("All MObjects instances successfuly created.");
    }

    /**
     * Connect to the PLC using the plc hadndler.
     *
     * @return error state 0 - everything ok 1 - couldn't connect to PLC
     */
    public int connect() {
        if (plcHandler == null) {
            logger.error("Cannot connect to PLC because PLC handler has not yet been initialized.");
            return 1;
        }
        //connect plc handler to PLC
        logger.info("Connecting to PLC...");

        int errcode = plcHandler.connect();
        if (errcode != 0) {
            logger.error("Couldn't connect to PLC");
            return 1;
        }
        logger.info("Connected to PLC.");
        return 0;
    }

    /**
     * By invoking this method we cancel trying to communication. This is the
     * callback method for gui dialog which indicate that connection is being
     * done.
     *
     */
    public int cancelConnecting() {
        // Requires initPlcHandler to have created the handler. There is no null check here, unlike
        // connect and disconnect.
        return plcHandler.cancelConnecting();
    }

    /**
     * Tries to disconnect from PLC
     * @param dialog Instance where to show messages about the disconnection. If we need not to see it, than use null here.
     * @return error state 0 - everytning ok
     *                     1 - plchandler not initialized
     */
    public int disconnect(ServerConnectionStatusWindow dialog) {
        if (plcHandler == null) {
            logger.error("Cannot disconnect from PLC because PLC handler has not yet been initialized.");
            return 1;
        }
        logger.info("Disconnecting from PLC....");
        if (dialog != null) {
            dialog.appendStatus("Stopping monitoring objects:");
        }
        // Objects are paused, or their wait times out, before the handler is disconnected.
        stopObjectsMonitoring(dialog);
        logger.debug("Objects refresh stoped. Disconnecting plchandler...");
        plcHandler.disconnect();
        logger.info("Disconnected from PLC.");
        return 0;
    }

    /**
     * This method starts all objects refreshing. After invoking this method
     * each object will be refreshing. And will stay refreshing till the stop
     * method is invoked.
     */
    public void startObjectsMonitoring() {
        // Requires initServerMemoryObjects to have run, since mObjectsArray is null before that.
        Object[] objectArray = mObjectsArray.values().toArray();
        for (int i = 0; i < objectArray.length; i++) {
            ((ServerMemoryObject)objectArray[i]).startRefreshing();
        }
    }

    /**
     * This method stop all yjects refreshing at it waits till all objects will
     * stop. Each object is waited for at most its refresh rate plus one second.
     */
    public void stopObjectsMonitoring(ServerConnectionStatusWindow dialog) {
        Object[] objectArray = new Object[mObjectsArray.size()];
        try {
            objectArray = mObjectsArray.values().toArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        logger.debug("Stopping objects refresh (just setting up the flag requesting the stop)....");
        // First pass only raises every pause flag, so all objects stop in parallel. The second
        // pass then waits on each one. For refresh values 5 and 10, the waits are at most 6 and 11
        // seconds.
        for (int i = 0; i < objectArray.length; i++) {
            if (dialog != null) dialog.appendStatus("Shuting down object " + ((ServerMemoryObject)objectArray[i]).name);
            ((ServerMemoryObject)objectArray[i]).stopRefreshing(false);
        }
        logger.debug("Stopping objects refresh but wait till the object is realy stopped....");
        for (int i = 0; i < objectArray.length; i++) {
            if (dialog != null) dialog.appendStatus("Waiting for shutdown of object " + ((ServerMemoryObject)objectArray[i]).name);
            ((ServerMemoryObject)objectArray[i]).stopRefreshing(true);
            ((ServerMemoryObject)objectArray[i]).interrupt();
        }
    }

    /**
     * Builds new ServerMemoryObject instance from given
     * attributes hashtable. This attributes should be read from xml
     * configuration file.
     *
     * @param attributeMap
     * @return new ServerMemoryObject instance
     * @throws WrongXMLFormatException when we found a mistake in xml file
     */
    private ServerMemoryObject buildMObjectFromAttributes(Hashtable attributeMap) throws WrongXMLFormatException {
        try {
            String type = (String) attributeMap.get("type");
            String name = (String) attributeMap.get("name");
            int unitnumber = Integer.parseInt((String) attributeMap.get("unitnumber"));
            String command = (String) attributeMap.get("command");
            int address = Integer.parseInt((String) attributeMap.get("address"));
            int refresh = Integer.parseInt((String) attributeMap.get("refresh"));
            String formatStr = (String) attributeMap.get("format");
            // Codes are hex 0, bcd 1, bit 2, int 3 and uint 4. Any other string keeps -1, which
            // the ServerMemoryObject constructor rejects. A missing format attribute throws and is
            // wrapped below.
            int format = -1;
            if (formatStr.toLowerCase().compareTo("hex") == 0) {
                format = 0;
            }
            if (formatStr.toLowerCase().compareTo("bcd") == 0) {
                format = 1;
            }
            if (formatStr.toLowerCase().compareTo("bit") == 0) {
                format = 2;
            }
            if (formatStr.toLowerCase().compareTo("int") == 0) {
                format = 3;
            }
            if (formatStr.toLowerCase().compareTo("uint") == 0) {
                format = 4;
            }
            int bitId = 0;
            if (format == 2) {
                // bitid is read only for bit format; otherwise it stays 0.
                bitId = Integer.parseInt((String) attributeMap.get("bitid"));
            }
            // multiplicator, decimalplaces and wholenumberdigits are required. A missing one makes
            // parsing throw, which is wrapped below.
            double multiplicator = Double.parseDouble((String) attributeMap.get("multiplicator"));
            int decimalPlaces = Integer.parseInt((String) attributeMap.get("decimalplaces"));
            int wholeNumberDigits = Integer.parseInt((String) attributeMap.get("wholenumberdigits"));
            String report = (String) attributeMap.get("report");
            boolean report_value = false;
            // report is optional, and only "yes" in any case turns reporting on.
            if (report != null) {
                if (report.toLowerCase().equals("yes")) {
                    report_value = true;
                }
            }
            //creating mobject
            ServerMemoryObject mObject = new ServerMemoryObject(
                    type,
                    name,
                    unitnumber,
                    command,
                    address,
                    refresh,
                    format,
                    bitId,
                    multiplicator,
                    decimalPlaces,
                    wholeNumberDigits,
                    report_value);

            return mObject;
        } catch (Exception e) {
            // Every exception, including the constructor's range check, is turned into
            // WrongXMLFormatException.
            logger.error("Error when reading and process attributes of MOBJECT. Probably XML configuration is not valid. Exception: " + e.getClass().getName() + " " + e.getMessage() + " MKO " + SupportMethods.getStackTrace(e));
            e.printStackTrace();

            throw new WrongXMLFormatException("Exception catched when processing attributes of MOBJECT. Exception:" + e.getClass().getName() + " " + e.getMessage());
        }
    }

    /**
     * Main method of this class. Connects to PLC and starts monitoring of objects.
     */
    public void run() {
        // run() blocks in connect(). The dialog is non-modal so setVisible returns, and its Cancel
        // button can call cancelConnecting meanwhile.
        dialog = new ServerConnectionStatusWindow(ProfiView.getInstance(), false);
        dialog.setTitle("Connecting...");
        dialog.appendStatus("Connecting...");
        dialog.setCallBackServerCommunicationManager(this);
        dialog.setVisible(true);
        if (connect() != 0) {
            logger.fatal("Can't connect to PLC");
            dialog.setVisible(false);
            JOptionPane.showMessageDialog(ProfiView.getInstance(), "Error when connecting to PLC.\nPLC is not connected.", "Error", JOptionPane.ERROR_MESSAGE);
            // disconnect is still called so all objects go back to paused and the handler's
            // disconnect runs.
            disconnect(dialog);
            return;
        }
        startObjectsMonitoring();
        dialog.setVisible(false);
    }

    /**
     * Shows the dialog with status of connection.
     */
    public void showConnectionStatusDialog() {

        // dialog exists only once run() has started.
        if (dialog != null) {
            dialog.setVisible(true);
        }
    }

    /**
     * Returns array with mobjects. Each mobject contain reference to PLC
     * handler.
     *
     * @return Hashtable with mOBjects
     */
    public Hashtable getServerMemoryObjects() {
        return mObjectsArray;
    }
}
