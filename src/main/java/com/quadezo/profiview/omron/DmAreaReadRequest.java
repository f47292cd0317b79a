package com.quadezo.profiview.omron;

/**
 * Class with methods for creating and manipulate with DM Area Batch Read request.
 */
public class DmAreaReadRequest extends CModeRequest {

	/**
	 * PLC unit number
	 */
	private String unitNumber;

	/**
	 * Header code, RD for DM Area Batch Read command
	 */
	private String headerCode;

	/**
	 * DM Area Start Address
	 */
	private String startAddress;

	/**
	 * Number of DM Words to Read
	 */
	private String numOfWords;

	/**
	 * FCS
	 */
	private String fcs;


	/**
	 * Initialize object. All the parameters has empty string as value
	 */
	public DmAreaReadRequest() {
		// Fields stay empty until set. Each setter recomputes the FCS over the fields set so far,
		// so a frame is complete only once all four are set.
		this.unitNumber = "";
		this.headerCode = "";
		this.startAddress = "";
		this.numOfWords = "";
		this.fcs = "";
	}


	/**
	 * Generates DM Area Read request with given parameters
	 * @param unitNumber	PLC unit number in decimal range 0-99
	 * @param startAddress	DM word start address in decimal range 0-9999
	 * @param numOfWords	Number of DM words to read
	 * @throws CModeWrongFormatException Thrown when any of given parameters has invalid value (range or type)
	 */
	public DmAreaReadRequest(final int unitNumber, final int startAddress, final int numOfWords)
		throws CModeWrongFormatException {
		// check the parameters
		if (startAddress > 9999 || startAddress < 0) {
			throw new CModeWrongFormatException("Parameter start address is out of range 0000 - 9999.");
		}
		// This is the same 1-30 bound as in setNumOfWords, and the two checks must change
		// together.
		if (numOfWords < 1 || numOfWords > 30) {
			throw new CModeWrongFormatException("Parameter number of words is out of range 1 - 30.");
		}
		// doesn't need to check the unit number - when user wants 0 or 3 it is no problem so don't need to throw an exception

		this.startAddress = this.unifyFormat(String.valueOf(startAddress), 4);
		this.numOfWords = this.unifyFormat(String.valueOf(numOfWords), 4);
		// Unlike setUnitNumber, this path makes no 0-99 check, so any int reaches unifyFormat with
		// width 2.
		this.unitNumber = this.unifyFormat(String.valueOf(unitNumber), 2);
		this.headerCode = "RD";
		// This must run after every field is assigned, because the FCS covers all of them.
		updateFcs();
	}


	/**
	 * Gets number of this PLC unit in which is the request directed
	 * @return PLC unit number in decimal 0-99
	 */
	public int getUnitNumber() {
		return Integer.parseInt(this.unitNumber);
	}


	/**
	 * Gets field header code
	 * @return Command code 2 characters length
	 */
	public String getHeaderCode() {
		return this.headerCode;
	}


	/**
	 * Gets DM Area start read address
	 * @return Start address in decimal 0-9999
	 */
	public int getStartAddress() {
		return Integer.parseInt(this.startAddress);
	}


	/**
	 * Gets number of DM words to read
	 * @return Number of words in decimal 0-30
	 */
	public int getNumOfWords() {
		return Integer.parseInt(this.numOfWords);
	}


	/**
	 * Gets Frame Check Sequence as decimal
	 * @return Frame Check Sequence as decimal
	 */
	public int getFcs() {
		// The FCS is held as hex text, so unlike the decimal fields it is parsed in base 16.
		return Integer.parseInt(this.fcs, 16);
	}


	/**
	 * Gets C-Mode command in ASCII as a frame
	 * @return The frame containing C-Mode as text
	 */
	public String toString() {
		// Fields go in the same order as in updateFcs, and the FCS is valid only if both join them
		// the same way. No carriage return is added here, unlike toByteArray.
		return CModeRequest.FRAME_START + this.unitNumber + this.headerCode + this.startAddress +
			this.numOfWords + this.fcs + CModeRequest.FRAME_END;
	}


	/**
	 * Gets command frame as array of bytes. Including Frame start, End and a trailing carriage return
	 * @return Frame in array of bytes. Including Frame start, End and a trailing carriage return
	 */
	public byte[] toByteArray() {
		String tmpFrame = CModeRequest.FRAME_START + this.unitNumber + this.headerCode + this.startAddress +
			this.numOfWords + this.fcs + CModeRequest.FRAME_END;

		// Copying by character count assumes one byte per character, which holds for ASCII frame
		// text.
		byte[] tmpFrameAsByteArray = tmpFrame.getBytes();
		byte[] finalFrame = new byte[tmpFrame.length() + 1];

		for (int i = 0; i < tmpFrame.length(); i++) {
			finalFrame[i] = tmpFrameAsByteArray[i];
		}
		// A carriage return goes after FRAME_END. It lies outside the FCS and does not appear in
		// toString.
		finalFrame[tmpFrame.length()] = 13;
		return finalFrame;
	}


	/**
	 * Sets the PLC unit number to which is the request directed
	 * @param unitNumber PLC unit number in decimal 0-99
	 * @throws CModeWrongFormatException Thrown when value of parameter is out of range
	 */
	public void setUnitNumber(final int unitNumber) throws CModeWrongFormatException {
		if (unitNumber > 99 || unitNumber < 0) {
			throw new CModeWrongFormatException("Parameter unit number is out of range 0 - 99.");
		}

		this.unitNumber = this.unifyFormat(String.valueOf(unitNumber), 2);
		updateFcs();
	}


	/**
	 * Sets Command header code
	 * @param headerCode	Command code 2 characters length
	 * @throws CModeWrongFormatException Thrown when command code has wrong length
	 */
	public void setHeaderCode(final String headerCode) throws CModeWrongFormatException {
		if (headerCode.length() != 2) {
			throw new CModeWrongFormatException(
				"Wrong length of header code. Right length is 2 characters.");
		}
		this.headerCode = headerCode;
		// Any two characters are accepted, not only RD, and the FCS is recomputed to match.
		updateFcs();
	}

	/*
	 * NEED TO CHECK THE MAXIMUM NUMBER OF DM ADRESSES
	 */


	/**
	 * Sets DM Area start read address
	 * @param startAddress Start address in decimal 0-9999 not containing D in notation
	 * @throws CModeWrongFormatException Thrown when parameter has value out of range
	 */
	public void setStartAddress(final int startAddress) throws CModeWrongFormatException {
		if (startAddress > 9999 || startAddress < 0) {
			throw new CModeWrongFormatException("Start address out of address range 0 - 9999.");
		}

		this.startAddress = this.unifyFormat(String.valueOf(startAddress), 4);
		updateFcs();
	}


	/**
	 * Sets number of DM words to read
	 * @param numOfWords Number of words in decimal 1-30
	 * @throws CModeWrongFormatException Thrown when parameter has value out of range
	 */
	public void setNumOfWords(final int numOfWords) throws CModeWrongFormatException {
		if (numOfWords < 1 || numOfWords > 30) {
			throw new CModeWrongFormatException("Parameter number of words is out of range 1 - 30.");
		}

		this.numOfWords = this.unifyFormat(String.valueOf(numOfWords), 4);
		updateFcs();
	}


	/**
	 * Calculates and sets Frame Check Sequence
	 * @see com.quadezo.profiview.omron.CModeRequest#calculateFCS(byte[] data)
	 */
	private void updateFcs() {
		// The FCS covers FRAME_START through the word count. The FCS itself and FRAME_END are left
		// out.
		String commandBody = CModeRequest.FRAME_START + this.unitNumber + this.headerCode +
			this.startAddress + this.numOfWords;
		this.fcs = CModeRequest.calculateFCS(commandBody.getBytes());
	}


}
