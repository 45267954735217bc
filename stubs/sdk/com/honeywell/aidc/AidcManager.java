// Stand-in for the Honeywell AIDC SDK class com.honeywell.aidc.AidcManager (vendor SDK, not served).
// The manager is created at once; its readers read nothing by themselves: a scan reaches the app only
// when one is handed in with BarcodeReader.deliverScan (tests).
package com.honeywell.aidc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AidcManager {

    public interface CreatedCallback {
        void onCreated(AidcManager aidcManager);
    }

    private final Context context;
    private final List<BarcodeReader> readers = new ArrayList<>();

    private AidcManager(Context context) {
        this.context = context;
    }

    public static void create(Context context, CreatedCallback callback) {
        callback.onCreated(new AidcManager(context));
    }

    public BarcodeReader createBarcodeReader() {
        BarcodeReader reader = new BarcodeReader();
        readers.add(reader);
        return reader;
    }

    public void close() {
        for (BarcodeReader reader : readers) {
            reader.close();
        }
        readers.clear();
    }
}
