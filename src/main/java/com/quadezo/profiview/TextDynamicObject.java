package com.quadezo.profiview;

import com.quadezo.profiview.errors.WrongXMLFormatException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Class encapsulating graphical properties of dynamic text object defined by
 * descriptor file.
 */
public class TextDynamicObject implements VisualObject {

    /**
     * Object identifier/name.
     */
    private String name;
    
    /**
     * Identifier of the measured object.
     */
    private String mObjectName;
    /**
     * Coordinates of the left up corner of the object.
     */
    private int leftupx;
    /**
     * This value goes to drawString as y, which is the text baseline, not the top edge.
     */
    private int leftupy;
    
    /**
     * Font color.
     */
    private Color fontColor;
    
    /**
     * Font size.
     */
    private int fontSize;
    
    /**
     * Default (initial) text.
     */
    private String defText;
    
    /**
     * Possible values (intervals) which will be associated with different colors
     * and texts.
     */
    private Vector values;
    
    /**
     * Object with the font description.
     */
    private Font font;
    
    /**
     * Actual value (as pairs: text - color, defined with numeric values),
     * which changes: keys: from, to, color / string value.
     */
    private String actualValue;
    /**
     * These two hold what paint draws: the text and color of the last matched interval, or the
     * defaults.
     */
    private String actualText;
    private Color actualColor;
    
    /**
     * Container with background image for commond callbacks.
     */
    private JComponent callBackContainer;
    
    /** Creates a new instance of TextDynamicObject */
    public TextDynamicObject(String name, String mObject, int leftupx, int leftupy,
                                            String fontColor, int fontSize, String defText) throws WrongXMLFormatException
    {
        this.name = name;
        mObjectName = mObject;
        this.leftupx = leftupx;
        this.leftupy = leftupy;
        this.fontSize = fontSize;
        this.defText = defText;
        // The empty string means no value has been received yet, so the first non-empty value is
        // never treated as unchanged.
        actualValue = "";
        actualText = defText;
        values = new Vector();
        font = new Font("Arial", Font.BOLD, fontSize);
        try {
            // The color must be "r,g,b". A missing part, a non-number (spaces included), a part
            // outside 0-255 or a null string all end as WrongXMLFormatException. Parts after the
            // third are ignored.
            StringTokenizer rgb = new StringTokenizer(fontColor, ",");
            int r = Integer.parseInt(rgb.nextToken());
            int g = Integer.parseInt(rgb.nextToken());
            int b = Integer.parseInt(rgb.nextToken());
            this.fontColor = new Color(r, g, b);
            actualColor = this.fontColor;
        }
        catch(Exception e) {
            throw new WrongXMLFormatException("Wrong format of color of DynamicTextObject.");
        }
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getName() {
        return name;
    }
    public void setMObjectName(String mObject) {
        mObjectName = mObject;
    }
    
    public String getMObjectName() {
        return mObjectName;
    }
    
    public void setLeftupx(int leftupx) {
        this.leftupx = leftupx;
    }
    /**
     * Sets the vertical position of the left up corner
     * @param leftupy Vertical position in pixels.
     */
    public void setLeftupy(int leftupy) {
        this.leftupy = leftupy;
    }
    /**
     * Sets the font size.
     * @param fontSize Font size.
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        // The font is rebuilt so that paint picks up the new size.
        font = new Font("Arial", Font.BOLD, fontSize);
    }
    /**
     * Sets the font color.
     * @param fontColor Font color in format "r,g,b", where r = red, g=green, b=blue are
     * decimal numerical values [0 - 255]
     */
    public void setFontColor(String fontColor) throws WrongXMLFormatException {
        try {
            StringTokenizer rgb = new StringTokenizer(fontColor, ",");
            int r = Integer.parseInt(rgb.nextToken());
            int g = Integer.parseInt(rgb.nextToken());
            int b = Integer.parseInt(rgb.nextToken());
            // This is a reference comparison. The current color follows the new font color only
            // while it is the old font color object, i.e. while the default is shown. A color
            // taken from an interval stays.
            Color oldColor = this.fontColor;
            this.fontColor = new Color(r, g, b);
            // the default text is shown in the font color
            if (actualColor == oldColor) actualColor = this.fontColor;
        }
        catch(Exception e) {
            throw new WrongXMLFormatException("Wrong format of color.");
        }
    }
    /**
     * Sets the default (initial) value (text).
     * @param defText Default value (application launching time).
     */
    public void setDeftext(String defText) {
        // The shown text does not change here. The new default appears only after the next
        // fallback, reset or stop.
        this.defText = defText;
    }

    /**
     * OVERRIDDEN method which is called when the object shall not be visible (because
     * of no data were recieved).
     */
    public void hide() {
    
    }    
    /**
     * Writes (paints) the actual data (text) to the actual position with 
     * the preset color and font.
     * @param g Graphics trough which the string (data) will be written (painted).
     */
    public void paint(Graphics g, Component observer) {
        g.setFont(font);
        g.setColor(actualColor);
        g.drawString(actualText, leftupx, leftupy);
    }
    
    /**
     * OVERRIDDEN method, when the part of the window with this textobject has to 
     * be repainted. (e.g. when position of window changes) The background set by
     * setCallBackGraphicalContainer will be redrawn.
     */
    public void refresh() {
        // Without a container, nothing is repainted.
        if (callBackContainer!= null)
            callBackContainer.repaint();
    }
    
    /**
     * OVERRIDDEN method, intentionally empty.
     */
    public void show() {
        
    }
    
    /**
     * The value od the monitored objects changes with each updating from profilerconnexion.
     * This method is called with the string represenation of the value as argument.
     * The method changes the properties of the graphical object which will be 
     * painted.
     * @param value String value of monitor object.
     */
    public int setActualValue(String value) {
        // test if actual value is not teh same as previous value.
        if (actualValue.equals(value)) {
            // if true, then return value 2,
            // there is no reason to change anything
            return 2;
            }
        else {
            // if the status od object changes, then refresh encapsulated object informations.
            actualValue = value;
            // test if there is a configured interval where the measured value will 
            // match; if positive, than the text and color are changed to those
            // of the interval
            for (int i = 0; i < values.size(); i++) {
                // Return codes: 2 means unchanged, 0 means an interval matched, and 1 means the
                // default was restored. With no intervals the value is not parsed at all and 1 is
                // returned.
                ObjectTextDynamicValue tmpValue = (ObjectTextDynamicValue) values.get(i);
                double tmpActualValue;
                try {
                    // A non-numeric value breaks out of the loop, so it gets the default text and
                    // returns 1.
                    tmpActualValue = Double.parseDouble(actualValue);
                }
                catch(Exception e) {
                    // if the value is not numeric, we stop testing the intervals
                    // and fall back to the default text.
                    break;
                }
                // Both bounds are inclusive, and the first interval added wins. With 0-50 and
                // 50-100, the value 50 takes the first.
                if ((tmpValue.getFrom() <= tmpActualValue) && (tmpValue.getTo() >= tmpActualValue)) {
                    actualText = tmpValue.getText();
                    actualColor = tmpValue.getColor();
                    return 0;
                }
            }
            // else the default text is set and 1 is return to mark, that the image
            // has to be repaited with transparent background.
            actualText = defText;
            actualColor = fontColor;
            return 1;
        }
    }
    /**
     * This resets the same state as stopUpdating, but returns 0. Clearing actualValue makes the
     * next non-empty value count as a change.
     */
    public int setDefaultValue()
    {
        actualText = defText;
        actualColor = fontColor;
        actualValue = "";
        return 0;
    }
    /**
     * OVERRIDDEN method of VisualObject interface. Is intentionali empty, because
     * this class is only responsible for drawing of data, not for updating and
     * communicating with server. 
     * This also means, that the start method doesn't have any effect.
     */
    public void startUpdating() {
        
    }
    /**
     * OVERRIDDEN method of VisualObject interface. This class is only responsible
     * for drawing of data, not for updating and communicating with server. 
     * This also means, that the stop method will only set the initial value
     * to the text to be painted, in the font color.
     */
    public void stopUpdating() {
        actualText = defText;
        actualColor = fontColor;
        actualValue = "";
    }
    /**
     * Sets the background component, so this textobject will be able to call repaint
     * of background when it will be decided to change it.
     * @param container Reference to teh background graphical container.
     */
    public void setCallBackGraphicalContainer(JComponent container) {
        callBackContainer = container;
    }
    
    /**
     * Can be used to add new different values associated to the different colors/texts.
     * @param value Value of range (corresponds to one text with one color).
     */
    public void addValue(ObjectTextDynamicValue value) {
        // Insertion order decides which of overlapping intervals is used.
        values.add(value);
    }
}
