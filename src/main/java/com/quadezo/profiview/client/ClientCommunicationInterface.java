package com.quadezo.profiview.client;

import com.quadezo.profiview.server.ServerMemoryObjectStatus;

/**
 * Common contract for the desktop and HTTP client variants.
 */
public interface ClientCommunicationInterface {

	/**
	 * Get actual value from the server.
	 */
	public ServerMemoryObjectStatus getActualMemoryObjectStatus(String memoryObjectName);
}
