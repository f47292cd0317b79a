/*
 * Main window that starts the program in a fixed order and exits the process with status -1 when
 * any start step fails. main needs the configuration path as its first argument, shows a splash
 * screen and waits, then builds the frame. The constructor validates the XML configuration against
 * the schema, builds the menus and the visual panel, then sets up the communication manager from
 * the PLCHANDLER and MEMORYMANAGER elements and the alarm manager from ALARMMANAGER. The alarm
 * manager takes the memory objects of the communication manager, so the communication manager has
 * to be ready first. The Connect and Disconnect menu items start and stop the communication
 * manager and the alarm manager's refreshing.
 */
package com.quadezo.profiview;

import com.quadezo.profiview.utils.Constants;
import com.quadezo.profiview.utils.SupportMethods;

import java.awt.Toolkit;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * <p>
 * Class ProfiView
 * </p>
 * <p>
 * Main frame of the desktop program. It validates the XML configuration, builds the visual panel,
 * initializes the communication manager (PLCHANDLER, MEMORYMANAGER) and the alarm manager.
 * </p>
 */
public class ProfiView extends JFrame 
{
    /**
     * Shared by the constructor steps and by the Connect and Disconnect handlers; it must be set
     * before initAlarmManager asks it for memory objects.
     */
    CommunicationManager commManager;

    /**
     * Created before anything is logged, so every later message of this logger also reaches the
     * visual log window.
     */
    VisualLogAppender visualLogAppender;

    /**
     * Passed to the visual panel, the communication manager and the alarm manager, so their
     * messages go through the same appender.
     */
    Logger logger = Logger.getLogger(getClass().getName());
    
    private VisualPanel visualPanel;

    private AlarmManager alarmManager;
    
    /**
     * Static null until main calls setInstance after the constructor returns; the Disconnect
     * handler reads it to parent its status window.
     */
    private static JFrame parentReference;

    private javax.swing.JMenuItem aboutMenuItem;

    private javax.swing.JMenu communicationMenu;

    private javax.swing.JMenuItem exitMenuItem;

    private javax.swing.JMenu fileMenu;

    private javax.swing.JMenu helpMenu;

    private javax.swing.JScrollPane jScrollPane1;

    private javax.swing.JMenuBar menuBar;

    private javax.swing.JMenuItem startUpdatingMenuItem;

    private javax.swing.JMenuItem stopUpdatingMenuItem;

    private javax.swing.JMenuItem viewAlarmManagerMenuItem;

    private javax.swing.JMenu viewMenu;

    private javax.swing.JMenuItem viewVisualLogMenuItem;


    /**
     * 
     * <b>Initializes the visual panel, the communication manager and the alarm manager.</b>
     * 
     */
    public ProfiView() 
    {
        visualLogAppender = new VisualLogAppender(this, false);

        logger.addAppender(visualLogAppender);

        // With false the log window opens only when its configuration asks for it to be visible
        // after start.
        visualLogAppender.showDialog(false);
        
        // Fatal is log4j's highest level, so this banner passes any threshold that is not OFF.
        logger.fatal("#################  PROFIVIEW starting..... ################");

        /* test validity of configuration file against schema */
        checkXmlConfigAgainstXsd();
  
        logger.debug("Initializing graphical components....");

        // Must run before the visual panel is configured, because it creates the scroll pane that
        // will hold that panel.
        initComponents();
        
        setTitle("ProfiView ");
        
        // The leading slash makes the lookup start at the classpath root; a missing icon gives
        // null and only an error is logged.
        URL icon = getClass().getResource("/resources/icon.png");
        if(icon != null)
            setIconImage(Toolkit.getDefaultToolkit().getImage(icon)); 
        else
            logger.error("Cannot find the application icon. Default icon given to the frames and dialogs.");

        logger.debug("Graphical components initialized. Initializing Visual Panel...");

        // The visual panel comes first because initCommunicationManager passes its visual manager
        // on to the communication manager.
        configureVisualPanelAndInitVisualManager();
 
        initCommunicationManager();

        // Runs after initCommunicationManager because it registers the memory objects that manager
        // created.
        initAlarmManager();
        
        // When the PROFIVIEW element gives no usable position and size, the frame is maximized
        // both horizontally and vertically instead.
        if (!setFramePositionAndSize())
        {
            setExtendedState(getExtendedState() | JFrame.MAXIMIZED_BOTH);      
        }
                
        logger.fatal("Application successfuly started.");

        new Licence().startLicenceReminder();

    }  // end of ProfiView

    public static void setInstance(JFrame reference)
    {
        parentReference = reference;
    }

    public static JFrame getInstance()
    {
        return parentReference;
    }

    /**
     * <b> Tests configuration xml file against xsd schema.</b>
     */
    private void checkXmlConfigAgainstXsd()
    {
        try 
        {
            // Any exception here, whether a schema mismatch or an unreadable file, ends the
            // process before any window is built.
            SupportMethods.validateXmlAgainstXsd(Constants.PROFIVIEW_XML_CONFIGURATION_FILE, this.getClass().getResource("/resources/profiview.xsd"));

        } catch (Exception e) 
        {
            logger.fatal("Configuration file is not valid. (Doesn't correspond to the schema file.) Recheck xml configuration file." + e.getMessage());
            System.exit(-1);
        }
    }

    /**
     * 
     * <b> Creates the visual panel and places it into the scroll pane.</b>
     * 
     */
    private void configureVisualPanelAndInitVisualManager() 
    {
        try 
        {
            visualPanel = new VisualPanel(logger, Constants.PROFIVIEW_XML_CONFIGURATION_FILE);

            jScrollPane1.setViewportView(visualPanel);
            
            // Packing first makes getWidth and getHeight return the frame's packed size, which is
            // then given to the panel.
            pack();
            
            visualPanel.setSize(getWidth(), getHeight());
            
        } catch (Exception e) 
        {
            logger.error("Exception catched : " + e.getMessage());
            e.printStackTrace();
            System.exit(-1);
        }
        
        logger.info("Visual manager successfuly build and initialized.");
    }

    private void initCommunicationManager()
    {
        commManager = new CommunicationManager(logger);

        try 
        {
            // The configuration file is parsed again on each call; this class parses it four
            // times, once per requested element.
            NodeList configuration = ConfigurationReader.readXMLConfiguration(Constants.PROFIVIEW_XML_CONFIGURATION_FILE, "PLCHANDLER");

            // An empty list means the element is missing from the file, which ends the process.
            if (configuration.getLength() < 1) 
            {
                logger.error("Not found expected node in XML configuration file. (Expected Node name: \"PLCHANDLER\"");
                System.exit(-1);
            }

            // Any non-zero result of initPlcHandler is treated as failure.
            if (commManager.initPlcHandler(configuration) != 0) 
            {
                logger.fatal("Error when initialiizing PLCHander.");
                System.exit(-1);
            }
            
            // Set only after the PLC handler has been set up successfully.
            commManager.setVisualManagerReference(visualPanel.getVisualManager());

            logger.debug("Reading configuration of MEMORYMANAGER from XML ...");

            configuration = ConfigurationReader.readXMLConfiguration(Constants.PROFIVIEW_XML_CONFIGURATION_FILE,"MEMORYMANAGER");
            
            commManager.initMemoryObjects(configuration);

            logger.info("MOBJECTS buffer successfuly created.");
 
        } catch (Exception e) 
        {
            logger.error("Communication manager cannot be initialized. Exception thrown: " + e.getClass().getName() + " " + e.getMessage());
            e.printStackTrace();
            System.exit(-1);
        }
        
        logger.info("Communication nmanager successfuly created and initialized.");
    }

    private void initAlarmManager()
    {
        alarmManager = new AlarmManager(logger);

        try 
        {
            NodeList configuration = ConfigurationReader.readXMLConfiguration(Constants.PROFIVIEW_XML_CONFIGURATION_FILE, "ALARMMANAGER");

            if (configuration.getLength() < 1) 
            {
                logger.error("Not found expected node in XML configuration file. (Expected Node name: \"ALARMMANAGER\"");
                System.exit(-1);
            }

            if (alarmManager.initAlarmManager(configuration) != 0) 
            {
                logger.error("Error when initialiizing Alarm Manager.");
                System.exit(-1);
            }

            // Must follow initCommunicationManager, otherwise the memory objects would not exist
            // yet.
            alarmManager.registerMObjects(commManager.getMemoryObjects());
            
            // The alarm window is set up before start is called on the alarm manager.
            alarmManager.displayWindow(this, false);
            
            alarmManager.start();
            
        } catch (Exception e) 
        {
            logger.error("Alarm manager cannot be initialized. Exception thrown: " + e.getClass().getName() + " " + e.getMessage());
            e.printStackTrace();
            System.exit(-1);
        }
    }

    /**
     * 
     * <b> Builds the scroll pane and the menu bar with its listeners.</b>
     * 
     */
    private void initComponents() 
    {
        jScrollPane1 = new javax.swing.JScrollPane();
        menuBar = new javax.swing.JMenuBar();
        fileMenu = new javax.swing.JMenu();
        exitMenuItem = new javax.swing.JMenuItem();
        viewMenu = new javax.swing.JMenu();
        viewVisualLogMenuItem = new javax.swing.JMenuItem();
        viewAlarmManagerMenuItem = new javax.swing.JMenuItem();
        communicationMenu = new javax.swing.JMenu();
        startUpdatingMenuItem = new javax.swing.JMenuItem();
        stopUpdatingMenuItem = new javax.swing.JMenuItem();
        helpMenu = new javax.swing.JMenu();
        aboutMenuItem = new javax.swing.JMenuItem();

        // Closing the main window ends the whole process with status 0, whatever dialogs are still
        // open.
        addWindowListener(new java.awt.event.WindowAdapter() 
            {
                public void windowClosing(java.awt.event.WindowEvent evt) 
                {
                    System.exit(0);
                }
            });

        jScrollPane1.addMouseListener(new java.awt.event.MouseAdapter() 
            {
                public void mouseClicked(java.awt.event.MouseEvent evt) 
                {
                    // The title shows the click point, for example
                    // "ProfiViewjava.awt.Point[x=10,y=20]" for a click at 10, 20.
                    setTitle("ProfiView" + evt.getPoint().toString());
                }
            });

        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        // Style 0 is Font.PLAIN; each menu and item below repeats the same 11-point font.
        menuBar.setFont(new java.awt.Font("Arial", 0, 11));

        fileMenu.setText("File");
        fileMenu.setFont(new java.awt.Font("Arial", 0, 11));

        exitMenuItem.setFont(new java.awt.Font("Arial", 0, 11));
        exitMenuItem.setText("Exit");
        exitMenuItem.addActionListener(new java.awt.event.ActionListener() 
            {
                public void actionPerformed(java.awt.event.ActionEvent evt) 
                {
                    System.exit(0);
                }
            });

        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        /* view menu definition */
        viewMenu.setText("View");
        viewMenu.setFont(new java.awt.Font("Arial", 0, 11));

        viewVisualLogMenuItem.setFont(new java.awt.Font("Arial", 0, 11));
        viewVisualLogMenuItem.setText("Visual log");
        viewVisualLogMenuItem.addActionListener(new java.awt.event.ActionListener() 
            {
                public void actionPerformed(java.awt.event.ActionEvent evt) 
                {
                    visualLogAppender.showDialog(true);
                }
            });

        viewMenu.add(viewVisualLogMenuItem);

        viewAlarmManagerMenuItem.setFont(new java.awt.Font("Arial", 0, 11));
        viewAlarmManagerMenuItem.setText("Alarm monitor");
        viewAlarmManagerMenuItem.addActionListener(new java.awt.event.ActionListener() 
            {
                public void actionPerformed(java.awt.event.ActionEvent evt) 
                {
                    alarmManager.showDialog(true);
                }
            });

        viewMenu.add(viewAlarmManagerMenuItem);

        menuBar.add(viewMenu);

        communicationMenu.setText("Communication");
        communicationMenu.setFont(new java.awt.Font("Arial", 0, 11));

        startUpdatingMenuItem.setFont(new java.awt.Font("Arial", 0, 11));
        startUpdatingMenuItem.setText("Connect");
        startUpdatingMenuItem.addActionListener(new java.awt.event.ActionListener() 
            {
                public void actionPerformed(java.awt.event.ActionEvent evt) 
                {
                    startUpdatingMenuItemActionPerformed(evt);
                }
            });

        communicationMenu.add(startUpdatingMenuItem);

        stopUpdatingMenuItem.setFont(new java.awt.Font("Arial", 0, 11));
        stopUpdatingMenuItem.setText("Disconnect");
        stopUpdatingMenuItem.addActionListener(new java.awt.event.ActionListener() 
            {
                public void actionPerformed(java.awt.event.ActionEvent evt) 
                {
                    stopUpdatingMenuItemActionPerformed(evt);
                }
            });

        communicationMenu.add(stopUpdatingMenuItem);

        menuBar.add(communicationMenu);

        helpMenu.setText("Help");
        helpMenu.setFont(new java.awt.Font("Arial", 0, 11));

        aboutMenuItem.setFont(new java.awt.Font("Arial", 0, 11));
        aboutMenuItem.setText("About");
        aboutMenuItem.addActionListener(new java.awt.event.ActionListener() 
            {
                public void actionPerformed(java.awt.event.ActionEvent evt) 
                {
                    new AboutDialog(ProfiView.this, false).setVisible(true);
                }
            });

        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        // The menu bar sits in the PAGE_START slot of the content pane's BorderLayout, above the
        // scroll pane in CENTER.
        getContentPane().add(menuBar, java.awt.BorderLayout.PAGE_START);

        pack();
    }

    private void stopUpdatingMenuItemActionPerformed(java.awt.event.ActionEvent evt)
    {
        // The disconnect runs on its own thread named Stopper, so the event thread stays free and
        // the status window can repaint while commManager.disconnect works; the window is hidden
        // when that call returns.
        new Thread()
        {
            public void run()
            {
                ConnectionStatusWindow dialog = new ConnectionStatusWindow(ProfiView.getInstance(), false);

                this.setName("Stopper");
                dialog.setTitle("Disconnecting...");
                dialog.appendStatus("Disconnecting...");
                dialog.setCallBackCommunicationManager(commManager);
                dialog.setVisible(true);

                commManager.disconnect(dialog);

                dialog.setVisible(false);
            }
        }.start();

        // Runs on the event thread right away, without waiting for the Stopper thread to finish
        // disconnecting.
        alarmManager.stopRefreshing(false);
    }
    
    private void startUpdatingMenuItemActionPerformed(java.awt.event.ActionEvent evt) 
    {
        // The communication manager is a Runnable; each Connect click starts another thread that
        // runs it.
        new Thread(commManager).start();

        alarmManager.startRefreshing();
    }

   /**
     * 
     * <b> Main method of whole program, shows the splash screen, creates the main frame and sets it visible.</b>
     * 
     */
    public static void main(String[] args) 
    {
        // args[0] is the configuration file path; without it the program prints a message and
        // returns before anything is built.
        if (args.length < 1)
        {
            System.out.println("Wrong number of parameters");
            return;
        }

        // Must run before the splash screen or frame, since later start steps read the
        // configuration path from Constants.
        Constants.initConstants(args[0]);

        final SplashScreen splashScreen = new SplashScreen(15000);

        new Thread()
        {
            public void run() 
            {
                splashScreen.showSplash();
            }
        }.start();

        // wait before building the main frame
        try
        {
            // The frame is built only after this 8000 ms wait, while the splash screen shows on
            // its own thread; an interrupt just cuts the wait short.
            Thread.sleep(8000);
        } catch (InterruptedException e)
        {
        }

        ProfiView profiview = new ProfiView();  

        // Set before the frame is shown, so getInstance returns the frame once menu actions can be
        // used.
        setInstance(profiview);

        profiview.setVisible(true);

        // Setting the frame visible brings it forward; this puts the splash screen back in front
        // of it.
        splashScreen.toFront();
    }

    /**
     * Reads the first PROFIVIEW element's attributes with lower-cased names, so "Width" and
     * "width" both match. For width="800" height="600" leftUpX="10" leftUpY="20" the frame becomes
     * 800 by 600 at point 10, 20 and true is returned. A missing element gives a
     * NullPointerException and a missing or non-numeric attribute a NumberFormatException; both
     * are caught, and the method logs a warning and returns false without changing the frame.
     */
    public boolean setFramePositionAndSize()
    {   
        int width;
        int height;
        int leftupx;
        int leftupy;

        try
        {
            NodeList configuration = ConfigurationReader.readXMLConfiguration(Constants.PROFIVIEW_XML_CONFIGURATION_FILE,"PROFIVIEW");

            NamedNodeMap nodeMap = configuration.item(0).getAttributes();

            Hashtable tmpAttributes = new Hashtable();

            for(int j=0; j< nodeMap.getLength(); j++)
            {
                  Node tmpNode = nodeMap.item(j);
                  
                  tmpAttributes.put(tmpNode.getNodeName().toLowerCase(), tmpNode.getNodeValue());
            }
            
            width = Integer.parseInt((String) tmpAttributes.get("width"));
            height = Integer.parseInt((String) tmpAttributes.get("height"));
            leftupx = Integer.parseInt((String) tmpAttributes.get("leftupx"));
            leftupy = Integer.parseInt((String) tmpAttributes.get("leftupy"));

        } catch (Exception e) 
        {
            logger.warn("Position of ProfiView frame is not defined in XML configuraiotn.");
            return false;
        }

        setSize(width, height);
        setLocation(leftupx, leftupy);
        // The preferred size is set too, so a later pack keeps the configured size.
        setPreferredSize(new java.awt.Dimension(width, height));

        return true;
    }

} // end of class
