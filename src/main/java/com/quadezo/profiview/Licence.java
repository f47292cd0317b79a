/*
 * Shows a shareware reminder box each time the task runs. startLicenceReminder schedules this
 * instance on a new Timer, which works only once per instance, because a TimerTask cannot be
 * scheduled twice.
 */
package com.quadezo.profiview;

import com.quadezo.profiview.utils.Constants;

import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JOptionPane;

/**
 * Class for displaying "shareware" reminders
 */
public final class Licence extends TimerTask {

    //Bundle for reading language messages
    ResourceBundle bundle = ResourceBundle.getBundle("com/quadezo/profiview/" + Constants.LANGUAGE);

    public Licence() {
    }

    public void run() {
        JOptionPane.showConfirmDialog(null, bundle.getString("Licence_shareware_reminder"), bundle.getString("Licence"), JOptionPane.DEFAULT_OPTION);
    }

    public void startLicenceReminder() {
        Timer timer = new Timer();
        //first reminder after 30 seconds, then every 5 minutes
        timer.schedule(this, 30 * 1000, 300 * 1000);
    }

    /**
     * Test entry point that fires the reminder every second after a one-second delay.
     */
    public static void main(String... arguments) {
        TimerTask licenceReminder = new Licence();
        Timer timer = new Timer();
        timer.schedule(licenceReminder, 1 * 1000, 1 * 1000);
    }
}
