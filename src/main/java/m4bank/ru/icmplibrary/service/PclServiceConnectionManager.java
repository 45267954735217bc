/*
 * Drives the lifecycle of the PCL service for one context. It lists paired companions through
 * PclUtilities. On connectDevice it activates the chosen companion, registers a state receiver,
 * then unbinds, stops, starts and rebinds the service. mBound and mServiceStarted record which
 * steps have succeeded, so each step acts at most once until undone. initPclUtil must run before
 * getDeviceList or connectDevice, or both do nothing.
 */
package m4bank.ru.icmplibrary.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.ingenico.pclservice.PclService;
import com.ingenico.pclutilities.PclUtilities;

import m4bank.ru.icmplibrary.internal.connection.InternalIcmpConnectionCallbackReceiver;
import m4bank.ru.icmplibrary.internal.connection.InternalPclServiceCallbackReceiver;

public class PclServiceConnectionManager {

    private Context context;
    private PclUtilities mPclUtil;
    private StateReceiver m_StateReceiver = null;

    protected boolean mBound = false;
    protected boolean mServiceStarted = false;
    protected int mReleaseService;

    protected PclServiceConnectionCallbacs mServiceConnection;
    private InternalIcmpConnectionCallbackReceiver mInternalIcmpConnectionCallbackReceiver;
    private InternalPclServiceCallbackReceiver mInternalPclServiceCallbackReceiver;

    public PclServiceConnectionManager(Context context, InternalIcmpConnectionCallbackReceiver internalIcmpConnectionCallbackReceiver, InternalPclServiceCallbackReceiver internalPclServiceCallbackReceiver) {
        this.context = context;
        mInternalIcmpConnectionCallbackReceiver = internalIcmpConnectionCallbackReceiver;
        mInternalPclServiceCallbackReceiver = internalPclServiceCallbackReceiver;
    }

    public void initPclUtil() {
        mPclUtil = new PclUtilities(context, context.getPackageName(), "pairing_addr.txt");
    }

    /**
     * Delivers the paired list through the callback receiver rather than returning it.
     */
    public void getDeviceList() {
        if(mPclUtil!=null){
            mInternalIcmpConnectionCallbackReceiver.onDeviceList(mPclUtil.GetPairedCompanions());
        }
    }

    public void connectDevice(String deviceAddress) {
        if (mPclUtil != null && deviceAddress != null && !deviceAddress.isEmpty()) {

            // Keeps the first 17 characters; a shorter address makes substring throw
            // StringIndexOutOfBoundsException.
            deviceAddress = deviceAddress.substring(0, 17);
            mPclUtil.ActivateCompanion(deviceAddress);

            initStateReceiver();

            // Unbind and stop run before start and bind, so the service comes up afresh after the
            // companion is activated; each call is skipped when its flag shows there is nothing to
            // do.
            releaseService();
            stopPclService();
            startPclService();
            initService();
        }
    }

    public void initService() {

        if (!mBound) {
            Log.d("PCL_operation", "initService");

            mServiceConnection = new PclServiceConnectionCallbacs(mInternalIcmpConnectionCallbackReceiver, mInternalPclServiceCallbackReceiver);
            Intent serviceIntent = new Intent(context, PclService.class);
            serviceIntent.putExtra("PACKAGE_NAME", context.getPackageName());
            serviceIntent.putExtra("FILE_NAME", "pairing_addr.txt");
            // The result of bindService becomes mBound, so a failed bind leaves it false and the
            // next call tries again. On success, onServiceConnected follows later, not before this
            // returns.
            mBound = context.bindService(serviceIntent, mServiceConnection,  Context.BIND_AUTO_CREATE) ;
        }
    }

    public void startPclService() {

        if (!mServiceStarted) {
            Intent serviceIntent = new Intent(context, PclService.class);
            serviceIntent.putExtra("PACKAGE_NAME", context.getPackageName());
            serviceIntent.putExtra("FILE_NAME", "pairing_addr.txt");
            ComponentName componentName = context.startService(serviceIntent);
            // A null component means the service could not be started, so the flag stays false and
            // a later call retries.
            if(componentName!=null)
                mServiceStarted = true;
        }
    }

    public void stopPclService() {
        if (mServiceStarted) {
            Log.d("PCL_operation", "stopPclService");

            Intent serviceIntent = new Intent(context, PclService.class);
            boolean result = context.stopService(serviceIntent);
            if(result){
                mServiceStarted = false;
            }
        }
    }

    public void releaseService() {
        if (mBound) {
            Log.d("PCL_operation", "releaseService");
            // Unbinds the connection created in initService; Android does not call
            // onServiceDisconnected for an explicit unbind, so its receivers are not told here.
            context.unbindService(mServiceConnection);
            mBound = false;

        }
    }

    public void initStateReceiver() {
        // Registers at most once; releaseStateReceiver must undo it before the context goes away.
        if(m_StateReceiver == null){
            m_StateReceiver = new StateReceiver(mInternalIcmpConnectionCallbackReceiver);
            final IntentFilter intentFilter = new IntentFilter("com.ingenico.pclservice.intent.action.STATE_CHANGED");
            context.registerReceiver(m_StateReceiver, intentFilter);
        }
    }

    public void releaseStateReceiver() {
        if (m_StateReceiver != null) {
            context.unregisterReceiver(m_StateReceiver);
            m_StateReceiver = null;
        }
    }

}
