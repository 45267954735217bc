/*
 * Talks to a separate barcode tray service in two directions: it binds to the service through
 * IBarcodeInterface to send start and stop commands, and it receives decoded data as broadcasts.
 * connectToScanner both binds and registers the receiver. When the binding completes, the
 * connection callback stores mBarcode and posts SERVICE_CONNECTED to a Handler, which tells the
 * service to report results as intent events. Data whose symbology is not NOT_READ and which is
 * non-empty goes through sendBarcode to the ScanInterface. Both setContext overloads close, swap
 * fields, and reconnect, so the binding and the receiver follow the new context.
 */
package com.galnodex.datamobile.trade.common.devices.terminals;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import app.dsic.barcodetray.IBarcodeInterface;

import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.helpers.Utils;
import com.galnodex.datamobile.trade.common.helpers.interfaces.ScanInterface;
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs;

public class MobileBase extends BaseScanner {
    private ServiceConnection srvConn;
    private IBarcodeInterface mBarcode;
    /**
     * Created with the no-argument Handler constructor as a field initializer, so the post-bind
     * setup runs on the looper of the thread that created the MobileBase.
     */
    class ServiceConnectionHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case SERVICE_CONNECTED:
                    Connect();
                    break;
                case SERVICE_DISCONNECTED:
                    Disconnect();
                    break;
            }
        }

        private void Connect()
        {
            try
            {
                // The ordinal of INTENT_EVENT is sent, so reordering the RECEIVE_TYPE constants
                // changes the number the service receives.
                mBarcode.SetRecvType(BarcodeDeclaration.RECEIVE_TYPE.INTENT_EVENT.ordinal());
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }

        private void Disconnect()
        {

        }
    }
    /**
     * These codes only pass from srvConn to ServiceConnectionHandler within this class; they only
     * need to differ from each other.
     */
    private final int SERVICE_CONNECTED = 0;
    private final int SERVICE_DISCONNECTED = 1;
    BroadcastReceiver mBarcodeReadBroadCast;
    private ServiceConnectionHandler mServiceConnectionHandler = new ServiceConnectionHandler();
    Context context;
    ScanInterface mScanInterface;

    public MobileBase(Context context, ScanInterface scannerInterface)
    {
        srvConn = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder service) {
                // mBarcode is null until this callback, so onStartScan before the bind completes
                // throws NullPointerException, which is caught and shown as a scanner error.
                mBarcode = IBarcodeInterface.Stub.asInterface(service);
                mServiceConnectionHandler.sendEmptyMessage(SERVICE_CONNECTED);
            }
            public void onServiceDisconnected(ComponentName className) {
                mServiceConnectionHandler.sendEmptyMessage(SERVICE_DISCONNECTED);
                // Disconnect does nothing, so after the service is lost the only effect is that
                // later start and stop calls fail into their catch blocks.
                mBarcode = null;
            }
        };

        mBarcodeReadBroadCast = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Re-checks the action, although the filter registered in connectToScanner admits
                // only this action.
                if( intent.getAction().equals("app.dsic.barcodetray.BARCODE_BR_DECODING_DATA") )
                {
                    // A missing symbology extra becomes -1 before conversion; only a result equal
                    // to NOT_READ is skipped.
                    BarcodeDeclaration.SYMBOLOGY_IDENT symbol = BarcodeDeclaration.SYMBOLOGY_IDENT.fromInteger(intent.getIntExtra("EXTRA_BARCODE_DECODED_SYMBOLE", -1));

                    if (symbol != BarcodeDeclaration.SYMBOLOGY_IDENT.NOT_READ) {
                        String readData = intent.getStringExtra("EXTRA_BARCODE_DECODED_DATA");
                        // Missing or empty data is skipped here and again in sendBarcode.
                        if(!Utils.nullOrEmpty(readData))
                            sendBarcode(new BarcodeArgs(readData));
                    }
                }
            }
        };
        this.context = context;
        this.mScanInterface = scannerInterface;
    }

    @Override
    public boolean connectToScanner() {
        try
        {
            // bindService completes asynchronously, so true here only means that the bind request
            // and the receiver registration did not throw, not that mBarcode is ready.
            context.bindService(new Intent("app.dsic.barcodetray.IBarcodeInterface").setPackage("app.dsic.barcodetray"), srvConn, Context.BIND_AUTO_CREATE);
            context.registerReceiver(mBarcodeReadBroadCast, new IntentFilter("app.dsic.barcodetray.BARCODE_BR_DECODING_DATA"));
            return true;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public void closeScanner() {
        try
        {
            // Both calls share one try, so if unregistering throws (for example, when the receiver
            // was never registered), unbindService is skipped.
            context.unregisterReceiver(mBarcodeReadBroadCast);
            context.unbindService(srvConn);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStartScan()
    {
        try
        {
            mBarcode.ScanStart();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_scanner_error), ""+ex);
        }
    }

    @Override
    public void onStopScan()
    {
        try
        {
            // A stop failure is only printed, while a start failure is also shown to the user.
            mBarcode.ScanStop();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void sendBarcode(BarcodeArgs args)
    {
        try
        {
            if( args.getBarcode() != null && !args.getBarcode().equals("") )
            {
                this.mScanInterface.onBarcodeScanned(args);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_scanner_error), ""+ex);
        }
    }

    @Override
    public void openSettings() {
        // Settings are not opened from this class; the user gets a message instead.
        Utils.showError(Utils.getResourcesString(R.string.res_scanner_settings_not_in_dm));
    }

    @Override
    public void setContext(Context context) {
        this.closeScanner();
        this.context = context;
        this.connectToScanner();
    }

    @Override
    public void setContext(Context context, ScanInterface scannerInterface) {
        this.closeScanner();
        this.context = context;
        this.mScanInterface = scannerInterface;
        this.connectToScanner();
    }
}
