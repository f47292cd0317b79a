/*
 * Holds one entry of a dynamic image: a numeric range from..to and the image shown for it, which
 * the full constructor loads from disk. The setters change the name and the image independently,
 * so setImgName does not reload the image.
 */
package com.quadezo.profiview;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.net.URI;

import javax.imageio.ImageIO;

/**
 * Class represents element of DynamicImageObject prepared to store values and image. 
 */
public class ObjectValue 
{
    private double from;
    private double to;
    private String imgName;
    private Image image;
    
    public ObjectValue(){
    	
    }
    
    public ObjectValue(double from, double to, String imgName) throws IOException
    {
        this.from = from;
        this.to = to;
        this.imgName = imgName;
        image = ImageIO.read(new File(URI.create("file://"+imgName))); // The file might not exist
    }
    
    public double getFrom(){
    	return from;
    }
    
    public double getTo(){
    	return to;
    }
    
    public String getImgName(){
    	return imgName;
    }
    
    public Image getImage(){
    	return image;
    }

	public void setFrom(double from) {
		this.from = from;
	}

	public void setTo(double to) {
		this.to = to;
	}

	public void setImgName(String imgName) {
		this.imgName = imgName;
	}

	public void setImage(Image image) {
		this.image = image;
	}
    
}
