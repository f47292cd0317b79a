/*
 * Declares the contract every drawn element fulfils: painting, show and hide, refresh, update
 * start and stop, setting a value from a string or its default, and exposing its name and mobject
 * name.
 */
package com.quadezo.profiview;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JComponent;

/** interface visualObject which should implement objects representing one object. **/

public interface VisualObject {
	public void show();
	public void hide();
	public void refresh();
	public void paint(Graphics g, Component c);
	public void startUpdating();
	public void stopUpdating();
	public int setActualValue(String value);
	public int setDefaultValue();
	public void setCallBackGraphicalContainer(JComponent callBackContainer);
	public String getName();
	public String getMObjectName();
}
