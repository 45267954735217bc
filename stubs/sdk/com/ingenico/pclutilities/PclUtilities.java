// Stand-in for the Ingenico PCL helper com.ingenico.pclutilities.PclUtilities: the paired Bluetooth
// devices are the candidate companions; the chosen one is written to the pairing file.
package com.ingenico.pclutilities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PclUtilities {
    private final Context context;
    private final String packageName;
    private final String fileName;

    public PclUtilities(Context context, String packageName, String fileName) {
        this.context = context;
        this.packageName = packageName;
        this.fileName = fileName;
    }

    /** "address name" of each paired Bluetooth device; empty without Bluetooth or its permission. */
    public List<String> GetPairedCompanions() {
        List<String> companions = new ArrayList<>();
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && adapter.getBondedDevices() != null) {
                for (BluetoothDevice device : adapter.getBondedDevices()) {
                    companions.add(device.getAddress() + " " + device.getName());
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return companions;
    }

    public boolean ActivateCompanion(String address) {
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(address.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
