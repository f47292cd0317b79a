/*
 * Answers status requests for named memory objects by looking them up in the communication
 * manager's table, and returns null when the manager is unset or the name is unknown.
 */
package com.quadezo.profiview.server;

import java.util.Hashtable;

import org.apache.log4j.Logger;

public class ProfiviewServiceImpl implements ProfiviewServiceInterface
{
    private ServerCommunicationManager commManager;
    
    Logger logger;

    public ProfiviewServiceImpl(ServerCommunicationManager commManager, Logger logger)
    {
        this.commManager = commManager;
        this.logger = logger;
    }

    
    
    public ServerMemoryObjectStatus getActualMemoryObjectStatus(String memoryObjectname) 
    {

        // Stays null on either failure path, so callers must check the result before using it.
        ServerMemoryObjectStatus mOStatus = null;
        
        if (null == commManager) 
        {
            logger.error("Communication manager is not set.");
        }
        else 
        {
            Hashtable memoryObjects = commManager.getServerMemoryObjects();
            
            // Names are the table keys, so lookup is exact and case-sensitive.
            Object memoryObject = memoryObjects.get(memoryObjectname);
            
            if(memoryObject == null)
            {
                logger.error("Memory object:" + memoryObjectname + " is not started.");
            }
            else
            {
                mOStatus = ((ServerMemoryObject) memoryObject).getServerMemoryObjectStatus();
            }
        }
        
        return mOStatus;
    }



    public void setCommunicationManager(ServerCommunicationManager commManager)
    {
        this.commManager = commManager;
    }

}
