/*
 * Checked exception that carries only a message string.
 */
package com.galnodex.datamobile.trade.common.helpers;

public class KKMException extends Exception {

  public KKMException(String message) {
    super(message);
  }
}
