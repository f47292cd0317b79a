/*
 * Loads settings from a properties file through Apache Commons Configuration into public static
 * fields, with a default for each missing key. If reading fails, the fields keep the values they
 * had before.
 */
package com.quadezo.profiview.utils;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.log4j.Logger;

/**
 * Contains constants used in the serial server and reading from the config file.
 */
public final class Constants {
	private static org.apache.log4j.Logger logger;

	/**
	 * Sets the shared static logger; because the constructor is private, only this class can call
	 * it.
	 */
	private Constants(org.apache.log4j.Logger loggerInstance) {
		logger = loggerInstance;
	}

	public static String INSTALL_DIR;
	public static String PROFIVIEW_XML_CONFIGURATION_FILE;
	/**
	 * Starts as English, so LANGUAGE has a value even before initConstants runs or when it fails.
	 */
	public static String LANGUAGE = "English";
	public static String LICENCE;

	// Reads configuration from the file
	public static void initConstants(String constantsFile) {
		Configuration config;
		try {
			config = new PropertiesConfiguration(constantsFile);
			INSTALL_DIR = config.getString("INSTALL_DIR", "./");
			PROFIVIEW_XML_CONFIGURATION_FILE = config.getString(
					"PROFIVIEW_XML_CONFIGURATION_FILE", "profiview.xml");
			LANGUAGE = config.getString("LANGUAGE", "English");
			LICENCE = config.getString("LICENCE", "");
		} catch (Exception e) {
			// Without a logger the message goes to standard output together with the exception
			// text.
			if (logger != null) {
				logger.error("Exception during reading configuration.");
			}else{
				System.out.println("Exception during reading configuration."+ e.getMessage());
			}
		}

	}

}
