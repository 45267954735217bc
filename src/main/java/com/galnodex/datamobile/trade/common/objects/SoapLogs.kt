/*
 * Holds one SOAP sync log record and makes it Parcelable so Android can pass it between
 * components. The Parcel constructor must read the six fields in the same order and types that
 * writeToParcel writes them, and CREATOR is how the platform rebuilds instances.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable

data class SoapLogs(
    var id: Int = 0,
    var dateTime: String = "",  // Дата и время логирования
    var soapMethod: String = "",  // Метод который вызывался для синхронизации указанного документа
    var doc_id: Int = 0,  // Ссылка на документ в таблице разных документов
    var data: String = "",  // SOAP запрос целиком
    var status: String = ""  // Статус синхронизации
) : Parcelable {
    /**
     * Since every field is a non-null String or Int, writeToParcel never writes a null string, so
     * these !! reads hold for parcels it produced.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        dateTime = parcel.readString()!!
        soapMethod = parcel.readString()!!
        doc_id = parcel.readInt()
        data = parcel.readString()!!
        status = parcel.readString()!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(dateTime)
        parcel.writeString(soapMethod)
        parcel.writeInt(doc_id)
        parcel.writeString(data)
        parcel.writeString(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SoapLogs> {
        override fun createFromParcel(parcel: Parcel): SoapLogs {
            return SoapLogs(parcel)
        }

        /**
         * Returns a null-filled array that the platform fills when unparcelling arrays.
         */
        override fun newArray(size: Int): Array<SoapLogs?> {
            return arrayOfNulls(size)
        }
    }
}
