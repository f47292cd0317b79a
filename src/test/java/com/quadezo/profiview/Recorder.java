/*
 * Log4j appender for tests that keeps the rendered message of each event in arrival order. It
 * needs no layout and has nothing to close.
 */
package com.quadezo.profiview;

import java.util.Vector;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Test appender keeping the messages logged to it.
 */
public class Recorder extends AppenderSkeleton {

    public Vector messages = new Vector();

    protected void append(LoggingEvent event) {
        messages.add(event.getRenderedMessage());
    }

    public void close() {
    }

    public boolean requiresLayout() {
        return false;
    }
}
