package com.quadezo.profiview.omron;

/**
 * IR/SR (CIO) Area Read response: parsed as the DM Area Read response, with header code RR.
 */
public class CioAreaReadResponse extends DmAreaReadResponse {

	/**
	 * Parses the frame of the answer.
	 * @see DmAreaReadResponse#DmAreaReadResponse(byte[])
	 */
	public CioAreaReadResponse(final byte[] frame)
		throws CModeWrongFormatException, CModeFcsCheckException {
		super(frame);
	}
}
