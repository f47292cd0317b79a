package com.quadezo.profiview;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

/**
 * Static image object, contains the image and related mOject.
 * This object will be refreshing if needed and change of image on the layout.
 */
public class GraphicalObject implements VisualObject {

    //name of object as it appears in the XML configuration
    private String name;
    //name of memory object from which this object will read value
    private String mObjectName;
    //dimensions of the image in the layout panel
    private int width = 0;
    private int height = 0;
    //left up corner of image in the layout panel
    private int leftupx = 0;
    private int leftupy = 0;
    private int value = -1;
    //image to be displayed when no value is present
    private Image defaultImage;
    //actual value of the object
    private String actualValue;
    //image currently displayed
    private Image actualImage;
    //vector of values
    private Vector values;
    //container for graphical object
    private JComponent callBackContainer;

    /**
     * actualValue stays null here, so setActualValue throws NullPointerException until a value is
     * set.
     */
    public GraphicalObject() {
        values = new Vector();
    }

    /**
     * Standard constructor.
     */
    public GraphicalObject(String name, String mObjectName, int width, int height,
            int leftupx, int leftupy, String defimg) throws IOException {
        this.name = name;
        this.mObjectName = mObjectName;
        this.width = width;
        this.height = height;
        this.leftupx = leftupx;
        this.leftupy = leftupy;
        actualValue = "";
        defaultImage = ImageIO.read(new File(URI.create("file://" + defimg)));
        actualImage = defaultImage;
        values = new Vector();
    }

    /**
     * Get name of dialog object
     *
     * @return name of dialog object
     */
    public String getName() {
        return name;
    }

    /**
     * Get name of related memory object.
     *
     * @return name of related memory object
     */
    public String getMObjectName() {
        return mObjectName;
    }

    /**
     * Get width of rectangle of this objects
     *
     * @return width of rectangle of this objects
     */
    public int getWidth() {
        return width;
    }

    /**
     * Get height of rectangle of this objects
     *
     * @return height of rectangle of this objects
     */
    public int getHeight() {
        return height;
    }

    /**
     * Get x coordinate of "leftup" corner of rectangle of this objects
     *
     * @return x coordinate of "leftup" corner of rectangle of this objects
     */
    public int getLeftupx() {
        return leftupx;
    }

    /**
     * Get y coordinate of "leftup" corner of rectangle of this objects
     *
     * @return y coordinate of "leftup" corner of rectangle of this objects
     */
    public int getLeftupy() {
        return leftupy;
    }

    /**
     * Get image which is displayed when there is no other image to be displayed.
     *
     * @return image which is displayed when there is no other image to be displayed.
     */
    public Image getDefaultImage() {
        return defaultImage;
    }

    public void deleteAllvalues() {
        values.clear();
    }

    /**
     * Get actual vale of this display object.
     *
     */
    public String getActualValue() {
        return actualValue;
    }

    /**
     * Set name of dialog object
     *
     * @param name of dialog object
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Set name of related memory object.
     *
     * @param mObject name of related memory object
     */
    public void setMObjectName(String mObject) {
        this.mObjectName = mObject;
    }

    /**
     * Set width of rectangle of this objects
     *
     * @param width of rectangle of this objects
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Set height of rectangle of this objects
     *
     * @param height of rectangle of this objects
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Set x coordinate of "leftup" corner of rectangle of this objects
     *
     * @param leftupx coordinate of "leftup" corner of rectangle of this objects
     */
    public void setLeftupx(int leftupx) {
        this.leftupx = leftupx;
    }

    /**
     * Set y coordinate of "leftup" corner of rectangle of this objects
     *
     * @param leftupy coordinate of "leftup" corner of rectangle of this objects
     */
    public void setLeftupy(int leftupy) {
        this.leftupy = leftupy;
    }

    /**
     * Set image which is displayed when there is no other image to be displayed.
     *
     * @param defaultImage which is displayed when there is no other image to be displayed.
     */
    public void setDefaultImage(Image defaultImage) {
        this.defaultImage = defaultImage;
    }

    /**
     * Add ObjectValue (structure that moves the range of source value to the image
     *  which should be possible to be shown
     *
     * @param value ObjectValue (structure that moves the range of source value to the image)
     */
    public void addValue(ObjectValue value) {
        values.add(value);
    }

    /**
     * Sets actual value of object. (Returns immediatelly if value has not changed.)
     *
     * @param actualValue of display image
     * @return 0 if a matching range was found, 1 if not, 2 if the value has not changed
     */
    public int setActualValue(String actualValue) {
        if (this.actualValue.equals(actualValue)) {
            return 2;
        }
        this.actualValue = actualValue;
        // Ranges are checked in the order they were added. Both ends are inclusive, and the first
        // match wins. With ranges 0..10 and 10..20, the value "10" picks the first. A non-numeric
        // value or an empty list falls back to the default image and returns 1.
        for (int i = 0; i < values.size(); i++) {
            ObjectValue tmpValue = (ObjectValue) values.get(i);
            //now verify value
            double tmpActualValue;
            try {
                tmpActualValue = Double.parseDouble(this.actualValue);
            } catch (Exception e) {
                break;
            }
            if ((tmpValue.getFrom() <= tmpActualValue) && (tmpValue.getTo() >= tmpActualValue)) {
                //now set defined image for this position
                actualImage = tmpValue.getImage();
                return 0;
            }
        }
        //not found related object
        actualImage = defaultImage;
        return 1;
    }

    /**
     * Set default value of object (switch to default value).
     *
     */
    public int setDefaultValue() {
        // Clearing actualValue makes the next non-empty value count as a change.
        actualImage = defaultImage;
        actualValue = "";
        return 0;
    }

    public void hide() {
    }

    public void paint(Graphics g, Component comp) {
        // The image is drawn at its own size. width and height play no part here.
        g.drawImage(actualImage, leftupx, leftupy, comp);
    }

    public void refresh() {
        // Repaints the whole container. Does nothing until a container is set.
        if (callBackContainer != null) {
            callBackContainer.repaint();
        }
    }

    public void show() {
    }

    public void startUpdating() {
    }

    public void stopUpdating() {
        actualImage = defaultImage;
        actualValue = "";
    }

    public void setCallBackGraphicalContainer(JComponent container) {
        this.callBackContainer = container;
    }
}
