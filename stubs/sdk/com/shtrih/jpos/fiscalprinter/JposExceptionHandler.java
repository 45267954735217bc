// Stand-in for the Shtrih driver class com.shtrih.jpos.fiscalprinter.JposExceptionHandler: turns
// any exception into a JposException (a device error keeps its code as the extended code).
package com.shtrih.jpos.fiscalprinter;

import com.shtrih.fiscalprinter.DeviceException;

import jpos.JposConst;
import jpos.JposException;

public class JposExceptionHandler {

    public static JposException getJposException(Exception e) {
        if (e instanceof JposException) {
            return (JposException) e;
        }
        if (e instanceof DeviceException) {
            return new JposException(JposConst.JPOS_E_EXTENDED, ((DeviceException) e).getCode(), e.getMessage());
        }
        return new JposException(JposConst.JPOS_E_FAILURE, e.getMessage(), e);
    }
}
