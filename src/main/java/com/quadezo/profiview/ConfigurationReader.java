package com.quadezo.profiview;

import com.quadezo.profiview.errors.WrongXMLFormatException;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Reads nodes of the XML configuration file.
 */
public class ConfigurationReader {

	/**
	 * Parses the configuration file and returns the elements with the given tag name.
	 * @param fileName XML configuration file
	 * @param nodeName tag name of the requested elements
	 * @throws IOException when the file cannot be read
	 * @throws WrongXMLFormatException when the file is not well-formed XML
	 */
	public static NodeList readXMLConfiguration(String fileName, String nodeName)
			throws IOException, WrongXMLFormatException {
		Document document;
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new WrongXMLFormatException("Configuration file " + fileName + " cannot be parsed: " + e.getMessage());
		}
		return document.getElementsByTagName(nodeName);
	}
}
