/*
 * Extends the serial port configuration with two ordered lists of modem commands, one read from
 * the CONNECT section and one from DISCONNECT. Loading runs the parent's serial loaders first and
 * then fills the two lists from MODEM_COMMAND entries. For each command it reads the COMMAND text
 * with an optional eol attribute and the ANSWER text with optional type and timeout attributes. A
 * missing or invalid timeout falls back to 15000 ms, and an absent section simply leaves its list
 * empty. Callers then read commands by index or take the whole list.
 */
package com.quadezo.profiview.utils;

import java.util.Vector;

import org.apache.log4j.Logger;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class SerialModemXMLConfiguration 
  extends SerialCommXMLConfiguration {    
    /**
     * Filled with SerialModemCommand objects in document order; the vectors are created once per
     * instance.
     */
    private Vector connectCommands = new Vector();
    private Vector disconnectCommands = new Vector();
    
    public SerialModemXMLConfiguration(Logger logger){
      super(logger);
    }
    
    /**
     * Same steps as the parent method; virtual dispatch already runs this class's fillInVariables
     * in both versions.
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
    
    protected void fillInVariables(){
      super.fillInVariables();
      loadConnectModemCommands();
      loadDisconnectModemCommands();
    }
    
    private void loadConnectModemCommands()
      throws DOMException {
        // Only the first CONNECT element is used, wherever it sits below the root; with none, the
        // list stays empty.
        NodeList modemCommands = parameters.getElementsByTagName("CONNECT");
        if (modemCommands.getLength()<1) return;
        loadModemCommands((Element)modemCommands.item(0), connectCommands);
    }
  
    private void loadDisconnectModemCommands()
      throws DOMException {
      NodeList modemCommands = parameters.getElementsByTagName("DISCONNECT");
      if (modemCommands.getLength()<1) return;
      loadModemCommands((Element)modemCommands.item(0), disconnectCommands);
    }
  
    /**
     * Looks for MODEM_COMMAND elements anywhere below the section. Each one must contain COMMAND
     * and ANSWER with text, or a NullPointerException ends the load.
     */
    private void loadModemCommands(Element modemCommands, Vector commandStore){
      String command, answer, answerType = "wholestring";
      NamedNodeMap elementMap;
      int timeout = 15000;
      boolean eolAfterCommand = false;

      NodeList commandList = modemCommands.getElementsByTagName("MODEM_COMMAND");
      if (commandList.getLength()<1) return;
      
      for (int i=0; i < commandList.getLength(); i++){
        Element element = (Element) commandList.item(i);
        // Defaults are reset for each command so that attributes read for one command do not carry
        // over to the next.
        answerType = "wholestring";
        timeout = 15000;
        eolAfterCommand = false;
        
        command = element.getElementsByTagName("COMMAND").item(0).getChildNodes().item(0).getNodeValue();
        elementMap = element.getElementsByTagName("COMMAND").item(0).getAttributes();
        for (int j=0; j < elementMap.getLength(); j++){
          // Attribute names and values are compared without case, so eol="YES" gives true; any
          // other value such as "no" gives false, and leaving out eol keeps false.
          if (elementMap.item(j).getNodeName().toLowerCase().compareTo("eol")==0)
           if (elementMap.item(j).getNodeValue().toLowerCase().compareTo("yes")==0)
             eolAfterCommand = true;
           else eolAfterCommand = false;
        }
        
        answer = element.getElementsByTagName("ANSWER").item(0).getChildNodes().item(0).getNodeValue();
        elementMap = element.getElementsByTagName("ANSWER").item(0).getAttributes();
        for (int j=0; j < elementMap.getLength(); j++){
          // Only "substring" in any case picks substring matching; any other value, or no type
          // attribute, keeps "wholestring".
          if (elementMap.item(j).getNodeName().toLowerCase().compareTo("type")==0)
            if (elementMap.item(j).getNodeValue().toLowerCase().compareTo("substring")==0)
               answerType = "substring";
            else answerType = "wholestring";
         
          // A non-numeric value such as "abc" or a negative one such as "-5" becomes 15000 with a
          // warning; zero is accepted unchanged.
          if (elementMap.item(j).getNodeName().toLowerCase().compareTo("timeout")==0){
            try {
              timeout = Integer.parseInt(elementMap.item(j).getNodeValue());
            } catch(Exception e){
              timeout = 15000;
              logger.warn("Probably wrong configuration of timeout value for command " + command + " and answer " + answer+
                          ". Default value has been assigned by system: 15000ms");
            }
            if (timeout<0){
              timeout = 15000;
              logger.warn("Wrong configuration of timeout value for command " + command + " and answer " + answer +
                           ". Timeout must be higher then zero. Default value has been assigned by system: 15000ms");
            }
          
          }
        }
        // Inserting at i keeps document order, because i counts up from 0 along with the list
        // size.
        commandStore.add(i, new SerialModemCommand(command,answer,answerType,timeout, eolAfterCommand));
        logger.debug("modem command: " + command + " expected answer: " + answer + " asnwer type: " + answerType + "  timeout: " + timeout);
      }
    }
    
    /**
     * Returns the internal vector itself, so changes made by the caller affect this configuration.
     */
    public Vector getConnectCommands(){
      return connectCommands;
    }
    
    public Vector getDisconnectCommands(){
      return disconnectCommands;
    }
    
    /**
     * An index at or past the end gives null; a negative index reaches elementAt and throws
     * ArrayIndexOutOfBoundsException.
     */
    public SerialModemCommand getConnectCommand(int i){
      if (i>=connectCommands.size()) return null;
      return (SerialModemCommand) connectCommands.elementAt(i);
    }
    
    public SerialModemCommand getDisconnectCommand(int i){
      if (i>=disconnectCommands.size()) return null;
      return (SerialModemCommand) disconnectCommands.elementAt(i);
    }
    
    public int getConnectCommandsCount(){
      return connectCommands.size();
    }
    
    public int getDisconnectCommandsCount(){
      return disconnectCommands.size();
    }
  }
