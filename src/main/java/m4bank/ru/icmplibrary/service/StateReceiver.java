/*
 * Turns the PCL service's state-change broadcasts into connect and disconnect calls on the
 * connection receiver.
 */
package m4bank.ru.icmplibrary.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import m4bank.ru.icmplibrary.connection.enums.ConnectStatus;
import m4bank.ru.icmplibrary.internal.connection.InternalIcmpConnectionCallbackReceiver;

public class StateReceiver extends BroadcastReceiver {

    private InternalIcmpConnectionCallbackReceiver mInternalIcmpConnectionCallbackReceiver;

    @Override
    public void onReceive(Context context, Intent intent) {

        String server_state = intent.getStringExtra("state");
        Log.d("PCL_operation", String.format("receiver: State %s", server_state));
        // Compares the "state" extra with the enum constant names; any other value, or a missing
        // extra, triggers no call.
        if (ConnectStatus.CONNECTED.name().equals(server_state)) {
            mInternalIcmpConnectionCallbackReceiver.onConnected();
        } else if (ConnectStatus.DISCONNECTED.name().equals(server_state)) {
            mInternalIcmpConnectionCallbackReceiver.onDisconnected();
        }
    }

    public StateReceiver(InternalIcmpConnectionCallbackReceiver internalIcmpConnectionCallbackReceiver) {
        mInternalIcmpConnectionCallbackReceiver = internalIcmpConnectionCallbackReceiver;
    }
}
