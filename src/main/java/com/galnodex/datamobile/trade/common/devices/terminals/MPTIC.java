/*
 * Receives scan results as ordered broadcasts. connectToScanner registers a high-priority receiver
 * for the scan-result action, and onStartScan sends a start broadcast, first registering the
 * receiver again if it has been removed. The receiver aborts the broadcast, unregisters itself and
 * forwards the "value" extra through sendBarcode, so every later scan depends on onStartScan
 * registering it again. mRegisteredContext records the context the receiver is registered with and
 * is null while it is not registered. onStopScan and openSettings do nothing.
 */
package com.galnodex.datamobile.trade.common.devices.terminals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.helpers.Utils;
import com.galnodex.datamobile.trade.common.helpers.interfaces.ScanInterface;
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs;

public class MPTIC extends BaseScanner {
    Context context;
    ScanInterface mScanInterface;
    String barcode;

    BroadcastReceiver mReceiver;
    IntentFilter mFilter;
    /**
     * Kept apart from context so unregistering uses the context the receiver was registered with,
     * even after setContext has replaced context.
     */
    Context mRegisteredContext;

    public MPTIC(Context context, ScanInterface scannerInterface)
    {
        this.context = context;
        this.mScanInterface = scannerInterface;
    }

    @Override
    public boolean connectToScanner()
    {
        try
        {
            mFilter = new IntentFilter("com.sim.action.SIMSCAN");
            // Priority 1000 together with abortBroadcast lets this receiver take the ordered
            // broadcast ahead of lower-priority receivers and keep it from reaching them.
            mFilter.setPriority(1000);
            mReceiver = new BroadcastReceiver(){
                @Override
                public void onReceive(Context context, Intent intent) {
                    abortBroadcast();

                    String result = intent.getStringExtra("value");
                    if (mRegisteredContext != null) {
                        // Unregistering inside onReceive removes the receiver after each result,
                        // so the next scan needs onStartScan to register it again.
                        mRegisteredContext.unregisterReceiver(mReceiver);
                        mRegisteredContext = null;
                    }
                    // A missing "value" extra yields null, which sendBarcode drops.
                    sendBarcode(new BarcodeArgs(result));
                }
            };
            context.registerReceiver(mReceiver, mFilter);
            mRegisteredContext = context;
            return true;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_scanner_error), ""+ex);
            return false;
        }
    }

    @Override
    public void closeScanner() {
        // The guard keeps a second close, or a close after a result has already unregistered the
        // receiver, from calling unregisterReceiver on an unregistered receiver, which throws
        // IllegalArgumentException.
        if (mRegisteredContext != null && mReceiver != null) {
            mRegisteredContext.unregisterReceiver(mReceiver);
            mRegisteredContext = null;
        }
    }

    @Override
    public void onStartScan() {
        try
        {
            // Registers again with the current context only when a receiver exists, which requires
            // connectToScanner to have run; otherwise only the start broadcast is sent.
            if (mRegisteredContext == null && mReceiver != null) {
                context.registerReceiver(mReceiver, mFilter);
                mRegisteredContext = context;
            }
            context.sendBroadcast(new Intent("com.sim.scanner.start"));
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_scanner_error), ""+ex);
        }
    }

    @Override
    public void onStopScan() {
    }

    @Override
    public void openSettings() {

    }

    @Override
    public void sendBarcode(BarcodeArgs args) {
        try
        {
            if( args.getBarcode() != null && !args.getBarcode().equals("") )
            {
                this.mScanInterface.onBarcodeScanned(args);
            }
        } catch (Exception ex){
            ex.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_scanner_error), ""+ex);
        }
    }

    @Override
    public void setContext(Context context) {
        // An existing registration does not move; mRegisteredContext keeps the old context until
        // the receiver is unregistered.
        this.context = context;
    }

    @Override
    public void setContext(Context context, ScanInterface scannerInterface) {
        this.context = context;
        this.mScanInterface = scannerInterface;
    }
}
