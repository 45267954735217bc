// Stand-in for the Honeywell AIDC SDK class com.honeywell.aidc.BarcodeFailureEvent (a read that found nothing).
package com.honeywell.aidc;

import java.util.EventObject;

public class BarcodeFailureEvent extends EventObject {
    public BarcodeFailureEvent(Object source) {
        super(source);
    }
}
