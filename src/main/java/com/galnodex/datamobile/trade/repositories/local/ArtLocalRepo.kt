/*
 * Reads and writes article rows in the local SQLite store through the shared SQLiteDB instance.
 * Inserts and updates bind Name and Description as arguments and write the other fields straight
 * into the SQL text. Failures are printed and shown through Utils.showError, and update and delete
 * report them by returning false. Deleting an article first removes its characteristic rows
 * through ArtCharLocalRepo, then the Arts row. Lookups return null when nothing matches, and the
 * selectable-property query fills each property with its distinct values by running a second query
 * per property.
 */
package com.galnodex.datamobile.trade.repositories.local

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Art
import com.galnodex.datamobile.trade.common.objects.Property
import com.galnodex.datamobile.trade.common.objects.PropertyValue
import com.galnodex.datamobile.trade.common.objects.SelectableProperty

class ArtLocalRepo {

    /**
     * Used only to remove an article's characteristic rows before the article itself is deleted.
     */
    private val artCharLocalRepo = ArtCharLocalRepo()

    fun insertInDB(art: Art) {
        try {
            var query = """INSERT INTO Arts """

            // The two question marks take art.name and art.description in that order, matching the
            // array passed to execSQL; categoryServerID is written inside quotes while isMarked
            // goes in unquoted as a number.
            query +=
                    """
 ( ServerID,    Name,    Description,    Category_ServerID,    IsMarked ) 
 VALUES( 
'""" + art.serverID + """', 
?, 
?, 
'""" + art.categoryServerID + """', 
""" + art.isMarked + """ 
) """
            // The catch shows an error but does not rethrow and the method returns nothing, so a
            // caller of insertInDB cannot tell that the insert failed.
            SQLiteDB.getInstance().execSQL(query, arrayOf<Any?>(art.name, art.description))
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_insert_art), e.message.toString())
        }
    }

    /**
     * Returns true unless execSQL throws, so an UPDATE whose ServerID matches no row still returns
     * true.
     */
    fun updateInDBByServerID(art: Art): Boolean {
        var result = true
        try {
            // Bind order is Name then Description; isMarked and serverID go into the text
            // unquoted, and Category_ServerID goes in quoted.
            val query =
                    "UPDATE " +
                            SQLiteDB.TABLE_Arts +
                            " \n" +
                            " SET \n" +
                            "Name = ?" +
                            ", Description = ?" +
                            ", isMarked = " +
                            art.isMarked +
                            "" +
                            ", Category_ServerID = '" +
                            art.categoryServerID +
                            "'" +
                            " \n" +
                            "WHERE ServerID = " +
                            art.serverID
            SQLiteDB.getInstance().execSQL(query, arrayOf<Any?>(art.name, art.description))
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_update_art), e.message.toString())
            result = false
        }
        return result
    }

    fun deleteFromDBByServerID(serverID: Int): Boolean {
        // Characteristic rows go first, and that call's Boolean is ignored, so the Arts row is
        // deleted even if that step reported false.
        deleteFromDBByArtServerID(serverID)
        var result = true
        try {
            val query =
                    "DELETE FROM " +
                            SQLiteDB.TABLE_Arts +
                            "\n" +
                            "WHERE ServerID = " +
                            serverID
            SQLiteDB.getInstance().execSQL(query)
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_delete_art), e.message.toString())
            result = false
        }
        return result
    }

    private fun deleteFromDBByArtServerID(serverID: Int): Boolean {
        return artCharLocalRepo.deleteFromDBByArtServerID(serverID)
    }

    /**
     * Returns null when no row has this ServerID; Category_ServerID is not selected, so that field
     * is never read from the database here.
     */
    fun getByServerID(serverID: Int): Art? {
        var result: Art? = null
        try {
            // IFNULL maps a missing Name or Description to an empty string and a missing IsMarked
            // to 0, so these columns always yield a value.
            var query =
                    "SELECT IFNULL(Name, '')  AS Name,\n" +
                            "       IFNULL(Description, '') AS Description,\n" +
                            "       IFNULL(IsMarked, 0) AS IsMarked\n" +
                            "FROM " +
                            SQLiteDB.TABLE_Arts +
                            " \n"
            query += "WHERE ServerID = " + serverID
            val cursor = SQLiteDB.getInstance().rawQuery(query, null)
            // Each row replaces result, so if several rows share the ServerID the last one read is
            // returned.
            while (cursor.moveToNext()) {
                result = Art()
                result.serverID = serverID
                result.name = cursor.getString(cursor.getColumnIndex("Name"))
                result.description = cursor.getString(cursor.getColumnIndex("Description"))
                result.isMarked = cursor.getInt(cursor.getColumnIndex("IsMarked"))
            }
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    fun getByBarcode(barcode: String): Art? {
        var result: Art? = null
        try {
            // Each nested scalar subquery yields a single value, going from barcode to
            // ArtChar_ServerID to Art_ServerID to the article; an unknown barcode gives NULL,
            // which matches no ServerID, so result stays null.
            val query =
                    "SELECT ServerID, Name, Description, IsMarked FROM Arts WHERE ServerID = (SELECT Art_ServerID FROM ArtChars WHERE ServerID = (SELECT DISTINCT ArtChar_ServerID FROM Barcodes WHERE Barcode = ?))"

            val cursor = SQLiteDB.getInstance().rawQuery(query, arrayOf(barcode))
            // Unlike getByServerID, ServerID comes from the row because the caller only knows the
            // barcode.
            while (cursor.moveToNext()) {
                result = Art()
                result.serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))
                result.name = cursor.getString(cursor.getColumnIndex("Name"))
                result.description = cursor.getString(cursor.getColumnIndex("Description"))
                result.isMarked = cursor.getInt(cursor.getColumnIndex("IsMarked"))
            }
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Lists the selectable properties used by any characteristic of the article with ServerID
     * art_ID, one entry per property, each with its distinct values attached.
     */
    fun getSelectableProperties(art_ID: Int): List<SelectableProperty> {
        val result: MutableList<SelectableProperty> = ArrayList<SelectableProperty>()
        try {
            // Joins ArtChars to PropertyValues to Properties filtered on IsSelectable = 1; GROUP
            // BY p.ServerID collapses repeats, so a property set on three characteristics of the
            // article appears once.
            val query =
                    "SELECT IFNULL(p.ServerID, 0) as ServerID,\n" +
                            "       IFNULL(p.Name, '') as Name\n" +
                            "FROM ArtChars as ac\n" +
                            "INNER JOIN (\n" +
                            "            SELECT Property_ServerID, \n" +
                            "                    ArtChar_ServerID \n" +
                            "                    FROM " +
                            SQLiteDB.TABLE_PropertyValues +
                            " \n" +
                            "            )  AS pv \n" +
                            "ON  ac.ServerID = pv.ArtChar_ServerID\n" +
                            "INNER JOIN (\n" +
                            "            SELECT ServerID,\n" +
                            "                    Name,\n" +
                            "                    IsSelectable\n" +
                            "            FROM Properties\n" +
                            "            WHERE IsSelectable = 1\n" +
                            "            ) AS p \n" +
                            "ON  p.ServerID = pv.Property_ServerID\n" +
                            "WHERE Art_ServerID = '" +
                            art_ID +
                            "' \n" +
                            "GROUP BY  p.ServerID"
            val cursor = SQLiteDB.getInstance().rawQuery(query, null)

            while (cursor.moveToNext()) {
                val row = SelectableProperty()
                row.property = Property()
                row.property?.serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))
                row.property?.name = cursor.getString(cursor.getColumnIndex("Name"))
                // The !! cannot fail because property was assigned two lines above; this runs one
                // extra query per property, so N properties cost N+1 queries.
                row.values = getPropValuesOnProperty(row.property!!, art_ID)
                result.add(row)
            }

            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Collects the distinct values one property takes across the article's characteristics, and
     * links every value to the same parent instance.
     */
    private fun getPropValuesOnProperty(parent: Property, artServerID: Int): MutableList<PropertyValue> {
        val result: MutableList<PropertyValue> = ArrayList<PropertyValue>()
        try {
            // IFNULL returns 0 for a null Value, which getString reads back as text; GROUP BY
            // Value removes duplicates, so characteristics valued Red, Red and Blue give two
            // entries.
            val query =
                    "SELECT IFNULL(pv.Value, 0) as Value \n" +
                            "FROM ArtChars as ac\n" +
                            "INNER JOIN (\n" +
                            "            SELECT Property_ServerID, \n" +
                            "                    ArtChar_ServerID,\n" +
                            "                    Value\n" +
                            "                    FROM " +
                            SQLiteDB.TABLE_PropertyValues +
                            " \n" +
                            "             WHERE Property_ServerID = '" +
                            parent.serverID +
                            "'\n" +
                            "            )  AS pv \n" +
                            "ON  ac.ServerID = pv.ArtChar_ServerID\n" +
                            "WHERE Art_ServerID = '" +
                            artServerID +
                            "' \n" +
                            "GROUP BY Value"
            val cursor = SQLiteDB.getInstance().rawQuery(query, null)
            while (cursor.moveToNext()) {
                val dto = PropertyValue()
                dto.value = cursor.getString(cursor.getColumnIndex("Value"))
                // Sharing parent keeps each value tied to the Property object that
                // getSelectableProperties placed in the row.
                dto.property = parent
                result.add(dto)
            }

            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }
}
