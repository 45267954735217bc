/*
 * Carries the outcome of a SOAP call: a SOAPState, an optional error text, and the raw response
 * stream or a parsed response body. Only errorMessage is written to a parcel.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable

import java.io.InputStream

data class SOAPResult(var inputStream: InputStream? = null,
                 var soapState: SOAPState? = null,
                 var errorMessage: String? = null,
                 var responseBody: Any? = null) : Parcelable {

    // Only the error message is carried through the parcel
    private constructor(parcel: Parcel) : this() {
        // Everything else keeps its default. After unparceling, inputStream, soapState and
        // responseBody are null, so a receiver cannot use soapState to tell the outcome.
        errorMessage = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(errorMessage)
    }

    override fun describeContents(): Int {
        return 0
    }

    enum class SOAPState { SUCCESS, ERROR_IS_DEMO, ERROR_WS, ERROR_CONNECTION }

    companion object CREATOR : Parcelable.Creator<SOAPResult> {
        override fun createFromParcel(parcel: Parcel): SOAPResult {
            return SOAPResult(parcel)
        }

        override fun newArray(size: Int): Array<SOAPResult?> {
            return arrayOfNulls(size)
        }
    }

}
