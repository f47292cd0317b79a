/*
 * Checked exception thrown by VisualPanel when VISUALOBJECTS configuration is missing.
 */
package com.quadezo.profiview.errors;

public class  WrongXMLFormatException extends Exception {
  public WrongXMLFormatException() {
    super();
  }

  public WrongXMLFormatException(String text) {
    super(text);
  }
}
