/*
 * Draws a fixed polyline on a screen. The constructor stores the start point and parses the colour
 * and width, addCoordinate appends further points in order, and paint draws all stored points as
 * one connected line. The object is tied to a memory object only by name, and every VisualObject
 * value and visibility hook is empty, so PLC readings never change what it draws.
 */
package com.quadezo.profiview;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.StringTokenizer;

import javax.swing.JComponent;

public class PolylineDynamicObject implements VisualObject
{
	private String name;
	private String mObjectName;
	
	private Color lineColor;
	private int lineWidth;
	/**
	 * Capacity of both point arrays, fixed when the constructor allocates them; the start point
	 * takes one slot, leaving 99 for addCoordinate.
	 */
	private static int DEF_NUM_OF_COORDINATES = 100;
	private int coordinatesX[];
	private int coordinatesY[];
	/**
	 * Count of valid points at the front of both arrays; only the indices below it are drawn.
	 */
	private int numOfCoordinates;
	private BasicStroke lineStyle;
	
	
	public PolylineDynamicObject (String name, String mObject, int startx, int starty, String lineColor, int lineWidth)
		throws com.quadezo.profiview.errors.WrongXMLFormatException{
		this.name = name;
		mObjectName = mObject;
		
		coordinatesX = new int[DEF_NUM_OF_COORDINATES];
		coordinatesY = new int[DEF_NUM_OF_COORDINATES];
		coordinatesX[0] = startx;
		coordinatesY[0] = starty;
		numOfCoordinates = 1;
		
		this.lineWidth	= lineWidth;
		// CAP_SQUARE extends each end of the line by half the width, and JOIN_ROUND rounds the
		// corners between segments.
		lineStyle = new BasicStroke(lineWidth, 
                BasicStroke.CAP_SQUARE, 
                BasicStroke.JOIN_ROUND);		
        
        try
        {
            // The colour is read as "r,g,b"; a missing or non-integer token, or a component
            // outside 0 to 255, ends in WrongXMLFormatException.
            StringTokenizer rgb = new StringTokenizer(lineColor, ",");
            int r = Integer.parseInt(rgb.nextToken());
            int g = Integer.parseInt(rgb.nextToken());
            int b = Integer.parseInt(rgb.nextToken());
            this.lineColor = new Color(r,g,b);
        }
        catch(Exception e)
        {
            throw new com.quadezo.profiview.errors.WrongXMLFormatException("Wrong format of color of DynamicTextObject.");
        }		
	}
	
	public void setName(String name){
		this.name = name;		
	}	
	
	public String getName(){
		return name;
	}
	
	public void setMObjectName(String mObject){
		mObjectName = mObject;	
	}	
	
	public String getMObjectName(){
		return mObjectName;
	}
	
	public void setStartX(int startx){
		coordinatesX[0] = startx;
		// Keeps the start point counted, so paint includes it.
		if(numOfCoordinates<=0) numOfCoordinates=1;
	}
	
	public void setStartY(int starty){
		coordinatesY[0] = starty;
		if(numOfCoordinates<=0) numOfCoordinates=1;
	}
	
	public void setLineWidth(int lineWidth){
		// The field takes the new value even when it is negative, while the stroke used by paint
		// keeps its previous width.
		this.lineWidth	= lineWidth;
		//BasicStroke rejects negative widths
		if(lineWidth >= 0){
			lineStyle = new BasicStroke(lineWidth, 
                BasicStroke.CAP_SQUARE, 
                BasicStroke.JOIN_ROUND);
		}
	}
	
	public void setLineColor(String lineColor)
		throws com.quadezo.profiview.errors.WrongXMLFormatException{
		
		try
        {
            StringTokenizer rgb = new StringTokenizer(lineColor, ",");
            int r = Integer.parseInt(rgb.nextToken());
            int g = Integer.parseInt(rgb.nextToken());
            int b = Integer.parseInt(rgb.nextToken());
            this.lineColor = new Color(r,g,b);
        }
        catch(Exception e)
        {
            throw new com.quadezo.profiview.errors.WrongXMLFormatException("Wrong format of color.");
        }		
	}
		
	
	// from VisualObject interface, doing nothing
	public void hide(){}
	
	/**
	 * The Graphics must be a Graphics2D. Stroke, antialiasing and colour are set on it and stay in
	 * place for whatever is drawn with it afterwards.
	 */
	public void paint(Graphics g, Component c){
		((Graphics2D)g).setStroke(lineStyle);
    	((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    	g.setColor(lineColor);
		
		g.drawPolyline(coordinatesX, coordinatesY, numOfCoordinates);
	}
	
	public void refresh(){}							
	
	/**
	 * Returning 0 rather than 2 makes MemoryObject's read loop treat every value as a change and
	 * call refresh, which does nothing here.
	 */
	public int setActualValue(String actualValue){
		return 0;
	}
	
	public int setDefaultValue(){
		return 0;
	}
	
	public void setCallBackGraphicalContainer(JComponent jc){}
	
	public void show(){}
	
	public void startUpdating(){}
	
	public void stopUpdating(){}
	
	public void addCoordinate(int x, int y) throws com.quadezo.profiview.errors.WrongXMLFormatException{
		// After the start point and 99 added points, the count equals the array length of 100, so
		// the next call throws instead of writing past the arrays.
		if(numOfCoordinates == coordinatesX.length){
			throw new com.quadezo.profiview.errors.WrongXMLFormatException("Number of coordinates reached maximum number of corrdinates." +
					" Maximum naber of coordinates is " + DEF_NUM_OF_COORDINATES + ".");
		}
		coordinatesX[numOfCoordinates] = x;
		coordinatesY[numOfCoordinates] = y;
		numOfCoordinates++;
	}
	
	
}
