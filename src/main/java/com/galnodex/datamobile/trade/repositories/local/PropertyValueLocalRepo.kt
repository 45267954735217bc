/*
 * Writes PropertyValue rows keyed by ServerID. Each row links a value to a property through
 * Property_ServerID and to an article characteristic through ArtChar_ServerID. These are the
 * columns PropertyLocalRepo joins and filters on when it builds title groups. Only the value text
 * is bound as a parameter; the ids are inlined as quoted literals. Errors are printed and shown
 * through Utils.showError. Update and delete return true whenever no exception is thrown.
 */
package com.galnodex.datamobile.trade.repositories.local

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.PropertyValue

class PropertyValueLocalRepo {

    /**
     * The result is not returned, so a failed insert is visible only through the shown error.
     */
    fun insertInDB(propertyValue: PropertyValue) {
        try {
            SQLiteDB.getInstance().execSQL(
                "INSERT INTO " + SQLiteDB.TABLE_PropertyValues +
                        " \r\n (Value, ServerID, Property_ServerID, ArtChar_ServerID)" +
                        " \n VALUES( \n" +
                        "?, \n" +
                        "'" + propertyValue.serverID + "', \n" +
                        "'" + propertyValue.property.serverID + "', \n" +
                        "'" + propertyValue.artCharServerID + "' \n) ",
                arrayOf<Any?>(propertyValue.value)
            )
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_insert_property_value), "${e.message}")
        }
    }

    /**
     * The ServerID itself is never changed here; it only picks the row. A ServerID that matches no
     * row still gives true.
     */
    fun updateInDBByServerID(propertyValue: PropertyValue): Boolean {
        var result = false
        try {
            SQLiteDB.getInstance().execSQL(
                "UPDATE " + SQLiteDB.TABLE_PropertyValues + " \n SET \n" +
                        "Value = ?, " +
                        "Property_ServerID = '" + (if (propertyValue.property != null) propertyValue.property.serverID else "null") + "', " +
                        "ArtChar_ServerID = '" + propertyValue.artCharServerID + "'" +
                        " \nWHERE ServerID = " + propertyValue.serverID,
                arrayOf<Any?>(propertyValue.value)
            )
            result = true
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_update_property_value), "${e.message}")
        }
        return result
    }

    /**
     * True means the statement ran, not that a row existed with this serverID.
     */
    fun deleteFromDBByServerID(serverID: Int): Boolean {
        var result = false
        try {
            SQLiteDB.getInstance().execSQL(
                "DELETE FROM " + SQLiteDB.TABLE_PropertyValues +
                        "\nWHERE ServerID = " + serverID
            )
            result = true
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_delete_property_value), "${e.message}")
        }
        return result
    }
}
