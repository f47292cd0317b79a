/*
 * Holds one modem command: the text to send, the expected answer, how that answer is matched, a
 * timeout and whether an end-of-line follows the command. The full constructor sets every field at
 * once, and the no-argument constructor starts from empty strings, a zero timeout and end-of-line
 * on. Every field except timeout has a setter, so the timeout can be set only through the full
 * constructor.
 */
package com.quadezo.profiview.utils;

/**
 * This class is used for storing modem commands for get them from XML
 * configuration easy way.
 *
 */
public class SerialModemCommand {
  private      String   command,
                        answer,
                        answerType;
  private      int      timeout;
  private      boolean  eolAfterCommand;
  
  /**
   * These defaults differ from those the XML loader applies (15000 ms timeout, no end-of-line).
   */
  public SerialModemCommand(){
    command = new String();
    answer  = new String();
    answerType = new String();
    timeout = 0;
    eolAfterCommand = true;
  }
  
  public SerialModemCommand(String command, String answer, String answerType, int timeout, boolean eolAfterCommand){
    this.command = command;
    this.answer = answer;
    this.answerType = answerType;
    this.timeout = timeout;
    this.eolAfterCommand = eolAfterCommand;
  }
  
  public String getCommand(){
    return command;
  }
  
  public String getAnswer(){
    return answer;
  }
  
  public String getAnswerType(){
    return answerType;
  }
  
  /**
   * Returns whatever value was given to the constructor; no check on it is made here.
   */
  public int getTimeout(){
    return timeout;
  }
  
  public boolean getEolAfterCommand(){
    return eolAfterCommand;
  }
  
  public void setCommand(String command){
    this.command = command;
  }
  
  public void setAnswer(String answer){
    this.answer = answer;
  }
  
  public void setAnswerType(String AnswerType){
    this.answerType = AnswerType;
  }
  
  public void setEolAfterCommand(boolean eolAfterCommand){
    this.eolAfterCommand = eolAfterCommand;
  }
}
