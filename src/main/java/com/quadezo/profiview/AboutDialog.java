/*
 * Builds a fixed-size about box whose captions come from a resource bundle chosen by
 * Constants.LANGUAGE, puts an optional logo at the top-left corner, and fills the version label
 * from the package manifest. The constructor loads the bundle before initComponents, because
 * initComponents reads every caption from it. A button styled as a link opens the homepage through
 * a shell command. The close button only hides the dialog, and setLicencedTo lets a caller replace
 * the default licence text after construction.
 */
package com.quadezo.profiview;

import com.quadezo.profiview.utils.Constants;

import java.awt.Cursor;
import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;

public class AboutDialog extends javax.swing.JDialog {
private static final long serialVersionUID = 1L;
private javax.swing.JButton closeButton;
    private javax.swing.JButton jButtonHTMLLink;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextPane jTextPane1;
    private javax.swing.JLabel licenceTitle;
    private javax.swing.JLabel homepageTitle;
    private javax.swing.JLabel licenceValue;
    private javax.swing.JLabel versionTitle;
    private javax.swing.JLabel versionValue;
    
    /**
     * Must be assigned before initComponents runs, since every caption lookup there goes through
     * it.
     */
    private ResourceBundle bundle; 
    
    public AboutDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        // getBundle throws MissingResourceException when no bundle matches, so the dialog cannot
        // be built without the language resources.
        bundle = ResourceBundle.getBundle("com/quadezo/profiview/"+ Constants.LANGUAGE); //We load the language config.

        initComponents();
        // Set after initComponents because the button only exists once that method has run; the
        // hand cursor makes the borderless button look clickable.
        jButtonHTMLLink.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        
        try {
            URL imgURL;
            // The leading slash makes the lookup start at the classpath root; getResource returns
            // null when the image is absent, and the logo is then skipped.
            imgURL=this.getClass().getResource( "/resources/about.gif" );//treba zapisat cestu od root src
            if ( imgURL!=null ) {
                JLabel logo = new JLabel( new ImageIcon( imgURL ));
                this.add(logo);
                logo.setLocation(0,0);
                // The logo is given bounds by hand, at the origin and exactly the icon's own width
                // and height.
                logo.setSize(logo.getIcon().getIconWidth(),logo.getIcon().getIconHeight());
            }
        } catch (Exception e) {}  //nic sa nedeje --> nemuze zobrazit obrazok

        // Runs after pack in initComponents, so the dialog's final size is known when it is
        // centred on the parent.
        this.setLocationRelativeTo(parent);
        // getImplementationVersion reads the Implementation-Version entry of the manifest for
        // ProfiView's package and returns null when there is none, so the "?" placeholder is
        // replaced by an empty label.
        versionValue.setText(ProfiView.class.getPackage().getImplementationVersion());

    }

    /**
     * Creates every widget, takes the captions for the keys This_software_is, Close, Version,
     * Licenced_to and Homepage from the bundle, wires both buttons, then lays everything out with
     * GroupLayout and packs; any missing key throws MissingResourceException.
     */
    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextPane1 = new javax.swing.JTextPane();
        closeButton = new javax.swing.JButton();
        versionTitle = new javax.swing.JLabel();
        licenceTitle = new javax.swing.JLabel();
        versionValue = new javax.swing.JLabel();
        licenceValue = new javax.swing.JLabel();
        homepageTitle = new javax.swing.JLabel();
        jButtonHTMLLink = new javax.swing.JButton();

        // Closing the window disposes the dialog, whereas the close button only hides it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        setResizable(false);
        jTextPane1.setEditable(false);
        jTextPane1.setFont(new java.awt.Font("Arial", 0, 11));
        jTextPane1.setText(bundle.getString("This_software_is"));
        // The pane sits in a scroll pane, so text taller than this 410 by 50 area can be scrolled.
        jTextPane1.setPreferredSize(new java.awt.Dimension(410, 50));
        jTextPane1.setRequestFocusEnabled(false);
        jScrollPane1.setViewportView(jTextPane1);

        closeButton.setText(bundle.getString("Close"));
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        versionTitle.setText(bundle.getString("Version"));

        licenceTitle.setText(bundle.getString("Licenced_to"));

        versionValue.setFont(new java.awt.Font("Arial", 0, 11));
        // Placeholder that the constructor overwrites with the manifest version.
        versionValue.setText("?");

        licenceValue.setFont(new java.awt.Font("Arial", 0, 11));
        // Default shown until setLicencedTo is called.
        licenceValue.setText("Shareware");

        homepageTitle.setText(bundle.getString("Homepage"));

        jButtonHTMLLink.setForeground(new java.awt.Color(0, 51, 255));
        jButtonHTMLLink.setText("http://homepage.example");
        // With no border and no filled content area the button draws as plain blue text, like a
        // hyperlink.
        jButtonHTMLLink.setBorder(null);
        jButtonHTMLLink.setBorderPainted(false);
        jButtonHTMLLink.setContentAreaFilled(false);
        jButtonHTMLLink.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        jButtonHTMLLink.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonHTMLLinkActionPerformed(evt);
            }
        });

        // Horizontally the close button is centred by fixed gaps of 150 and 157, the titles form
        // one column and the values another 25 pixels to its right, and the scroll pane spans the
        // full width; vertically a 169-pixel gap comes first, then three baseline-aligned title
        // and value rows, the growing scroll pane, and the close button.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(150, 150, 150)
                        .addComponent(closeButton, GroupLayout.DEFAULT_SIZE, 98, Short.MAX_VALUE)
                        .addGap(157, 157, 157))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(15, 15, 15)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(versionTitle)
                            .addComponent(licenceTitle)
                            .addComponent(homepageTitle))
                        .addGap(25, 25, 25)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(versionValue, GroupLayout.DEFAULT_SIZE, 298, Short.MAX_VALUE)
                            .addComponent(licenceValue, GroupLayout.DEFAULT_SIZE, 298, Short.MAX_VALUE)
                            .addComponent(jButtonHTMLLink)))
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 405, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(169, 169, 169)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(versionTitle)
                    .addComponent(versionValue))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(licenceTitle)
                    .addComponent(licenceValue, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE))
                .addGap(4, 4, 4)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(homepageTitle)
                    .addComponent(jButtonHTMLLink, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 69, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(closeButton)
                .addContainerGap())
        );

        // Sizes the dialog from the layout's preferred sizes; because setResizable(false) was
        // called, this size stays fixed.
        pack();
    }

    /**
     * Hides without disposing, so the same instance can be shown again with setVisible(true).
     */
    private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {
        setVisible(false);
    }

    /**
     * Picks a launcher from os.name: a name containing "win" in any case goes through cmd.exe
     * start, any other goes through xdg-open with the address in quotes. A failure to launch is
     * caught and dropped, so the user sees no message.
     */
    private void jButtonHTMLLinkActionPerformed(java.awt.event.ActionEvent evt) {
       try {
            String osName = System.getProperty("os.name");
            if (osName == null) {
                Runtime.getRuntime().exec("cmd.exe /c start " + "http://homepage.example");
            }
            if (osName.toLowerCase().indexOf("win") >= 0) {
                Runtime.getRuntime().exec("cmd.exe /c start " + "http://homepage.example");
            } else {
                Runtime.getRuntime().exec("xdg-open \"" + "http://homepage.example" + "\"");
            }
        } catch (IOException ioe) {
        } catch (Exception e) {
        }
    }

    /**
     * Replaces the default "Shareware" text in the licence row.
     */
    public void setLicencedTo(String licencedTo) {
        licenceValue.setText(licencedTo);
    }

    
     /**
      * Standalone preview: builds a modal dialog with a new, never-shown JFrame as parent and
      * shows it on the event dispatch thread.
      */
     public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                AboutDialog dialog = new AboutDialog(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {

                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        // Ends the whole process when the dialog's window is closed.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

}
