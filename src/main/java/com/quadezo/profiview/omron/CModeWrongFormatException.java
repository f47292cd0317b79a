package com.quadezo.profiview.omron;

public class  CModeWrongFormatException extends Exception {
  public CModeWrongFormatException() {
    super();
  }

  public CModeWrongFormatException(String text) {
    super(text);
  }
}
