// Stand-in for the Ingenico PCL class com.ingenico.pclservice.TransactionOut (transaction answer).
package com.ingenico.pclservice;

public class TransactionOut {
    public enum ErrorCode { SUCCESS }

    /** The terminal's C3 error code; empty until a terminal has answered. */
    private String c3Error = "";

    public String getC3Error() { return c3Error; }
    public void setC3Error(String c3Error) { this.c3Error = c3Error; }
}
