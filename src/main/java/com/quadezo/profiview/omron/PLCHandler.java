package com.quadezo.profiview.omron;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * This interface enables a more flexible access to the PLC. It is possible to
 * write any PLC communication driver implementing this interface and change it
 * easily.
 *
 */
public interface PLCHandler {
  /**
   * Sets logger for logging messages.
   *
   * @param logger
   *          The logger used for logging messages.
   */
  void setLogger(Logger logger);

  /**
   * Initializes the PLC handler driver.
   *
   * @param configuration
   *          Configuration element for the driver.
   * @return Status code indicating if success or error. 0 indicates success.
   *         Every other value indicates error code.
   */
  int init(Element configuration);

  /**
   * Connect to the PLC using specific driver.
   *
   * @return Status code indicating if success or error 0 indicates success,
   *         other number indicates specific error code.
   * @see PLCHandler
   */
  int connect();

  /**
   * Stops connecting if not connected. Or return 0 if already connected.
   * 
   * @return Status code.
   */
  int cancelConnecting();

  /**
   * Disconnect from the PLC using specific driver.
   *
   * @return Status code indicating if success or error 0 indicates success,
   *         other number indicates specific error code.
   * @see PLCHandler
   */
  int disconnect();

  /**
   * Read value from the connected PLC
   *
   * @param parameters
   *          additional parameters for getting appropriate command to read
   * @return int with read value or status code in case of error. Error status
   *         should be indicated as negative number, positive number should
   *         indicate value returned.
   */
  int readInt(String parameters);

  /**
   * Writes something to the PLC.
   *
   * @param parameters
   *          additional parameters that specify type of writing action (like
   *          selecting address in addressed PLC memory, writing value and writing needed
   *          parameters to some register or not (depend on PLC))
   * @return If action was successful or unsuccessful message.
   */
  String write(String parameters);

}
