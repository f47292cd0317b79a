package com.quadezo.profiview.omron;

import java.util.NoSuchElementException;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * This class is designed for trying PLC communication problems and behaviour of PLC handler. It doesn't perform any
 * communication to the PLC but return fake values and fake success results.
 */
public class DummyPlc implements PLCHandler {

	/**
	 * This must be set through setLogger before connect, disconnect or readInt, which all log
	 * through it without a null check.
	 */
	Logger logger;
	/**
	 * These are parallel lists: counters.get(i) is the counter for usedAddresses.get(i), so
	 * entries must always be added in pairs.
	 */
	Vector usedAddresses = new Vector();
	Vector counters = new Vector();

	/**
	 * Dummy implementation of connect
	 * 
	 * @see PLCHandler#connect()
	 */
	public int connect() {
		this.logger.debug("PLC connecting...");
		try {
			// This simulates a 4 second connection delay. An interrupt restores the interrupt flag
			// and still reports success.
			Thread.sleep(4000);
		} catch (final InterruptedException exc) {
			this.logger.warn("Interrupted while connecting");
			Thread.currentThread().interrupt();
		}
		this.logger.debug("PLC connected.");

		return 0;
	}
	
	public int cancelConnecting() {
		return 0;
	}


	/**
	 * Dummy implementation of disconnect
	 * 
	 * @see PLCHandler#disconnect()
	 */
	public int disconnect() {
		this.logger.debug("PLC disconnecting...");

		this.logger.debug("PLC disconnected.");

		return 0;
	}


	/**
	 * not used with this PLC handler, returns only 0
	 */
	public int init(final Element configuration) {
		return 0;
	}


	/**
	 * Dummy implementation of read int
	 * 
	 * @see PLCHandler#readInt(java.lang.String)
	 */
	public int readInt(final String parameters) {
		this.logger.debug("Reading int from using parameters: " + parameters);

		// getting the command
		final StringTokenizer tokens = new StringTokenizer(parameters, ",");

		// check first if there's a next token
		if (!tokens.hasMoreTokens()) {
			this.logger.error("Value couldn't be read, no  correct given parmaeters.");
			return -1;
		}

		String commandName;
		try {
			commandName = tokens.nextToken();
			this.logger.debug("Recognized command: " + commandName);
		} catch (final NoSuchElementException exc) {
			this.logger.error("Value couldn't be read, no correct given parameters.");
			return -3;
		}

		// switch by the commands
		if (commandName.toUpperCase().compareTo("RD") == 0) {
			final int errcode = this.commandRD(tokens);
			// commandRD gives 0-10 on success, so any negative code is folded into -4.
			if (errcode < 0) {
				this.logger.error("Error when reading int value.");
				return -4;
			}
			return errcode;
		} else {
			this.logger.error("Not supported command.");
			return -2;
		}

	}


	/**
	 * Set the logger used by this class
	 * 
	 * @param logger
	 *            Logger used for storing relevant messages.
	 */
	public void setLogger(final Logger logger) {
		this.logger = logger;
	}


	/**
	 * not used with this PLC Handler returns only empty String
	 */
	public String write(final String parameters) {
		return "";
	}


	/**
	 * Dummy implementation. Returns one number based on how many times is asked for particular address.
	 * It returns numbers from intervall 0-10
	 * 
	 * @param tokens
	 *            containing decimal integer numbers used when calling the function
	 * @return Read value, or negative number indicating that an error has occurred.
	 */

	private int commandRD(final StringTokenizer tokens) {
		this.logger.debug("Extracting parameters for command RD..");

		// getting the value for unit number and address
		int unitnumber;
		int address;

		try {
			unitnumber = Integer.parseInt(tokens.nextToken());
			address = Integer.parseInt(tokens.nextToken());
		} catch (final NumberFormatException exc) {
			this.logger.error("Wrong format of parameter. Integer expected. " + exc.getMessage());
			return -1;
		} catch (final NoSuchElementException exc) {
			// no next token
			this.logger.error("Not enough parameters for command RD.");
			return -1;
		}

		try {
			// The unit number is passed on but not used, so one address shares a single counter
			// across all units.
			final int[] results = this.dmValueRead(unitnumber, address, 1);
			if (results.length > 0) {
				this.logger.debug("reading finished, result=" + results[0]);
				return results[0];
			} else {
				// something wrong some results
				this.logger.error("Returned empty result. probably technical error.");
				return -3;
			}
		} catch (final Exception exc) {
			this.logger.error("Exception taken when sending command to PLC and waiting for result. Exception message: " +
				exc.getMessage());
			return -2;
		}
	}


	/**
	 * Returns a per-address counter cycling through 0-10, starting at a random value on first request.
	 */
	public int[] dmValueRead(final int unitNumber, final int startAddress, final int stopAddress)
		throws CModeWrongFormatException, CModeResponseErrorException,
		CModeNoReplyException, CModeFcsCheckException {
		int tmp;
		final int[] results = new int[1];
		// The search is linear and by address only. stopAddress is ignored and exactly one value
		// is always returned.
		for (int i = 0; i < this.usedAddresses.size(); i++) {
			tmp = ((Integer) this.usedAddresses.get(i)).intValue();
			if (tmp == startAddress) {
				tmp = ((Integer) this.counters.get(i)).intValue();
				tmp++;
				// The counter wraps after 10; for example, a counter at 9 yields 10, then 0, then
				// 1.
				if (tmp > 10) {
					tmp = 0;
				}
				this.counters.set(i, new Integer(tmp));
				results[0] = tmp;
				return results;
			}
		}

		// address not sent before
		this.usedAddresses.add(new Integer(startAddress));
		final Random r = new Random();
		// The first value for a new address is random in 0-10.
		tmp = r.nextInt(11);
		this.counters.add(new Integer(tmp));
		results[0] = tmp;
		return results;
	}

}
