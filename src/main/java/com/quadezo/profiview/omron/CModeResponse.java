package com.quadezo.profiview.omron;

/**
 * Base of the Host Link C-mode answers: @, unit number, header code, end code (2 digits),
 * 4 hexadecimal digits a word, FCS, *, CR.
 */
public abstract class CModeResponse {

	/** Terminator of each frame. */
	public static final String FRAME_END = CModeRequest.FRAME_END;

	/** Length of the shortest answer (end code only) before the CR. */
	public static final int MIN_CMD_LENGTH = 10;


	/**
	 * Calculates Frame Check Sequence of the answer.
	 * @see CModeRequest#calculateFCS(byte[])
	 */
	public static String calculateFCS(final byte[] data) {
		return CModeRequest.calculateFCS(data);
	}
}
