package com.galnodex.datamobile.trade.common.devices.terminals;

/**
 * Declarations of the M3/DSIC barcode tray used by MobileBase: how the tray hands results over and
 * which symbology a decoding broadcast carries.
 */
public class BarcodeDeclaration {

    /**
     * Ways the tray delivers a read. The ordinal is what SetRecvType receives.
     */
    public enum RECEIVE_TYPE {
        INTENT_EVENT
    }

    /**
     * Symbology of a decoding broadcast. A negative value (also the -1 read when the extra is
     * missing) means nothing was read.
     */
    public enum SYMBOLOGY_IDENT {
        NOT_READ,
        READ;

        public static SYMBOLOGY_IDENT fromInteger(int value) {
            return value < 0 ? NOT_READ : READ;
        }
    }
}
