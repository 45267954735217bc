// Stand-in for the D200 library interface ru.fenvavo.util.d200lib.ConnectionManager (the vendor library is only partly in the tree).
package ru.fenvavo.util.d200lib;

import android.bluetooth.BluetoothDevice;

public interface ConnectionManager {
    void connect(BluetoothDevice device);

    void disconnect();

    boolean isConnected();
}
