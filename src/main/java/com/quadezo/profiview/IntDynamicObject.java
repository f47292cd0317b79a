package com.quadezo.profiview;

import com.quadezo.profiview.errors.WrongXMLFormatException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.util.StringTokenizer;

import javax.swing.JComponent;

/**
 * Text display of a memory object's value as prefix + value + suffix, drawn in bold Arial.
 */
public class IntDynamicObject implements VisualObject {

    //name of object as it appears in the configuration
    private String name;
    //name of memory object from which this object will read value
    private String mObjectName;
    //left up corner of value in the layout panel
    private int leftupx;
    private int leftupy;
    //color of dyncamic text in the panel
    private Color fontColor;
    //font size of dyncamic text in the panel
    private int fontSize;
    //text to be set when no value is present
    private String defText;
    //font
    private Font font;
    //actual value
    private String actualValue;
    //actual text to be displayed 
    private String actualText;
    //prefix string, to be added before text
    private String prefix;
    //suffix string, to be added after text
    private String suffix;
    //callback container, graphical container
    private JComponent callBackContainer;

    /**
     * fontColor is "R,G,B", e.g. "255,0,0" for red. Tokens with spaces, fewer than three numbers,
     * or a component outside 0..255 all throw WrongXMLFormatException. Extra tokens are ignored.
     */
    public IntDynamicObject(String name, String mObjectName, int leftupx, int leftupy, String fontColor, int fontSize, String defText,
            String prefix, String suffix) throws WrongXMLFormatException {
        this.name = name;
        this.mObjectName = mObjectName;
        this.leftupx = leftupx;
        this.leftupy = leftupy;
        this.fontSize = fontSize;
        this.defText = defText;
        actualValue = "";
        actualText = defText;
        this.prefix = prefix;
        this.suffix = suffix;
        font = new Font("Arial", Font.BOLD, fontSize);
        //parameters of the color are separated by , as RGB
        try {
            StringTokenizer rgb = new StringTokenizer(fontColor, ",");
            int r = Integer.parseInt(rgb.nextToken());
            int g = Integer.parseInt(rgb.nextToken());
            int b = Integer.parseInt(rgb.nextToken());
            this.fontColor = new Color(r, g, b);
        } catch (Exception e) {
            throw new WrongXMLFormatException("Wrong format of color of DynamicTextObject.");
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setMObjectName(String mObjectName) {
        this.mObjectName = mObjectName;
    }

    public String getMObjectName() {
        return mObjectName;
    }

    //coordinates of text in panel
    public void setLeftupx(int leftupx) {
        this.leftupx = leftupx;
    }

    public void setLeftupy(int leftupy) {
        this.leftupy = leftupy;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        // The font is rebuilt because a Font keeps its size.
        font = new Font("Arial", Font.BOLD, fontSize);
    }

    public void setFontColor(String fontColor) throws WrongXMLFormatException {
        try {
            StringTokenizer rgb = new StringTokenizer(fontColor, ",");
            int r = Integer.parseInt(rgb.nextToken());
            int g = Integer.parseInt(rgb.nextToken());
            int b = Integer.parseInt(rgb.nextToken());
            this.fontColor = new Color(r, g, b);
        } catch (Exception e) {
            throw new WrongXMLFormatException("Wrong format of color.");
        }
    }

    /**
     * The new text shows only after the next setDefaultValue or stopUpdating.
     */
    public void setDeftext(String defText) {
        this.defText = defText;
    }

    /**
     * The prefix and suffix take effect only at the next changed value.
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void addValue(ObjectTextDynamicValue value) {
    }

    public void hide() {
    }

    public void paint(Graphics g, Component comp) {
        g.setFont(font);
        g.setColor(fontColor);
        // leftupy is the baseline of the text, not its top edge.
        g.drawString(actualText, leftupx, leftupy);
    }

    public void refresh() {
        if (callBackContainer != null) {
            callBackContainer.repaint();
        }
    }

    public int setActualValue(String value) {
        // Returns 2 when the value has not changed, and 0 otherwise.
        if (actualValue.equals(value)) {
            return 2;
        }
        actualValue = value;
        // Prefix "T=", value "21" and suffix " C" give "T=21 C".
        actualText = prefix + actualValue + suffix;
        return 0;
    }

    public int setDefaultValue() {
        actualText = defText;
        actualValue = "";
        return 0;
    }

    public void setCallBackGraphicalContainer(JComponent container) {
        callBackContainer = container;
    }

    public void show() {
    }

    public void startUpdating() {
    }

    public void stopUpdating() {
        actualText = defText;
        actualValue = "";
    }
}
