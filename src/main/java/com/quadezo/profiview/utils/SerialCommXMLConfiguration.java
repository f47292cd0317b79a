package com.quadezo.profiview.utils;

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
  protected      Element parameters;
  
  protected      String        serialPortName;
  protected      int           serialPortSpeed,
                               serialPortDataBits,
                               serialPortStopBits,
                               serialPortParity,
                               serialPortFlowControl; 
  
  protected Logger logger;

  public SerialCommXMLConfiguration(Logger logger){
    this.logger = logger;
  }
  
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
    serialPortName = parameters.getElementsByTagName("PORT")
      .item(0).getChildNodes().item(0).getNodeValue();
    logger.debug("parameter port:" + serialPortName);
  }


  protected void loadSerialPortSpeed()
    throws DOMException {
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
    switch (serialPortDataBits) {
      case 5:
        serialPortDataBits = 5;
        break;
      case 6:
        serialPortDataBits = 6;
        break;
      case 7:
        serialPortDataBits = 7;
        break;
      case 8:
        serialPortDataBits = 8;
        break;
      default:
        serialPortDataBits = 7;
    }
  }

  // maps the configured parity code to the serial port driver value
  private void loadSerialPortParity()
    throws DOMException {

    serialPortParity = Integer.parseInt(parameters.getElementsByTagName("PARITY").
                                        item(0).getChildNodes().
                                        item(0).getNodeValue());
    logger.debug("Parameter parity: " + serialPortParity);
    switch (serialPortParity) {
      case 0:
        serialPortParity = 0;
        break;
      case 1:
        serialPortParity = 2;
        break;
      case 2:
        serialPortParity = 1;
        break;
      case 3:
        serialPortParity = 3;
        break;
      case 4:
        serialPortParity = 4;
        break;

      default:
        serialPortParity = 2;
    }
  }

  private void loadSerialPortStopBits()
    throws DOMException {

    serialPortStopBits = Integer.parseInt(parameters.getElementsByTagName("STOPBITS").
                                          item(0).getChildNodes().
                                          item(0).getNodeValue());
    logger.debug("Parameer stopbits: " + serialPortStopBits);
    switch (serialPortStopBits) {
      case 1:
        serialPortStopBits = 1;
        break;
      case 2:
        serialPortStopBits = 2;
        break;
      case 3:
        serialPortStopBits = 3;
        break;

      default:
        serialPortStopBits = 1;
    }
  }

  // maps the configured flow control code to the serial port driver bit mask
  private void loadSerialPortFlowControl()
    throws DOMException {

    serialPortFlowControl = Integer.parseInt(parameters.getElementsByTagName(
      "FLOWCONTROL").item(0).getChildNodes().item(0).getNodeValue());
    logger.debug("Parameter flowcontrol: " + serialPortFlowControl);
    switch (serialPortFlowControl) {
      case 1:
        serialPortFlowControl = 0;
        break;
      case 2:
        serialPortFlowControl = 3;
        break;
      case 3:
        serialPortFlowControl = 1;
        break;
      case 4:
        serialPortFlowControl = 2;
        break;
      case 5:
        serialPortFlowControl = 12;
        break;
      case 6:
        serialPortFlowControl = 4;
        break;
      case 7:
        serialPortFlowControl = 8;
        break;

      default:
        serialPortFlowControl = 0;
    }
  }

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
