/*
 * Loads a PLC handler class named in the XML configuration, builds one MemoryObject per MOBJECT
 * element bound to that handler and to the visual objects the VisualManager finds for its name,
 * and drives connecting, monitoring and disconnecting. The handler, the visual manager and the
 * name-keyed object table are shared fields. So setVisualManagerReference must precede
 * initMemoryObjects, which must precede run or disconnect, and the objects get whatever handler
 * initPlcHandler loaded earlier. run shows a status dialog while connecting and starts every
 * object's refreshing on success. disconnect stops every object before closing the handler.
 */
package com.quadezo.profiview;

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

public class CommunicationManager implements Runnable {

    /**
     * Keyed by getName() of each object, whose name was lower-cased during parsing; null until
     * initMemoryObjects runs.
     */
    Hashtable mObjectsArray;
    /**
     * Assigned only when loadClass succeeds; while null, connect and disconnect refuse with code
     * 1.
     */
    PLCHandler plcHandler;
    Logger logger;
    Logger reporter;
    VisualManager visualManager;
    /**
     * Created by run and kept so showConnectionStatusDialog can reopen it.
     */
    ConnectionStatusWindow dialog;

    public CommunicationManager(Logger logger) {
        this.logger = logger;
        this.reporter = Logger.getLogger("Reporter");
    }

    /**
     * Returns 0 on success, 1 if the handler's init fails, 2 if no class loads, and 3 if its
     * configuration element is missing; a missing or empty name attribute throws instead. Example:
     * name="MyHandler" tries com.quadezo.profiview.omron.MyHandler, then MyHandler, then reads the
     * first MYHANDLER element.
     */
    public int initPlcHandler(NodeList configuration) throws WrongXMLFormatException {
        logger.info("PLC Handler initializing...");
        int errcode = 0; //error code of the last step

        Element plcConfiguration = (Element) configuration.item(0);
        //find name of PLC handler
        Node node = plcConfiguration.getAttributes().getNamedItem("name");
        String plcHandlerClassName = (node != null) ? node.getNodeValue() : null;
        if ((plcHandlerClassName == null) || plcHandlerClassName.compareTo("") == 0) {
            logger.error("Not found expected PLCHANDLER name attribute.");
            throw new WrongXMLFormatException("Not found expected PLCHANDLER name attribute.");
        }
        logger.debug("PLC handler to be loaded = " + plcHandlerClassName);

        //load PLC handler, first from the omron package, then by its full name
        errcode = loadClass("com.quadezo.profiview.omron." + plcHandlerClassName);
        // The fallback accepts a fully qualified name: name="a.b.H" then loads a.b.H and needs an
        // element named A.B.H.
        if (errcode != 0) {
            errcode = loadClass(plcHandlerClassName);
        }
        // Only the second attempt's code picks the message: 1 means the class was not found, and 2
        // any other failure, such as a class that is not a PLCHandler.
        if (errcode != 0) {
            logger.error("PLC Handler class: " + plcHandlerClassName + " could not be loaded. "
                    + ((errcode == 1) ? "Class not found." : "Unexpected error."));
            return 2;   //can't load class
        }
        logger.debug("PLC handler loaded. Reading PLC handler configuration...");
        //now read configuration specific for plchandler

        NodeList plcHandlerConfigList = plcConfiguration.getElementsByTagName(plcHandlerClassName.toUpperCase());
        if (plcHandlerConfigList == null || plcHandlerConfigList.getLength() == 0) {
            logger.error("Not found a configuration for PLC Handler."
                    + " (Not found node with name: \"" + plcHandlerClassName.toUpperCase() + "\").");
            return 3;   //problem with XML during reading of plchandler configuration
        }
        Element plcHandlerConfig = (Element) plcHandlerConfigList.item(0);
        logger.debug("PLC handler configuration loaded, Initializing PLC handler...");
        //now init the loaded plchandler
        plcHandler.setLogger(this.logger);
        errcode = plcHandler.init(plcHandlerConfig);
        if (errcode != 0) {
            logger.error("Error during initialization of PLC Handler.");
            return 1;   //general problem
        }
        logger.debug("PLC handler initialized successfuly.");
        return 0;   //everything alright
    }

    /**
     * Needs a public no-argument constructor. Returns 0, 1 when the class is absent, or 2 for any
     * other exception including a failed cast, and leaves plcHandler unchanged on failure.
     */
    private int loadClass(String className) {
        try {
            Class tmpClass = Class.forName(className);
            plcHandler = (PLCHandler) tmpClass.newInstance();
            return 0;
        } catch (ClassNotFoundException e) {
            logger.error("Class of PLC Handler with name:" + className + " could not be created. Exception: "
                    + e.getClass().getName() + " " + e.getMessage());
            e.printStackTrace();
            return 1;
        } catch (Exception e) {
            logger.error("Class of PLC Handler with name:" + className + " could not be created. Exception: "
                    + e.getClass().getName() + " " + e.getMessage());
            e.printStackTrace();
            return 2;
        }
    }

    /**
     * Reads the first element (the MEMORYMANAGER block) and builds, starts and stores one object
     * per MOBJECT descendant in document order. Needs visualManager set first; an attribute error
     * aborts with WrongXMLFormatException and leaves the earlier objects started and stored.
     */
    public void initMemoryObjects(NodeList mObjectsList) throws WrongXMLFormatException {
        MemoryObject mObject;
        logger.debug("Building MObjects array...");
        mObjectsArray = new Hashtable();
        logger.debug("Trying to get MEMORYMANAGER configuration from XML configuration....");
        Element currentMObject = (Element) mObjectsList.item(0);
        if (currentMObject == null) {
            throw new WrongXMLFormatException("Not found expected MEMORYMANAGER configuration.");
        }
        mObjectsArray.clear();
        logger.debug("Trying to get first MOBJECT read from XML configuration....");
        NodeList tmpMObjectList = currentMObject.getElementsByTagName("MOBJECT");
        // Checking index 0 rejects a block with no MOBJECT under its own message; the loop reads
        // that element again.
        currentMObject = (Element) tmpMObjectList.item(0);
        if (currentMObject == null) {
            throw new WrongXMLFormatException("Not found expected MOBJECT configuration.");
        }

        //read all other and create instances
        logger.debug("Reading all other MOBJECTs and building their instances...");
        for (int i = 0; i < tmpMObjectList.getLength(); i++) {
            currentMObject = (Element) tmpMObjectList.item(i);

            logger.debug("Read attributess of MObject no.:" + i);
            NamedNodeMap attributes = currentMObject.getAttributes();
            Hashtable attributeMap = new Hashtable();
            if (attributes == null) {
                throw new WrongXMLFormatException("Not found expected attributes of mobject.");
            }
            //jump through all attributes of MOBJECT and read them
            for (int j = 0; j < attributes.getLength(); j++) {
                Node tmpAttribute = attributes.item(j);
                logger.debug("Attribute name:" + tmpAttribute.getNodeName() + " value: " + tmpAttribute.getNodeValue());
                //get attributes into map
                attributeMap.put(tmpAttribute.getNodeName().toLowerCase(),
                        tmpAttribute.getNodeValue().toLowerCase());
            }
            //now when all attributes are read create an instance of MObject
            logger.debug("Building MObject instance from attributes: " + attributeMap.toString());
            mObject = buildMObjectFromAttributes(attributeMap);
            mObject.setPLCHandler(plcHandler);

            //find all related graphical objects for this MemoryObject and register them
            if (visualManager.getVisualObjectsRelatedToMObject(mObject.getName()) == null) {
                logger.warn("Possible problem in configuration. Visual object with name "
                        + mObject.getName() + " was nt found.");
            }
            mObject.registerRelatedVisualObjects(visualManager.getVisualObjectsRelatedToMObject(mObject.getName()));
            mObject.setLogger(logger);
            //now start this object for refreshing its value
            mObject.start();
            // A repeated name replaces the earlier table entry.
            mObjectsArray.put(mObject.getName(), mObject);
            logger.debug("Mobject no. " + i + " with name: " + mObject.getName() + " successfuly create.");
        }
        logger.debug("All MObjects instances successfuly created.");
    }

    public void setVisualManagerReference(VisualManager visualManager) {
        this.visualManager = visualManager;
    }

    /**
     * Returns 1 when no handler is loaded or the handler returns any non-zero code, else 0.
     */
    public int connect() {
        int errcode = 0;
        if (plcHandler == null) {
            logger.error("Cannot connect to PLC because PLC handler has not yet been initialized.");
            return 1;
        }
        logger.info("Connecting to PLC...");
        errcode = plcHandler.connect();
        if (errcode != 0) {
            logger.error("Couldn't connect to PLC");
            return 1;
        }
        logger.info("Connected to PLC.");
        return 0;
    }

    /**
     * There is no null check, so it assumes initPlcHandler loaded a handler; the status dialog's
     * cancel button calls it.
     */
    public int cancelConnecting() {
        return plcHandler.cancelConnecting();
    }

    /**
     * dialog may be null, and then no status lines are written. Returns 1 only without a handler,
     * else 0 whatever the handler's disconnect does.
     */
    public int disconnect(ConnectionStatusWindow dialog) {
        if (plcHandler == null) {
            logger.error("Cannot disconnect from PLC because PLC handler has not yet been initialized.");
            return 1;
        }
        logger.info("Disconnecting from PLC....");
        if (dialog != null) {
            dialog.appendStatus("Stopping monitoring objects:");
        }
        //first of all stop refreshing of memory objects (their threads)
        stopObjectsMonitoring(dialog);
        logger.debug("Objects refresh stoped. Disconnecting plchandler...");
        //now disconnect plc handler
        plcHandler.disconnect();
        logger.info("Disconnected from PLC.");
        return 0;
    }

    /**
     * Follows the table's iteration order, not XML order, and needs initMemoryObjects to have
     * filled the table.
     */
    public void startObjectsMonitoring() {
        Object[] array = mObjectsArray.values().toArray();
        for (int i = 0; i < array.length; i++) {
            ((MemoryObject) array[i]).startRefreshing();
        }
    }

    /**
     * Works on a snapshot of the table's values. The first loop gives every object the non-waiting
     * stop request, so no object waits on another's shutdown before being asked to stop. The
     * second loop interrupts each object and then waits for it.
     */
    public void stopObjectsMonitoring(ConnectionStatusWindow dialog) {
         Object[] array = new Object[mObjectsArray.size()];
        //first of all stop refreshing of memory objects (their threads)
        try {
            array = mObjectsArray.values().toArray();
        } catch (Exception e) {
            e.printStackTrace();
           
        }
        logger.debug("Stopping objects refresh (just setting up the flag requesting the stop)....");
        //stop refreshing loop for memory objects
        for (int i = 0; i < array.length; i++) {
            if (dialog != null) {
                dialog.appendStatus("Shuting down object " + ((MemoryObject) array[i]).name);
            }
            ((MemoryObject) array[i]).stopRefreshing(false);
        }
        logger.debug("Stopping objects refresh but wait till the object is realy stopped....");
        for (int i = 0; i < array.length; i++) {
            logger.debug("Now Interrupting " + ((MemoryObject) array[i]).name);
            ((MemoryObject) array[i]).interrupt();
            if (dialog != null) {
                dialog.appendStatus("Waiting for shutdown of object " + ((MemoryObject) array[i]).name);
            }
            ((MemoryObject) array[i]).stopRefreshing(true);
        }
    }

    /**
     * unitnumber, address, refresh, multiplicator, decimalplaces and wholenumberdigits must be
     * numbers, format must be present, and bitid is needed only for bit; any failure is rethrown
     * as WrongXMLFormatException. type, name, command and report may be absent and are then null.
     */
    private MemoryObject buildMObjectFromAttributes(Hashtable attributeMap)
            throws WrongXMLFormatException {
        String type = "";
        String name = "";
        int unitnumber = 0;
        String command = "";
        int address = 0;
        int refresh = 0;
        String formatStr;
        int format;
        int bitId = 0;
        double multiplicator = 0;
        int decimalPlaces = 0;
        int wholeNumberDigits = 0;
        String report = " ";
        try {
            type = ((String) attributeMap.get("type"));
            name = ((String) attributeMap.get("name"));
            unitnumber = Integer.parseInt(((String) attributeMap.get("unitnumber")));
            command = ((String) attributeMap.get("command"));
            address = Integer.parseInt(((String) attributeMap.get("address")));
            refresh = Integer.parseInt(((String) attributeMap.get("refresh")));
            formatStr = ((String) attributeMap.get("format"));
            //format codes: 0 = hex, 1 = bcd, 2 = bit, 3 = int, 4 = uint
            format = -1;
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
            if (format == 2) {
                bitId = Integer.parseInt(((String) attributeMap.get("bitid")));
            }
            multiplicator = Double.parseDouble(((String) attributeMap.get("multiplicator")));
            decimalPlaces = Integer.parseInt(((String) attributeMap.get("decimalplaces")));
            wholeNumberDigits = Integer.parseInt(((String) attributeMap.get("wholenumberdigits")));
            report = ((String) attributeMap.get("report"));
            // Only "yes", in any case, turns reporting on; absent or other values leave it off.
            boolean report_value = false;
            if(report != null && report.toLowerCase().equals("yes")){
                report_value = true;
            }
           
            MemoryObject mObject = new MemoryObject(type, name, unitnumber, command, address, refresh, format,
                    bitId, multiplicator, decimalPlaces, wholeNumberDigits, report_value);
            return mObject;
        } catch (Exception e) {
            logger.error("Error when reading and process attributes of MOBJECT. Probably XML configuration is not valid."
                    + " Exception: " + e.getClass().getName() + " " + e.getMessage()
                    + " MKO " + SupportMethods.getStackTrace(e));
            e.printStackTrace();
            throw new WrongXMLFormatException("Exception catched when processing attributes of MOBJECT."
                    + " Exception:" + e.getClass().getName() + " " + e.getMessage());
        }
    }

    /**
     * The non-modal dialog stays up during connect so its cancel button can reach
     * cancelConnecting. On failure it hides the dialog, shows an error box and calls disconnect,
     * which stops every memory object and the handler. On success it starts monitoring, then hides
     * the dialog.
     */
    public void run() {
        dialog = new ConnectionStatusWindow(ProfiView.getInstance(), false);
        dialog.setTitle("Connecting...");
        dialog.appendStatus("Connecting...");
        dialog.setCallBackCommunicationManager(this);
        dialog.setVisible(true);
        if (connect() != 0) {
            logger.fatal("Can't connect to PLC");
            dialog.setVisible(false);
            JOptionPane.showMessageDialog(ProfiView.getInstance(),
                    "Error when connecting to PLC.\nPLC is not connected.", "Error", JOptionPane.ERROR_MESSAGE);
            disconnect(dialog);
            return;

        }
        startObjectsMonitoring();
        dialog.setVisible(false);
    }

    public void showConnectionStatusDialog(){
        if(dialog != null){
            dialog.setVisible(true);
        }
    }

    /**
     * Returns the live table, so a caller's changes affect what monitoring start and stop iterate.
     */
    public Hashtable getMemoryObjects(){
        return this.mObjectsArray;
    }
}
