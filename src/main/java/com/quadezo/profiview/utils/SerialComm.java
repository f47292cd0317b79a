package com.quadezo.profiview.utils;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * Class with wrappers around RXTX library.
 * Provides convenient and simplified access to input and output streams.
 */
public class SerialComm {
	private InputStream dataIn;
	private OutputStream dataOut;
	
	/**
	 * readString() and getString() both lock on this buffer.
	 */
	public StringBuffer inputBuffer;
 
	private Logger logger;  
	private SerialCommListener listener;
	private Thread listenerThread;
	
	private SerialPort serialPort;
	
	// Cancels readString if requested by another thread.
	private volatile boolean cancelReadingRequested;

	/**
	 * Constructor. Allocates the input buffer.
	 * 
	 * @param loggerInstance
	 *            The logger to use.
	 */
	public SerialComm(Logger loggerInstance) {
		logger = loggerInstance;
		
		inputBuffer = new StringBuffer();
		listener = null;
		serialPort = null;

		cancelReadingRequested = false;
	}

	/**
	 * Opens serial port with specified parameters.
	 * 
	 * @param portName
	 *            The name of the serial port to open. Take this value from the
	 *            method SerialCommFileConfiguration.getSerialPortName.
	 * @param bitRate
	 *            The baud rate for the serial line. Take this value from the
	 *            method SerialCommFileConfiguration.getSerialPortSpeed.
	 * @param dataBits
	 *            The number of data bits in the frame. Take this value from the
	 *            method SerialCommFileConfiguration.getSerialPortDataBits.
	 * @param stopBits
	 *            The number of the stop bits in the frame. Take this value from
	 *            the method SerialCommFileConfiguration.getSerialPortStopBits.
	 * @param parity
	 *            The parity bit check type. Take this value from the method
	 *            SerialCommFileConfiguration.getSerialPortParity.
	 * @param flowcontrol
	 * 			  The flow control mode passed to SerialPort.setFlowControlMode.
	 *            Take this value from the method
	 *            SerialCommFileConfiguration.getSerialPortFlowControl.
	 * @return If serial port has been successfuly opened, the method returns 0.<br>
	 *         In case of failure this method returns one of the following
	 *         values:<br>
	 *         1 (serial port already owned);<br>
	 *         2 (port is not a serial port);<br>
	 *         3 (port to open not found);<br>
	 *         4 (port to open is already in use);<br>
	 *         5 (some of the parameters is wrong);<br>
	 *         6 (exception occured by opening input/output stream);<br>
	 *         7 (unexpected error).
	 */
	public int open(String portName, int bitRate, int dataBits, int stopBits,
			int parity, int flowcontrol) {

		logger.debug("Trying to open serial port with parameters: portName: " + portName + " bitRate: " + bitRate
				+ " dataBits: " + dataBits + " parity: " + parity);
		
		// Creates CommPortIdentifier and test permissions and port availability
		
		CommPortIdentifier portIdentifier;
		try {
			// UnsatisfiedLinkError means the native part of RXTX could not be loaded, and it is
			// reported as 7.
			portIdentifier = CommPortIdentifier.getPortIdentifier(portName); 
			logger.debug("Port found.");
		}
		catch (NoSuchPortException e) {
			logger.error("No such port exception has been generated.");
			
			return 3;
		} catch (UnsatisfiedLinkError e) { 
			logger.error("Unexpected error, printing stack trace to stderr."); 

			e.printStackTrace(); 
			return 7; 
		}

		// An owned port is rejected here with 1 rather than waiting in open().
		if (portIdentifier.isCurrentlyOwned()) {
			logger.error("Port is already owned.");

			return 1;
		}

		// try to open and configure port
		CommPort commPort = null;
		try {
			// open() waits up to 2000 ms for the port. With the 100 ms receive timeout, a read
			// returns after at most 100 ms without data, which lets the listener see its exit
			// flag.
			commPort = portIdentifier.open(this.getClass().getName(),2000);
			commPort.enableReceiveTimeout(100);
		}catch (PortInUseException e) {
			logger.error("Port is already used.");
			return 4;
		} catch (UnsupportedCommOperationException e) {
			// commPort is non-null here, because only enableReceiveTimeout(), called after a
			// successful open(), can throw this exception.
			commPort.close();
			return 5;
		}

		// test if port is serial
		if (commPort instanceof SerialPort) {
			// port is serial, good, it's required type
			serialPort = (SerialPort) commPort;
			
		} else {
			logger.error("Required port is not serial port.");

			commPort.close();
			serialPort = null;
			return 2;

		}

		try {
			// set up port parameters
			serialPort.setSerialPortParams(bitRate, dataBits,
											stopBits, parity);
			serialPort.setFlowControlMode(flowcontrol);
		
		} catch (UnsupportedCommOperationException e) {

			logger.error("Unsuppoerted com operation. May be wrong configuration parameters.");

			serialPort.close();
			serialPort = null;
			return 5;
		}

		// create input stream and start listening on port
		try {
			dataIn = serialPort.getInputStream();

			// run listenning thread
			listener = new SerialCommListener(dataIn ,logger);
			listenerThread = new Thread(listener);
			listenerThread.setName("SerialCommListener");
			listenerThread.start();
			// The listener reads once before it first checks this flag, so data may already be
			// buffered before reading is enabled.
			listener.enableReading();

			// assign output stream to the port
			dataOut = serialPort.getOutputStream();

		} catch (IOException e) {
			logger.error("Unable to get input/output stream.");

			// close() stops the listener that was already started and closes whatever was opened.
			close();
			return 6;
		}

		logger.info("Serial line successfuly opened.");

		return 0;
	}

	/**
	 * Closes serial port (and the input/output stream). Input and output buffers
	 * preserves its contents.
	 */
	public void close() {

		logger.debug("Stopping listener....");
		

		// Reading is disabled first and exit is then requested, which ends the listener's
		// one-second wait loop. The join waits up to 5000 ms before the streams are closed.
		if (listener != null) {
			listener.disableReading();
			listener.exitReading();
			
			//wait for termination of listening thread
			
			try {
				listenerThread.join(5000);
				
			} catch(InterruptedException e) {
				logger.warn("Waiting for SerialComListener join timeouted.");
			}
		}

		logger.debug("Listener stopped. Closing data input stream...");
		
		
		try {
			if (dataIn != null) {
				dataIn.close();
			}
			logger.debug("Data input stream closed. Closing data output stream...");
			if (dataOut != null) {
				dataOut.close();

			}
			logger.debug("Data output stream closed. Closing serial port...");
			
		} catch(IOException e) {
			logger.debug("Exception thrown while closing outpu/input stream.");
			logger.debug(SupportMethods.getStackTrace(e));
			/* can't do anything more */
		}

		if (serialPort != null) {
			serialPort.removeEventListener();
			serialPort.close();
		}
		// With serialPort null, write() returns -1 until the port is opened again.
		serialPort = null;
		logger.info("Serial port successfuly closed.");
	}

	/**
	 * Cancels reading of data from serial port, making readString method to
	 * exit with -3.
	 */
	public void cancelReadString() {
		this.cancelReadingRequested = true;
	}

	/**
	 * Moves data from the listener to inputBuffer until the delimiter is found.
	 * The buffer is checked every 100 milliseconds, at most timeoutMSec / 100 times.
	 * 
	 * @param delimiter
	 *            The frame delimiter terminates the read string sequence.
	 * @param timeoutMSec
	 *            The time to wait until specified delimiter occurs.
	 * @return If the delimiter has been found, the method returns its index
	 *         in the input buffer.<br>
	 *         In case of failure, method returns one of the following values:<br>
	 *         -1 - the port has not been opened;<br>
	 *         -3 - the reading process has been canceled by other task or the
	 *         frame has not been completed in time.
	 */
	public int readString(byte delimiter, int timeoutMSec) {
		synchronized (inputBuffer){
				
			int inputLength = 0;
			int frameLength = 0;
			int i;
			byte[] tmpBuffer;
			char tmpCharBuffer[];
			byte[] delimiterArray = new byte[1];
			delimiterArray[0] = delimiter;
			
			// The buffer is polled once per 100 ms. For example, 1000 ms gives 10 polls; less than
			// 100 ms gives none, so -3 is returned at once.
			int timeoutCounter = timeoutMSec / 100; 
			
			if (listener == null)
				return -1;
			
			logger.debug("Reading frame...");
			
			//wait for the whole frame
			while (timeoutCounter > 0) {
				timeoutCounter--;
				if(cancelReadingRequested) {
					// The flag is reset so only one call is cancelled. A cancel requested while no
					// read is running cancels the next call.
					cancelReadingRequested = false;
					return -3;
				}
				
				inputLength = listener.getInputBufferLength();
				
				// zero data length -> another try
				if(inputLength == 0) {
					try {
						 Thread.currentThread().sleep(100);
					} catch(InterruptedException ex){}
					logger.debug("thread waken up [1]");
					
					continue;
				}
				
				//transfer data from SerialCommListener buffer to input buffer of the current class
				tmpBuffer = listener.getInputBuffer(); 				
			
				tmpCharBuffer = new char[tmpBuffer.length];
				for(i=0; i<tmpBuffer.length; i++) {
					// Masking with 0xFF maps each byte to a char from 0 to 255 one to one.
					tmpCharBuffer[i] = (char)(tmpBuffer[i] & 0xFF);
				}
				
				inputBuffer.append(tmpCharBuffer);
				frameLength=inputBuffer.indexOf(new String(new char[] {(char)delimiter}));
				
				logger.debug(inputLength + " bytes moved from Listener buffer to SerialComm inpoutBuffer. " +
						"inputBuffer actual content: " + SupportMethods.byteArrayToHexString(inputBuffer.substring(0).getBytes()));
				
				//if we found the delimiter, return the frame length
				if((frameLength=inputBuffer.indexOf(new String(new char[] {(char)delimiter}))) != -1) {
						
						logger.debug("Received frame with length: " + frameLength + " and content: " + 
													getString((char)delimiter, false));

						// The returned value is the delimiter's index, so the frame including the
						// delimiter is one longer. Data stays in inputBuffer until getString(...,
						// true) removes it.
						return frameLength; 
					}
					
				logger.debug("No frame found in inputBuffer.");
		
				//sleep and wait for more data
				try {
					Thread.currentThread().sleep(100);
				} catch(InterruptedException ex) {}
			
				logger.debug("thread waken up [2]");

			}
		
			// when we gone here, time for collecting the whole frame has elapsed and
			// the frame is not collected -> no more data for this frame will be waited
			
			logger.error("Timeout when waiting for the full frame.");
			return -3;

		}
	}

	/**
	 * Returns the string from the beginning of the input buffer up to and
	 * including the first delimiter.
	 * 
	 * @param delimiter
	 *            The character, indicating the end of the string.
	 * @param clearBuffer
	 *            Whether the returned string is removed from the buffer.
	 * @return The string from the beginning of the buffer to the delimiter,
	 * 		   or null if the delimiter is not in the buffer.
	 */
	public String getString(char delimiter, boolean clearBuffer) {
		synchronized (inputBuffer) {
			// searching in buffer for given characters
		
			int stopIndex = inputBuffer.indexOf(new String(new char[] {(char)delimiter}));
	
			if (stopIndex == -1)
				return null;
			// The frame includes the delimiter. For example, "AB\nC" returns "AB\n", and with
			// clearBuffer the buffer keeps "C".
			String frame = inputBuffer.substring(0,stopIndex + 1);
			if (clearBuffer) {
				inputBuffer.delete(0, stopIndex + 1);
			}
			return frame;
		}
	}


	/**
	 * Write buffer into the output stream. Length of the written block is
	 * specified by length parameter.
	 * 
	 * @param buffer
	 *            The output buffer.
	 * @param len
	 *            The length of the block to be written.
	 * @return If data has been successfuly written, the method returns 0.<br>
	 *         In case of failure this method returns one of the following
	 *         values:<br>
	 *         -1 (port has been not opened or no output stream obtained);<br>
	 *         -2 (length parameter smaller than or equal to zero);<br>
	 *         -3 (exception occured by data write).
	 */
	public int write(byte[] buffer, int len) {
		if (serialPort == null)
			return -1;
		if (this.dataOut == null)
			return -1;
		if (len <= 0)
			return -2;

		logger.debug("Writing buffer to port...");
		try {
			// A len larger than buffer.length throws IndexOutOfBoundsException, which is not
			// caught here.
			dataOut.write(buffer, 0, len);
			logger.debug("Data written to port. Data : " + new String(buffer));
			
		} catch(IOException e) {
			logger.error("Writing to port failed.");
			e.printStackTrace();
			return -3;
		}

		return 0;
	}

	
}
