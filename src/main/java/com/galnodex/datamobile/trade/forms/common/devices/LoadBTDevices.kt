/*
 * Lists the Bluetooth devices already paired with the phone as app-level name/address objects, or
 * returns null when the lookup fails.
 */
package com.galnodex.datamobile.trade.forms.common.devices

import android.bluetooth.BluetoothAdapter
import com.galnodex.datamobile.trade.common.objects.BluetoothDevice

fun loadBTDevices(): java.util.ArrayList<BluetoothDevice>? {
    try {
        val devices = java.util.ArrayList<BluetoothDevice>()

        val pairedDevices: Set<android.bluetooth.BluetoothDevice> =
            BluetoothAdapter.getDefaultAdapter().getBondedDevices()
        pairedDevices.forEach {
            devices.add(BluetoothDevice(it.name, it.address))
        }

        return devices
    } catch (e: java.lang.Exception) {
        e.printStackTrace()
    }
    return null
}
