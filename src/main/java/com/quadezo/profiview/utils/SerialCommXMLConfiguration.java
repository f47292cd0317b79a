/*
 * Reads serial port settings from an XML element and turns the coded values into SerialPort driver
 * constants. Either loadConfigurationFromXML overload stores the element in parameters and then
 * calls fillInVariables, which runs one loader per setting in a fixed order; the getters give
 * meaningful values only after such a load. Each loader takes the text of the first descendant
 * element with a given tag name. A missing tag or empty element ends in a NullPointerException,
 * and non-numeric text in a NumberFormatException. Subclasses override fillInVariables to read
 * further settings from the same element.
 */
package com.quadezo.profiview.utils;

import gnu.io.SerialPort;

import org.apache.log4j.Logger;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class provides methods for getting configuration subagent from
 * serial modem agent XML node. 
 *
 */
public class SerialCommXMLConfiguration {
  /**
   * Root element that every loader searches; it is set by a load call and is also read by
   * subclasses.
   */
  protected      Element parameters;
  
  protected      String        serialPortName;
  /**
   * After a load these hold SerialPort constants, except serialPortSpeed, which keeps the number
   * as written; before any load they are 0.
   */
  protected      int           serialPortSpeed,
                               serialPortDataBits,
                               serialPortStopBits,
                               serialPortParity,
                               serialPortFlowControl; 
  
  protected Logger logger;

  public SerialCommXMLConfiguration(Logger logger){
    this.logger = logger;
  }
  
  /**
   * Uses the document's root element; the debug line logs the Document node's own name, not the
   * root element's.
   */
  public void loadConfigurationFromXML(Document parameters)
    throws DOMException {
    this.parameters = parameters.getDocumentElement();
    logger.debug("Reading configuration from XML node: " + parameters.getNodeName());
    fillInVariables();
    logger.info("Configuration XML node has been read.");
  }
  
  public void loadConfigurationFromXML(Element parameters)
    throws DOMException {
    this.parameters = parameters;
    logger.debug("Reading configuration from XML node: " + parameters.getNodeName());
    fillInVariables();
    logger.info("Configuration XML node has been read.");
  }
  
  /**
   * Each loader reads parameters, so this must run only after parameters is assigned; subclasses
   * call it through super before adding their own settings.
   */
  protected void fillInVariables(){
    loadSerialPortName();
    loadSerialPortSpeed();
    loadSerialPortDataBits();
    loadSerialPortParity();
    loadSerialPortStopBits();
    loadSerialPortFlowControl();
  }

  private void loadSerialPortName()
    throws DOMException {
    // getElementsByTagName searches all descendants, so the first PORT in document order is used,
    // however deeply nested.
    serialPortName = parameters.getElementsByTagName("PORT")
      .item(0).getChildNodes().item(0).getNodeValue();
    logger.debug("parameter port:" + serialPortName);
  }


  protected void loadSerialPortSpeed()
    throws DOMException {
    // The bit rate is neither mapped nor range-checked, so any integer text is accepted as is.
    serialPortSpeed = Integer.parseInt(parameters.
                                       getElementsByTagName("BITRATE").
                                       item(0).getChildNodes().
                                       item(0).getNodeValue());
    logger.debug("Parameter portspeed: " + serialPortSpeed);
  }

  private void loadSerialPortDataBits()
    throws DOMException {
    serialPortDataBits = Integer.parseInt(parameters.getElementsByTagName("DATABITS").
                                          item(0).getChildNodes().
                                          item(0).getNodeValue());
    logger.debug("Paarameter databits: " + serialPortDataBits);
    // Only 5 to 8 are recognised; for example 8 becomes DATABITS_8, while 9 or 0 silently falls
    // back to DATABITS_7. The log above shows the raw number, not the mapped one.
    switch (serialPortDataBits) {
      case 5:
        serialPortDataBits = SerialPort.DATABITS_5;
        break;
      case 6:
        serialPortDataBits = SerialPort.DATABITS_6;
        break;
      case 7:
        serialPortDataBits = SerialPort.DATABITS_7;
        break;
      case 8:
        serialPortDataBits = SerialPort.DATABITS_8;
        break;
      default:
        serialPortDataBits = SerialPort.DATABITS_7;
    }
  }

  // maps the configured parity code to the serial port driver value
  private void loadSerialPortParity()
    throws DOMException {

    serialPortParity = Integer.parseInt(parameters.getElementsByTagName("PARITY").
                                        item(0).getChildNodes().
                                        item(0).getNodeValue());
    logger.debug("Parameter parity: " + serialPortParity);
    // Codes 0 to 4 select none, even, odd, mark and space; for example 2 gives PARITY_ODD, and an
    // unknown code such as 7 gives PARITY_EVEN.
    switch (serialPortParity) {
      case 0:
        serialPortParity = SerialPort.PARITY_NONE;
        break;
      case 1:
        serialPortParity = SerialPort.PARITY_EVEN;
        break;
      case 2:
        serialPortParity = SerialPort.PARITY_ODD;
        break;
      case 3:
        serialPortParity = SerialPort.PARITY_MARK;
        break;
      case 4:
        serialPortParity = SerialPort.PARITY_SPACE;
        break;

      default:
        serialPortParity = SerialPort.PARITY_EVEN;
    }
  }

  private void loadSerialPortStopBits()
    throws DOMException {

    serialPortStopBits = Integer.parseInt(parameters.getElementsByTagName("STOPBITS").
                                          item(0).getChildNodes().
                                          item(0).getNodeValue());
    logger.debug("Parameer stopbits: " + serialPortStopBits);
    // Code 3 means one and a half stop bits, not three; any code other than 2 or 3 gives
    // STOPBITS_1.
    switch (serialPortStopBits) {
      case 1:
        serialPortStopBits = SerialPort.STOPBITS_1;
        break;
      case 2:
        serialPortStopBits = SerialPort.STOPBITS_2;
        break;
      case 3:
        serialPortStopBits = SerialPort.STOPBITS_1_5;
        break;

      default:
        serialPortStopBits = SerialPort.STOPBITS_1;
    }
  }

  // maps the configured flow control code to the serial port driver bit mask
  private void loadSerialPortFlowControl()
    throws DOMException {

    serialPortFlowControl = Integer.parseInt(parameters.getElementsByTagName(
      "FLOWCONTROL").item(0).getChildNodes().item(0).getNodeValue());
    logger.debug("Parameter flowcontrol: " + serialPortFlowControl);
    // Codes 2 and 5 combine both directions with a bitwise OR, so 5 sets both XON/XOFF in and out;
    // 0, 1 or any code above 7 gives FLOWCONTROL_NONE.
    switch (serialPortFlowControl) {
      case 1:
        serialPortFlowControl = SerialPort.FLOWCONTROL_NONE;
        break;
      case 2:
        serialPortFlowControl = SerialPort.FLOWCONTROL_RTSCTS_OUT | SerialPort.FLOWCONTROL_RTSCTS_IN;
        break;
      case 3:
        serialPortFlowControl = SerialPort.FLOWCONTROL_RTSCTS_IN;
        break;
      case 4:
        serialPortFlowControl = SerialPort.FLOWCONTROL_RTSCTS_OUT;
        break;
      case 5:
        serialPortFlowControl = SerialPort.FLOWCONTROL_XONXOFF_IN | SerialPort.FLOWCONTROL_XONXOFF_OUT;
        break;
      case 6:
        serialPortFlowControl = SerialPort.FLOWCONTROL_XONXOFF_IN;
        break;
      case 7:
        serialPortFlowControl = SerialPort.FLOWCONTROL_XONXOFF_OUT;
        break;

      default:
        serialPortFlowControl = SerialPort.FLOWCONTROL_NONE;
    }
  }

  /**
   * Returns null until a configuration has been loaded.
   */
  public String getSerialPortName(){
    return serialPortName;
  }
  
  public int getSerialPortSpeed(){
    return serialPortSpeed;
  }
  
  public int getSerialPortDataBits(){
    return serialPortDataBits;
  }
  
  public int getSerialPortStopBits(){
    return serialPortStopBits;
  }
  
  public int getSerialPortParity(){
    return serialPortParity;
  }
  
  public int getSerialPortFlowControl(){
    return serialPortFlowControl;
  }
  
}
