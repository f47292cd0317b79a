/*
 * Fetches a memory object's status and value from a server by HTTP POST. The constructor loads a
 * request template from a classpath resource once. Each getActualMemoryObjectStatus call replaces
 * the MEMORYOBJECTNAME placeholder, posts the request to a local server and reads the whole reply.
 * It then cuts the status and value out of the reply by plain text search. Failures are logged and
 * give null or a partly filled status.
 */
package com.quadezo.profiview.client;

import com.quadezo.profiview.server.ServerMemoryObjectStatus;
import com.quadezo.profiview.utils.SupportMethods;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.log4j.Logger;

public class ClientCommunicationOnline implements ClientCommunicationInterface {

	/** Logger used for debbuging and other messages from client communication. */
	private Logger logger;
	
	/** Content of request for client server communication reading - to string.*/
	private String request;
	
	/**
	 * Construct the object of client side communication over HTTP POST requests.
	 */
	public ClientCommunicationOnline(Logger logger) {
		
		//load request from local file to string
		this.logger = logger;
		
		try {
			// Turning the resource URI into a File needs a file-scheme URI; if loading fails,
			// request stays null and each later lookup ends in the catch block.
			request = SupportMethods.getContents(new File(this.getClass().getResource("/resources/request.xml").toURI()));
		} catch (Exception ex) {
			logger.fatal("Failed first creation of request for client-server communication: "+SupportMethods.getStackTrace(ex));
		}
	}	

	/**
	 * Get actual value from the server.
	 */
	public ServerMemoryObjectStatus getActualMemoryObjectStatus(String memoryObjectName) {	
		
		HttpURLConnection conn = null;
		BufferedReader rd = null;
		StringBuilder sb = null;
		String line = null;
		ServerMemoryObjectStatus mOStatus = null;
		
		try {
			// String.replace returns a new string, so the stored template keeps its placeholder
			// for the next call.
			String req = request.replace("MEMORYOBJECTNAME", memoryObjectName);
			
			String charEncoding = "iso-8859-1";    
			String location = "http://localhost:8080/";
				
			conn = (HttpURLConnection) new URL(location).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// Content-Length counts characters; ISO-8859-1 writes one byte per character, so it
			// matches the bytes sent.
			conn.setRequestProperty("Content-Length", Integer.toString(req.length()));
			conn.getOutputStream().write(req.getBytes(charEncoding));
			conn.connect();
			logger.info("CLIENT before reading response code");
			
			rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));				    
		               
			sb = new StringBuilder();
		
			while ((line = rd.readLine()) != null)
		       	{
		       		sb.append(line + '\n');
		       	}
		       	logger.debug("RESPONSE:"+sb.toString());
				       
		    mOStatus = new ServerMemoryObjectStatus();
		    // A reply holding <status xsi:type="xsd:int">0</status> yields "0", giving status 0; a
		    // missing tag gives null and parseInt throws.
		    mOStatus.setStatus(Integer.parseInt(getValueFromXML(sb.toString(),"<status xsi:type=\"xsd:int\">","</status>")));
		    mOStatus.setValue(getValueFromXML(sb.toString(),"<value xsi:type=\"xsd:string\">","</value>"));
		    
		  } catch (Exception ex) {     
		    logger.error("CLIENT ERROR:"+SupportMethods.getStackTrace(ex));
		    
		    return mOStatus;
		  } finally {
		  	// Runs on both success and failure, so the connection is always released.
		  	if (conn != null) {
		  		conn.disconnect();
		  	}
			rd = null;
			sb = null;
			conn = null;
		  }		
		return mOStatus;  	
	}
	
	/**
	 * Get the substring of xmlString situated between the start and end strings.
	 */
	private String getValueFromXML(String xmlString, String start, String end) {
		
		String value=null;
		
		int startValue = xmlString.indexOf(start);
		
			// A match at index 0 is handled like no match and returns null.
			if(startValue > 0) {
				startValue +=start.length();
				// This finds the first end tag anywhere in the reply; if there is none, -1 makes
				// substring throw.
				int endValue = xmlString.indexOf(end);
				value =xmlString.substring(startValue,endValue);
			}
		
		return value;	
	}
}
