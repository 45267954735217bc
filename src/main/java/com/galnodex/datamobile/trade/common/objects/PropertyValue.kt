package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable

/*** Реквизит номенклатуры, а также значение.*/
data class PropertyValue(
    //Значение
    var value: String? = null,

    //Идентификатор на сервере характеристики в рамках которой используется данный реквизит.
    var artCharServerID: Int = 0,

    //Идентификатор на сервере
    var serverID: Int = 0,

    //Родитель реквизита
    var parentProperty: Property = Property(),

    //Ссылка на объект реквизита
    var property: Property = Property(),

    //Обновлен
    var isUpdated: Boolean = false,

    //Удален
    var isDeleted: Boolean = false,

    //Флаг выбора
    var isSelected: Boolean = false,
) : Parcelable {

    /** Other name for isSelected, as callers use it. */
    var selected: Boolean get() = isSelected; @JvmName("setSelectedAlias") set(value) { isSelected = value }

    //Конструктор чтения из Parcel
    private constructor(parcel: Parcel) : this() {
        // Reads must follow the exact order and types of writeToParcel; swapping two lines shifts
        // every later field.
        value = parcel.readString()
        artCharServerID = parcel.readInt()
        serverID = parcel.readInt()
        // Both Property fields are non-null, so writeToParcel never writes null here and the !!
        // holds for parcels it produced.
        parentProperty = parcel.readParcelable(Property::class.java.classLoader)!!
        property = parcel.readParcelable(Property::class.java.classLoader)!!
        isUpdated = parcel.readByte() != 0.toByte()
        isDeleted = parcel.readByte() != 0.toByte()
        isSelected = parcel.readByte() != 0.toByte()
    }

    // Запись в Parcelable
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(value)
        dest.writeInt(artCharServerID)
        dest.writeInt(serverID)
        dest.writeParcelable(parentProperty, flags)
        dest.writeParcelable(property, flags)
        // Each flag takes one byte, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(if (isUpdated) 1 else 0)
        dest.writeByte(if (isDeleted) 1 else 0)
        dest.writeByte(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android rebuilds instances through a static member named CREATOR, so the companion must keep
     * this name.
     */
    companion object CREATOR : Parcelable.Creator<PropertyValue> {
        override fun createFromParcel(parcel: Parcel): PropertyValue {
            return PropertyValue(parcel)
        }

        override fun newArray(size: Int): Array<PropertyValue?> {
            return arrayOfNulls(size)
        }
    }
}
