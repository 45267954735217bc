/*
 * Keeps rows of the ComplexArtChars table in step with objects the caller supplies, where each row
 * links an ArtChar_ServerID to a Parent_ServerID under its own ServerID. insertOrUpdate chooses
 * between insert and update by counting rows with the same ServerID, and findByID looks a link up
 * by its two ArtChar IDs. No method catches exceptions, so SQL errors propagate to the caller.
 */
package com.galnodex.datamobile.trade.repositories.local

import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.ComplexArtChar

class ComplexArtCharLocalRepo {

    /**
     * A null artChar or parentArtChar is stored as 0. All values are concatenated into the SQL
     * text as unquoted numbers.
     */
    fun insert(complexArtChar: ComplexArtChar) {
        SQLiteDB.getInstance().execSQL(
            "INSERT INTO ComplexArtChars \r\n" +
                    " (ServerID, \nArtChar_ServerID, \nParent_ServerID) \n" +
                    " VALUES( \n" +
                    complexArtChar.serverID + ", \n" +
                    (complexArtChar.artChar?.serverID ?: 0) + ", \n" +
                    (complexArtChar.parentArtChar?.serverID ?: 0) + " \n" +
                    ") "
        )
    }

    fun update(complexArtChar: ComplexArtChar): Boolean {
        SQLiteDB.getInstance().execSQL(
            "UPDATE " + SQLiteDB.TABLE_ComplexArtChars + " \n SET \n" +
                    "ArtChar_ServerID = " + (complexArtChar.artChar?.serverID ?: 0) + ", \n" +
                    "Parent_ServerID = " + (complexArtChar.parentArtChar?.serverID ?: 0) + " \n" +
                    "WHERE ServerID = " + complexArtChar.serverID
        )
        // Returns true whenever execSQL completes, because failures surface as exceptions rather
        // than as false.
        return true
    }

    fun insertOrUpdate(complexArtChar: ComplexArtChar) {
        val recordCount = SQLQuery.getCountRowsInTable(
            SQLiteDB.TABLE_ComplexArtChars,
            " WHERE ServerID = " + complexArtChar.serverID
        )
        // Example: a ServerID with no existing row gives a count of 0 and is inserted. Any count
        // above 0 takes the update path, which rewrites every row with that ServerID.
        if (recordCount == 0) {
            insert(complexArtChar)
        } else {
            update(complexArtChar)
        }
    }

    fun delete(serverID: Int): Boolean {
        SQLiteDB.getInstance().execSQL(
            "DELETE FROM " + SQLiteDB.TABLE_ComplexArtChars +
                    "\n WHERE ServerID = " + serverID)
        // Like update, this returns true whenever execSQL completes.
        return true
    }

    /**
     * The first argument is matched against ArtChar_ServerID and the second against
     * Parent_ServerID. Returns null when no row matches, and if several rows match, the last one
     * read wins. The result carries only ServerID plus two ArtChar stubs with just serverID set.
     * For example, findByID(7, 3) finding row 12 yields serverID 12, artChar 7 and parent 3.
     */
    fun findByID(
        complexArtCharServerID: Int,
        complexArtCharParentServerID: Int
    ): ComplexArtChar? {
        var cac: ComplexArtChar? = null
        val query = "SELECT ServerID " +
                "\nFROM " + SQLiteDB.TABLE_ComplexArtChars + " " +
                "\nWHERE Parent_ServerID = " + complexArtCharParentServerID + "" +
                "\n AND ArtChar_ServerID = " + complexArtCharServerID + ""
        val cursor = SQLiteDB.getInstance().rawQuery(query, null)
        while (cursor!!.moveToNext()) {
            cac = ComplexArtChar()
            cac.serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))
            cac.artChar = ArtChar().apply{
                serverID = complexArtCharServerID }
            cac.parentArtChar = ArtChar().apply {
                serverID = complexArtCharParentServerID }
        }
        cursor.close()
        return cac
    }
}
