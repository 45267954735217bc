// Stand-in for the Shtrih driver class com.shtrih.fiscalprinter.command.LongPrinterStatus: the
// device status reply (printer submode and current shift number).
package com.shtrih.fiscalprinter.command;

public class LongPrinterStatus {

    private final int submode;
    private final int currentShiftNumber;

    public LongPrinterStatus(int submode, int currentShiftNumber) {
        this.submode = submode;
        this.currentShiftNumber = currentShiftNumber;
    }

    public int getSubmode() {
        return submode;
    }

    public int getCurrentShiftNumber() {
        return currentShiftNumber;
    }
}
