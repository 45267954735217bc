/*
 * Checked exception that carries a message plus a details string that can be read or replaced
 * later through getDetails and setDetails.
 */
package com.galnodex.datamobile.trade.common.helpers;

public class PAYException extends Exception {

  String mDetails;

  public PAYException(String message, String details) {
    super(message);

    mDetails = details;
  }

  public String getDetails() {
    return mDetails;
  }

  public void setDetails(String value) {
    mDetails = value;
  }

  /**
   * With this constructor mDetails stays null until setDetails is called.
   */
  public PAYException(String message) {
    super(message);
  }
}
