package com.quadezo.profiview;

import com.quadezo.profiview.utils.SupportMethods;

import java.awt.Frame;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Log4j appender writing each logging event as one line into the visual log window.
 */
public class VisualLogAppender extends AppenderSkeleton {

    private VisualLog visualLog;

    public VisualLogAppender(Frame parent, boolean modal) {
        visualLog = new VisualLog(parent, modal);
    }

    protected void append(LoggingEvent event) {
        StringBuffer line = new StringBuffer();
        line.append(event.getLevel().toString()).append(" ").append(event.getRenderedMessage());
        if (event.getThrowableInformation() != null) {
            line.append(" ").append(SupportMethods.getStackTrace(event.getThrowableInformation().getThrowable()));
        }
        line.append(System.getProperty("line.separator"));
        visualLog.append(line.toString());
    }

    /**
     * Shows the visual log window when forced, or when the configuration makes it visible after start.
     */
    public void showDialog(boolean force) {
        if (force || visualLog.isVisibleAfterStart()) {
            visualLog.setVisible(true);
        }
    }

    public void close() {
        visualLog.dispose();
    }

    public boolean requiresLayout() {
        return false;
    }
}
