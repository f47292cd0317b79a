/*
 * Builds a set of drawable objects from a parsed XML configuration, paints them, and runs a
 * background updater over them. init takes the VISUALOBJECT node list, reads an optional global
 * offset, then sends each OBJECT element, by its type attribute, to a builder that parses its
 * attributes, shifts positions by the offset, reads its VALUE children and stores the result.
 * Objects live in one table keyed by insertion index, which paint and the lookup methods walk in
 * order. setLogger and setCallBackGraphicalContainer must be called before init, and startUpdating
 * before stopUpdating.
 */
package com.quadezo.profiview;

import com.quadezo.profiview.errors.WrongXMLFormatException;
import com.quadezo.profiview.utils.SupportMethods;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VisualManager {

	/**
	 * Keys are the Integer indexes 0..n-1, each taken from size() at insert time, so get(i) with
	 * an autoboxed int finds the i-th object built.
	 */
	Hashtable visualObjectsArray = new Hashtable();
	
	/**
	 * Created anew by each startUpdating call; stopUpdating reads it and needs it set.
	 */
	RandomValueUpdateTimer timer;
	Thread timerThread;
	/**
	 * Used from the first line of init, so it must be supplied through setLogger beforehand.
	 */
	Logger logger; 
	
	/**
	 * Handed to each object as it is built; changing it after init does not reach objects already
	 * built.
	 */
	JComponent callBackContainer;

	
	/**
	 * Added to every x and y position read from OBJECT and VALUE nodes; reset to 0,0 on each init.
	 */
	int globalOffsetX,globalOffsetY;
	
	public VisualManager() {
		
	}
	
	/**
	 * Only the first node of the list is used; OBJECT elements are collected from all of its
	 * descendants. Any object that fails to build aborts the whole call with a
	 * WrongXMLFormatException, leaving the objects built so far in the table.
	 */
	public void init(NodeList nodeList) throws WrongXMLFormatException, IOException {
		Hashtable tmpAttributes = new Hashtable();
		Element node;
		String type = "";
		logger.debug("Trying to get first visual object...");
		node = (Element)nodeList.item(0);
		if (node == null || nodeList.getLength() == 0) throw new WrongXMLFormatException("Not found any VISUALOBJECT configuration.");
		// The offset must be known before any builder runs, since each builder adds it to its
		// coordinates.
		setGlobalOffset(node);
		NodeList tmpObjectArray = node.getElementsByTagName("OBJECT");
		if (tmpObjectArray == null || tmpObjectArray.getLength() == 0) {
			throw new WrongXMLFormatException("Not found any OBJECT node in VISUALOBJECT configuration.");	
		}
		NamedNodeMap nodeMap;
		// Clearing first makes a repeated init replace the earlier objects and restart the index
		// keys at 0.
		visualObjectsArray.clear();
		logger.debug(tmpObjectArray.getLength()+" objects to be initialized.");
		for (int i = 0; i<tmpObjectArray.getLength(); i++) {
			// The same table is reused for every object, so stale attributes from the previous
			// OBJECT must go.
			tmpAttributes.clear();
			logger.debug("Building OBJECT no.:"+i);
			//getting the one object
			node = (Element)tmpObjectArray.item(i);
			nodeMap = node.getAttributes();
			if (nodeMap == null) throw new WrongXMLFormatException("Not found expected attributes of object.");
			// putting all attributes to the hashtable
			for (int j=0; j< nodeMap.getLength(); j++) {
				Node tmpNode = nodeMap.item(j);
				// Attribute names are lowercased so the builders can look them up
				// case-insensitively; values keep their case.
				tmpAttributes.put(tmpNode.getNodeName().toLowerCase(),tmpNode.getNodeValue());
			}
			//getting subnodes
			NodeList listOfValues = node.getChildNodes();
			
			// building according to type
			if ( ((String)tmpAttributes.get("type")).toLowerCase().compareTo("graphical") ==0 ) buildGraphicalObject(tmpAttributes,listOfValues);
			else if ( ((String)tmpAttributes.get("type")).toLowerCase().compareTo("textdynamic") ==0 ) buildTextDynamicObject(tmpAttributes,listOfValues);
			else if ( ((String)tmpAttributes.get("type")).toLowerCase().compareTo("intdynamic") ==0 ) buildIntDynamicObject(tmpAttributes,listOfValues);
			else if ( ((String)tmpAttributes.get("type")).toLowerCase().compareTo("polyline") ==0 ) buildPolylineDynamicObject(tmpAttributes,listOfValues);
			else throw new WrongXMLFormatException("Required unknown type of visual object: "+tmpAttributes.get("type"));
			logger.debug("Object succesfully built.");			
		}		
	}

	/**
	 * Reads the first GLOBALOFFSET descendant. Without one the offset stays 0,0; with one, both x
	 * and y must parse as integers or a WrongXMLFormatException is thrown. Example: x="10" y="20"
	 * with an object leftupx="5" places it at x 15.
	 */
	private void setGlobalOffset(Element node) throws WrongXMLFormatException {
		Hashtable tmpAttributes = new Hashtable();
		globalOffsetX = 0;
		globalOffsetY = 0;
		NamedNodeMap nodeMap;
		NodeList globalOffsetElementList = node.getElementsByTagName("GLOBALOFFSET");
		if (globalOffsetElementList == null || globalOffsetElementList.getLength() == 0) {
			logger.info("Global offset for object placement set to default values [0,0]");	
		}
		else {
			Element globalOffsetNode = (Element)globalOffsetElementList.item(0);
			nodeMap = globalOffsetNode.getAttributes();
			if (nodeMap == null) throw new WrongXMLFormatException("Not found expected attributes of object.");
			// putting all attributes to the hashtable
			for (int j=0; j< nodeMap.getLength(); j++) {
				Node tmpNode = nodeMap.item(j);
				tmpAttributes.put(tmpNode.getNodeName().toLowerCase(),tmpNode.getNodeValue().toLowerCase());
			}
			try {
				globalOffsetX = Integer.parseInt((String)tmpAttributes.get("x"));
				globalOffsetY = Integer.parseInt((String)tmpAttributes.get("y"));
			}
			catch (Exception e) {
				logger.error("Exception catched: name:"+e.getClass().getName()+" cause:"+e.getMessage());
				throw new WrongXMLFormatException("expected attribute not found.");
			}
			logger.info("Global offset has been setup to following values: x="+globalOffsetX+"  y="+globalOffsetY);
		}
	}

	/**
	 * Needs name, width, height, leftupx, leftupy and defimg; mobject defaults to the lowercased
	 * name. Any missing or unparsable attribute is turned into a WrongXMLFormatException.
	 */
	private void buildGraphicalObject(Hashtable attributes, NodeList listOfValues) throws WrongXMLFormatException, IOException{
		String name = "";
		String mObject = "";
		int width = -1;
		int height = -1;
		int leftupx = -1;
		int leftupy = -1;
		String defimg = "";
		
		try {
			name = ((String)attributes.get("name")).toLowerCase();
			if (! (null == attributes.get("mobject"))) {
				mObject = ((String)attributes.get("mobject")).toLowerCase();
			}
			else mObject = name;
			width = Integer.parseInt((String) attributes.get("width"));
			height = Integer.parseInt((String) attributes.get("height"));
			leftupx = Integer.parseInt((String) attributes.get("leftupx"));
			leftupy = Integer.parseInt((String) attributes.get("leftupy"));
			// The image path is resolved as a class resource relative to this class; getResource
			// returns null for a missing resource, so the chained getFile fails and the catch
			// reports it.
			defimg = this.getClass().getResource((String)attributes.get("defimg")).getFile();
		}
		catch (Exception e) {
			logger.error("Exception catched: name:"+e.getClass().getName()+" cause:"+e.getMessage());
			logger.error("MKO ;"+SupportMethods.getStackTrace(e));
			throw new WrongXMLFormatException("expected attribute not found or pointed file not found or doesn't exist.");
		}
		logger.debug("Building the object from paramters: name: "+name+" mObject: "+mObject+" width: "+width+" height: "+height+" leftupx: "+(leftupx+globalOffsetX)+" leftupy: "+(leftupy+globalOffsetY)+" defimg: "+defimg);
		GraphicalObject graphicalObject = new GraphicalObject(name,mObject, width, height, leftupx+globalOffsetX, leftupy+globalOffsetY, defimg);
		
		//Loop through all subnodes
		Node tmpNode;
		ObjectValue value;
		logger.debug("Building object values...");
		// getChildNodes also yields whitespace text nodes; nodeToValue returns null for anything
		// not named value, so those are skipped.
		if (listOfValues != null) {
			for (int i=0; i<listOfValues.getLength(); i++) {
				tmpNode = listOfValues.item(i);
				value = nodeToValue(tmpNode);
				if (value != null) {
					graphicalObject.addValue(value);
					logger.debug("Added value object: "+value.toString());
				}
			}
		}
		graphicalObject.setCallBackGraphicalContainer(callBackContainer);
		// Using the current size as the key keeps the indexes contiguous, which paint and the
		// lookups depend on.
		visualObjectsArray.put(visualObjectsArray.size(),graphicalObject);
		logger.debug("Object added to the object list.");
	}
	
	/**
	 * Turns a VALUE element into a range from..to with an image; other nodes give null. Any
	 * exception, including the WrongXMLFormatException thrown inside the try, is rewrapped into a
	 * new WrongXMLFormatException naming the original class.
	 */
	private ObjectValue nodeToValue(Node node) throws WrongXMLFormatException, IOException {
		ObjectValue result;
		Hashtable table = new Hashtable();
		NamedNodeMap valueAttributes;
		double from = -1;
		double to = -1;
		String img = "";
		
		try {
			if (node == null) return null;
			if (node.getNodeName().toLowerCase().compareTo("value") != 0) return null;
			valueAttributes = node.getAttributes();
			if (valueAttributes == null) throw new WrongXMLFormatException("No attributes found in value node.");
			for (int i=0; i< valueAttributes.getLength(); i++) {
				Node attrNode = valueAttributes.item(i);
				table.put(attrNode.getNodeName().toLowerCase(),attrNode.getNodeValue());
			}
			from = Double.parseDouble((String)table.get("from"));
			to = Double.parseDouble((String)table.get("to"));
			img = this.getClass().getResource((String)table.get("img")).getFile();
			// Negative bounds are rejected, so a range such as from="0" to="50" passes but
			// from="-1" fails.
			if (from < 0 || to < 0 || img == null || img.compareTo("") == 0 ) throw new WrongXMLFormatException("Missing some attribute of value node.");
			result = new ObjectValue(from,to,img);
			return result;
		} 
		catch (Exception e) {
			e.printStackTrace();
			throw new WrongXMLFormatException("Probably wrong configuration XML file. Exception catched: "+e.getClass().getName()+" "+e.getMessage());
		}
	}
	
	/**
	 * Same attribute handling as the graphical builder but with font settings and a default text
	 * instead of size and image.
	 */
	private void buildTextDynamicObject(Hashtable attributes, NodeList listOfValues) throws WrongXMLFormatException, IOException{
		String name = "";
		String mObject = "";
		int leftupx = -1;
		int leftupy = -1;
		String fontcolor = "";
		int fontsize = -1;
		String deftext = "";
		
		try {
			name = ((String)attributes.get("name")).toLowerCase();
			if (! (null == attributes.get("mobject"))) {
				mObject = ((String)attributes.get("mobject")).toLowerCase();
			}
			else mObject = name;
			
			leftupx = Integer.parseInt((String) attributes.get("leftupx"));
			leftupy = Integer.parseInt((String) attributes.get("leftupy"));
			fontcolor = (String)attributes.get("fontcolor");
			fontsize = Integer.parseInt((String) attributes.get("fontsize"));
			deftext = (String)attributes.get("deftext");
		}
		catch (Exception e) {
			throw new WrongXMLFormatException("expected attribute not found.");
		}
		logger.debug("Building the object from paramters: name: "+name+" leftupx: "+(leftupx+globalOffsetX)+" leftupy: "+(leftupy+globalOffsetY)+" fontcolor: "+fontcolor+" fontsize: "+fontsize+" deftext: "+deftext);
		TextDynamicObject textDynamicObject = new TextDynamicObject(name,mObject,leftupx+globalOffsetX, leftupy+globalOffsetY, fontcolor, fontsize, deftext);
		
		//Loop through all subnodes
		Node tmpNode;
		ObjectTextDynamicValue value;
		logger.debug("Building object values...");
		if (listOfValues != null) {
			for (int i=0; i<listOfValues.getLength(); i++) {
				tmpNode = listOfValues.item(i);
				value = nodeToTextDynamicValue(tmpNode);
				if (value != null) {
					textDynamicObject.addValue(value);
					logger.debug("Added value object: "+value.toString());
				}
			}
		}
		textDynamicObject.setCallBackGraphicalContainer(callBackContainer);
		visualObjectsArray.put(visualObjectsArray.size(),textDynamicObject);
		logger.debug("Object added to the object list.");
	}

	/**
	 * Unlike nodeToValue there is no wrapping try, so a missing or unparsable from or to surfaces
	 * as the unchecked NumberFormatException from parseDouble.
	 */
	private ObjectTextDynamicValue nodeToTextDynamicValue(Node node) throws WrongXMLFormatException, IOException {
		ObjectTextDynamicValue result;
		Hashtable table = new Hashtable();
		NamedNodeMap valueAttributes;
		double from = -1;
		double to = -1;
		String text = "";
		String fontColor = "0,0,0";
		if (node == null) return null;
		if (node.getNodeName().toLowerCase().compareTo("value") != 0) return null;
		valueAttributes = node.getAttributes();
		if (valueAttributes == null) throw new WrongXMLFormatException("No attributes found in value node.");
		for (int i=0; i< valueAttributes.getLength(); i++) {
			Node attrNode = valueAttributes.item(i);
			table.put(attrNode.getNodeName().toLowerCase(),attrNode.getNodeValue());
		}
		from = Double.parseDouble((String)table.get("from"));
		to = Double.parseDouble((String)table.get("to"));
		text = (String)table.get("text");
		fontColor = (String)table.get("fontcolor");
		// Text must be present and non-empty; both bounds must be zero or more.
		if (from < 0 || to < 0 || text == null || text.compareTo("") == 0 ) throw new WrongXMLFormatException("Missing some attribute of value node.");
		result = new ObjectTextDynamicValue(from,to,text,fontColor);
		return result;
	}	
	
	/**
	 * prefix and suffix are optional and become empty strings when absent.
	 */
	private void buildIntDynamicObject(Hashtable attributes, NodeList listOfValues) throws WrongXMLFormatException, IOException{
		String name = "";
		String mObject = "";
		int leftupx = -1;
		int leftupy = -1;
		String fontcolor = "";
		int fontsize = -1;
		String deftext = "";
		String prefix = "";
		String suffix = "";
		
		try {
			name = ((String)attributes.get("name")).toLowerCase();
			if (! (null == attributes.get("mobject"))) {
				mObject = ((String)attributes.get("mobject")).toLowerCase();
			}
			else mObject = name;
			
			leftupx = Integer.parseInt((String) attributes.get("leftupx"));
			leftupy = Integer.parseInt((String) attributes.get("leftupy"));
			fontcolor = (String)attributes.get("fontcolor");
			fontsize = Integer.parseInt((String) attributes.get("fontsize"));
			deftext = (String)attributes.get("deftext");
			prefix = (String)attributes.get("prefix");
			if (prefix == null) prefix = "";
			suffix = (String)attributes.get("suffix");
			if (suffix == null) suffix = "";
		}
		catch (Exception e) {
			throw new WrongXMLFormatException("expected attribute not found.");
		}
		logger.debug("Building the object from paramters: name: "+name+" leftupx: "+(leftupx+globalOffsetX)+" leftupy: "+(leftupy+globalOffsetY)+" fontcolor: "+fontcolor+" fontsize: "+fontsize+" deftext: "+deftext+" prefix: "+prefix+" suffix: "+suffix);
		IntDynamicObject intDynamicObject = new IntDynamicObject(name,mObject,leftupx+globalOffsetX, leftupy+globalOffsetY, fontcolor, fontsize, deftext, prefix, suffix);
		
		logger.debug("Building object values...");
		intDynamicObject.setCallBackGraphicalContainer(callBackContainer);
		visualObjectsArray.put(visualObjectsArray.size(),intDynamicObject);
		logger.debug("Object added to the object list.");
	}	
	
	/**
	 * startx and starty give the first point; each VALUE child adds a further point, all shifted
	 * by the global offset.
	 */
	private void buildPolylineDynamicObject(Hashtable attributes, NodeList listOfValues) throws WrongXMLFormatException, IOException{
		String name = "";
		String mObject = "";
		int startx = -1;
		int starty = -1;
		String lineColor = "";
		int lineWidth = -1;
		
		try {
			name = ((String)attributes.get("name")).toLowerCase();
			if (! (null == attributes.get("mobject"))) {
				mObject = ((String)attributes.get("mobject")).toLowerCase();
			}
			else mObject = name;
			
			startx = Integer.parseInt((String) attributes.get("startx"));
			starty = Integer.parseInt((String) attributes.get("starty"));
			lineColor = (String)attributes.get("linecolor");
			lineWidth = Integer.parseInt((String) attributes.get("linewidth"));
		}
		catch (Exception e) {
			throw new WrongXMLFormatException("expected attribute not found.");
		}
		logger.debug("Building the object from paramters: name: "+name+" startx: "+(startx+globalOffsetX)+" starty: "+(starty+globalOffsetY)+" linecolor: "+lineColor+" linewidth: "+lineWidth);
		PolylineDynamicObject polylineDynamicObject = new PolylineDynamicObject(name, mObject, startx+globalOffsetX, starty+globalOffsetY, lineColor, lineWidth);
		
		//Loop through all subnodes
		Node tmpNode;
		Point value;
		logger.debug("Building object values...");
		if (listOfValues != null) {
			for (int i=0; i<listOfValues.getLength(); i++) {
				tmpNode = listOfValues.item(i);
				value = nodeToPointValue(tmpNode);
				if (value != null) {
					// A point rejected by addCoordinate is logged and skipped, so the polyline is
					// still built with the remaining points.
					try {
						polylineDynamicObject.addCoordinate(value.x+globalOffsetX,value.y+globalOffsetY);
						logger.debug("Added value object: "+value.toString());
					}
					catch (WrongXMLFormatException e) {
						logger.warn("Problem when creating polyline object: "+e.getMessage());
					}
				}
			}
		}
		polylineDynamicObject.setCallBackGraphicalContainer(callBackContainer);
		visualObjectsArray.put(visualObjectsArray.size(),polylineDynamicObject);
		logger.debug("Object added to the object list.");
	}	
	
	/**
	 * Coordinates are checked before the global offset is applied, so x="3" with offset 10 passes
	 * and becomes 13, while x="-1" is rejected whatever the offset.
	 */
	private Point nodeToPointValue(Node node) throws WrongXMLFormatException, IOException {
		Point result;
		Hashtable table = new Hashtable();
		NamedNodeMap valueAttributes;
		int x = -1;
		int y = -1;
		if (node == null) return null;
		if (node.getNodeName().toLowerCase().compareTo("value") != 0) return null;
		valueAttributes = node.getAttributes();
		if (valueAttributes == null) throw new WrongXMLFormatException("No attributes found in value node.");
		for (int i=0; i< valueAttributes.getLength(); i++) {
			Node attrNode = valueAttributes.item(i);
			table.put(attrNode.getNodeName().toLowerCase(),attrNode.getNodeValue());
		}
		// Integer.parseInt of a missing attribute throws NumberFormatException, which propagates
		// unwrapped.
		x = Integer.parseInt((String)table.get("x"));
		y = Integer.parseInt((String)table.get("y"));
		if (x < 0 || y < 0) throw new WrongXMLFormatException("Missing some attribute of coordinate node.");
		result = new Point(x,y);
		return result;
	}	
	/**
	 * Draws in index order, so objects built later are painted over earlier ones.
	 */
	public void paint(Graphics g, Component observer) {
		for (int i=0; i<visualObjectsArray.size();i++) {
			((VisualObject)visualObjectsArray.get(i)).paint(g,observer);
		}
	}
	/**
	 * The timer gets an array copied from the table at this moment; objects built by a later init
	 * are not in it. enabled is set before the thread starts so the first run sees it on.
	 */
	public void startUpdating(Component callback) {
		// initialize timer class for updating canvas
		timer = new RandomValueUpdateTimer();
		timer.setTargetToPaint(visualObjectsArray.values().toArray());
		timer.setCallBack(callback);
		timer.enabled = true;
		timerThread = new Thread(timer);
		timerThread.start();		
	}
	/**
	 * Only clears the flag; the timer must already exist from startUpdating.
	 */
	public void stopUpdating() {
		timer.enabled = false;
	}
	/**
	 * Matches by exact, case-sensitive comparison; since builders store mobject names lowercased,
	 * the argument should be lowercase too. Returns null, not an empty array, when nothing
	 * matches.
	 */
	public VisualObject[] getVisualObjectsRelatedToMObject(String mObject) {
		Vector tmpObjects = new Vector();
		VisualObject visualObject;
		for (int i=0;i<visualObjectsArray.size(); i++) {
			visualObject = (VisualObject)visualObjectsArray.get(i);
			if (visualObject != null) {
				if (visualObject.getMObjectName().compareTo(mObject) == 0) tmpObjects.add(visualObject);
			}
		}
		if (tmpObjects.size() == 0) return null;
		VisualObject [] result = new VisualObject[tmpObjects.size()];
		for (int i=0;i<result.length; i++) {
			result[i] = (VisualObject)tmpObjects.elementAt(i);
		}
		return result;
	}
	/**
	 * Returns the first object in index order whose lowercased stored name equals the argument
	 * exactly, or null.
	 */
	public VisualObject getVisualObject(String objectName) {
		VisualObject visualObject;
		for (int i=0;i<visualObjectsArray.size(); i++) {
			visualObject = (VisualObject)visualObjectsArray.get(i);
			if (visualObject != null) {
				if (visualObject.getName().compareTo(objectName) == 0) return visualObject;
			}
		}
		return null;
	}
	public void setLogger(Logger logger) {
		this.logger = logger;
		
	}
	/**
	 * Must be called before init for the built objects to receive the container.
	 */
	public void setCallBackGraphicalContainer(JComponent callBackContainer) {
		this.callBackContainer = callBackContainer;
	}
}
