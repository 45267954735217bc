// Stand-in for the Zebra EMDK class com.symbol.emdk.barcode.ScanDataCollection (the data of one scan).
package com.symbol.emdk.barcode;

import java.util.ArrayList;
import java.util.List;

public class ScanDataCollection {

    /**
     * The EMDK enum has many more values, such as CODE39 and QRCODE, than this stub.
     */
    public enum LabelType {
        EAN13, CODE128, DATAMATRIX, PDF417, GS1_DATABAR, GS1_DATABAR_EXP, GS1_DATABAR_LIM, UPCA, UPCE0, UPCE1, EAN128
    }

    public static class ScanData {
        private final String data;
        private final LabelType labelType;

        public ScanData(String data, LabelType labelType) {
            this.data = data;
            this.labelType = labelType;
        }

        public String getData() { return data; }
        public LabelType getLabelType() { return labelType; }
    }

    private final List<ScanData> scanData;

    public ScanDataCollection(List<ScanData> scanData) {
        this.scanData = new ArrayList<>(scanData);
    }

    public ArrayList<ScanData> getScanData() {
        return new ArrayList<>(scanData);
    }
}
