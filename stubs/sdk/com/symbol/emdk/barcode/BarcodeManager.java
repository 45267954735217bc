// Stand-in for the Zebra EMDK class com.symbol.emdk.barcode.BarcodeManager (gives the scanner devices).
package com.symbol.emdk.barcode;

public class BarcodeManager {

    public enum DeviceIdentifier { DEFAULT }

    private Scanner scanner;

    public Scanner getDevice(DeviceIdentifier deviceIdentifier) {
        if (scanner == null) scanner = new Scanner();
        return scanner;
    }

    public void release() {
        if (scanner != null) {
            scanner.release();
            scanner = null;
        }
    }
}
