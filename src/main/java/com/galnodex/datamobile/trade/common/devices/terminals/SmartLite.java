/*
 * Configures a scanner service through broadcasts and receives its decoded barcodes as broadcasts.
 * connectToScanner registers the receiver for the decoding action, records the context, and then
 * calls initSettings. initSettings sends one broadcast that sets the data-event mode to the
 * broadcast value, and one broadcast per trigger key with its status set to true. The receiver
 * strips line breaks from the text, maps the symbology name to a BarcodeTypes value, and calls
 * sendBarcode, which forwards the result to the ScanInterface. closeScanner unregisters through
 * the recorded context, and openSettings only shows an error message.
 */
package com.galnodex.datamobile.trade.common.devices.terminals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.enums.BarcodeTypes;
import com.galnodex.datamobile.trade.common.helpers.Utils;
import com.galnodex.datamobile.trade.common.helpers.interfaces.ScanInterface;
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs;

public class SmartLite extends BaseScanner {
    Context context;
    private Context registeredContext;
    ScanInterface mScanInterface;

    /**
     * Equals the number of Type_ constants below, which run from 0 (Type_Code_All) to 34
     * (Type_UPC_E0), 35 values in all.
     */
    public static final int MAX_TYPE = 35;
    public static final String EXTRA_DATA_EVENT = "extra_data_event";
    public static final String BARCODE_DATA_KEY = "pref_barcode_data";
    public static final String SYMBOLOGY_TYPE_KEY = "pref_symbology_type";
    public static final String SOURCE_XML_PATH = "com.xcheng.scanner_preferences.xml";
    public static final String SCAN_SYMBOLOGY_TYPE = "EXTRA_BARCODE_DECODING_SYMBOLE";
    public static final String SCAN_DECODING_DATA = "EXTRA_BARCODE_DECODING_DATA";

    /**
     * setTriggerStates sends each value as the key-code extra in its own ACTION_CONTROL_SCANKEY
     * broadcast, so adding a value adds one broadcast.
     */
    private static int[] TRIGGER_KEYS = {133, 27, 80};
    public static final String EXTRA_SCANKEY_CODE = "extra_scankey_code";
    /**
     * EXTRA_SCANKEY_STATE and EXTRA_SCANKEY_STATUS hold the same string, so either name sets the
     * same extra; setTriggerStates uses STATUS.
     */
    public static final String EXTRA_SCANKEY_STATE = "extra_scankey_STATUS";

    public static final String EXTRA_SCANKEY_STATUS = "extra_scankey_STATUS";
    public static final String ACTION_CONTROL_SCANKEY = "com.xcheng.scanner.action.ACTION_CONTROL_SCANKEY";
    /**
     * Holds the same action string as ACTION_CONTROL_SCANKEY.
     */
    public static final String ACTION_CONTROL_TRIGGER = "com.xcheng.scanner.action.ACTION_CONTROL_SCANKEY";
    public static final String ACTION_OPEN_SCAN = "com.xcheng.scanner.action.OPEN_SCAN_BROADCAST";
    public static final String ACTION_CLOSE_SCAN = "com.xcheng.scanner.action.CLOSE_SCAN_BROADCAST";
    public static final String ACTION_ENABLE_TYPE = "com.xcheng.scanner.action.ENABLE_SCANTYPE_BROADCAST";
    public static final String ACTION_DISABLE_TYPE = "com.xcheng.scanner.action.DISABLE_SCANTYPE_BROADCAST";



    public static final String SCANTYPE = "scantype";
    public static final String SCANKEY = "scankey";
    public static final String ACTION_NAME_KEY = "pref_action_name";
    public static final String SCAN_DECODING_BROADCAST = "com.xcheng.scanner.action.BARCODE_DECODING_BROADCAST";
    /**
     * These are the values for EXTRA_DATA_EVENT in an ACTION_CONTROL_DATA_EVENT broadcast;
     * setDataEventState sends DATA_RECV_BROADCAST_EVENT.
     */
    public static final String DATA_RECV_NONE = "NONE";
    public static final String DATA_RECV_KEYBOARD_EVENT = "KEYBOARD_EVENT";
    public static final String DATA_RECV_KEYBOARD_BROADCAST_EVENT = "KEYBOARD/BORADCAST";
    public static final String DATA_RECV_BROADCAST_EVENT = "BROADCAST_EVENT";

    /**
     * Symbology indices; each KEY_SP_n string below pairs with the Type_ constant whose value is
     * n.
     */
    public static final int Type_Code_All = 0;
    public static final int Type_Aztec_Code = 1;
    public static final int Type_China_Post = 2;
    public static final int Type_Codabar = 3;
    public static final int Type_Codablock_A = 4;
    public static final int Type_Codablock_F = 5;
    public static final int Type_Code_11 = 6;
    public static final int Type_Code_39 = 7;
    public static final int Type_Code_93 = 8;
    public static final int Type_Code_128 = 9;
    public static final int Type_Data_Matrix = 10;
    public static final int Type_EAN_JAN_8 = 11;
    public static final int Type_EAN_JAN_13 = 12;
    public static final int Type_GS1_128 = 13;
    public static final int Type_GS1_Composite = 14;
    public static final int Type_GS1_DataBar_Expanded = 15;
    public static final int Type_GS1_DataBar_Limited = 16;
    public static final int Type_GS1_DataBar_Omnidiretional = 17;
    public static final int Type_Han_Xin = 18;
    public static final int Type_Interleaved_2_5 = 19;
    public static final int Type_Korea_Post = 20;
    public static final int Type_Matrix_2_5 = 21;
    public static final int Type_MaxiCode = 22;
    public static final int Type_MSI_Plessey = 23;
    public static final int Type_Micro_PDF417 = 24;
    public static final int Type_NEC_2_5 = 25;
    public static final int Type_PDF417 = 26;
    public static final int Type_QR_Code = 27;
    public static final int Type_Straight_2_5 = 28;
    public static final int Type_Straight_2_5_IATA = 29;
    public static final int Type_Telepen = 30;
    public static final int Type_TCIF_Linked_Code_39 = 31;
    public static final int Type_Trioptic_Code = 32;
    public static final int Type_UPC_A = 33;
    public static final int Type_UPC_E0 = 34;

    public static final String ACTION_CONTROL_DATA_EVENT = "com.xcheng.scanner.action.CONTROL_DATA_EVENT";
    public static final String KEY_SP_0 = "all_type";
    public static final String KEY_SP_1 = "aztec_code";
    public static final String KEY_SP_2 = "china_post";
    public static final String KEY_SP_3 = "codabar";
    public static final String KEY_SP_4 = "codablock_A";
    public static final String KEY_SP_5 = "codablock_F";
    public static final String KEY_SP_6 = "code11";
    public static final String KEY_SP_7 = "code39";
    public static final String KEY_SP_8 = "code93";
    public static final String KEY_SP_9 = "code128";
    public static final String KEY_SP_10 = "data_matrix";
    public static final String KEY_SP_11 = "ean_jan8";
    public static final String KEY_SP_12 = "ean_jan13";
    public static final String KEY_SP_13 = "gs1_128";
    public static final String KEY_SP_14 = "gs1_composite";
    public static final String KEY_SP_15 = "gs1_expanded";
    public static final String KEY_SP_16 = "gs1_limited";
    public static final String KEY_SP_17 = "gs1_omnidiretional";
    public static final String KEY_SP_18 = "han_xin";
    /**
     * Declared out of order, but it still pairs with Type_TCIF_Linked_Code_39, whose value is 31.
     */
    public static final String KEY_SP_31 = "tcif_linked_code39";
    public static final String KEY_SP_19 = "interleaved_25";
    public static final String KEY_SP_20 = "korea_post";
    public static final String KEY_SP_21 = "matrix_25";
    public static final String KEY_SP_22 = "maxicode";
    public static final String KEY_SP_23 = "msi_plessey";
    public static final String KEY_SP_24 = "micro_pdf417";
    public static final String KEY_SP_25 = "nec_25";
    public static final String KEY_SP_26 = "pdf417";
    public static final String KEY_SP_27 = "qr_code";
    public static final String KEY_SP_28 = "straight_25";
    public static final String KEY_SP_29 = "straight_25_iata";
    public static final String KEY_SP_30 = "telepen";
    public static final String KEY_SP_32 = "trioptic";
    public static final String KEY_SP_33 = "upc_A";
    public static final String KEY_SP_34 = "upc_E0";
    public static final String XML_FILE_NAME = "/data/data/com.xcheng.scanner/shared_prefs/com.xcheng.scanner_preferences.xml";

    private final BroadcastReceiver myDataReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rechecks the action, so any other intent delivered to this receiver is ignored.
            if(SCAN_DECODING_BROADCAST.equals(intent.getAction())) {
                String barcode = intent.getStringExtra(SCAN_DECODING_DATA);
                // A broadcast without the data extra is dropped, while a missing symbology name
                // only yields UNKNOWN.
                if (barcode == null) return;
                String type = intent.getStringExtra(SCAN_SYMBOLOGY_TYPE);
                BarcodeTypes barcodeType = getTypeBarcode(type);

                // Carriage returns and line feeds are removed wherever they occur, so
                // "4601234567890\r\n" becomes "4601234567890". A payload made only of line breaks
                // becomes "" and is still passed on.
                barcode = barcode.replace("\r", "");
                barcode = barcode.replace("\n", "");
                sendBarcode(new BarcodeArgs(barcode, barcodeType));
            }
        }
    };

    public boolean connectToScanner() {
        try {
            // The receiver is registered before initSettings runs, so it is in place before the
            // configuration broadcasts go out.
            context.registerReceiver(myDataReceiver, new IntentFilter(SCAN_DECODING_BROADCAST));
            registeredContext = context;
            initSettings();
            return true;
        }catch (Exception e) {
            // Any failure, including one inside initSettings, returns false without showing a
            // message.
            return false;
        }
    }

    public void closeScanner() {
        try{
            // With no recorded registration this falls back to the current context; a receiver
            // that is not registered makes Android throw, and the catch below handles it.
            Context target = registeredContext != null ? registeredContext : context;
            registeredContext = null;
            target.unregisterReceiver(myDataReceiver);
        }catch (Exception e) {
            // Unregister errors here are only logged, not shown to the user.
            e.printStackTrace();
        }
    }

    public void onStartScan() {
    }

    public void onStopScan() {
    }

    public void openSettings() {
        Utils.showError(Utils.getResourcesString(R.string.res_settings_cannot_open_scan_settings));
    }

    @Override
    public void sendBarcode(BarcodeArgs args) {
        try {
            // There is no null or empty check, so every result the receiver builds reaches the
            // callback; callback exceptions are shown with their message and the exception itself.
            mScanInterface.onBarcodeScanned(args);
        }catch (Exception e) {
            e.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_scanner_error), e.getMessage(), e);
        }
    }

    @Override
    public void setContext(Context context) {
        // Only replaces the field; a live registration stays on the context that was recorded.
        this.context = context;
    }

    public SmartLite(Context context, ScanInterface mScanInterface) {
        this.context = context;
        this.mScanInterface = mScanInterface;
    }

    /**
     * The data-event mode is sent before the trigger states, and both broadcasts go through the
     * current context field, so it must be set first.
     */
    public void initSettings() {
        setDataEventState();
        setTriggerStates();
    }

    /**
     * Sends one broadcast per key code with status true.
     */
    public void setTriggerStates() {
        for (int code : TRIGGER_KEYS) {
            Intent intent = new Intent();
            intent.setAction(ACTION_CONTROL_SCANKEY);
            intent.putExtra(EXTRA_SCANKEY_CODE, code);
            intent.putExtra(EXTRA_SCANKEY_STATUS, true);
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void setContext(Context context, ScanInterface mScanInterface) {
        this.context = context;
        this.mScanInterface = mScanInterface;
    }

    /**
     * Sends one ACTION_CONTROL_DATA_EVENT broadcast with DATA_RECV_BROADCAST_EVENT as the
     * EXTRA_DATA_EVENT value.
     */
    public void setDataEventState() {
        Intent intent = new Intent();
        intent.setAction(ACTION_CONTROL_DATA_EVENT);
        intent.putExtra(EXTRA_DATA_EVENT, DATA_RECV_BROADCAST_EVENT);
        this.context.sendBroadcast(intent);
    }

    private BarcodeTypes getTypeBarcode(String labelType)
    {
        // Matches exact, case-sensitive display names: "Code 128" gives CODE128, but "CODE128"
        // gives UNKNOWN. "GS1 128" and "GS1 DataBar" both give GS1, and null or unlisted names
        // give UNKNOWN.
        if(labelType != null){
            if(labelType.equals("EAN-13")) return BarcodeTypes.EAN13;
            else if(labelType.equals("Code 128")) return BarcodeTypes.CODE128;
            else if(labelType.equals("Data Matrix")) return BarcodeTypes.DATA_MATRIX;
            else if(labelType.equals("PDF417")) return BarcodeTypes.PDF417;
            else if(labelType.equals("GS1 128") || labelType.equals("GS1 DataBar") || labelType.equals("GS1 128")) return BarcodeTypes.GS1;
        }

        return BarcodeTypes.UNKNOWN;
    }
}
