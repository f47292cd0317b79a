/*
 * Checked exception with optional message, distinct from CModeFcsCheckException.
 */
package com.quadezo.profiview.omron;

public class  CModeFcsCheckErrorException  extends Exception {
  public CModeFcsCheckErrorException() {
    super();
  }

  public CModeFcsCheckErrorException(String text) {
    super(text);
  }
}
