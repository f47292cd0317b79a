package com.quadezo.profiview.utils;

import gnu.io.SerialPort;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Class for reading SerialCommunication's services configuration file.
 */
public class SerialCommFileConfiguration {
	private Properties properties;
	private String serialPortName;
	private int serialPortSpeed;
	private int serialPortDataBits;
	private int serialPortStopBits;
	private int serialPortParity;
	private int serialPortFlowControl;
	
	private Logger logger;


	/**
	 * Constructor creates istance of hastable used for storing properties
	 * from configuration file.
	 * @param loggerInstance the logger to use
	 */
	public SerialCommFileConfiguration(Logger loggerInstance) {
		logger = loggerInstance;
		properties = new Properties();
	}


	/**
	 * Loads configuration file. The file should be in the ".properties" format,
	 * readable by the java.util.properties class.<br>
	 * The method fills in private fields with properties values from the
	 * configuration file required by the SerialCommunication service (like
	 * serial port name, serial port baud rate, etc.).
	 *
	 * @param fileName The name of the configuration file.
	 * @throws IOException 
	 */
	public void loadConfigurationFromFile(String fileName) throws IOException {
		FileInputStream propsFile;

		
		logger.debug("Openning confguration file: " + fileName);
		// If the file is missing, the exception propagates before the try block, so there is
		// nothing to close.
		propsFile = new FileInputStream(fileName);
		logger.info("Configuration file opened.");
		
		try {
			logger.debug("Reading configuration from file.");
			properties.load(propsFile);
			logger.info("Configuration file has been read.");

			// A non-numeric value throws NumberFormatException from here. The file is still closed
			// by finally.
			fillInVariables();
		} finally {
			propsFile.close();
		}
	}

	/**
	 * Assigns values of properties from the confguration file to internal variables.
	 */
	private void fillInVariables() {
		
		loadSerialPortName();			
		loadSerialPortSpeed();
		loadSerialPortDataBits();
		loadSerialPortParity();
		loadSerialPortStopBits();
		loadSerialPortFlowControl();
	}
	
	/**
	 * Auxiliary method, reading a single byte configuration parameter
	 */
	private byte getByteProperty(String propName, byte defaultValue) {
		return Byte.parseByte(properties.getProperty(propName, Byte.toString(defaultValue)));
	}
	
	/**
	 * Auxiliary method, reading integer configuration parameter
	 */
	private int getIntProperty(String propName, int defaultValue) {
		// The default is used only when the key is absent. A present but non-numeric value throws.
		return Integer.parseInt(properties.getProperty(propName, Integer.toString(defaultValue)));
	}
	
	private void loadSerialPortName() {
		// Stays null when there is no "port" key.
		serialPortName = properties.getProperty("port");
		logger.debug("parameter port:"+ serialPortName);
	}
	
	private void loadSerialPortSpeed() {
		serialPortSpeed = getIntProperty("bitrate", 9600);
		logger.debug("Parameter portspeed: " + serialPortSpeed);
		
	}
	
	private void loadSerialPortDataBits() {
		serialPortDataBits = getIntProperty("databits", 7);
		logger.debug("Paarameter databits: " + serialPortDataBits);
		
		// Configured values 5 to 8 map to the RXTX constants. Any other value falls back to 7 data
		// bits.
		switch(serialPortDataBits) {
			case 5:
				serialPortDataBits = SerialPort.DATABITS_5; break;
			case 6:
				serialPortDataBits = SerialPort.DATABITS_6; break;
			case 7:
				serialPortDataBits = SerialPort.DATABITS_7; break;
			case 8:
				serialPortDataBits = SerialPort.DATABITS_8; break;
			default:
				// return to default
				serialPortDataBits = SerialPort.DATABITS_7;
				break;
		}
	}
	
	private void loadSerialPortParity() {
		serialPortParity = getIntProperty("parity", 1);	
		logger.debug("Parameter parity: " + serialPortParity);

		// Codes 0 to 4 mean none, even, odd, mark and space. Any other code falls back to even.
		switch(serialPortParity) {
			case 0:
				serialPortParity = SerialPort.PARITY_NONE; break;
			case 1: 
				serialPortParity = SerialPort.PARITY_EVEN; break;
			case 2:
				serialPortParity = SerialPort.PARITY_ODD; break;
			case 3:
				serialPortParity = SerialPort.PARITY_MARK; break;
			case 4: 
				serialPortParity = SerialPort.PARITY_SPACE; break;
			default:
				serialPortParity = SerialPort.PARITY_EVEN; break;
		}
	}
	
	private void loadSerialPortStopBits() {
		serialPortStopBits = getIntProperty("stopbits", 1);
		logger.debug("Parameer stopbits: " + serialPortStopBits);

		// Code 3 means 1.5 stop bits. Any value other than 2 or 3 means 1.
		switch(serialPortStopBits) {
			case 1: 
				serialPortStopBits = SerialPort.STOPBITS_1; break;
			case 2:
				serialPortStopBits = SerialPort.STOPBITS_2; break; 
			case 3:
				serialPortStopBits = SerialPort.STOPBITS_1_5; break;
			default:
				serialPortStopBits = SerialPort.STOPBITS_1; break;
		}
		
	}
	
	private void loadSerialPortFlowControl() {
		serialPortFlowControl = getIntProperty("flowcontrol", 1);
		logger.debug("Parameter flowcontrol: " + serialPortFlowControl);
		
		// map configuration values to RXTX flow control modes
		switch(serialPortFlowControl) {
			// Codes 2 and 5 combine both directions with a bitwise OR. Codes outside 1 to 7 mean
			// no flow control.
			case 1:
				serialPortFlowControl = SerialPort.FLOWCONTROL_NONE; break;
			case 2: 
				serialPortFlowControl = SerialPort.FLOWCONTROL_RTSCTS_OUT | SerialPort.FLOWCONTROL_RTSCTS_IN; break;
			case 3:
				serialPortFlowControl = SerialPort.FLOWCONTROL_RTSCTS_IN; break;
			case 4:
				serialPortFlowControl = SerialPort.FLOWCONTROL_RTSCTS_OUT; break;
			case 5:
				serialPortFlowControl = SerialPort.FLOWCONTROL_XONXOFF_IN | SerialPort.FLOWCONTROL_XONXOFF_OUT; break;
			case 6:
				serialPortFlowControl = SerialPort.FLOWCONTROL_XONXOFF_IN; break;
			case 7:
				serialPortFlowControl = SerialPort.FLOWCONTROL_XONXOFF_OUT; break;
			default:
				serialPortFlowControl = SerialPort.FLOWCONTROL_NONE; break;
		}
	}

	/**
	 * Returns the serial port name.
	 */
	public String getSerialPortName() {
		return serialPortName;
	}

	/**
	 * Returns the serial port speed.
	 */
	public int getSerialPortSpeed() {
		return serialPortSpeed;
	}

	/**
	 * Returns the serial port data bits number.
	 */
	public int getSerialPortDataBits() {
		return serialPortDataBits;
	}

	/**
	 * Returns the serial port stop bits number.
	 */
	public int getSerialPortStopBits() {
		return serialPortStopBits;
	}

	/**
	 * Returns the serial port parity check type.
	 */
	public int getSerialPortParity() {
		return serialPortParity;
	}

	/**
	 * Returns the serial port flow control type.
	 */
	public int getSerialPortFlowControl() {
		return serialPortFlowControl;
	}


}
