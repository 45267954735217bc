// Stand-in for the Datalogic SDK class com.datalogic.decode.DecodeResult (one read barcode).
package com.datalogic.decode;

public class DecodeResult {
    private final String text;

    public DecodeResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
