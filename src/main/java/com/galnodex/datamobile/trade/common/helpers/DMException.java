/*
 * Checked exception carrying a message; with two arguments, only detail becomes the message.
 */
package com.galnodex.datamobile.trade.common.helpers;

public class DMException extends Exception {

    public DMException(String pMessage)
    {
        super(pMessage);
    }

    public DMException(String logMessage, String detail) {
        super(detail);
    }

}
