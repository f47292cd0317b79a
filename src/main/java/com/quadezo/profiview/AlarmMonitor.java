/*
 * Shows a dialog with a read-only table of alarms, newest first, with at most one row per memory
 * object name as long as alarms arrive only through addAlarm. Callers call setLogger, then
 * initTable, which binds tableData to the table model's row vector, and only then addAlarm or
 * clearAlarm. addAlarm either refreshes the matching row's last observation and age or puts a new
 * AlarmTableRecord at the top and opens a details dialog. clearAlarm drops the matching row.
 * CustomTableCellRenderer tints rows by severity, and a double-click opens details for the
 * selected row.
 */
package com.quadezo.profiview;

import com.quadezo.profiview.utils.Constants;

import java.awt.Color;
import java.awt.Component;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

public class AlarmMonitor extends javax.swing.JDialog {

    /**
     * The model's own row vector, so inserting into it changes the table directly; it stays null
     * until initTable runs.
     */
    Vector tableData;
    Logger logger;
    ResourceBundle bundle = ResourceBundle.getBundle("com/quadezo/profiview/" + Constants.LANGUAGE);

    public AlarmMonitor(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();

        // The renderer goes on every column so that the whole row, not one cell, takes the
        // severity colour.
        for (int i = 0; i < alarmTable.getColumnCount(); i++) {
            alarmTable.getColumnModel().getColumn(i).setCellRenderer(
                    new CustomTableCellRenderer());
        }
        setTitle(bundle.getString("Alarm_monitor"));
    }

    private void initComponents() {
        jScrollPane2 = new javax.swing.JScrollPane();
        alarmTable = new javax.swing.JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        alarmTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{},
                new String[]{
                        bundle.getString("column_date"), bundle.getString("column_time"), bundle.getString("column_date_last_occurance"),
                        bundle.getString("column_time_last_occurance"),
                        bundle.getString("column_age"), bundle.getString("column_name"), bundle.getString("column_priority"), bundle.getString("column_description")
                }) {
            // All eight entries are false, so no cell can be edited and a double-click reaches the
            // details handler instead of starting an edit.
            boolean[] canEdit = new boolean[]{
                    false, false, false, false, false, false, false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        alarmTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                alarmTableMouseClick(evt);
            }
        });

        jScrollPane2.setViewportView(alarmTable);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 602, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 259, Short.MAX_VALUE)
        );

        pack();
    }

    private void alarmTableMouseClick(java.awt.event.MouseEvent evt) {
        AlarmDetailsDialog alarmDialog;
        AlarmTableRecord tableRecord;

        try {
            // Single clicks only select a row; only a double-click opens details.
            if (evt.getClickCount() == 2) {

                JTable target = (JTable) evt.getSource();
                int row = target.getSelectedRow();

                // Rows are AlarmTableRecord objects because addAlarmToTable inserts them, so the
                // cast holds. The selected view index is used on the model directly, which works
                // since no sorter is installed. With no selection the row is -1, get throws, and
                // the empty catch below ignores the click.
                tableRecord = (AlarmTableRecord) ((DefaultTableModel) target.getModel()).getDataVector().get(row);
                alarmDialog = new AlarmDetailsDialog(new java.awt.Frame(), true);
                alarmDialog.insertAlarmTableRecord(tableRecord);
                alarmDialog.setVisible(true);

            }
        } catch (Exception e) {
        }
    }


    /**
     * Opens the dialog on the event thread and ends the process when its window closes.
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                AlarmMonitor dialog = new AlarmMonitor(new JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    private JTable alarmTable;
    private JScrollPane jScrollPane2;

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    /**
     * Clears every row and keeps a reference to the model's vector for addAlarm and clearAlarm.
     * Uses logger, so setLogger must come first.
     */
    public void initTable() {
        logger.debug("Table clearing...");

        tableData = ((DefaultTableModel) alarmTable.getModel()).getDataVector();
        tableData.clear();

        logger.debug("Table cleared.");
    }

    private void addAlarmToTable(AlarmTableRecord alarmTableRecord) {

        AlarmDetailsDialog alarmDialog;

        // Index 0 puts the newest alarm on top; this edits the model's vector directly, which
        // fires no model event by itself.
        tableData.insertElementAt(alarmTableRecord, 0);


        // Severity 1 gives red, 2 orange, 3 yellow, and any other value keeps magenta.
        Color color = Color.MAGENTA;

        if (alarmTableRecord.getAlarmSeverity() == 1)
            color = Color.RED;
        if (alarmTableRecord.getAlarmSeverity() == 2)
            color = Color.ORANGE;
        if (alarmTableRecord.getAlarmSeverity() == 3)
            color = Color.YELLOW;

        DefaultCellEditor defEditor = (DefaultCellEditor) alarmTable.getCellEditor(0, AlarmTableRecord.ALARM_SEVERITY);
        JTextField textField = (JTextField) defEditor.getComponent();
        textField.setBackground(color);


        // Needed because the direct vector insert above notified no listener; without it the new
        // row would not be painted.
        alarmTable.tableChanged(new TableModelEvent(alarmTable.getModel()));
        logger.debug("Alarm added to the table. Alarm = " + alarmTableRecord.getAsString());

        // Made non-modal so the monitor keeps taking alarms while the details stay open.
        alarmDialog = new AlarmDetailsDialog(new java.awt.Frame(), true);
        alarmDialog.insertAlarmTableRecord(alarmTableRecord);
        alarmDialog.setModal(false);
        alarmDialog.setVisible(true);

    }

    /**
     * Rows are matched by memory object name, and the first match wins. If a row matches, it is
     * updated in place and repainted. Otherwise a new row is built and added. A second alarm for
     * the same object therefore refreshes "last observed" and the age rather than adding a row.
     */
    public void addAlarm(Alarm alarm) {
        AlarmTableRecord tableRecord;

        for (int i = 0; i < tableData.size(); i++) {

            tableRecord = (AlarmTableRecord) tableData.get(i);
            if (tableRecord.getAlarmMObjectName().equals(alarm.getMObjectName())) {
                logger.debug("Alarm for memory object: " + alarm.getMObjectName() + " already exists in alarm table.");
                tableRecord.updateLastObservationTimestamp(alarm);
                logger.debug("Updated last observation date and time of alarm in alarm table");
                alarmTable.tableChanged(new TableModelEvent(alarmTable.getModel()));
                return;
            }
        }

        logger.debug("Alarm for memory object not found in alarm table.");

        // The first-observation stamp is set only for new rows, so repeats keep the original start
        // time that the age is measured from.
        alarm.updateFirstObservationTimestamp();
        addAlarmToTable(new AlarmTableRecord(alarm));

    }

    /**
     * Removes only the first row whose memory object name matches; if nothing matches, nothing
     * happens. removeRow fires its own model event, so no tableChanged call is needed here.
     */
    public void clearAlarm(Alarm alarm) {

        AlarmTableRecord tableRecord;

        for (int i = 0; i < tableData.size(); i++) {
            tableRecord = (AlarmTableRecord) tableData.get(i);
            if (tableRecord.getAlarmMObjectName().equals(alarm.getMObjectName())) {
                // Age is in milliseconds, and integer division gives whole minutes: 330000 ms is
                // logged as 5 min.
                logger.debug("Alarm " + alarm.getName() + " was not observed for more than " + alarm.getAge() / 60000L +
                        "min. Alarm will be removed from list.");
                ((DefaultTableModel) alarmTable.getModel()).removeRow(i);
                logger.debug("Alarm has been removed from the list.");
                break;
            }
        }
    }

    /**
     * Reads the severity string from model column 6 of the rendered row and tints the cell light
     * red for "1", light orange for "2" and light yellow for "3". Any other value keeps the
     * default background.
     */
    public class CustomTableCellRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected,
                                                       boolean hasFocus, int row, int column) {
            setBackground(null); //a row of another priority has the table's colours
            Component cell = super.getTableCellRendererComponent(table, obj, isSelected, hasFocus,
                    row, column);
            // A non-String value makes the cast throw; the empty catch leaves such a cell with the
            // default look.
            try {
                if (((String) table.getModel().getValueAt(row, AlarmTableRecord.ALARM_SEVERITY)).equals("1")) {
                    cell.setBackground(new Color(255, 138, 138));
                } else if (((String) table.getModel().getValueAt(row, AlarmTableRecord.ALARM_SEVERITY)).equals("2")) {
                    cell.setBackground(new Color(255, 188, 121));
                } else if (((String) table.getModel().getValueAt(row, AlarmTableRecord.ALARM_SEVERITY)).equals("3")) {
                    cell.setBackground(new Color(255, 255, 155));
                }
            } catch (Exception e) {
            }
            return cell;
        }
    }

}
