package com.quadezo.profiview;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

/**
 * Simple class which loads and shows a graphics during the loading of the app.
 */
public class SplashScreen extends JWindow
{
    /**
     * Duration of showing the graphics in miliseconds.
     */
    private int duration;
    
    public SplashScreen(int d)
    {
        // Duration is in milliseconds and is passed straight to Thread.sleep. A negative value
        // makes sleep throw, which is ignored, so the window is hidden at once.
        duration = d;
    }
    
    /**
     * Shows the splash...
     */
    public void showSplash()
    {
        JPanel content = (JPanel)getContentPane();
        content.setBackground(Color.white);
        
        // Center the window
        int width = 500;
        int height = 200;
        
        JLabel label;
        try {
                // Any failure to find or load the image ends the method here, so the window is
                // never shown.
                label = new JLabel(new ImageIcon(this.getClass().getResource("/resources/splash.gif")));   // splash.gif will be selected from the root, 
                                                                                                             // application name is omitted so take this 
                                                                                                             // into account!
                width = label.getIcon().getIconWidth();
                height = label.getIcon().getIconHeight();
                // The window takes the image's size, and the centering below uses these same
                // numbers.
                setSize(width, height);       
                
            }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }
        JLabel copyrt = new JLabel
                ("Copyright 2008, Example Vendor Ltd.", JLabel.CENTER);
        
        JLabel status = new JLabel
                ("Loading application ...", JLabel.CENTER);                           // the name of loaded application stored for now statically
        
        copyrt.setFont(new Font("Thaoma", Font.PLAIN, 10));
        status.setFont(new Font("Thaoma", Font.PLAIN, 10));
        content.add(label, BorderLayout.CENTER);
        content.add(copyrt, BorderLayout.NORTH);
        content.add(status, BorderLayout.SOUTH);
        
       
        Dimension screen = 
                Toolkit.getDefaultToolkit().getScreenSize();
        // Example: a 1920x1080 screen with a 400x150 image puts the corner at (760, 465).
        int x = (screen.width-width)/2;
        int y = (screen.height-height)/2;
        setLocation(x,y);
   

        
        
        // The calling thread is blocked for the whole duration and returns only after the window
        // is hidden again.
        setVisible(true);
        content.setFocusable(true);
        this.toFront();
        try {
            Thread.sleep(duration);
        } catch (Exception e){
            
        }
        setVisible(false);
    }
    
    /**
     * Shows the splash and than closes the appl.
     * (Usefull for testing purpouse.)
     */
    public void showSplashAndExit()
    {
        showSplash();
        System.exit(0);
    }
    
    // test main function
    public static void main(String args[])
    {
        // 10000 ms keeps the splash up for ten seconds before exiting.
        SplashScreen splash = new SplashScreen(10000);
        splash.showSplashAndExit();
    }
}
