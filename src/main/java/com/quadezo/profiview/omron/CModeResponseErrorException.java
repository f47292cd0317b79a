package com.quadezo.profiview.omron;

public class  CModeResponseErrorException extends Exception {
  public CModeResponseErrorException() {
    super();
  }

  public CModeResponseErrorException(String text) {
    super(text);
  }
}
