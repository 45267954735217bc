// Stand-in for the Shtrih driver class com.shtrih.fiscalprinter.DeviceException: a device error
// with its code and text.
package com.shtrih.fiscalprinter;

public class DeviceException extends Exception {

    private final int code;

    public DeviceException(int code, String text) {
        super(text);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
