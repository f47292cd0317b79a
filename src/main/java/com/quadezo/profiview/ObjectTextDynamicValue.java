/*
 * Holds one entry of a dynamic text: a numeric range from..to plus the text and font colour shown
 * for it. The full constructor parses the colour from an "r,g,b" string into an AWT Color. The
 * no-argument constructor and the setters build an entry without any parsing, leaving the range 0
 * to 0 and the text and colour null until they are set.
 */
package com.quadezo.profiview;

import java.awt.Color;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * <p>Class represents element of DynamicTextObject prepared to store values, text and color.<p>
 */
public class ObjectTextDynamicValue
{
    private double from;
    private double to;
    private String text;
    private Color fontColor;
    
    public ObjectTextDynamicValue(){
    	
    }
    
    public ObjectTextDynamicValue(double from, double to, String text, String fontColor) throws com.quadezo.profiview.errors.WrongXMLFormatException, IOException
    {
        this.from = from;
        this.to = to;
        this.text = text;
        // Only the first three comma-separated tokens are read, so "255,0,0" gives red and any
        // extra tokens are ignored. A missing token, a non-integer, or a component outside 0 to
        // 255 throws, and it is rethrown as WrongXMLFormatException.
        try
        {
            StringTokenizer rgb = new StringTokenizer(fontColor, ",");
            int r = Integer.parseInt(rgb.nextToken());
            int g = Integer.parseInt(rgb.nextToken());
            int b = Integer.parseInt(rgb.nextToken());
            this.fontColor = new Color(r,g,b);
        }
        catch(Exception e)
        {
            throw new com.quadezo.profiview.errors.WrongXMLFormatException("Wrong format of color of DynamicTextObject.");
        }
    }

	public double getFrom() {
		return from;
	}

	public double getTo() {
		return to;
	}

	public String getText() {
		return text;
	}

	public Color getColor() {
		return fontColor;
	}

	public void setFrom(double from) {
		this.from = from;
	}

	public void setTo(double to) {
		this.to = to;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setColor(Color fontColor) {
		this.fontColor = fontColor;
	}
}
