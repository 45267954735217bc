// Stand-in for the M3/DSIC barcode tray AIDL interface app.dsic.barcodetray.IBarcodeInterface.
// Stub.asInterface gives the service only when it lives in this process (a local Stub); the tray
// service of the device is not reachable from here, so it answers null then.
package app.dsic.barcodetray;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IBarcodeInterface extends IInterface {

    void ScanStart() throws RemoteException;

    void ScanStop() throws RemoteException;

    void SetRecvType(int recvType) throws RemoteException;

    abstract class Stub extends Binder implements IBarcodeInterface {
        private static final String DESCRIPTOR = "app.dsic.barcodetray.IBarcodeInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBarcodeInterface asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IBarcodeInterface ? (IBarcodeInterface) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
