/*
 * Runs as a background thread that keeps one visual object in step with a named memory object read
 * through the client interface. Each pass fetches the memory object's status, sets the default
 * value when the status is missing or equals 1, and otherwise passes the value to the visual
 * object and refreshes it. It then sleeps for refresh seconds. The loop ends when exit() sets the
 * volatile flag, or at once if the visual object or client reference is null.
 */
package com.quadezo.profiview.visualisation;

import com.quadezo.profiview.VisualObject;
import com.quadezo.profiview.client.ClientCommunicationInterface;
import com.quadezo.profiview.server.ServerMemoryObjectStatus;

import org.apache.log4j.Logger;

public class VisualObjectUpdater extends Thread {

    private ClientCommunicationInterface clientI;
    private Logger logger;
    private VisualObject relatedVisualObject;
    /**
     * Pause between polls in seconds, multiplied by 1000 for sleep.
     */
    private int refresh = 3;
    /**
     * Volatile so that a call to exit() from another thread is seen by the polling loop.
     */
    private volatile boolean exit;

    public VisualObjectUpdater(ClientCommunicationInterface clientI, Logger logger, VisualObject relatedVisualObject) {
        this.clientI = clientI;
        this.logger = logger;
        this.relatedVisualObject = relatedVisualObject;
        exit = false;
    }

    public void run() {
        while (!exit) {
            if (relatedVisualObject == null) {
                logger.warn("Visual object reference is not set.");
                break;
            }
            // A missing client still shows the default value once before the thread ends.
            if (clientI == null) {
                logger.warn("Communication reference is not set.");
                setDefaultValue();
                break;
            }
            ServerMemoryObjectStatus memoryObjectStatus = clientI.getActualMemoryObjectStatus(relatedVisualObject.getMObjectName());
            if (null == memoryObjectStatus) {
                logger.warn("MemoObjectStatus is null. Control name of memory object in VISUALOBJECT section of xml config.");
                setDefaultValue();
            } else if (memoryObjectStatus.getStatus() == 1) {
                logger.warn("MemoObjectStatus is paused for visual object : " + relatedVisualObject.getName() + " is paused. Default value has been set.");
                setDefaultValue();
            } else if (relatedVisualObject.setActualValue(memoryObjectStatus.getValue()) != 2) {
                relatedVisualObject.refresh();
                logger.info("Object " + relatedVisualObject.getName() + " updated value: " + memoryObjectStatus.getValue() + " from mObject: " + relatedVisualObject.getMObjectName());
            }
            try {
                logger.debug("Refreshing pause.");
                // An interrupt only cuts this pause short; the loop carries on unless exit has
                // also been set.
                sleep(refresh * 1000);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Sets the default value on the visual object and refreshes it.
     */
    private void setDefaultValue() {
        relatedVisualObject.setDefaultValue();
        relatedVisualObject.refresh();
        logger.info("Object " + relatedVisualObject.getName() + " updated to default value.");
    }

    /**
     * Takes effect at the next loop check, so the thread can keep running for up to one full pause
     * after this call.
     */
    public void exit() {
        exit = true;
    }
}
