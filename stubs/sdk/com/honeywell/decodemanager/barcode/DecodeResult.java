// Stand-in for the Honeywell decode manager class com.honeywell.decodemanager.barcode.DecodeResult.
package com.honeywell.decodemanager.barcode;

public class DecodeResult {
    public String barcodeData;
}
