/*
 * Contract through which clients read the current status of a memory object.
 */
package com.quadezo.profiview.server;

public interface ProfiviewServiceInterface
{
    public ServerMemoryObjectStatus getActualMemoryObjectStatus(String memoryObjectname);
    
}
