/*
 * Shows a scrolling log of status lines and a cancel button. Its owner appends lines through
 * appendStatus and registers a CommunicationManager, whose cancelConnecting the button calls. The
 * window cannot be closed from its title bar, so the owner hides it with setVisible, and losing
 * focus brings it back to the front.
 */
package com.quadezo.profiview;

import com.quadezo.profiview.utils.Constants;

import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

public class ConnectionStatusWindow extends JDialog {

    private CommunicationManager callBackCommunicationManager;
    /**
     * Labels come from the bundle named by Constants.LANGUAGE. getString throws
     * MissingResourceException for an absent key: at construction for Cancel_connection, and on
     * click for Canceling_connection.
     */
    private ResourceBundle bundle = ResourceBundle.getBundle("com/quadezo/profiview/" + Constants.LANGUAGE);
    private JButton cancelButton;
    private JScrollPane jScrollPane1;
    private JTextArea statusLogArea;

    public ConnectionStatusWindow(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Set after initComponents, so it overrides the DISPOSE_ON_CLOSE set there; the close box
        // still fires windowClosing but neither hides nor disposes the dialog.
        this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        this.setLocationRelativeTo(parent);
    }

    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        statusLogArea = new JTextArea();
        cancelButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {

            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        addFocusListener(new java.awt.event.FocusAdapter() {

            public void focusLost(java.awt.event.FocusEvent evt) {
                formFocusLost(evt);
            }
        });

        // The read-only area takes the button background, so it reads as a panel rather than an
        // input field.
        statusLogArea.setBackground(UIManager.getDefaults().getColor("Button.background"));
        statusLogArea.setColumns(20);
        statusLogArea.setEditable(false);
        statusLogArea.setFont(new java.awt.Font("Courier New", 0, 12));
        statusLogArea.setRows(5);
        jScrollPane1.setViewportView(statusLogArea);

        cancelButton.setText(bundle.getString("Cancel_connection"));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE).addGroup(layout.createSequentialGroup().addGap(149, 149, 149).addComponent(cancelButton).addContainerGap(132, Short.MAX_VALUE)));
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 264, Short.MAX_VALUE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addComponent(cancelButton).addGap(11, 11, 11)));

        pack();
    }

    private void formFocusLost(java.awt.event.FocusEvent evt) {
        this.toFront();
    }

    /**
     * The status line is written even when no manager is registered; cancellation itself happens
     * only through the callback.
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        appendStatus(bundle.getString("Canceling_connection"));
        if (callBackCommunicationManager != null) {
            callBackCommunicationManager.cancelConnecting();
        }
    }

    private void formWindowClosing(java.awt.event.WindowEvent evt) {
    }

    /**
     * Moving the caret to the end of the text scrolls the area so the newest line stays visible.
     */
    public void appendStatus(String message) {
        statusLogArea.append(message + "\n");
        statusLogArea.setCaretPosition(statusLogArea.getText().length());
    }

    public void setCallBackCommunicationManager(CommunicationManager commManager) {
        this.callBackCommunicationManager = commManager;
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                ConnectionStatusWindow dialog = new ConnectionStatusWindow(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {

                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
}
