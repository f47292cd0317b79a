/*
 * Serves one HTTP connection at a time on a pooled thread. run waits until setSocket hands it a
 * socket, then processRequest reads the header lines and, for a POST, the body up to
 * Content-Length. The name between param1 tags is looked up through serverI, and the status found
 * is written into a response.xml template from the classpath and sent with status 200; a missing
 * template gives 404 and any other request 400. ResponseLines collects the header lines,
 * createResponse writes them in order, and the caller then writes the body. After each request the
 * thread rejoins WebServer.threads, or ends when that pool is full.
 */
package com.quadezo.profiview.server;

import com.quadezo.profiview.utils.SupportMethods;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * The Worker class handles HTTP requests passed from the Listener.
 */
class WorkerSOAP extends WebServer implements HttpConstants, Runnable {

	final static int BUF_SIZE = 2048;
	
	final static byte[] EOL = {(byte)'\r', (byte)'\n' };
	
	/**
	 * Ends every header line built below, and written alone it ends the header block.
	 */
	final static String CRLF = "\r\n";

	/** buffer to use for requests */
	byte[] buf = new byte[BUF_SIZE];

	/**
	 * Connection for the current request; it is null while the worker is idle, and that is the
	 * condition run waits on.
	 */
	private Socket s = null;
	
	private ProfiviewServiceInterface serverI;

	WorkerSOAP(ProfiviewServiceInterface serverI, Logger logger) {
		// Passes port 8080 and the service to WebServer, and keeps the service for looking up
		// memory object status.
		super(8080, serverI, logger);
		this.serverI = serverI;
	}
	
	/**
	 * Called by the thread that hands over a connection; notify wakes run, which is blocked in
	 * wait on this same monitor.
	 */
	synchronized void setSocket(Socket s) {
		this.s = s;
		notify();
	}

	/**
	 * Holds this object's monitor throughout, and wait releases it, which is what lets setSocket
	 * get in. An exception from processRequest is printed and the socket closed, so one bad
	 * request does not end the thread.
	 */
	public synchronized void run() {
		while (this != null) {
			if (s == null) {
				// nothing to do
				try {
					wait();
				} catch (InterruptedException e) {
					// An interrupt restarts the loop, so without a socket the thread goes back to
					// waiting.
					continue;
				}
			}
			try {
				processRequest();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					s.close();
				} catch (IOException ioe) {
				}
			}

			// Clearing s before rejoining the pool makes the next pass wait for a new socket
			// instead of reusing the closed one.
			s = null;
			Vector pool = WebServer.threads;
			synchronized (pool) {
				// Example: with workers at 5 and 5 idle threads already pooled, this thread
				// returns and ends; with 4 pooled it adds itself and loops back to wait.
				if (pool.size() >= WebServer.workers) {
					// too many threads, exit this one
					return;
				} else {
					pool.addElement(this);
				}
			}
		}
	}
	
	/**
	 * Response to POST request contain mandatory StatusLine 
	 * @throws Exception
	 */
	private void processRequest() throws Exception {
		p("Start process request");
		InputStream is = new BufferedInputStream(s.getInputStream());
		OutputStream output = s.getOutputStream();
		
		// Headers and body are both read through this one reader, so body characters it buffered
		// while reading headers are not lost.
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String line = null;
		String method = null;
		int contentLength = 0;
		int i = 0;
		
		while (true) {
			line = br.readLine();			
			p("Request header:" + line);
			
			// readLine strips the line ending, so a blank line arrives as an empty string; that,
			// or the end of the stream, ends the headers.
			if (line == null || line.equals(CRLF)||line.equals("")) {
				break;
			}
			StringTokenizer str = new StringTokenizer(line);
			// Only the first token of the first line is taken as the method, for example POST from
			// "POST /x HTTP/1.0".
			if(i==0){
				method = str.nextToken();
			}
			if (line.toLowerCase().startsWith("content-length:")) {
				// Skips the 15 characters of "content-length:"; a value that is not a number
				// throws NumberFormatException, which run catches before closing the socket.
				contentLength = Integer.parseInt(line.substring(15).trim());
			}
			i++;
		}
		
		// the body is as long as the client says, it need not end with a new line
		StringBuilder content = new StringBuilder();
		// Counts encoded bytes, not characters, against Content-Length and stops early at end of
		// stream; a request that is not a POST skips the body, so its name comes out null.
		while("POST".equals(method) && content.toString().getBytes().length < contentLength) {
			int c = br.read();
			if (c == -1) {
				break;
			}
			content.append((char) c);
		}
		p("Request content:" + content);
			
		String memoryObjectName = getMemoryName(content.toString());
		p("Get memoryObjectName4: " + memoryObjectName);
		
		/** Sending response */
		ServerMemoryObjectStatus memoryObjectStatus = null;
		// The assignment inside the condition keeps the status for the template; a null status
		// falls to the 400 branch just like a missing name.
		if("POST".equals(method) && memoryObjectName!=null && (memoryObjectStatus = serverI.getActualMemoryObjectStatus(memoryObjectName))!=null) {
			p("Start get reading");
			URL fileLocation = getClass().getResource("/resources/response.xml");
			File file = new File(fileLocation.toURI());
			boolean fileExists = file.exists();
			
			
			p("Start creating response");
			ResponseLines respLines = new ResponseLines(null,"Server: Profiview java httpServer" + CRLF,null, null,null);
			
			//there is a response.xml
			if (fileExists) {
				String fisStr = SupportMethods.getContents(file);
				// Replaces every occurrence of the placeholders VALUE_X and STATUS_X with the
				// status value and the status number.
				fisStr=fisStr.replace("VALUE_X", memoryObjectStatus.getValue());
				fisStr=fisStr.replace("STATUS_X", String.valueOf(memoryObjectStatus.getStatus()));
				//creating response
				setOKResponse(respLines,fisStr);
				// Headers go out first, ended by the blank line from createResponse, and then the
				// body.
				createResponse(respLines, output);			
				sendString(fisStr, output);
				
			} else {
				
				setNOKResponse(respLines,404);
				p("Entity body: "+respLines.getEntityBody());
				//Creating response
				createResponse(respLines,output);
				output.write(respLines.getEntityBody().getBytes());
				
			}
			
		} else {
			// not a POST request with a memory object name
			ResponseLines respLines = new ResponseLines(null, "Server: Profiview java httpServer" + CRLF,null, null,null);
			setNOKResponse(respLines,400);
			createResponse(respLines,output);
			p("Entity body: "+respLines.getEntityBody());
			output.write(respLines.getEntityBody().getBytes());
		}
				
		p("END process request");
		// Closing the streams and the socket ends the connection; errors while closing are
		// ignored.
		try {
			output.close();
			br.close();
			s.close();
		} catch (Exception e) {
			// do nothing
		}
	}
	
	/**
	 * Method to get memory object name from POST request
	 * @param request
	 * @return
	 */
	private String getMemoryName(String request) {
		
		String memoryObjectName = null;
		// The name starts 30 characters after the start of "<param1" and ends just before
		// "</param1". Example: "<param1" at 10 and "</param1" at 45 give the 5 characters from 40
		// to 44. A tag at position 0, a missing closing tag, or one that starts before that point
		// gives null.
		int index1 = request.indexOf("<param1");
		if(index1 > 0) {
			int intIndex = index1+30;
			int end = request.indexOf("</param1");
			if (end >= intIndex) {
				memoryObjectName = request.substring(intIndex, end);
			}
		}
		
		return memoryObjectName;
	}
	
	/**
	 * Write to output stream values
	 * @param respLines
	 * @param output
	 * @throws IOException
	 */
	void createResponse(ResponseLines respLines, OutputStream output) throws IOException {
		// Each line already ends with CRLF, so the lines are written as they are, and the final
		// CRLF leaves the empty line that ends the header block.
		output.write(respLines.getStatusLine().getBytes());
		p("Status line: " + respLines.getStatusLine());
	     
		output.write(respLines.getServerLine().getBytes());
		p("Server line: " + respLines.getServerLine());
		
        output.write(respLines.getContentTypeLine().getBytes());
        p("Content type: " + respLines.getContentTypeLine());
        
        output.write(respLines.getContentLengthLine().getBytes());
        p("Lenght: " + respLines.getContentLengthLine());
        
        output.write(CRLF.getBytes());
	}
	
	/**
	 * Sets OK response 
	 * @param respLines
	 * @param fis
	 * @throws IOException
	 */
	private void setOKResponse(ResponseLines respLines,String fis) throws IOException {
		p("File exists");
		
		respLines.setStatusLine("HTTP/1.0 200 OK" + CRLF);
		respLines.setContentTypeLine("Content-type: " + "text/html" + CRLF);
		// Counts the template's bytes as getBytes encodes them, which matches what sendString
		// writes.
		respLines.setContentLengthLine("Content-Length: " + fis.getBytes().length + CRLF);
	}
	
	/**
	 * Sets NOK response 
	 * @param respLines
	 * @param code
	 */
	private void setNOKResponse(ResponseLines respLines, int code) {

		// Only 400 and 404 are handled; any other code leaves respLines unchanged.
		switch(code){
			case 400: { 
			p("Bad request");
	        respLines.setStatusLine("HTTP/1.0 400 Not Found" + CRLF);
	        respLines.setContentTypeLine("Content-type: " + "text/html" + CRLF);
	        respLines.setEntityBody("<HTML><HEAD>"
	        		+ "<TITLE>400 Not Found</TITLE>"
	        		+ "</HEAD>"
	        		+ "<BODY>"
	        		+ "Expecting SOAP message send via POST. Recheck your client."
	        		+ "</BODY>"
	        		+ "</HTML>");
	        // The body is plain ASCII, so its character count equals its byte count.
	        respLines.setContentLengthLine("Content-Length: " + respLines.getEntityBody().length() + CRLF);
	        break;
			}
			case 404: { 
				p("File doesn't exist");
		        respLines.setStatusLine("HTTP/1.0 404 Not Found" + CRLF);
		        respLines.setContentTypeLine("Content-type: " + "text/html" + CRLF);
		        respLines.setEntityBody("<HTML><HEAD>"
		        		+ "<TITLE>404 Not Found</TITLE>"
		        		+ "</HEAD>"
		        		+ "<BODY>"
		        		+ "404 Not Found" + "<br> " + "/resources/response.xml" + " reqiered for response creation"
		        		+ "</BODY>"
		        		+ "</HTML>");
		        respLines.setContentLengthLine("Content-Length: " + respLines.getEntityBody().length() + CRLF);
		        break;
			}
		}
	}
	
	// Send a string to the OutputStream
	private void sendString(String str, OutputStream os) throws IOException {
		byte[] out = str.getBytes();
		os.write(out, 0, out.length);
	}
	
	// Copy bytes from the FileInputStream to the OutputStream until end of file

	private void sendBytes(FileInputStream fis, OutputStream os)	throws Exception {

		byte[] buffer = new byte[1024];
		int bytes = 0;
		// read returns -1 only at end of file, and a short read writes just the bytes it got.
		while ((bytes = fis.read(buffer)) != -1) {
			os.write(buffer, 0, bytes);
		}

	}
	
	/**
	 * Class to store one lines of response to SOAP request
	 */
	private class ResponseLines {
		/**Response status line*/
		private String statusLine;
		/**Response server line*/
		private String serverLine;
		/** Response ContentType*/
		private String contentTypeLine;
		/**Response ContentLenght*/
		private String contentLengthLine;
		/** Response body .xml content with SOAP message*/
		private String entityBody;
		/**
		 * Constructor
		 * @param statusLine
		 * @param serverLine
		 * @param contentTypeLine
		 * @param contentLengthLine
		 * @param entityBody
		 */
		public ResponseLines(String statusLine, String serverLine,
				String contentTypeLine, String contentLengthLine,
				String entityBody) {
			super();
			// Callers here pass only serverLine; setOKResponse or setNOKResponse fills in the
			// other lines.
			this.statusLine = statusLine;
			this.serverLine = serverLine;
			this.contentTypeLine = contentTypeLine;
			this.contentLengthLine = contentLengthLine;
			this.entityBody = entityBody;
		}
		/**
		 * Get methods
		 * @return
		 */
		public String getContentLengthLine() {
			return contentLengthLine;
		}
		public void setContentLengthLine(String contentLengthLine) {
			this.contentLengthLine = contentLengthLine;
		}
		public String getContentTypeLine() {
			return contentTypeLine;
		}
		public void setContentTypeLine(String contentTypeLine) {
			this.contentTypeLine = contentTypeLine;
		}
		public String getServerLine() {
			return serverLine;
		}
		public void setServerLine(String serverLine) {
			this.serverLine = serverLine;
		}
		public String getStatusLine() {
			return statusLine;
		}
		public void setStatusLine(String statusLine) {
			this.statusLine = statusLine;
		}
		public String getEntityBody() {
			return entityBody;
		}
		public void setEntityBody(String entityBody) {
			this.entityBody = entityBody;
		}
		
	}

}
