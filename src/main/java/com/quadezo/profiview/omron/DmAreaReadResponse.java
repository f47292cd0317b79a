package com.quadezo.profiview.omron;

/**
 * Class representing DM Area Read response and method to deal with it. It contains the requested data frames readed from PLC.
 * It is easily to get the data from this response or check the correctness of the response received.
 * Important parameter is end code at the response which value is transferred to the value returned from
 * PLC communication function when received.
 */
public class DmAreaReadResponse extends CModeResponse {

	/**
	 * Unit number from which is the response request.
	 */
	private String unitNumber;

	/**
	 * Received header code. Should be RD.
	 */
	private String headerCode;

	/**
	 * End code of response. Important for checking if error occured or not.
	 * In normal case it is 00.
	 * In error case positive answer will be non-zero value of end code - should be transferred as negative value to the value returned to the user.
	 */
	private String endCode;

	/**
	 * Results as hexadecimal integer values.
	 */
	private String results;

	/**
	 * FCS of response.
	 */
	private String fcs;


	/**
	 * Object constructor. Initializes all the private members of the object as empty string
	 */
	public DmAreaReadResponse() {
		this.unitNumber = "";
		this.headerCode = "";
		this.endCode = "";
		this.results = "";
		this.fcs = "";
	}


	/**
	 * Object constructor. It parses the frame and sets appropriate values to the properties of the object.
	 * After parsing field by field it checks the FCS.
	 * @param frame Frame which have to be transferred to the object
	 * @throws CModeWrongFormatException Thrown when length of the frame is wrong (too short) or
	 * frame doesn't contain any DM Area Read response
	 * @throws CModeFcsCheckException Thrown when FCS is checked as being different from in frame and result of FCS calculation.
	 */
	public DmAreaReadResponse(final byte[] frame)
		throws CModeWrongFormatException, CModeFcsCheckException {
		// converting into string because it's easier to work with Strings :-)
		String tmpFrame = new String(frame);

		// This checks the raw byte length before anything is cut off, so a buffer that passes here
		// can still fail the parsing below.
		if (frame.length < CModeResponse.MIN_CMD_LENGTH) {
			throw new CModeWrongFormatException(
				"Input buffer doesn't contain CMode command. Data length is shorter then minimal length of command.");
		}

		// trim about frame end
		if (tmpFrame.indexOf(CModeRequest.FRAME_END) < 0) {
			throw new CModeWrongFormatException(" end of frame not found.");
		}
		// Everything from the first FRAME_END on is dropped, so only the first response in the
		// buffer is parsed.
		tmpFrame = tmpFrame.substring(0, tmpFrame.indexOf(CModeResponse.FRAME_END));
		// now should be left only one response in the frame

		try {
			// The layout is fixed: one start character, unit number at 1-2, header at 3-4, end
			// code at 5-6, then data words up to the last two characters, which are the FCS. A
			// body of 17 characters is 7 + 4*2 + 2, that is two data words.
			this.unitNumber = tmpFrame.substring(1, 3);
			this.headerCode = tmpFrame.substring(3, 5);
			this.endCode = tmpFrame.substring(5, 7);
			// Fewer than 9 characters makes a substring throw, and the catch turns that into a
			// wrong-format error. Exactly 9 characters give empty results.
			this.results = tmpFrame.substring(7, tmpFrame.length() - 2);
			this.fcs = tmpFrame.substring(tmpFrame.length() - 2, tmpFrame.length()).toUpperCase();

			// Both sides are uppercased, so lowercase hex digits in the response still match the
			// calculated FCS. A non-zero end code or a header other than RD does not throw here;
			// they are only available through the getters.
			if (this.fcs.compareTo(CModeResponse.calculateFCS(tmpFrame.substring(0, tmpFrame.length() - 2).toUpperCase()
				.getBytes())) != 0) {
				throw new CModeFcsCheckException("Received and calculated FCS are not the same (compared with " +
					tmpFrame.substring(0, tmpFrame.length() - 2) + ". Calculated FCS=" +
					CModeResponse.calculateFCS(tmpFrame.substring(0, tmpFrame.length() - 2).getBytes()) +
					" Potential error during transmission.");
			}
		} catch (IndexOutOfBoundsException exc) {
			// the received frame is shorter and doesn't contain any field like network id, frame end, etc.
			throw new CModeWrongFormatException("Received frame with wrong length(too short)");
		}

	}


	/**
	 * Gets unit number from which was the response taken
	 * @return Unit Number in decimal range 0 - 99
	 */
	public int getUnitNumber() {
		return Integer.parseInt(this.unitNumber);
	}


	/**
	 * Gets header code of the response used for checking if the response doesn't relate to some different kind of command.
	 * In normal case it should be RD
	 * @return Header code of the response
	 */
	public String getHeaderCode() {
		return this.headerCode;
	}


	/**
	 * Gets End code as string.
	 * In normal case it should be 00.
	 * When some error occurs it have different value that should be transferred to the library user.
	 * @return End code contained in the response
	 */
	public String getEndCode() {
		return this.endCode;
	}


	/**
	 * Gets the batch of data readed from the PLC, all the frames readed by one request
	 * @return Readed values as hexadecimal string. Each frame is 4 ASCII characters long.
	 * To get array of decimal integer values use DmAreaReadResponse.getResultsAsArray() method
	 */
	public String getResults() {
		return this.results;
	}


	/**
	 * Used for getting results decoded from hexadecimal
	 * @return Array of results decoded as decimal integers
	 * @throws CModeWrongFormatException Thrown when the readed hexadecimal values are wrong.
	 * Hexa range is 0x0000 - 0xFFFF
	 */
	public int[] getResultsAsArray() throws CModeWrongFormatException {
		// Only whole 4-character words count: 10 characters give 2 values and the last 2
		// characters are ignored.
		int[] array = new int[this.results.length() / 4];

		try {
			for (int i = 0; i < this.results.length() / 4; i++) {
				// Each word is read as hex, giving 0 to 65535.
				array[i] = Integer.decode("0x" + this.results.substring(i * 4, (i * 4) + 4)).intValue();
			}
		} catch (NumberFormatException exc) {
			throw new CModeWrongFormatException(
				"Not possible to decode results. Probabl not in HEX format.");
		}

		return array;
	}


	/**
	 * Gets results in BCD format - means like they are in memory as values 0x0000 - 0x9999
	 * Representing decimal of 0000 - 9999
	 * @return	Integer array containing readed values
	 * @throws CModeWrongFormatException Thrown when wrong format of readed data is detected
	 */
	public int[] getBcdFormatResultsAsArray() throws CModeWrongFormatException {
		int[] array = new int[this.results.length() / 4];

		// i is declared outside the loop so the catch can quote the word that failed.
		int i = 0;

		try {
			for (i = 0; i < this.results.length() / 4; i++) {
				// The hex text is read as decimal: a BCD word 0x1234 arrives as "1234" and yields
				// 1234. Any digit A-F throws.
				array[i] = Integer.parseInt(this.results.substring(i * 4, (i * 4) + 4));
			}
		} catch (NumberFormatException exc) {
			throw new CModeWrongFormatException("Not possible to decode results. Received number: " +
				this.results.substring(i * 4, (i * 4) + 4) + " probably not in BCD format.");
		}

		return array;
	}


	/**
	 * Return results as signed values. Values above 32767 are treated as negative,
	 * the magnitude being the inverted lower 15 bits.
	 * @return Integer array represented results in range 0-32767 and negative numbers as -32767 - 0
	 * @throws CModeWrongFormatException Thrown when wrong format of readed data is detected
	 */
	public int[] getIntFormatResultsAsArray() throws CModeWrongFormatException {
		int[] array = new int[this.results.length() / 4];

		try {
			for (int i = 0; i < this.results.length() / 4; i++) {
				array[i] = Integer.decode("0x" + this.results.substring(i * 4, (i * 4) + 4)).intValue();

				// This is not two's complement: 0x8000 gives -32767, 0xFFFE gives -1 and 0xFFFF
				// gives 0, so -32768 can never come out.
				if (array[i] > 32767) {
					// negative number, magnitude from the inverted lower 15 bits
					array[i] = (~array[i] & 0x7FFF) * (-1);
				}
			}
		} catch (NumberFormatException exc) {
			throw new CModeWrongFormatException(
				"Not possible to decode results. Probabl not in Uint format.");
		}

		return array;
	}


	/**
	 * Gets Frame Check Sequence of the response
	 * @return FCS as 2 characters string
	 */
	public String getFcs() {
		return this.fcs;
	}


}
