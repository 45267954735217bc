/*
 * Stores property rows in the local SQLite table and reads them back through the shared SQLiteDB
 * instance. Insert, update and delete key rows by ServerID. Failures are printed and passed to
 * Utils.showError, and update and delete return a Boolean for success. getList returns plain rows
 * with caller-supplied filter and sort text. getTitleProperties finds the parent properties that
 * have values for one ArtChar and calls getPropertyValues once per parent. getPropertyValues also
 * appends selectable values to artChar.selectableValues, and nothing here clears that list.
 */
package com.galnodex.datamobile.trade.repositories.local

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.Property
import com.galnodex.datamobile.trade.common.objects.PropertyValue

class PropertyLocalRepo {

    /**
     * Only the name is bound as a parameter, so quotes inside it need no escaping. The other
     * fields are inlined as quoted literals, with the two flags stored as 1 or 0. Nothing is
     * returned, so a caller learns of a failure only through the shown error.
     */
    fun insertInDB(property: Property) {
        try {
            SQLiteDB.getInstance().execSQL(
                "INSERT INTO " + SQLiteDB.TABLE_Properties +
                        " (ServerID, Name, IsSelectable, IsTitle, Parent_ServerID )" +
                        " \n VALUES( \n" +
                        "'" + property.serverID + "', \n" +
                        "?, \n" +
                        "'" + (if (property.isSelectable) 1 else 0) + "', \n" +
                        "'" + (if (property.isTitle) 1 else 0) + "', \n" +
                        "'" + property.parentServerID + "' \n) ",
                arrayOf<Any?>(property.name)
            )
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_insert_property), "${e.message}")
        }
    }

    /**
     * Returns true whenever execSQL does not throw, including when no row has this ServerID and
     * nothing changes.
     */
    fun updateInDBByServerID(property: Property): Boolean {
        var result = false
        try {
            // A parentServerID of 0 or less is written as 0, which the "other" group filter
            // in getPropertyValues matches.
            SQLiteDB.getInstance().execSQL(
                "UPDATE " + SQLiteDB.TABLE_Properties + " \n SET \n" +
                        "Name = ?, " +
                        "IsSelectable = '" + (if (property.isSelectable) 1 else 0) + "', " +
                        "IsTitle = '" + (if (property.isTitle) 1 else 0) + "', " +
                        "Parent_ServerID = '" + (if (property.parentServerID > 0) property.parentServerID else 0) + "'" +
                        " \nWHERE ServerID = " + property.serverID,
                arrayOf<Any?>(property.name)
            )
            result = true
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_update_property), "${e.message}")
        }
        return result
    }

    /**
     * As with the update, the result is true even if no row matched serverID; false means the
     * statement itself failed.
     */
    fun deleteFromDBByServerID(serverID: Int): Boolean {
        var result = false
        try {
            SQLiteDB.getInstance().execSQL(
                "DELETE FROM " + SQLiteDB.TABLE_Properties +
                        "\nWHERE ServerID = " + serverID
            )
            result = true
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_delete_property), "${e.message}")
        }
        return result
    }

    /**
     * The where and order texts are pasted verbatim into the placeholders, so they must carry
     * their own keywords, e.g. where = "WHERE IsTitle = 1" and order = "ORDER BY Name". Without
     * them the placeholders become empty and every row is returned in table order.
     */
    fun getList(where: String? = null, order: String? = null): ArrayList<Property> {
        val list: ArrayList<Property> = ArrayList()
        try {
            val sql = StringBuilder()
                .append("SELECT \n")
                .append("IFNULL(ID, 0) as ID,\n") //0
                .append("IFNULL(ServerID, '') as ServerID, \n") //1
                .append("IFNULL(Name, '') as Name, \n") //2
                .append("IFNULL(IsSelectable, 0) as IsSelectable, \n") //3
                .append("IFNULL(IsTitle, 0) as IsTitle, \n") //4
                .append("IFNULL(Parent_ServerID, '') as Parent_ServerID \n") //5
                .append("FROM " + SQLiteDB.TABLE_Properties + " \n --<WHERE>\n --<ORDER>")
                .toString()
                .replace("--<WHERE>", if (Utils.nullOrEmpty(where)) "" else where!!)
                .replace("--<ORDER>", if (Utils.nullOrEmpty(order)) "" else order!!)

            // The ID column is selected but never copied into the Property.
            val cursor = SQLiteDB.getInstance().rawQuery(sql, null)

            while (cursor.moveToNext()) {
                val property =  Property()
                property.serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))
                property.name = cursor.getString(cursor.getColumnIndex("Name"))
                // A flag counts as true only when the stored value reads as exactly 1; any other
                // number gives false.
                property.isSelectable = cursor.getInt(cursor.getColumnIndex("IsSelectable")) == 1
                property.isTitle = cursor.getInt(cursor.getColumnIndex("IsTitle")) == 1
                property.parentServerID = cursor.getInt(cursor.getColumnIndex("Parent_ServerID"))

                list.add(property)
            }
            cursor.close()

        } catch (e: Exception) {
            e.printStackTrace()
            // On failure the rows read before the exception are still returned, after the error is
            // shown.
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_properties), e.message)
        }

        return list
    }

    /**
     * The inner query takes this ArtChar's value rows, joins each to its property and groups them
     * by that property's Parent_ServerID, giving one row per parent. The outer join keeps the
     * properties whose ServerID equals one of those parents. For example, values for properties 11
     * and 12 under parent 5, and for 13 under parent 0, yield title 5; then the "other" group
     * below collects 13. Exceptions are only printed, and the titles built so far are returned.
     */
    fun getTitleProperties(artChar: ArtChar): MutableList<Property> {
        val titleList = ArrayList<Property>()
        try {
            val sql = StringBuilder()
                .append("""SELECT IFNULL(p.ServerID, 0) AS ServerID,
        IFNULL(p.Name, 0) AS Name
FROM """)
                .append(""+SQLiteDB.TABLE_Properties+""" as p
INNER JOIN (
          SELECT 
              IFNULL(p.ServerID, 0) AS ServerID,
              IFNULL(p.Parent_ServerID, 0) AS Parent_ServerID
          FROM """)
                .append(""+SQLiteDB.TABLE_PropertyValues+""" AS ap
          LEFT JOIN Properties AS p ON ap.Property_ServerID = p.ServerID
          WHERE ArtChar_ServerID = '${artChar.serverID}'
          GROUP BY Parent_ServerID)
AS pv 
ON pv.Parent_ServerID = p.ServerID
""")
                .toString()

            val cursor = SQLiteDB.getInstance().rawQuery(sql, null)

            while (cursor.moveToNext()) {
                val property = Property()

                property.name = cursor.getString(cursor.getColumnIndex("Name"))
                property.serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))
                property.isTitle = true
                // Each title's values come from a separate query. That query also adds the
                // selectable ones to artChar.selectableValues.
                property.values = getPropertyValues(artChar, property)

                titleList.add(property)
            }
            cursor.close()

            // Values without a parent property go into a separate "other" group at the end
            val property = Property()
            property.name = Utils.getResourcesString(R.string.res_property_other)
            // ServerID 0 makes getPropertyValues select the values whose Parent_ServerID is stored
            // as 0, which is what updateInDBByServerID writes for a parent of 0 or less.
            property.serverID = 0
            property.isTitle = true
            property.values = getPropertyValues(artChar, property)
            // The group is added only when at least one such value exists, and it always comes
            // after the real title groups.
            if (property.values.isNotEmpty()) {
                titleList.add(property)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return titleList
    }

    /**
     * The inner join drops value rows whose property is missing from the Properties table. The
     * parent id is compared as a quoted literal, so only rows whose Parent_ServerID equals
     * parentProperty.serverID come back. On an exception, the values read so far are returned.
     */
    private fun getPropertyValues(artChar: ArtChar, parentProperty: Property): MutableList<PropertyValue> {
        val list = ArrayList<PropertyValue>()
        try {
            val sql = StringBuilder()
                .append("""SELECT IFNULL(p.ServerID, 0) AS ServerID,
       IFNULL(p.Parent_ServerID, '') AS Parent_ServerID,
       IFNULL(p.Name, '') AS Name,
       IFNULL(ap.Value, '') AS Value,
       IFNULL(p.IsSelectable, 0) AS IsSelectable
FROM """)
                .append(SQLiteDB.TABLE_PropertyValues+""" AS ap
INNER JOIN Properties AS p ON ap.Property_ServerID = p.ServerID
WHERE ArtChar_ServerID = '${artChar.serverID}' 
    AND Parent_ServerID = '${parentProperty.serverID}'""")
                .toString()

            val cursor = SQLiteDB.getInstance().rawQuery(sql, null)

            while (cursor.moveToNext()) {
                val propertyValue = PropertyValue()

                propertyValue.property.name = cursor.getString(cursor.getColumnIndex("Name"))
                propertyValue.property.isSelectable = cursor.getInt(cursor.getColumnIndex("IsSelectable")) == 1
                // Every value row is marked as a non-title, so the check below depends only on
                // isSelectable.
                propertyValue.property.isTitle = false
                propertyValue.property.serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))
                propertyValue.value = cursor.getString(cursor.getColumnIndex("Value"))

                // Selectable values are collected on the ArtChar as well as in the returned list.
                // Repeated calls for the same ArtChar append them again.
                if (propertyValue.property.isSelectable.and(!propertyValue.property.isTitle)) {
                    artChar.selectableValues.add(propertyValue)
                }

                list.add(propertyValue)
            }
            cursor.close()

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }
}
