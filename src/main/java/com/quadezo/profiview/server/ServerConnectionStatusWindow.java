/*
 * Shows a log of connection status lines and a button that cancels a connection attempt through
 * the ServerCommunicationManager attached with setCallBackServerCommunicationManager.
 * ServerCommunicationManager.run creates it non-modal, attaches itself, shows it while connecting
 * and hides it afterwards, and disconnect appends a line per memory object being stopped. The user
 * cannot close it from the title bar, and it brings itself back to the front whenever it loses
 * focus.
 */
package com.quadezo.profiview.server;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;

/**
 * This dialog shows status messages about the connection to the PLC. It also
 * includes a button to be pressed when the user wants to cancel the connecting.
 */
public class ServerConnectionStatusWindow extends JDialog {

    private ServerCommunicationManager callBackCommunicationManager;
    private JButton cancelButton;
    private JScrollPane jScrollPane1;
    private JTextArea statusLogArea;

    /**
     * Creates new form ServerConnectionStatusWindow
     */
    public ServerConnectionStatusWindow(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Must come after initComponents, which sets DISPOSE_ON_CLOSE; reversing the order would
        // let the title-bar close button dispose the dialog during a connection attempt.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        setLocationRelativeTo(parent);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        statusLogArea = new JTextArea();
        cancelButton = new JButton();

        // Overridden by the constructor right after this method returns, so the dialog is never
        // disposed by its close button.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {

            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        addFocusListener(new java.awt.event.FocusAdapter() {

            @Override
            public void focusLost(java.awt.event.FocusEvent evt) {
                formFocusLost(evt);
            }
        });

        // Read-only text area painted with the look-and-feel button background so it reads as a
        // status panel rather than an input field.
        statusLogArea.setBackground(UIManager.getDefaults().getColor("Button.background"));
        statusLogArea.setColumns(20);
        statusLogArea.setEditable(false);
        statusLogArea.setFont(new java.awt.Font("Courier New", 0, 12));
        statusLogArea.setRows(5);
        jScrollPane1.setViewportView(statusLogArea);

        cancelButton.setText("Cancel connection");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The scroll pane stretches with the dialog width, preferring 400 pixels, while the button
        // sits after a fixed 149-pixel gap followed by a 132-pixel gap that can grow.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                .addGap(149, 149, 149)
                .addComponent(cancelButton)
                .addContainerGap(132, Short.MAX_VALUE)));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 264, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(cancelButton)
                .addGap(11, 11, 11)));

        pack();
    }// </editor-fold>

    private void formFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_formFocusLost
        // Keeps the dialog above other windows of the application while it is shown.
        toFront();
    }//GEN-LAST:event_formFocusLost

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        // The message is shown even with no manager attached, as in main, where the button only
        // logs this line.
        appendStatus("Canceling the connection. Wait...");
        if (callBackCommunicationManager != null) {
            callBackCommunicationManager.cancelConnecting();
        }
    }//GEN-LAST:event_cancelButtonActionPerformed

    /**
     * Left empty; with DO_NOTHING_ON_CLOSE set, closing the window has no effect beyond this
     * event.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing

    }//GEN-LAST:event_formWindowClosing

    /**
     * Takes new status message and appends it to the current status text
     *
     * @param message New status message
     */
    public void appendStatus(String message) {
        statusLogArea.append(message + "\n");
        // Moving the caret to the end of the text makes the scroll pane follow the newest line.
        statusLogArea.setCaretPosition(statusLogArea.getText().length());
    }

    /**
     * setter of the branch callBackCommunicationManager which allows to attach
     * exact instance to cancel the communication communication
     *
     * @param commManager
     */
    public void setCallBackServerCommunicationManager(ServerCommunicationManager commManager) {
        callBackCommunicationManager = commManager;
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {

        // Standalone preview on the event thread with a throwaway owner frame; its extra listener
        // exits the JVM on close, since windowClosing still fires under DO_NOTHING_ON_CLOSE.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                ServerConnectionStatusWindow dialog = new ServerConnectionStatusWindow(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {

                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
}
