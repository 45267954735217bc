/*
 * Price record filled by Gson from JSON or rebuilt from a Parcel. Unlike the data classes beside
 * it, it is a plain class: constructor parameters are not properties, and init copies them in
 * through the setters, which pass both amounts through tryToDouble. The Parcel constructor and
 * writeToParcel keep the order ID, value, sale, ArtChar_ID, then deleted before updated, which is
 * the reverse flag order of the other records.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class Price(
    serverID: Int = 0,
    priceValue: Double = 0.0,
    priceSaleValue: Double = 0.0,
    artCharServerID: Int = 0,
    isDeleted: Boolean = false,
    isUpdated: Boolean = false
) : Parcelable {

    /** Call form of priceValue, as callers use it. */
    @JvmName("getPriceValueAlias") fun getPriceValue(): Double = priceValue
    @SerializedName("ID") var serverID: Int = 0
    @SerializedName("Value") var priceValue: Double = 0.0
        set(value) {
            // value is a Double, so this calls the Double overload; Gson fills fields reflectively
            // and does not run this setter.
            field = this.tryToDouble(value)
        }
    @SerializedName("Sale") var priceSaleValue: Double = 0.0
        set(value) {
            field = this.tryToDouble(value)
        }
    @SerializedName("ArtChar_ID") var artCharServerID: Int = 0
    @SerializedName("IsDeleted") var isDeleted: Boolean = false
    @SerializedName("IsUpdated") var isUpdated: Boolean = false

    /**
     * Runs after the property initializers above, so these assignments replace the zero defaults
     * and pass through the setters.
     */
    init {
        this.serverID = serverID
        this.priceValue = priceValue
        this.priceSaleValue = priceSaleValue
        this.artCharServerID = artCharServerID
        this.isDeleted = isDeleted
        this.isUpdated = isUpdated
    }

    private constructor(parcel: Parcel) : this() {
        serverID = parcel.readInt()
        priceValue = parcel.readDouble()
        priceSaleValue = parcel.readDouble()
        artCharServerID = parcel.readInt()
        isDeleted = parcel.readByte() != 0.toByte()
        isUpdated = parcel.readByte() != 0.toByte()
    }

    private fun tryToDouble(input: String): Double {
        return try {
            input.toDouble()
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            return -1.0
        }
    }

    /**
     * Round-trips the number through its string form, for example 12.5 becomes "12.5" and parses
     * back to 12.5; a parse failure is printed and yields -1.0.
     */
    private fun tryToDouble(input: Double): Double {
        return try {
            input.toString().toDouble()
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            return -1.0
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(serverID)
        dest.writeDouble(priceValue)
        dest.writeDouble(priceSaleValue)
        dest.writeInt(artCharServerID)
        dest.writeByte(if (isDeleted) 1 else 0)
        dest.writeByte(if (isUpdated) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Price> {
        override fun createFromParcel(parcel: Parcel): Price {
            return Price(parcel)
        }

        override fun newArray(size: Int): Array<Price?> {
            return arrayOfNulls(size)
        }
    }
}
