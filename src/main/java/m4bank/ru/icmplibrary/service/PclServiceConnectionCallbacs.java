/*
 * Receives Android's bind and unbind events for the PCL service and hands the service object to
 * the PCL service receiver, or null once the service goes away. It also reports connect and
 * disconnect to the connection receiver. isCompanionConnected asks the bound service for its
 * server status.
 */
package m4bank.ru.icmplibrary.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.ingenico.pclservice.PclService;

import m4bank.ru.icmplibrary.internal.connection.InternalIcmpConnectionCallbackReceiver;
import m4bank.ru.icmplibrary.internal.connection.InternalPclServiceCallbackReceiver;

public class PclServiceConnectionCallbacs implements ServiceConnection {
    private final String TAG =  "PCL_operation";
    private PclService mPclService;
    private InternalIcmpConnectionCallbackReceiver mInternalIcmpConnectionCallbackReceiver;

    private InternalPclServiceCallbackReceiver mInternalPclServiceCallbackReceiver;

    public PclServiceConnectionCallbacs(InternalIcmpConnectionCallbackReceiver internalIcmpConnectionCallbackReceiver, InternalPclServiceCallbackReceiver internalPclServiceCallbackReceiver) {
        mInternalIcmpConnectionCallbackReceiver = internalIcmpConnectionCallbackReceiver;
        mInternalPclServiceCallbackReceiver = internalPclServiceCallbackReceiver;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Log.d(TAG,  "onServiceConnected");

        // The cast only holds for a local binder from a service in the same process; any other
        // binder makes it throw ClassCastException.
        mPclService = ((PclService.LocalBinder) binder).getService();

        mPclService.addDynamicBridgeLocal(6000, 0);
        if (mPclService != null) {
            mInternalPclServiceCallbackReceiver.initPclService(mPclService);
        }

        // onConnected fires here only if the companion already reports connected at bind time;
        // otherwise this method sends no connect event.
        if(isCompanionConnected()){
            mInternalIcmpConnectionCallbackReceiver.onConnected();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d(TAG,  "onServiceDisconnected");

        // Cleared before the receivers are told, so a later isCompanionConnected returns false
        // without calling the service.
        mPclService = null;

        mInternalPclServiceCallbackReceiver.initPclService(null);
        mInternalIcmpConnectionCallbackReceiver.onDisconnected();
    }

    /**
     * True only when serverStatus succeeds and writes 16 into the single status byte; with no
     * bound service it returns false without making the call.
     */
    public boolean isCompanionConnected() {

        boolean result = false;
        boolean rv;
        byte[] status = new byte[1];

        if (mPclService != null) {
            rv = mPclService.serverStatus(status);

            if (rv && status[0] == 16)
                result = true;
        }
        return result;
    }
}
