/*
 * Barcode record that Gson fills from capitalized JSON keys and Android passes between components
 * as a Parcelable. A Parcel carries no field names, so writeToParcel and the Parcel constructor
 * must handle the eight fields in the same order and with the same types. That order differs from
 * declaration order: unitName and coef come before artCharServerID.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Штрихкод
 */
data class Barcode(
    @SerializedName("ID")
    var id: Int = 0, // ID штрихкода.
    @SerializedName("ServerID")
    var serverId: Int = 0, // ID сервера.
    @SerializedName("Value")
    var barcode: String? = null,// Значение штрихкода.
    @SerializedName("ArtChar_ID")
    var artCharServerID: Int = 0, // На проводке IDCharacter
    @SerializedName("Unit_Name")
    var unitName: String? = "", // unit_name наименование единицы измерения.
    @SerializedName("Coef")
    var coef: Double? = 1.0, // Коэффициент к единице измерения артикула
    @SerializedName("IsUpdated")
    var isUpdated: Boolean = false, // Признак обновления записи.
    @SerializedName("IsDeleted")
    var isDeleted: Boolean = false // Признак удаления записи.
) : Parcelable {

    protected constructor(source: Parcel) : this() {
        id = source.readInt()
        serverId = source.readInt()
        barcode = source.readString()
        unitName = source.readString()
        // A null coef was written as 0.0, so it comes back as 0.0, not null and not the default
        // 1.0.
        coef = source.readDouble()
        artCharServerID = source.readInt()
        isUpdated = source.readByte() != 0.toByte()
        isDeleted = source.readByte() != 0.toByte()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeInt(serverId)
        writeString(barcode)
        writeString(unitName)
        writeDouble(coef?: 0.0)
        writeInt(artCharServerID)
        // Each Boolean travels as one byte, 1 or 0. Reading treats any nonzero byte as true.
        writeByte((if (isUpdated) 1 else 0).toByte())
        writeByte((if (isDeleted) 1 else 0).toByte())
    }

    /**
     * Android looks up this object by the name CREATOR to rebuild Barcode instances and arrays
     * from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Barcode> {
        override fun createFromParcel(source: Parcel): Barcode {
            return Barcode(source)
        }

        override fun newArray(size: Int): Array<Barcode?> {
            return arrayOfNulls(size)
        }
    }
}
