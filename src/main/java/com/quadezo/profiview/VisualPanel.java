package com.quadezo.profiview;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Graphics visualisation component used in GUI of Profiview application.
 */
public class VisualPanel   extends JPanel {

	/** Logger used for debbuging and other messages from visual panel. */
	Logger logger;

	/** Visual manager manages list of visualy represented componenets/objects in panel.*/
	VisualManager visualManager;

	/**
	 * Constructor of visual panel object. 
	 * Constructor sets the properties and iniciates all needed  elements (objects) for
	 * visualisation. Elements creation and definition is given by XML configuration.
	 * */
	public VisualPanel(Logger logger, String configFileName)
	   throws IOException, com.quadezo.profiview.errors.WrongXMLFormatException {

		this.logger = logger;

		logger.debug("Building Visual Manager....");
		visualManager = new VisualManager();

		logger.debug("Reading configuration of visual manager (OBJECTS node) from XML configuration file: " +
					 configFileName);
		NodeList objectsConfiguration =  ConfigurationReader.readXMLConfiguration(configFileName, "VISUALOBJECTS");

		// A null list means the VISUALOBJECTS node is missing, and construction stops here before
		// the manager gets a logger or any configuration.
		if (objectsConfiguration == null) {
			logger.error("No node with name VISUALOBJECTS found in XML configuration file: " + configFileName);

			throw new com.quadezo.profiview.errors.WrongXMLFormatException("Not found expected OBJECTS node in XML configuration of visual manager.");
		}


		logger.debug("Initializing of visual manager....");
		// Logger and callback container are handed to the manager before init reads the same node
		// list.
		visualManager.setLogger(logger);
		visualManager.setCallBackGraphicalContainer(this);
		// Background comes from the backgroundcolor attribute of the first node only, and any
		// problem leaves the panel white.
		setBackgroundColor(objectsConfiguration);
		visualManager.init(objectsConfiguration);
		logger.debug("Visual manager successfuly initialized.");


		/* Set preffered Window size (if not defined, use the max possible size of window
		 * minus 75 pixels in height and 25 pixels in width.*/
		Dimension dimension = getVisualPanelDimensionFromConfiguraiton(objectsConfiguration);

		// Fallback size example: maximum window bounds of 1920x1040 give a preferred size of
		// 1895x965.
		if(dimension == null) {
			dimension = GraphicsEnvironment.getLocalGraphicsEnvironment().
						getMaximumWindowBounds().getSize();

			dimension.height -= 75;
			dimension.width -=  25;
		}

		setPreferredSize(dimension);

		setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));


		/**Add mouse listener for writiong into application title bar the location of clicked point
		 *	in coordinates of drawing (panel) area. */
		MouseListener mouseListener = new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                visualPanelMouseClicked(evt);
            }
		};

		addMouseListener(mouseListener);

	}

	/**
	 * Method sets actual background color of visual panel
	 * according to the given parameters.
	 */
	private void setBackgroundColor(NodeList nodeList) {

		logger.debug( "Setting background color. Read configuration." );

		Hashtable tmpAttributes = new Hashtable();

		// The constructor has already rejected a null list, and only the first node is read here.
		Element element = (Element) nodeList.item(0);

		NamedNodeMap nodeMap = element.getAttributes();

		/* Check if any attributes are defined. */
		if(nodeMap == null) {
			setBackground(Color.WHITE);

			logger.warn("Not found any attribute. Background color set to default value = white.");
			return;
		}

		for (int j=0;j<nodeMap.getLength();j++){
			Node tmpNode = nodeMap.item(j);

			// Names and values are lowercased, so BackgroundColor and backgroundcolor are read
			// alike.
			tmpAttributes.put(tmpNode.getNodeName().toLowerCase(), tmpNode.getNodeValue().toLowerCase());

		}

		String backgroundColor = (String) tmpAttributes.get("backgroundcolor");

		if(backgroundColor == null) {
			setBackground(Color.WHITE);
			logger.warn("Not found expected attribute backgroundcolor. Background color set to default value = white.");

			return;
		}

		/* Get separated rg b values of color from string and check if are correctly defined. */
		int r, g, b;
		try {

			// Expects decimal "r,g,b", e.g. "255,128,0". Tokens after the third are ignored.
			StringTokenizer st = new StringTokenizer(backgroundColor, ",");
			r = Integer.parseInt(st.nextToken());
			g = Integer.parseInt(st.nextToken());
			b = Integer.parseInt(st.nextToken());

			setBackground(new Color(r, g, b));

		} catch (Exception e) {
			// Too few tokens, non-numbers, or components outside 0..255 (rejected by Color) all
			// end here with white.
			logger.error("Exception catched: name:" + e.getClass().getName() + " cause:" + e.getMessage());

			setBackground(Color.WHITE);
			logger.warn("wrong format of attribute value backgroundcolor. Color set to default value=WHITE");

			return;
		}

		logger.debug("Background color of visual panel set to r=" + Integer.toString(r) +
					 " g=" + Integer.toString(g) + " b=" + Integer.toString(b));


	}

	/**
	 * Getter method to get initialized visual manager defined inside the panel during
	 * it's creation.
	 * @return reference to initialized object of visual manager.
	 *
	 */
	public VisualManager getVisualManager() {
		return visualManager;
	}


	/**
	 * JPanel method to self update visualisation of itself.
	 * @see JComponent
	 */
	public void paint(Graphics g) {

		// Manager drawing runs after super.paint so it lands on top of the filled background.
		super.paint(g);

		visualManager.paint(g, this);

	}


	public void startTestUpdate() {
		visualManager.startUpdating(this);

	}

	public void stopTextUpdate() {
		visualManager.stopUpdating();
	}

	/**
	 * Displays x, y coordinate on application title.
	 * @param evt source event of mouse click.
	 * */
	public void visualPanelMouseClicked(MouseEvent evt) {

		// Coordinates are relative to this panel, e.g. "ProfiView   [120,45]".
		ProfiView.getInstance().setTitle("ProfiView   [" +
			evt.getPoint().x + "," +
			evt.getPoint().y + "]");

	}

	/**
	 * Method gets dimension of visual graphic panel, which are set in the XML
	 * configuration as attributes WIDTH and HEIGHT of the first configuration node.
	 * @param configuration parameters from XML configuration.
	 */
	private Dimension getVisualPanelDimensionFromConfiguraiton(NodeList configuration) {

		logger.debug("Reading Profiview configuraiton attributes to place correctly Profiview window...");

		int width, height;

		try {
			// An empty list, like any failure below, returns null so the caller falls back to the
			// screen-based size.
			if(configuration.getLength() < 1) {
				logger.error("Not found expected node in XML configuration file. (Expected Node name: \"PROFIVIEW\"");

				return null;
			}

			/* Get attribute width and height of Profiview main window. */
			NamedNodeMap nodeMap = configuration.item(0).getAttributes();

			Hashtable tmpAttributes = new Hashtable();
			for (int j=0;j<nodeMap.getLength();j++){
				Node tmpNode = nodeMap.item(j);
				// Only names are lowercased. Both width and height must be present and integer,
				// else parseInt throws and null is returned.
				tmpAttributes.put(tmpNode.getNodeName().toLowerCase(), tmpNode.getNodeValue());
			}

			/* Check if the node contains expected width and height attributes. */
			width = Integer.parseInt((String) tmpAttributes.get("width"));
			height= Integer.parseInt((String) tmpAttributes.get("height"));

		} catch (Exception e) {
			logger.warn("Position of ProfiView frame is not defined in XML configuration.");

			return null;
		}


		logger.debug("Profiview configuraiton attributes for correct placing of window successfuly read: " +
					 "width=" + width + " height=" + height);


		return new Dimension(width, height);
	}
}
