package com.quadezo.profiview.utils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * This class is responsible for the listening of the serial port and passes the incoming input
 * to whoever is listening to this class (usually it is class "SerialComm").
 */
public class SerialCommListener implements Runnable {
	private InputStream input;
	private byte[] buffer;
	/**
	 * Number of valid bytes at the start of buffer. The listener thread advances it, and
	 * getInputBuffer() and cleanInputBuffer() reset it to 0.
	 */
	private int pointer;
	
	private volatile boolean enableReadingFlag;
	private volatile boolean exitReadingFlag;

	private Logger logger;
	
	/**
	 * Constructor initializes local variables and stores the given logger.
	 * @param in the input stream of the serial port
	 * @param logger the logger to use
	 */
	public SerialCommListener(InputStream in, Logger logger) {
		input = in;
		buffer = new byte[1024];
		
		enableReadingFlag = false;
		exitReadingFlag = false;
		this.logger = logger;
		
		logger.info("Serial communication listener created.");
	}
	
	/**
	 * Reads from the input stream through a temporary buffer of 1024 bytes and appends
	 * the data to the internal buffer until exit is requested or reading fails. While reading is disabled,
	 * waits in one second steps.
	 */
	public void run() {
		int len = -1;
		byte[] tmpBuffer = new byte[1024];
		logger.debug("Starting listenning on port.");
		while (!exitReadingFlag) {
			// Reading data
			try {
				synchronized (this) {
					len = readIntoFreeSpace(tmpBuffer);
					// A read of 0 (receive timeout or full buffer) or -1 (end of stream) leaves
					// this loop so the flags get checked.
					while (len > 0) {
						synchronized (buffer) {
							for (int i = 0; i < len; ++i){
								// This cannot overflow, because readIntoFreeSpace() never returns
								// more than the free space.
								buffer[pointer + i] = tmpBuffer[i];
							}
							logger.debug("Listener read " + len + " bytes of data: " + new String(tmpBuffer,0,len));
							pointer += len;
						}	
						len = readIntoFreeSpace(tmpBuffer);
					}
				}
			} catch(IOException e) {
				logger.error("Reading from the serial port failed, listening stopped: " + e.getMessage());
				break;
			}

			// While reading is disabled, the thread sleeps in one-second steps, so an exit request
			// can take up to a second to be seen.
			while (!enableReadingFlag && !exitReadingFlag) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}

		}
		logger.debug("Reading of listener requested to be stopped.");
	}

	/**
	 * Reads from the input stream no more bytes than fit into the free part
	 * of the internal buffer. While the buffer is full, waits briefly and returns 0.
	 */
	private int readIntoFreeSpace(byte[] tmpBuffer) throws IOException {
		int free = buffer.length - pointer;
		if (free <= 0) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			return 0;
		}
		// For example, with pointer at 1000, at most 24 bytes are read.
		return this.input.read(tmpBuffer, 0, Math.min(tmpBuffer.length, free));
	}

	/**
	 * Method returns the content of the input buffer as byte array
	 * @return byte array containing actual input buffer content
	 */
	public byte[] getInputBuffer() {
		byte[] tmp;
		synchronized (buffer) {
			int bufferPointer = pointer;
			//copy buffered bytes into byte array
			tmp = new byte[bufferPointer];
			for(int i = 0; i < bufferPointer; ++i) {
				tmp[i] = buffer[i];
			}
			// Resetting under the same lock as the copy means no byte can arrive between the copy
			// and the reset and be lost.
			cleanInputBuffer();		
		}
		return tmp;

	}

	/**
	 * Method returns current buffer pointer
	 */
	public int getInputBufferLength() {
		return pointer;
	}

	/*
	 * Cleans input buffer by resetting its pointer to zero.
	 */
	public void cleanInputBuffer() {
		logger.debug("Input buffer cleared.");
		synchronized (buffer) {
			pointer = 0;
		}

	}
	
	public void enableReading() {
		enableReadingFlag = true;
	}
	
	public void disableReading() {
		enableReadingFlag = false;
	}
	
	public void exitReading() {
		exitReadingFlag = true;
	}

}
