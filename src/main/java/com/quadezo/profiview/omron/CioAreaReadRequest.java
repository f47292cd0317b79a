package com.quadezo.profiview.omron;

/**
 * IR/SR (CIO) Area Read request: the DM Area Read request with header code RR.
 */
public class CioAreaReadRequest extends DmAreaReadRequest {

	/**
	 * Generates CIO Area Read request with given parameters
	 * @param unitNumber	PLC unit number in decimal range 0-99
	 * @param startAddress	CIO word start address in decimal range 0-9999
	 * @param numOfWords	Number of CIO words to read
	 * @throws CModeWrongFormatException Thrown when any of given parameters has invalid value
	 */
	public CioAreaReadRequest(final int unitNumber, final int startAddress, final int numOfWords)
		throws CModeWrongFormatException {
		super(unitNumber, startAddress, numOfWords);
		setHeaderCode("RR");
	}
}
