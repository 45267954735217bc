// Stand-in for the Honeywell AIDC SDK class com.honeywell.aidc.BarcodeReadEvent (one read barcode).
package com.honeywell.aidc;

import java.util.EventObject;

public class BarcodeReadEvent extends EventObject {
    private final String barcodeData;
    private final String codeId;

    public BarcodeReadEvent(Object source, String barcodeData, String codeId) {
        super(source);
        this.barcodeData = barcodeData;
        this.codeId = codeId;
    }

    public String getBarcodeData() { return barcodeData; }
    public String getCodeId() { return codeId; }
}
