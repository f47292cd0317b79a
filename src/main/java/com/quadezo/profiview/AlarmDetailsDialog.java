/*
 * Shows one alarm record as pairs of a localized title and a value in a two-column grid.
 * insertAlarmTableRecord must be called before the dialog is shown: it rebuilds the grid, packs
 * the dialog and centres it over the parent. The Close button and the window's close box both
 * dispose the dialog.
 */
package com.quadezo.profiview;

import com.quadezo.profiview.utils.Constants;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows the details of one alarm of the alarm monitor.
 */
public class AlarmDetailsDialog extends javax.swing.JDialog {

    /**
     * The bundle base name is built from Constants.LANGUAGE; getString throws
     * MissingResourceException when a title key is absent from that bundle.
     */
    private ResourceBundle bundle = ResourceBundle.getBundle("com/quadezo/profiview/" + Constants.LANGUAGE);
    private JPanel fieldsPanel;
    private JButton closeButton;

    public AlarmDetailsDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    private void initComponents() {
        // Zero rows with two columns lets the grid grow one row per addField call, so the nine
        // fields give nine rows.
        fieldsPanel = new JPanel(new GridLayout(0, 2, 10, 4));
        closeButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(bundle.getString("Alarm_monitor"));
        fieldsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        closeButton.setText(bundle.getString("Close"));
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        JPanel buttonPanel = new JPanel();
        buttonPanel.add(closeButton);
        getContentPane().add(fieldsPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }

    private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {
        setVisible(false);
        dispose();
    }

    /**
     * Fills the dialog with the fields of the alarm record.
     */
    public void insertAlarmTableRecord(AlarmTableRecord record) {
        // Clearing first lets the same dialog be refilled; without it a second record would add
        // nine more rows under the first ones.
        fieldsPanel.removeAll();
        addField("column_date", record.getDateFirstObserv());
        addField("column_time", record.getTimeFirstObserv());
        addField("column_date_last_occurance", record.getDateLastObserv());
        addField("column_time_last_occurance", record.getTimeLastObserv());
        addField("column_age", record.getLengthExist());
        addField("column_name", record.getAlarmName());
        // Severity is an int and is turned into text because addField takes only strings.
        addField("column_priority", Integer.toString(record.getAlarmSeverity()));
        addField("column_description", record.getAlarmDescription());
        addField("column_mobject", record.getAlarmMObjectName());
        // pack runs before setLocationRelativeTo so that centring uses the final size of the
        // refilled grid.
        pack();
        setLocationRelativeTo(getParent());
    }

    /**
     * The grid fills left to right, row by row, so the title label must be added before its value
     * label.
     */
    private void addField(String titleKey, String value) {
        fieldsPanel.add(new JLabel(bundle.getString(titleKey)));
        fieldsPanel.add(new JLabel(value));
    }
}
