/*
 * Checked exception carrying nothing but the supplied message text.
 */
package com.quadezo.profiview.omron;

public class  CModeWrongFormatException extends Exception {
  public CModeWrongFormatException(String text) {
    super(text);
  }
}
