package com.quadezo.profiview.omron;

/**
 * Base of the Host Link C-mode command frames: @, unit number (2 digits), header code (2 letters),
 * text, FCS (2 hex digits), *, CR.
 */
public abstract class CModeRequest {

	/** First character of each frame. */
	public static final String FRAME_START = "@";

	/** Terminator of each frame, followed by CR. */
	public static final String FRAME_END = "*";


	/**
	 * Calculates Frame Check Sequence: XOR of all the bytes from the frame start
	 * through the last text character.
	 * @param data frame from @ to the end of the text
	 * @return FCS as 2 upper-case hexadecimal digits
	 */
	public static String calculateFCS(final byte[] data) {
		int fcs = 0;
		for (int i = 0; i < data.length; i++) {
			fcs ^= data[i];
		}
		String result = Integer.toHexString(fcs & 0xFF).toUpperCase();
		return (result.length() < 2) ? "0" + result : result;
	}


	/**
	 * Pads the value with leading zeros to the given length.
	 * @param value decimal digits
	 * @param length requested length of the field
	 * @return value with leading zeros
	 */
	protected String unifyFormat(final String value, final int length) {
		StringBuffer result = new StringBuffer(value);
		while (result.length() < length) {
			result.insert(0, '0');
		}
		return result.toString();
	}
}
