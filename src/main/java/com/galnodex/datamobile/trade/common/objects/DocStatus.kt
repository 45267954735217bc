/*
 * Holds one document status as Gson reads it from JSON (keys ID, Value, IsUpdated, IsDeleted) and
 * passes it between Android components as a Parcelable. The parcel constructor must read the
 * fields in the order writeToParcel writes them: an int, a string, then one byte for each flag.
 * The companion also builds a default status with server ID 0 and a localized text.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.Utils

class DocStatus() : Parcelable {

    @SerializedName("ID")
    var serverID: Int = DEFAULT_DOC_STATUS_SERVER_ID

    @SerializedName("Value")
    var value: String? = null

    @SerializedName("IsUpdated")
    var isUpdated: Boolean = false

    @SerializedName("IsDeleted")
    var isDeleted: Boolean = false


    constructor(serverID: Int) : this() {
        this.serverID = serverID
    }

    private constructor(parcel: Parcel) : this() {
        serverID = parcel.readInt()
        value = parcel.readString()
        // Each flag takes one byte, written as 1 for true and 0 for false. Any nonzero byte reads
        // back as true.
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

    companion object CREATOR : Parcelable.Creator<DocStatus> {
        override fun createFromParcel(parcel: Parcel): DocStatus {
            return DocStatus(parcel)
        }

        override fun newArray(size: Int): Array<DocStatus?> {
            return arrayOfNulls(size)
        }

        const val DEFAULT_DOC_STATUS_SERVER_ID = 0

        /** Property form of getDefaultDocStatus(), as some callers read it. */
        val defaultDocStatus: DocStatus @JvmName("defaultDocStatus") get() = getDefaultDocStatus()

        /**
         * Builds a new instance on every call, and the defaultDocStatus property calls this each
         * time it is read, so callers never share one object. The text comes from the res_no
         * string resource through Utils.
         */
        fun getDefaultDocStatus(): DocStatus {
            val docStatus = DocStatus()
            // Sets 0, the same value as DEFAULT_DOC_STATUS_SERVER_ID.
            docStatus.serverID = 0
            docStatus.value = Utils.getResourcesString(R.string.res_no)

            return docStatus
        }
    }

}
