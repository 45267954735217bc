/*
 * Reads and writes product category rows in the local SQLite categories table and rebuilds their
 * parent-child hierarchy from Parent_ServerID. Each write method runs one statement. On an
 * exception it prints the trace and shows a localized error via Utils.showError instead of
 * rethrowing. The two readers select rows under a given parent and recurse on each row's ServerID.
 * getStructuredList nests Category objects at most two levels deep, while
 * getItemStructuredCategories nests TreeItem nodes to full depth and links each node to its
 * parent.
 */
package com.galnodex.datamobile.trade.repositories.local

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.elements.treeview.TreeItem
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Category

/**
 * Репозиторий для работы данных групп товаров в SQLite БД
 */
class CategoryLocalRepo {

    /**
     * Only the name is bound as a ? argument, and both IDs go into the SQL text as quoted
     * literals. Nothing is returned, so callers learn of a failure only through the shown error.
     */
    fun insertInDB(category: Category) {
        try {
            SQLiteDB.getInstance().execSQL(
                "INSERT INTO " + SQLiteDB.TABLE_Categories + " \r\n" +
                        " (ServerID, Name, Parent_ServerID) \n" +
                        " VALUES( \n" +
                        "'" + category.serverID + "', \n" +
                        "?, \n" +
                        "'" + category.parentServerID + "' \n" +
                        ") ",
                arrayOf<Any?>(category.name)
            )

        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.sql_error_insert_category),
                "" + e.message
            )
        }

    }

    /**
     * Matches the row by ServerID and rewrites Name and Parent_ServerID, so moving a category
     * under another parent goes through here. True only means execSQL finished, since an UPDATE
     * that matches no row raises nothing. False follows a reported exception.
     */
    fun updateInDBByServerID(category: Category): Boolean {
        try {
            SQLiteDB.getInstance().execSQL(
                "UPDATE " + SQLiteDB.TABLE_Categories + " \n SET \n" +
                        "Name = ?, ServerID = '" + category.serverID + "', Parent_ServerID = '" + category.parentServerID + "' \n" +
                        "WHERE ServerID = " + category.serverID,
                arrayOf<Any?>(category.name)
            )

            return true
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.sql_error_update_category),
                "" + e.message
            )
            return false
        }

    }

    /**
     * Same true/false contract as updateInDBByServerID.
     */
    fun deleteFromDBByServerID(serverID: Int): Boolean {
        try {
            SQLiteDB.getInstance().execSQL(
                "DELETE FROM " + SQLiteDB.TABLE_Categories +
                        "\nWHERE ServerID = " + serverID)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.sql_error_delete_category),
                "" + e.message
            )
            return false
        }

    }

    /**
     * Returns the categories whose Parent_ServerID equals parentID, with 0 selecting the top
     * level. Only the top-level call attaches children. In the nested call parentID is nonzero, so
     * both tests of the condition fail and recursion stops there. Example: getStructuredList(0)
     * returns roots A(5) and B(8), each holding its direct children, while getStructuredList(5)
     * returns A's children with no childCategories set.
     */
    fun getStructuredList(parentID: Int?): MutableList<Category> {
        val list = ArrayList<Category>()
        try {
            val isInitial = if (parentID == 0) true else false
            // The .replace call binds only to the last string literal, which is the one holding
            // the --<WHERE> placeholder, so the filter lands after the table name. The parent ID
            // is compared as quoted text.
            val query = "SELECT \n" +
                    "IFNULL(ID, 0) as ID,\n" +
                    "IFNULL(ServerID, '') as ServerID, \n" +
                    "IFNULL(Name, '') as Name, \n" +
                    "IFNULL(Parent_ServerID, '') as Parent_ServerID \n" +
                    "FROM " + SQLiteDB.TABLE_Categories + " \n --<WHERE> \n"
                        .replace("--<WHERE>",
                        "WHERE Parent_ServerID = '" + (if (isInitial) "0" else parentID) + "'")
            val cursor = SQLiteDB.getInstance().rawQuery(query, null)

            while (cursor!!.moveToNext()) {
                val ent = Category()
                ent.serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))
                ent.name = cursor.getString(cursor.getColumnIndex("Name"))
                ent.parentServerID = cursor.getInt(cursor.getColumnIndex("Parent_ServerID"))
                // ищем дочерние категории только при начальном запросе
                if (isInitial || (parentID == 0 && parentID == ent.parentServerID)) {
                    ent.childCategories = getStructuredList(ent.serverID)
                }

                list.add(ent)
            }

            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.sql_error_get_structured_categories),
                e.message
            )
        }

        // Rows added before an exception are still returned, so a partial list is possible.
        return list
    }

    /**
     * Returns nodes under parent, or the top level when parent is null. Nested calls read the
     * parent's ID from innerObject, so every node passed in must hold a Category there.
     */
    fun getItemStructuredCategories(parent: TreeItem?): MutableList<TreeItem> {
        val list = ArrayList<TreeItem>()
        try {
            val isInitial = if (parent == null) true else false
            var persistentParentID = 0
            if (!isInitial) {
                persistentParentID = (parent!!.innerObject as Category).serverID
            } else {
                // Only the top-level call prepends this synthetic node, with ServerID 0 and no
                // childs, ahead of the real rows.
                val zeroGroup = Category()
                zeroGroup.serverID = 0
                zeroGroup.name = "Все"
                zeroGroup.parentServerID = 0
                val item: TreeItem = TreeItem(zeroGroup.name, "" + zeroGroup.serverID)
                item.innerObject = zeroGroup
                list.add(item)
            }

            val query = "SELECT \n" +
                    "IFNULL(ID, 0) as ID,\n" +
                    "IFNULL(ServerID, '') as ServerID, \n" +
                    "IFNULL(Name, '') as Name, \n" +
                    "IFNULL(Parent_ServerID, '') as Parent_ServerID \n" +
                    "FROM " + SQLiteDB.TABLE_Categories + " \n --<WHERE> \n"
                        .replace("--<WHERE>",
                            "WHERE Parent_ServerID = '" + (if (isInitial) "0" else persistentParentID) + "'")
            val cursor = SQLiteDB.getInstance().rawQuery(query, null)

            while (cursor!!.moveToNext()) {
                val ent = Category()
                ent.serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))
                ent.name = cursor.getString(cursor.getColumnIndex("Name"))
                ent.parentServerID = cursor.getInt(cursor.getColumnIndex("Parent_ServerID"))

                val item: TreeItem = TreeItem(ent.name, "" + ent.serverID)
                item.innerObject = ent
                // Recursion is skipped only for a row whose ServerID equals its parent's ID. For
                // example, row 4 listed under parent 4 would otherwise query itself again without
                // end.
                item.parent = parent
                // Если не начальный запрос и категория совпадает с родительской
                if (!isInitial && persistentParentID == ent.serverID) {
                    // Предотвращается зацикливание рекурсии
                } else {
                    // ищем дочерние категории
                    item.childs = getItemStructuredCategories(item)
                }

                list.add(item)
            }

            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.sql_error_get_structured_categories),
                e.message
            )
        }

        return list
    }
}
