/*
 * Holds a device name and MAC address and lets Android pass them between components as a
 * Parcelable, writing both strings and reading them back through CREATOR.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable

data class BluetoothDevice(
    private var mName: String? = null,
    var mac: String? = null) : Parcelable {

    val name: String?
        get() = mName

    fun setName(mName: String?) {
    }

    /**
     * Reads name first and then mac, the same order writeToParcel writes them, so the two strings
     * cannot swap.
     */
    protected constructor(parcel: Parcel) : this() {
        mName = parcel.readString()
        mac = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mName)
        parcel.writeString(mac)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BluetoothDevice> {
        override fun createFromParcel(parcel: Parcel): BluetoothDevice {
            return BluetoothDevice(parcel)
        }

        override fun newArray(size: Int): Array<BluetoothDevice?> {
            return arrayOfNulls(size)
        }
    }
}
