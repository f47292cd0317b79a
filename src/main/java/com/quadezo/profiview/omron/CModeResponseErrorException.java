/*
 * Checked exception whose only content is the message text given.
 */
package com.quadezo.profiview.omron;

public class  CModeResponseErrorException extends Exception {
  public CModeResponseErrorException(String text) {
    super(text);
  }
}
