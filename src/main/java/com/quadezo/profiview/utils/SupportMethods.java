package com.quadezo.profiview.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

/**
 * Static helper methods used across the application.
 */
public final class SupportMethods {

	private SupportMethods() {
	}

	/**
	 * Returns the stack trace of the throwable as text.
	 */
	public static String getStackTrace(Throwable throwable) {
		StringWriter writer = new StringWriter();
		throwable.printStackTrace(new PrintWriter(writer, true));
		return writer.toString();
	}

	/**
	 * Returns the whole text of the file, each line followed by the line separator.
	 */
	public static String getContents(File file) throws IOException {
		StringBuffer contents = new StringBuffer();
		BufferedReader input = new BufferedReader(new FileReader(file));
		try {
			String line;
			while ((line = input.readLine()) != null) {
				contents.append(line);
				contents.append(System.getProperty("line.separator"));
			}
		} finally {
			input.close();
		}
		return contents.toString();
	}

	/**
	 * Returns the bytes as hexadecimal digits, two a byte.
	 */
	public static String byteArrayToHexString(byte[] bytes) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			String hex = Integer.toHexString(bytes[i] & 0xFF).toUpperCase();
			if (hex.length() < 2) {
				result.append('0');
			}
			result.append(hex);
		}
		return result.toString();
	}

	/**
	 * Validates the XML file against the schema.
	 * @throws SAXException when the file does not match the schema
	 * @throws IOException when one of the files cannot be read
	 */
	public static void validateXmlAgainstXsd(String xmlFileName, URL xsd) throws SAXException, IOException {
		SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		Schema schema = factory.newSchema(xsd);
		schema.newValidator().validate(new StreamSource(new File(xmlFileName)));
	}
}
