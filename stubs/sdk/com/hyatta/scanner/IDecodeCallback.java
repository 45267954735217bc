// Stand-in for the Mindeo/Hyatta AIDL callback com.hyatta.scanner.IDecodeCallback (with its local Stub).
package com.hyatta.scanner;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDecodeCallback extends IInterface {

    void onDecodeComplete(Bundle bundle) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one has no asInterface or onTransact, so its callbacks
     * are only reached by direct calls in the same process.
     */
    abstract class Stub extends Binder implements IDecodeCallback {
        private static final String DESCRIPTOR = "com.hyatta.scanner.IDecodeCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
