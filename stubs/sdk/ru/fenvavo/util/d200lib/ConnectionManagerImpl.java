// Stand-in for the D200 library class ru.fenvavo.util.d200lib.ConnectionManagerImpl: the Bluetooth link of the
// present OldConnectionManager.
package ru.fenvavo.util.d200lib;

public class ConnectionManagerImpl extends OldConnectionManager {
    public ConnectionManagerImpl(D200Controller controller, ExternalD200CallbackReceiver externalD200CallbackReceiver) {
        super(controller, externalD200CallbackReceiver);
    }
}
