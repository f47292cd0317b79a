/*
 * Checked exception with two constructors, one without a message and one with.
 */
package com.quadezo.profiview;

public class  WrongXMLFormatException extends Exception {
  public WrongXMLFormatException() {
    super();
  }

  public WrongXMLFormatException(String text) {
    super(text);
  }
}
