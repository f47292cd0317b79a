/*
 * Two manual HTTP probes against a server on localhost port 8080. getFromServer sends a GET and
 * logs the body. connectToServer posts the request.xml resource with its placeholder replaced by
 * an object name, then extracts the status and value elements by plain string search into a
 * ServerMemoryObjectStatus. Both log failures instead of throwing.
 */
package com.quadezo.profiview.server;

import com.quadezo.profiview.utils.SupportMethods;

import org.apache.log4j.Logger;

public class TestNetwork {

    private Logger logger;

    public TestNetwork(Logger log) {
        logger = log;
    }

    public void getFromServer() {

        java.net.HttpURLConnection conn = null;
        java.io.BufferedReader rd = null;
        StringBuilder sb = null;
        String line = null;
        try {
            String request = "";
            String location = "http://localhost:8080/";
            conn = (java.net.HttpURLConnection) new java.net.URL(location).openConnection();
            conn.setDoOutput(false);
            conn.setRequestMethod("GET");
            // The request body is empty, so the header is "0".
            conn.setRequestProperty("Content-Length",
                    Integer.toString(request.length()));
            logger.debug("CLIENT before connection");
            conn.connect();
            logger.debug("CLIENT before reading response code");

            rd = new java.io.BufferedReader(new java.io.InputStreamReader(conn.getInputStream()));
            sb = new StringBuilder();
            while ((line = rd.readLine()) != null) {
                logger.debug("Trying append new line.");
                sb.append(line + '\n');
            }
            logger.debug(sb.toString());

        } catch (Exception ex) {
            logger.error("CLIENT ERROR:" + SupportMethods.getStackTrace(ex));

        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            rd = null;
            sb = null;
            conn = null;
        }

    }

    public void connectToServer() {

        java.net.HttpURLConnection conn = null;
        java.io.BufferedReader rd = null;
        StringBuilder sb = null;
        String line = null;
        try {
            java.io.File request_file =
                    new java.io.File(getClass().getResource("/resources/request.xml").toURI());
            String request = SupportMethods.getContents(request_file);
            // Inserts the memory object name to query into the template.
            request = request.replace("MEMORYOBJECTNAME", "n1hladina");
            String charEncoding = "iso-8859-1";

            String location = "http://localhost:8080/";
            conn = (java.net.HttpURLConnection) new java.net.URL(location).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // The length counts characters while the body is sent as ISO-8859-1, which encodes
            // each character as one byte, so the two agree.
            conn.setRequestProperty("Content-Length",
                    Integer.toString(request.length()));
            // Getting the output stream already opens the connection, so the later connect call
            // has no further effect.
            conn.getOutputStream().write(request.getBytes(charEncoding));
            logger.info("CLIENT before connection");
            conn.connect();
            logger.info("CLIENT before reading response code");

            rd = new java.io.BufferedReader(new java.io.InputStreamReader(conn.getInputStream()));
            sb = new StringBuilder();
            while ((line = rd.readLine()) != null) {
                sb.append(line + '\n');
            }
            logger.debug("RESPONSE:" + sb.toString());
            ServerMemoryObjectStatus mOStatus = new ServerMemoryObjectStatus();
            // If the status element is absent, the helper returns null and parseInt throws, which
            // ends in the catch below.
            mOStatus.setStatus(Integer.parseInt(getValueFromXML(sb.toString(), "<status xsi:type=\"xsd:int\">", "status>")));
            mOStatus.setValue(getValueFromXML(sb.toString(), "<value xsi:type=\"xsd:string\">", "value>"));
            logger.debug("MEMORYOBJECTNAME:" + mOStatus);

        } catch (Exception ex) {
            logger.error("CLIENT ERROR:" + SupportMethods.getStackTrace(ex));

        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            rd = null;
            sb = null;
            conn = null;
        }
    }

    /**
     * Returns the text between the first occurrence of start and the first occurrence of end minus
     * two, which backs up over the closing tag's "</"; for "<a><status
     * xsi:type=\"xsd:int\">0</status>" start ends at index 30 and "status>" is found at 33, giving
     * substring(30, 31) = "0". A start tag at index 0 is treated as not found and yields null.
     */
    private String getValueFromXML(String xmlString, String start, String end) {
        String value = null;
        int startValue = xmlString.indexOf(start);
        logger.debug("Start: " + startValue);
        if (startValue > 0) {
            startValue += start.length();
            int endValue = xmlString.indexOf(end) - 2;
            logger.debug("End: " + endValue);
            value = xmlString.substring(startValue, endValue);
        }
        return value;
    }
}
