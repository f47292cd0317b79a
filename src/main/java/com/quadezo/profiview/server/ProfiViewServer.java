/*
 * Runs the server-side monitoring window and the services behind it. The constructor first checks
 * the XML configuration against the bundled schema, then builds the menus and the visual panel.
 * Next it creates the communication manager from the PLCHANDLER and MEMORYMANAGER nodes, then the
 * alarm manager from the ALARMMANAGER node. Last it starts a web server and one updater thread for
 * each visual object. The order matters: the alarm manager registers the memory objects the
 * communication manager created, and the updaters look up visual objects in the panel built
 * earlier. Most configuration or initialization failures end the process with exit code -1.
 */
package com.quadezo.profiview.server;

import com.quadezo.profiview.AboutDialog;
import com.quadezo.profiview.AlarmManager;
import com.quadezo.profiview.ConfigurationReader;
import com.quadezo.profiview.ProfiView;
import com.quadezo.profiview.SplashScreen;
import com.quadezo.profiview.VisualLogAppender;
import com.quadezo.profiview.VisualObject;
import com.quadezo.profiview.VisualPanel;
import com.quadezo.profiview.client.ClientCommunicationDesktop;
import com.quadezo.profiview.client.ClientCommunicationInterface;
import com.quadezo.profiview.utils.Constants;
import com.quadezo.profiview.utils.SupportMethods;
import com.quadezo.profiview.visualisation.VisualObjectUpdater;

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
 * Class ProfiViewServer
 * </p>
 * <p>
 * Main frame of the server side. It validates the XML configuration, builds the visual panel,
 * initializes the communication manager (PLCHANDLER, MEMORYMANAGER) and the alarm manager
 * and starts the web server serving the memory object statuses to clients.
 * </p>
 */
public class ProfiViewServer extends JFrame 
{
    /**
     * Holds the memory objects table shared by the alarm manager, the service implementation and
     * the menu handlers; it is set in initServerCommunicationManager before any of them use it.
     */
    ServerCommunicationManager commManager;

    /**
     * Created first in the constructor so that every later log message, including validation
     * failures, also reaches the visual log dialog.
     */
    VisualLogAppender visualLogAppender;

    Logger logger = Logger.getLogger(getClass().getName());
    
    private VisualPanel visualPanel;

    private AlarmManager alarmManager;
    
    /**
     * Static reference to the main frame, set both through setInstance and directly by main once
     * the frame is built.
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
    
    private javax.swing.JMenu testMenu;
    private javax.swing.JMenuItem startClientMenuItem;

    private javax.swing.JMenuItem viewVisualLogMenuItem;




    /**
     * 
     * <b>Initializes the visual panel, the communication manager, the alarm manager
     * and starts the client/server communication.</b>
     * 
     */
    public ProfiViewServer() 
    {
        // The appender is attached to this class's logger only, so only messages logged through
        // this logger appear in the dialog.
        visualLogAppender = new VisualLogAppender(this, false);

        logger.addAppender(visualLogAppender);

        visualLogAppender.showDialog(true);
        
        logger.fatal("#################  PROFIVIEW starting..... ################");

        /* test validity of configuration file against schema */
        checkXmlConfigAgainstXsd();
  
        logger.debug("Initializing graphical components....");

        // Must run before configureVisualPanelAndInitVisualManager, which places the panel into
        // the scroll pane created here.
        initComponents();
        
        setTitle("ProfiView ");
        
        try 
        {
        // getResource returns null when the icon is not on the classpath; that case and any
        // exception both log the same message and keep the default icon.
        URL icon = getClass().getResource("/resources/icon.png");
        if(icon != null)
            setIconImage(Toolkit.getDefaultToolkit().getImage(icon)); 
        else
            logger.error("Cannot find the application icon. Default icon given to the frames and dialogs.");
        
        } catch (Exception e) 
        {
            logger.error("Cannot find the application icon. Default icon given to the frames and dialogs.");
        }

        logger.debug("Graphical components initialized. Initializing Visual Panel...");
        
 
        /*
         * initializing the visual panel
         */

        configureVisualPanelAndInitVisualManager();
 
        // initialization of communication manager
        
        initServerCommunicationManager();
        
 
        // initialization of AlarmManager
        
        initAlarmManager();
        
        // If the PROFIVIEW node lacks a usable width, height, leftupx or leftupy, the frame is
        // maximized in both directions instead.
        if (!setFramePositionAndSize())
        {
            setExtendedState(getExtendedState() | JFrame.MAXIMIZED_BOTH);      
        }
                
        logger.fatal("Application successfuly started.");
        
        // Runs last so the web server and updater threads only start once every manager is fully
        // built.
        initClientServerCommunication();

    }  // end of ProfiViewServer

    /**
     * Stores the given frame as the shared instance returned by getInstance; nothing here checks
     * for null.
     */
    public static void setInstance(JFrame reference)
    {
        parentReference = reference;
    }

    /**
     * Returns the frame last stored, or null if neither setInstance nor main has run yet.
     */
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
            // Any exception from validation, whether a schema mismatch or an unreadable file, ends
            // the process before any window is built.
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
            // A failure while building the panel from the configuration file prints the stack
            // trace and exits with -1.
            visualPanel = new VisualPanel(logger, Constants.PROFIVIEW_XML_CONFIGURATION_FILE);

            jScrollPane1.setViewportView(visualPanel);
            
            // pack() gives the frame its size first, so the panel can then be sized to fill it.
            pack();
            
            visualPanel.setSize(getWidth(), getHeight());
            
        } catch (Exception e) 
        {
            logger.error("Exception catched : " + e.getMessage());
            e.printStackTrace();
            System.exit(-1);
        }
        
        logger.debug("Graphical components successfuly initialized.");
        logger.info("Visual manager successfuly build and initialized.");

    }

    private void initAlarmManager()
    {
        alarmManager = new AlarmManager(logger);

        try 
        {
            // The node list must hold at least one ALARMMANAGER element; an empty list ends the
            // process.
            NodeList configuration = ConfigurationReader.readXMLConfiguration(Constants.PROFIVIEW_XML_CONFIGURATION_FILE, "ALARMMANAGER");

            if (configuration.getLength() < 1) 
            {
                logger.error("Not found expected node in XML configuration file. (Expected Node name: \"ALARMMANAGER\"");
                System.exit(-1);
            }

            // A non-zero return from initAlarmManager is treated as failure and exits with -1.
            if (alarmManager.initAlarmManager(configuration) != 0) 
            {
                logger.error("Error when initialiizing Alarm Manager.");
                System.exit(-1);
            }

            // The alarm manager watches the same memory object table the communication manager
            // fills, so both share one set of objects.
            alarmManager.registerMObjects(commManager.getServerMemoryObjects());
            
            // The window is created hidden (false) and is shown later from the View menu.
            alarmManager.displayWindow(this, false);
            
            alarmManager.start();
            
        } catch (Exception e) 
        {
            logger.error("Alarm manager cannot be initialized. Exception thrown: " + e.getClass().getName() + " " + e.getMessage());
            e.printStackTrace();
            System.exit(-1);
        }
        
    }

    private void initServerCommunicationManager()
    {
        commManager = new ServerCommunicationManager(logger);

        try 
        {
            // PLCHANDLER is required; with no such node the process exits before any PLC handler
            // is created.
            NodeList configuration = ConfigurationReader.readXMLConfiguration(Constants.PROFIVIEW_XML_CONFIGURATION_FILE, "PLCHANDLER");

            if (configuration.getLength() < 1) 
            {
                logger.error("Not found expected node in XML configuration file. (Expected Node name: \"PLCHANDLER\"");
                System.exit(-1);
            }

            
            // As with the alarm manager, any non-zero result from initPlcHandler means the handler
            // could not be set up.
            if (commManager.initPlcHandler(configuration) != 0) 
            {
                logger.fatal("Error when initialiizing PLCHander.");
                System.exit(-1);
            }
            
            logger.debug("Reading configuration of MEMORYMANAGER from XML ...");

            
            configuration = ConfigurationReader.readXMLConfiguration(Constants.PROFIVIEW_XML_CONFIGURATION_FILE,"MEMORYMANAGER");
            
            logger.debug("MEMORYMANAGER configuration read. Creating MOBJECTS buffer...");

     
            // Builds the memory objects buffer that getServerMemoryObjects later returns to the
            // alarm manager, the service and the updaters.
            commManager.initServerMemoryObjects(configuration);

            logger.info("MOBJECTS buffer successfuly created.");
 
        } catch (Exception e) 
        {
            logger.error("Communication manager cannot be initialized. Exception thrown: " + e.getClass().getName() + " " + e.getMessage());
            e.printStackTrace();
            System.exit(-1);
        }
        
        logger.info("Communication nmanager successfuly created and initialized.");
   }


    private void initClientServerCommunication() 
    {
        /* service handling incoming requests */
        ProfiviewServiceInterface serverI = new ProfiviewServiceImpl(commManager, logger);
        
        try 
        {
            // The web server is given port 8080 and the service implementation; a startup
            // exception is only logged, and the updaters below are still started.
            WebServer server = new WebServer(8080, serverI, logger);
            
            // Running the server on its own thread named "server" keeps the constructor and the
            // Swing thread from blocking.
            new Thread(server, "server").start();  // invoking new server with running thread
            
        }  catch (Exception ex)
        {                    
                logger.error("Error during starting server." + SupportMethods.getStackTrace(ex));
        }
        
        /* client side communication bound to the service */
        ClientCommunicationInterface clientI = new ClientCommunicationDesktop(logger);
        
        ((ClientCommunicationDesktop) clientI).setServerInterface(serverI);

        /* the panel shows the server's values through the client side */
        Object[] mObjects = commManager.getServerMemoryObjects().values().toArray();
        for (int i = 0; i < mObjects.length; i++)
        {
            // Memory objects are matched to visual objects by name; a null result means no visual
            // object shows that memory object and no updater is started.
            VisualObject[] related = visualPanel.getVisualManager().getVisualObjectsRelatedToMObject(((ServerMemoryObject) mObjects[i]).getName());
            for (int j = 0; related != null && j < related.length; j++)
            {
                // Starts one thread per visual object, so a memory object shown by three visual
                // objects gets three updaters.
                new VisualObjectUpdater(clientI, logger, related[j]).start();
            }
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

        testMenu = new javax.swing.JMenu();
        startClientMenuItem = new javax.swing.JMenuItem();

        // Closing the window exits the whole process with status 0, just like File > Exit.
        addWindowListener(new java.awt.event.WindowAdapter() 
            {
                public void windowClosing(java.awt.event.WindowEvent evt) 
                {
                    exitForm(evt);
                }
            });

        // A click on the scroll pane writes the click point into the frame title.
        jScrollPane1.addMouseListener(new java.awt.event.MouseAdapter() 
            {
                public void mouseClicked(java.awt.event.MouseEvent evt) 
                {
                    jScrollPane1MouseClicked(evt);
                }
            });

        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        // All menus and items use plain Arial at size 11; the Test menu and its item keep the
        // default font.
        menuBar.setFont(new java.awt.Font("Arial", 0, 11));

        fileMenu.setText("File");
        fileMenu.setFont(new java.awt.Font("Arial", 0, 11));

        fileMenu.addActionListener(new java.awt.event.ActionListener() 
            {
                public void actionPerformed(java.awt.event.ActionEvent evt) 
                {
                    fileMenuActionPerformed(evt);
                }
            });

        exitMenuItem.setFont(new java.awt.Font("Arial", 0, 11));
        exitMenuItem.setText("Exit");
        exitMenuItem.addActionListener(new java.awt.event.ActionListener() 
            {
                public void actionPerformed(java.awt.event.ActionEvent evt) 
                {
                    exitMenuItemActionPerformed(evt);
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
                    viewVisualLogMenuItemActionPerformed(evt);
                }
            });

        viewMenu.add(viewVisualLogMenuItem);

        viewAlarmManagerMenuItem.setFont(new java.awt.Font("Arial", 0, 11));
        viewAlarmManagerMenuItem.setText("Alarm monitor");
        viewAlarmManagerMenuItem.addActionListener(new java.awt.event.ActionListener() 
            {
                public void actionPerformed(java.awt.event.ActionEvent evt) 
                {
                    viewAlarmManagerMenuItemActionPerformed(evt);
                }
            });

        viewMenu.add(viewAlarmManagerMenuItem);

        menuBar.add(viewMenu);


        communicationMenu.setText("Communication");
        communicationMenu.setFont(new java.awt.Font("Arial", 0, 11));
        communicationMenu.addActionListener(new java.awt.event.ActionListener() 
            {
                public void actionPerformed(java.awt.event.ActionEvent evt) 
                {
                    communicationMenuActionPerformed(evt);
                }
            });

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
                    aboutMenuItemActionPerformed(evt);
                }
            });

        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        testMenu.setText("Test");
        startClientMenuItem.setText("Start client");
        startClientMenuItem.addActionListener(new java.awt.event.ActionListener() 
            {
                public void actionPerformed(java.awt.event.ActionEvent evt) 
                {
                    startClientMenuItemActionPerformed(evt);
                }
            });
        
        testMenu.add(startClientMenuItem);
        menuBar.add(testMenu);
        
        // The menu bar is added to the top of the content pane as an ordinary component rather
        // than set as the frame's menu bar.
        getContentPane().add(menuBar, java.awt.BorderLayout.PAGE_START);


        // This first pack() sizes the frame for the menu bar and the still-empty scroll pane; it
        // is packed again once the visual panel is added.
        pack();

    }

    private void fileMenuActionPerformed(java.awt.event.ActionEvent evt) 
    {
        // no action for the menu itself
    }

    /**
     * Runs disconnect on a separate thread so the status dialog can show progress while the Swing
     * event thread stays free.
     */
    private void stopUpdatingMenuItemActionPerformed(java.awt.event.ActionEvent evt)
    {
    try
    {
        
    final Thread stopper;
        
        stopper = new Thread(commManager)
        {

          ServerConnectionStatusWindow dialog;
            
           public void run()
           {
                // The dialog's owner is the frame registered with ProfiView, not this frame.
                dialog = new  ServerConnectionStatusWindow(ProfiView.getInstance(), false);
                
                this.setName("Stopper");
                dialog.setTitle("Disconnecting...");
                dialog.appendStatus("Disconnecting...");
                dialog.setCallBackServerCommunicationManager(commManager);
                dialog.setVisible(true);
       
                // The dialog stays visible until disconnect returns, then it is hidden.
                commManager.disconnect(dialog);
                
                dialog.setVisible(false);
           }
        };
        
        
         stopper.start();

         // Alarm refreshing is stopped right after the stopper thread starts, without waiting for
         // the disconnect to finish.
         alarmManager.stopRefreshing(false);    
         
         } catch (Exception e) 
        {
             logger.fatal("Unexpected exception when connecting managaer tried to connect to PLC. Name: " + e.getClass().getName());
             return;
        }
    }
    
    private void startUpdatingMenuItemActionPerformed(java.awt.event.ActionEvent evt) 
    {
        try
        {
            // The communication manager is Runnable; each Connect click starts a new thread
            // running it.
            new Thread(commManager).start();
  
            alarmManager.startRefreshing();
            
         } catch (Exception e) 
        {
             logger.fatal("Unexpected exception when connecting managaer tried to connect to PLC. Name: " + e.getClass().getName());
             return;
        }
    }

    private void communicationMenuActionPerformed(java.awt.event.ActionEvent evt) 
    {
        // no action for the menu itself
    }

    private void exitMenuItemActionPerformed(java.awt.event.ActionEvent evt) 
    {
        System.exit(0);
    }

    private void exitForm(java.awt.event.WindowEvent evt) 
    {
        System.exit(0);
    }

    
    private void viewVisualLogMenuItemActionPerformed(java.awt.event.ActionEvent evt) 
    {
        visualLogAppender.showDialog(true);
    }
        
    private void jScrollPane1MouseClicked(java.awt.event.MouseEvent evt) 
    {
       // The frame title shows the clicked point, for example "ProfiView" followed by the Point
       // text for a click at x 120, y 45.
       setTitle("ProfiView" + evt.getPoint().toString());
    }

    private void aboutMenuItemActionPerformed(java.awt.event.ActionEvent evt) 
    {
        AboutDialog about = new AboutDialog(this, false);

        about.setVisible(true);
    }

    
    private void viewAlarmManagerMenuItemActionPerformed(java.awt.event.ActionEvent evt) 
    {
        this.alarmManager.showDialog(true);
    }

    private void startClientMenuItemActionPerformed(java.awt.event.ActionEvent evt) 
    {
        // Opens a test client connection from the Test menu.
        new TestNetwork(logger).connectToServer();
    }


   /**
     * 
     * <b> Main method of whole program, shows the splash screen, creates the server frame and sets it visible.</b>
     * 
     */
    public static void main(String[] args) 
    {
    // At least one argument is required; it is passed to Constants.initConstants before any
    // configuration file is read.
    if (args.length < 1)
    {
        System.out.println("Wrong number of parameters");
        return;
    }
    
    Constants.initConstants(args[0]);
    
    final SplashScreen splashScreen = new SplashScreen(15000);

    (new Thread() 
        {
           private SplashScreen splashScreen;
           
           // Stores the splash screen and starts the thread, so showSplash runs off the main
           // thread while main goes on.
           public void setSplashScreenDialog(SplashScreen splashScreen)
           {
              this.splashScreen = splashScreen;
              start();
           }
           
           public void run() 
           {
               splashScreen.showSplash();
           }
        }).setSplashScreenDialog(splashScreen);

    // wait before building the main frame
    try
    {
      // The main thread waits 8000 milliseconds before building the frame; an interrupt is ignored
      // and construction starts early.
      Thread.currentThread().sleep(8000);
    } catch (InterruptedException e)
      {
      }
    
   ProfiViewServer profiview = new ProfiViewServer();  
 
   // Sets the shared instance here and also registers the frame with ProfiView, so both lookups
   // return the same frame.
   parentReference = profiview;

   ProfiView.setInstance(profiview);
    
   profiview.setVisible(true);
   
   // Brings the splash screen back in front of the newly shown main frame.
   splashScreen.toFront();
    }

    public boolean setFramePositionAndSize()
    {   
        logger.debug("Reading Profiview configuraiton attributes to place correctly Profiview window...");
        int width;
        int height;
        int leftupx;
        int leftupy;

        try
        {
            // A missing PROFIVIEW node ends the process, while bad or missing attributes only make
            // this method return false.
            NodeList configuration = ConfigurationReader.readXMLConfiguration(Constants.PROFIVIEW_XML_CONFIGURATION_FILE,"PROFIVIEW");

            if (configuration.getLength() < 1) 
            {
                logger.error("Not found expected node in XML configuration file. (Expected Node name: \"PROFIVIEW\"");
                System.exit(-1);
            }

            
            NamedNodeMap nodeMap = configuration.item(0).getAttributes();
                    
            
            Hashtable tmpAttributes = new Hashtable();

            Node tmpNode;
            
            for(int j=0; j< nodeMap.getLength(); j++)
            {
                  tmpNode = nodeMap.item(j);
                  
                  // Attribute names are lowercased, so Width, WIDTH and width all match the keys
                  // read below.
                  tmpAttributes.put(tmpNode.getNodeName().toLowerCase(), tmpNode.getNodeValue());
            }
            
            // A missing attribute gives null, which Integer.parseInt rejects with a
            // NumberFormatException; the catch then returns false and the caller maximizes the
            // frame.
            width = Integer.parseInt((String) tmpAttributes.get("width"));
            height = Integer.parseInt((String) tmpAttributes.get("height"));
            leftupx = Integer.parseInt((String) tmpAttributes.get("leftupx"));
            leftupy = Integer.parseInt((String) tmpAttributes.get("leftupy"));

        } catch (Exception e) 
        {
            logger.warn("Position of ProfiView frame is not defined in XML configuraiotn.");
            return false;
        }
  
   
        // For width="800" height="600" leftupx="10" leftupy="20", the frame is 800 by 600 with its
        // top-left corner at (10, 20); the preferred size is set too, so a later pack() keeps
        // these dimensions.
        setSize(width, height);
        setLocation(leftupx, leftupy);
        setPreferredSize(new java.awt.Dimension(width, height));
    
        logger.debug("Profiview configuraiton attributes for correct placing of window successfuly read.");

        return true;
      }
    



} // end of class
