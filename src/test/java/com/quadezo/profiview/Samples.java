package com.quadezo.profiview;

import com.quadezo.profiview.utils.Constants;
import com.quadezo.profiview.utils.SupportMethods;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Test helpers: configurations made from the sample.
 */
public class Samples {

    /** The text of the file. */
    public static String read(String fileName) throws IOException {
        return SupportMethods.getContents(new File(fileName));
    }

    /** A temporary file holding the XML; returns its path. */
    public static String write(String xml) throws IOException {
        // The file is deleted when the JVM exits.
        File file = File.createTempFile("profiview", ".xml");
        file.deleteOnExit();
        FileWriter writer = new FileWriter(file);
        writer.write(xml);
        // The path is handed out only after close, when the XML is fully written.
        writer.close();
        return file.getPath();
    }

    /**
     * Takes the constants of the sample, with its memory objects read once a minute,
     * so that a read value stays while it is checked.
     */
    public static void useSampleReadOncePerMinute() throws IOException {
        // Loads the sample constants first, so the next line reads the sample's configuration
        // path.
        Constants.initConstants("config/profiview.properties");
        // Every refresh attribute directly followed by " format" becomes 60. The static path now
        // points to the copy for all later code in this JVM.
        Constants.PROFIVIEW_XML_CONFIGURATION_FILE = write(read(Constants.PROFIVIEW_XML_CONFIGURATION_FILE)
                .replaceAll("refresh=\"\\d+\" format", "refresh=\"60\" format"));
    }

    /** Starts the paused memory object, asks it to exit once it sleeps, and tells whether it then ends. */
    public static boolean exitEndsPaused(MemoryObject mObject) throws InterruptedException {
        mObject.start();
        // Waits at most 5 s for the thread to sleep in its paused loop.
        for (int i = 0; i < 50 && mObject.getState() != Thread.State.TIMED_WAITING; i++) {
            Thread.sleep(100);
        }
        mObject.exit();
        // The interrupt wakes the sleeping thread so that it sees the exit. join gives it 5 s to
        // end.
        mObject.interrupt();
        mObject.join(5000);
        return !mObject.isAlive();
    }
}
