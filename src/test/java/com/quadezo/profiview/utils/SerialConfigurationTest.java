/*
 * Checks that the two serial configuration readers turn their settings into RXTX SerialPort
 * constants. The properties file reader is checked for the port values. The XML modem reader is
 * also checked for its connect and disconnect command lists, with each command's answer, answer
 * type, timeout and end-of-line flag.
 */
package com.quadezo.profiview.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gnu.io.SerialPort;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.junit.Test;

public class SerialConfigurationTest {

    private Logger logger = Logger.getLogger(SerialConfigurationTest.class);

    @Test
    public void fileConfigurationMapsToSerialPortConstants() throws Exception {
        // The properties go into a temporary file that is removed when the JVM exits.
        File file = File.createTempFile("serial", ".properties");
        file.deleteOnExit();
        FileWriter writer = new FileWriter(file);
        // parity=2 must come back as PARITY_ODD, and flowcontrol=5 as XON/XOFF in both directions.
        writer.write("port=/dev/ttyS1\nbitrate=19200\ndatabits=8\nparity=2\nstopbits=2\nflowcontrol=5\n");
        writer.close();
        SerialCommFileConfiguration configuration = new SerialCommFileConfiguration(logger);
        configuration.loadConfigurationFromFile(file.getPath());
        assertEquals("/dev/ttyS1", configuration.getSerialPortName());
        assertEquals(19200, configuration.getSerialPortSpeed());
        assertEquals(SerialPort.DATABITS_8, configuration.getSerialPortDataBits());
        assertEquals(SerialPort.PARITY_ODD, configuration.getSerialPortParity());
        assertEquals(SerialPort.STOPBITS_2, configuration.getSerialPortStopBits());
        assertEquals(SerialPort.FLOWCONTROL_XONXOFF_IN | SerialPort.FLOWCONTROL_XONXOFF_OUT,
                configuration.getSerialPortFlowControl());
    }

    @Test
    public void modemCommandsAreReadWithTheirAnswers() throws Exception {
        // Here PARITY 1 must map to PARITY_EVEN. The first connect command sets every attribute
        // and the second sets none; the disconnect command has eol="no" and a timeout, soon, that
        // is not a number.
        String xml = "<MODEM><PORT>/dev/ttyS0</PORT><BITRATE>9600</BITRATE><DATABITS>7</DATABITS><PARITY>1</PARITY>"
                + "<STOPBITS>1</STOPBITS><FLOWCONTROL>1</FLOWCONTROL>"
                + "<CONNECT><MODEM_COMMAND><COMMAND eol=\"yes\">ATDT123</COMMAND>"
                + "<ANSWER type=\"substring\" timeout=\"3000\">CONNECT</ANSWER></MODEM_COMMAND>"
                + "<MODEM_COMMAND><COMMAND>ATS0=1</COMMAND><ANSWER>OK</ANSWER></MODEM_COMMAND></CONNECT>"
                + "<DISCONNECT><MODEM_COMMAND><COMMAND eol=\"no\">ATH</COMMAND>"
                + "<ANSWER type=\"wholestring\" timeout=\"soon\">OK</ANSWER></MODEM_COMMAND></DISCONNECT></MODEM>";
        SerialModemXMLConfiguration configuration = new SerialModemXMLConfiguration(logger);
        configuration.loadConfigurationFromXML(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes())));
        assertEquals(SerialPort.PARITY_EVEN, configuration.getSerialPortParity());
        assertEquals(2, configuration.getConnectCommandsCount());
        SerialModemCommand connect = configuration.getConnectCommand(0);
        assertEquals("ATDT123", connect.getCommand());
        assertEquals("CONNECT", connect.getAnswer());
        // Type and timeout come from the ANSWER attributes, with 3000 parsed as a number.
        assertEquals("substring", connect.getAnswerType());
        assertEquals(3000, connect.getTimeout());
        // eol="yes" is read as true, while a missing eol and eol="no" both give false.
        assertTrue(connect.getEolAfterCommand());
        // a command without attributes takes the defaults, not those of the command before it
        SerialModemCommand second = configuration.getConnectCommand(1);
        assertEquals("wholestring", second.getAnswerType());
        assertEquals(15000, second.getTimeout());
        assertFalse(second.getEolAfterCommand());
        SerialModemCommand disconnect = configuration.getDisconnectCommand(0);
        // A timeout that is not a number gives the 15000 default, the same as a missing one.
        assertEquals("ATH", disconnect.getCommand());
        assertEquals("wholestring", disconnect.getAnswerType());
        assertEquals(15000, disconnect.getTimeout());
        assertFalse(disconnect.getEolAfterCommand());
    }
}
