package com.quadezo.profiview.client;

import com.quadezo.profiview.server.ProfiviewServiceInterface;
import com.quadezo.profiview.server.ServerMemoryObjectStatus;

import org.apache.log4j.Logger;

/**
 * Passes requests straight to a server interface object rather than over a network connection.
 */
public class ClientCommunicationDesktop implements
                                               ClientCommunicationInterface {

	/** Logger used for debbuging and other messages from client communication. */
	private Logger logger;

	/** Serverinterface used by client to keyp communication with server. */
	private ProfiviewServiceInterface serverI;

	/**
	 * Construct the object of client side communication using a directly given server interface.
	 */
	public ClientCommunicationDesktop(Logger logger) {
		this.logger = logger;
	}

	/**
	 * Get actual value from the server.
	 */
	public ServerMemoryObjectStatus getActualMemoryObjectStatus(String memoryObjectName) {
		// setServerInterface must be called first, because serverI is null until then.
		return serverI.getActualMemoryObjectStatus(memoryObjectName);
	}

	/**
	 * Method sets the server interface used for communication.
	 */
	public void setServerInterface(ProfiviewServiceInterface serverInterface){
		serverI = serverInterface;
	}
}
