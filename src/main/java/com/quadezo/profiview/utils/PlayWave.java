/*
 * Thread that plays one sound file once when started: it streams the file to an audio line in
 * 4096-byte chunks, waits for playback to finish, then closes the line and stream. An empty file
 * name plays nothing, and any playback failure is only logged as a warning.
 */
package com.quadezo.profiview.utils;

import java.io.File;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

import org.apache.log4j.Logger;

/**
 * Plays a WAV file once, in a thread of its own.
 */
public class PlayWave extends Thread {

	private static final int BUFFER_SIZE = 4096;

	private Logger logger;

	private String fileName;

	public PlayWave(Logger logger, String fileName) {
		this.logger = logger;
		this.fileName = fileName;
		setName("PlayWave");
	}

	public void run() {
		// An empty name means no sound is set; the method returns before opening anything.
		if (fileName.equals("")) {
			logger.debug("No sound file given, nothing to play.");
			return;
		}
		AudioInputStream audioInputStream = null;
		SourceDataLine line = null;
		try {
			audioInputStream = AudioSystem.getAudioInputStream(new File(fileName));
			AudioFormat format = audioInputStream.getFormat();
			line = AudioSystem.getSourceDataLine(format);
			line.open(format);
			line.start();
			byte[] buffer = new byte[BUFFER_SIZE];
			int read;
			// read returns -1 at the end of the stream; a shorter last chunk is written using its
			// own byte count.
			while ((read = audioInputStream.read(buffer, 0, buffer.length)) != -1) {
				line.write(buffer, 0, read);
			}
			// drain blocks until queued audio has played; closing without it would cut off the end
			// of the sound.
			line.drain();
		} catch (Exception e) {
			logger.warn("Sound file " + fileName + " cannot be played: " + e.getClass().getName() + " " + e.getMessage());
		} finally {
			if (line != null) {
				line.close();
			}
			try {
				if (audioInputStream != null) {
					audioInputStream.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
