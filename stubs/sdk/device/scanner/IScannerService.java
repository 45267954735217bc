// Stand-in for the PointMobile system scanner AIDL interface device.scanner.IScannerService.
// Stub.asInterface gives the service only when it lives in this process (a local Stub); the remote
// system service of the device is not reachable from here, so it answers null then.
package device.scanner;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IScannerService extends IInterface {

    int aDecodeAPIInit() throws RemoteException;

    void aDecodeAPIDeinit() throws RemoteException;

    int aDecodeSetDecodeEnable(int enable) throws RemoteException;

    int aDecodeSetResultType(int resultType) throws RemoteException;

    int aDecodeSetBeepEnable(int enable) throws RemoteException;

    void aDecodeGetResult(DecodeResult result) throws RemoteException;

    abstract class Stub extends Binder implements IScannerService {
        private static final String DESCRIPTOR = "device.scanner.IScannerService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IScannerService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IScannerService ? (IScannerService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
