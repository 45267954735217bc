/*
 * Holds the result of a GUID request (message, state, the GUID and a DMEnums.GUIDState) and passes
 * it between Android components as a Parcelable. Only the three strings go into the parcel.
 * guidState is neither written nor read, so an instance rebuilt from a parcel always has guidState
 * null.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable
import com.galnodex.datamobile.trade.common.helpers.DMEnums

data class GUIDResponse(
    var message: String? = null,
    var state: String? = null,
    var guid: String? = null,
    var guidState: DMEnums.GUIDState? = null
) : Parcelable {

    /**
     * Reads message, state and guid in the same order as writeToParcel writes them.
     */
    private constructor(parcel: Parcel) : this() {
        message = parcel.readString()
        state = parcel.readString()
        guid = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(message)
        dest.writeString(state)
        dest.writeString(guid)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GUIDResponse> {
        override fun createFromParcel(parcel: Parcel): GUIDResponse {
            return GUIDResponse(parcel)
        }

        override fun newArray(size: Int): Array<GUIDResponse?> {
            return arrayOfNulls(size)
        }
    }

}
