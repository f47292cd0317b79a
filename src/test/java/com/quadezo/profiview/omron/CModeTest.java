/*
 * Runs the CMode handler and SerialComm against processes that socat puts behind pseudo-terminals.
 * One is the Java program stubs/CModePlc.java, which answers Host Link frames with D17=0123 and
 * C5=8001; the other is a shell script that answers one byte with 0xC1 and CR. Setup checks that
 * the PLC program answers, lists the links for RXTX and connects one static CMode that all the
 * tests share, so a test that disconnects it must reconnect it. Teardown disconnects within a time
 * limit and kills both processes.
 */
package com.quadezo.profiview.omron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadezo.profiview.utils.SerialComm;
import com.quadezo.profiview.utils.SerialCommListener;

import gnu.io.SerialPort;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * CMode on a pseudo-terminal that socat gives the PLC stand-in of stubs/.
 */
public class CModeTest {

    private static Process plc;
    private static String port;
    private static CMode cMode;
    /** A device that answers its first byte with 0xC1 and CR. */
    private static Process device;
    private static String devicePort;
    private static Logger logger = Logger.getLogger(CModeTest.class);

    /**
     * Parses the CMODE element from a string; init must return 0, and the handler comes back
     * unconnected, so each caller decides about connect.
     */
    private static CMode init(String portName) throws Exception {
        String xml = "<CMODE><PORT>" + portName + "</PORT><BITRATE>9600</BITRATE><DATABITS>7</DATABITS>"
                + "<PARITY>1</PARITY><STOPBITS>2</STOPBITS><FLOWCONTROL>1</FLOWCONTROL></CMODE>";
        Element configuration = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes())).getDocumentElement();
        CMode handler = new CMode();
        handler.setLogger(logger);
        assertEquals(0, handler.init(configuration));
        return handler;
    }

    @BeforeClass
    public static void startPlcAndConnect() throws Exception {
        port = Files.createTempDirectory("cmode").toString() + "/ttyPLC";
        String java = System.getProperty("java.home") + "/bin/java";
        plc = new ProcessBuilder("socat", "PTY,link=" + port + ",raw,echo=0",
                "EXEC:" + java + " stubs/CModePlc.java D17=0123 C5=8001")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        devicePort = port + "8bit";
        File script = new File(port + ".sh");
        // The script swallows one byte, answers, then sleeps so that the pseudo-terminal stays
        // open for the test that uses it.
        Files.write(script.toPath(), "head -c 1 >/dev/null\nprintf '\\301\\r'\nsleep 60\n".getBytes());
        device = new ProcessBuilder("socat", "PTY,link=" + devicePort + ",raw,echo=0", "EXEC:sh " + script).start();
        for (int i = 0; i < 50 && !(new File(port).exists() && new File(devicePort).exists()); i++) {
            Thread.sleep(100);
        }
        // wait until the stand-in answers, so that no answer comes late
        RandomAccessFile line = new RandomAccessFile(port, "rw");
        // A one-word read of D17 whose answer, @00RD00012356*\r, is 15 bytes: end code 00, the
        // word 0123 and FCS 56; the loop waits up to 20 seconds for all of it.
        line.write("@00RD0017000151*\r".getBytes());
        FileInputStream in = new FileInputStream(line.getFD());
        for (int i = 0; i < 200 && in.available() < 15; i++) {
            Thread.sleep(100);
        }
        byte[] answer = new byte[15];
        assertEquals("@00RD00012356*\r", new String(answer, 0, in.read(answer)));
        line.close();

        // Names the two links as the serial ports RXTX knows; this has to happen before the
        // handler opens one.
        System.setProperty("gnu.io.rxtx.SerialPorts", port + File.pathSeparator + devicePort);
        cMode = init(port);
        assertEquals(0, cMode.connect());
    }

    @AfterClass
    public static void disconnectAndStopPlc() {
        try {
            long start = System.currentTimeMillis();
            assertEquals(0, cMode.disconnect());
            // Guards against a disconnect that waits on the listener thread; the processes are
            // killed in finally even when this fails.
            assertTrue("disconnect waited for the serial listener", System.currentTimeMillis() - start < 3000);
        } finally {
            plc.destroy();
            device.destroy();
        }
    }

    @Test
    public void readsTheWordsOfBothAreasInEachFormat() throws Exception {
        // Formats 0 and 3 give the raw word, and 1 reads it as BCD (0123 gives 123). Format 2 with
        // 15 gives 1 and with 1 gives 0, the set top bit and a clear bit of 8001. D18 was never
        // set, so the program answers 0.
        assertEquals(0x0123, cMode.readInt("RD,0,17,0,0"));
        assertEquals(123, cMode.readInt("RD,0,17,1,0"));
        assertEquals(0x0123, cMode.readInt("rd,0,17,3,0"));
        assertEquals(0x8001, cMode.readInt("RR,0,5,4,0"));
        assertEquals(1, cMode.readInt("RR,0,5,2,15"));
        assertEquals(0, cMode.readInt("RR,0,5,2,1"));
        assertEquals(0, cMode.readInt("RD,0,18,0,0"));
        // a negative word as int: the word itself, and readInt's error code
        assertEquals(-32766, cMode.cioValueRead(0, 5, 1, 3, 0)[0]);
        assertTrue(cMode.readInt("RR,0,5,3,0") < 0);
    }

    @Test
    public void unsupportedCommandAndMissingPortGiveErrorCodes() throws Exception {
        // The handler answers WR, a header it does not handle, with -2; a port that does not exist
        // makes connect return non-zero.
        assertEquals(-2, cMode.readInt("WR,0,17,0,0"));
        assertTrue(init("/dev/ttyNoSuchPort").connect() != 0);
    }

    @Test
    public void settingsThePortRejectsLeaveItFree() throws Exception {
        cMode.disconnect();
        try {
            // The port rejects nine data bits and open returns 5; the port must still be free
            // afterwards, because finally reconnects the shared handler on it.
            assertEquals(5, new SerialComm(logger).open(port, 9600, 9, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE, 0));
        } finally {
            assertEquals(0, cMode.connect());
        }
    }

    @Test
    public void bytesOver0x7FAreBufferedAsTheyCame() throws Exception {
        SerialComm serialComm = new SerialComm(logger);
        try {
            assertEquals(0, serialComm.open(devicePort, 9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
                    SerialPort.PARITY_NONE, SerialPort.FLOWCONTROL_NONE));
            // A single CR byte starts the script's answer; readString, waiting up to 2000 for a
            // CR, must return 1, and the buffered text must hold 0xC1 as the char U+00C1.
            serialComm.write(new byte[] {13}, 1);
            assertEquals(1, serialComm.readString((byte) 13, 2000));
            assertEquals("\u00C1\r", serialComm.getString('\r', true));
        } finally {
            serialComm.close();
        }
    }

    @Test
    public void eachListenerKeepsItsOwnData() throws Exception {
        SerialCommListener first = listening(new ByteArrayInputStream("ABC".getBytes()), 3);
        SerialCommListener second = listening(new ByteArrayInputStream("XY".getBytes()), 2);
        // The second listener is checked first, so data landing in a buffer the two shared would
        // show in the shorter result.
        assertEquals("XY", new String(second.getInputBuffer()));
        assertEquals("ABC", new String(first.getInputBuffer()));
    }

    private static SerialCommListener listening(InputStream in, int length) throws Exception {
        SerialCommListener listener = new SerialCommListener(in, logger);
        listener.enableReading();
        new Thread(listener).start();
        for (int i = 0; i < 50 && listener.getInputBufferLength() < length; i++) {
            Thread.sleep(100);
        }
        listener.exitReading();
        return listener;
    }
}
