/*
 * Checked exception declared by CMode's DM and CIO area reads.
 */
package com.quadezo.profiview.omron;

public class  CModeFcsCheckException  extends Exception {
  public CModeFcsCheckException() {
    super();
  }

  public CModeFcsCheckException(String text) {
    super(text);
  }
}
