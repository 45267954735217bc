/*
 * Describes one KKM session with local and server IDs, start and finish date strings, the user's
 * server ID, the KKM number and its session number, read from JSON by Gson and moved between
 * components as a Parcelable. writeToParcel and the Parcel constructor must keep the same
 * seven-field order of ints and strings.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Обьект кассовой сессии
 */
data class KKMSession(
    @SerializedName("ID")
    var innerId: Int = 0,

    @SerializedName("ServerID")
    var serverId: Int = 0,

    @SerializedName("DateStart")
    var dateStart: String? = "",

    @SerializedName("DateFinish")
    var dateFinish: String? = "",

    @SerializedName("User_ServerID")
    var userServerId: Int = 0,

    @SerializedName("KKMNumber")
    var kkmNumber: String = "",

    @SerializedName("KKMSessionNumber")
    var kkmSessionNumber: Int = 0,
): Parcelable {
    /**
     * Arguments follow the writeToParcel order. kkmNumber is non-nullable, so writeToParcel always
     * writes a non-null string and the !! read holds for parcels it produced.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(innerId)
        parcel.writeInt(serverId)
        parcel.writeString(dateStart)
        parcel.writeString(dateFinish)
        parcel.writeInt(userServerId)
        parcel.writeString(kkmNumber)
        parcel.writeInt(kkmSessionNumber)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<KKMSession> {
        override fun createFromParcel(parcel: Parcel): KKMSession {
            return KKMSession(parcel)
        }

        override fun newArray(size: Int): Array<KKMSession?> {
            return arrayOfNulls(size)
        }
    }

}
