/*
 * Payment status record loaded from JSON by Gson and carried between components as a Parcelable,
 * with a companion factory for a fallback status. The Parcel constructor and writeToParcel keep
 * the order ID, value, updated flag, deleted flag; changing one side alone would misread every
 * later field.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.Utils

data class PayStatus(
    @SerializedName("ID") var serverID: Int = 0,
    @SerializedName("Value") var value: String? = null,
    @SerializedName("IsUpdated") var isUpdated: Boolean = false,
    @SerializedName("IsDeleted") var isDeleted: Boolean = false
) : Parcelable {
    private constructor(parcel: Parcel) : this() {
        serverID = parcel.readInt()
        value = parcel.readString()
        isUpdated = parcel.readByte() != 0.toByte()
        isDeleted = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(serverID)
        dest.writeString(value)
        dest.writeByte(if (isUpdated) 1 else 0)
        dest.writeByte(if (isDeleted) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PayStatus> {
        const val DEFAULT_PAY_STATUS_SERVER_ID = 0
        /** Property form of getDefaultPayStatus(), as some callers read it. */
        val defaultPayStatus: PayStatus @JvmName("defaultPayStatus") get() = getDefaultPayStatus()

        /**
         * Builds a new instance on every call, and the property above does too, so changes made to
         * one result never reach another; the text is resource res_no, looked up through Utils
         * when called.
         */
        fun getDefaultPayStatus(): PayStatus {
            return PayStatus().apply {
                this.serverID = DEFAULT_PAY_STATUS_SERVER_ID
                this.value = Utils.getResourcesString(R.string.res_no)
            }
        }

        override fun createFromParcel(parcel: Parcel): PayStatus {
            return PayStatus(parcel)
        }

        override fun newArray(size: Int): Array<PayStatus?> {
            return arrayOfNulls(size)
        }
    }
}
