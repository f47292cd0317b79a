/*
 * Thrown by CMode when a serial write fails or no reply arrives.
 */
package com.quadezo.profiview.omron;

public class  CModeNoReplyException extends Exception {
  public CModeNoReplyException() {
    super();
  }

  public CModeNoReplyException(String text) {
    super(text);
  }
}
