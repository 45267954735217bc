/*
 * Stores and reads delivery tasks in the local SQLite table SQLiteDB.TABLE_DeliveryTasks through
 * the shared SQLiteDB.getInstance() handle, mostly keyed by the task's ServerID. Writers take a
 * DeliveryTask, bind or inline its fields into INSERT, UPDATE or DELETE text, turn Boolean flags
 * into 1 or 0, and report success as a Boolean, most of them also showing a localized message
 * through Utils.showError on failure. Readers select rows; getByServerID joins the status table
 * and hands each row to readFromcursor, which builds the DeliveryTask. Several statements read
 * Core.currentUser, so that user should be set before they run.
 */
package com.galnodex.datamobile.trade.repositories.local

import android.database.Cursor

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DeliveryTask
import com.galnodex.datamobile.trade.common.objects.DocStatus

import kotlin.io.use

/**
 * Holds no state of its own; every method gets the database from SQLiteDB.getInstance(), so any
 * instance behaves the same.
 */
class DeliveryTaskLocalRepo {
    //Получить ServerID документа по Barcode
    fun getServerIDByBarcode(mBarcode: String) : Int {
        // Stays -1 when no matching row exists or the query fails; if several rows match, the loop
        // keeps the ServerID of the last one read.
        var serverID = -1
        try {
            // Only rows whose IsUnloaded is null or 0 are searched, so a task already passed to
            // finish is no longer found by its barcode.
            val sqlText = "SELECT \n" +
                    "IFNULL(ServerID, '') as ServerID \n" +
                    "FROM ${SQLiteDB.TABLE_DeliveryTasks} \n" +
                    "WHERE Barcode = ? " +
                    "       AND IFNULL(IsUnloaded, 0) = 0 "
            // The barcode is bound as a parameter rather than inlined into the text.
            val cursor = SQLiteDB.getInstance().rawQuery(sqlText, arrayOf(mBarcode))
            while (cursor.moveToNext()) {
                serverID = cursor.getInt(cursor.getColumnIndex("ServerID"))
            }
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
            // The message is shown to the user and the caller still receives -1.
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_delivery_by_barcode), e.message)
        }
        return serverID
    }

    //Добавление входящих заданий
    fun insertInDB(deliveryTask: DeliveryTask) : Boolean {
        try {
            // The argument list must follow the 18 column names one for one; IsUnloaded and
            // IsTaken are written as 1 or 0, a missing status writes '' and a missing user writes
            // 0.
            SQLiteDB.getInstance().execSQL(
                StringBuilder()
                    .append("INSERT INTO ${SQLiteDB.TABLE_DeliveryTasks} \r\n")
                    .append(" (ServerID, Date, DateFrom, DateTo, Number, Barcode, Description, IsUnloaded, IsTaken, Comment, Phone, Priority, Address, Manager, ClientName, DocStatus_ServerID, User_ServerID, StartedAt) \n")
                    .append(" VALUES(")
                    .append(" \n?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?")
                    .append(" \n) ")
                    .toString(),
                arrayOf<Any?>(
                    deliveryTask.serverID,
                    deliveryTask.date,
                    deliveryTask.dateFrom,
                    deliveryTask.dateTo,
                    deliveryTask.number,
                    deliveryTask.barcode,
                    deliveryTask.description,
                    if (deliveryTask.isUnloaded) 1 else 0,
                    if (deliveryTask.isTaken) 1 else 0,
                    deliveryTask.comment,
                    deliveryTask.phoneToNotification,
                    deliveryTask.priority,
                    deliveryTask.address,
                    deliveryTask.manager,
                    deliveryTask.clientName,
                    deliveryTask.docStatus?.serverID ?: "",
                    deliveryTask.user?.serverID ?: 0,
                    deliveryTask.startedAt
                )
            )
            // Reached only when execSQL returned without throwing.
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_insert_delivery_task), "${e.message}")
            // The caller learns of the failure only through this false, after the message has been
            // shown.
            return false
        }

    }

    //Обновление входящих заданий
    fun updateInDB(deliveryTask: DeliveryTask) : Boolean {
        try {
                // Rewrites the editable columns of the row with this ServerID, including
                // isDeleted, but leaves IsUnloaded, IsFixed, IsCanceled, ReasonCancel and
                // DateFinish as they are, so flags set locally by finish, setIsFixed and
                // setDeliveryTaskIsCanceled survive the update. The ServerID argument feeds the
                // WHERE clause and must stay last in the list; if no row has that ServerID,
                // nothing changes and true is still returned.
                SQLiteDB.getInstance().execSQL (
                    StringBuilder()
                        .append("UPDATE ${SQLiteDB.TABLE_DeliveryTasks} \n")
                        .append(" SET \n")
                        .append("Date = ?, ")
                        .append("DateFrom = ?, ")
                        .append("IsTaken = ?, ")
                        .append("DateTo = ?, ")
                        .append("Number = ?, ")
                        .append("Barcode = ?, ")
                        .append("Description = ?, ")
                        .append("Comment = ?, ")
                        .append("Phone = ?, ")
                        .append("Priority = ?, ")
                        .append("isDeleted = ?, ")
                        .append("Address = ?, ")
                        .append("Manager = ?, ")
                        .append("ClientName = ?, ")
                        .append("DocStatus_ServerID = ?, ")
                        .append("User_ServerID = ?, ")
                        .append("StartedAt = ?\n")
                        .append("WHERE ServerID = ?")
                        .toString(),
                    arrayOf<Any?>(
                        deliveryTask.date,
                        deliveryTask.dateFrom,
                        if(deliveryTask.isTaken) 1 else 0,
                        deliveryTask.dateTo,
                        deliveryTask.number,
                        deliveryTask.barcode,
                        deliveryTask.description,
                        deliveryTask.comment,
                        deliveryTask.phoneToNotification,
                        deliveryTask.priority,
                        if(deliveryTask.isDeleted) 1 else 0,
                        deliveryTask.address,
                        deliveryTask.manager,
                        deliveryTask.clientName,
                        deliveryTask.docStatus?.serverID ?: "",
                        deliveryTask.user?.serverID ?: 0,
                        deliveryTask.startedAt,
                        deliveryTask.serverID
                    )
                )
                return true
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_update_delivery_task), "${e.message}")
            return false
        }
    }

    //Удаление входящих заданий
    fun deleteFromDB(serverId: Int) : Boolean {
        try {
            // The id is inlined into the text; on failure this returns false without showing a
            // message, unlike most writers here.
            SQLiteDB.getInstance().execSQL("DELETE FROM ${SQLiteDB.TABLE_DeliveryTasks}\nWHERE ServerID = $serverId")
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    /**
     * Same deletion as the Int overload, with the id taken from the task.
     */
    fun deleteFromDB(deliveryTask: DeliveryTask) : Boolean {
        try {
            SQLiteDB.getInstance().execSQL("DELETE FROM ${SQLiteDB.TABLE_DeliveryTasks}\nWHERE ServerID = ${deliveryTask.serverID}")
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    //Обновляем комментарий
    fun updateComment(deliveryTask: DeliveryTask) : Boolean {
        try {
            // Only Comment changes; the comment text is bound while the ServerID is inlined.
            val sqlText = "UPDATE ${SQLiteDB.TABLE_DeliveryTasks} SET\n" +
                    "Comment = ?\n" +
                    "WHERE ServerID = ${deliveryTask.serverID}"
            SQLiteDB.getInstance().execSQL(sqlText, arrayOf<Any?>(deliveryTask.comment))
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_delivery_task_update_info), e.message)
            return false
        }
        return true
    }

    //Обновляем статус документа
    fun updateDocStatus(deliveryTask: DeliveryTask) : Boolean {
        try {
            val sqlText = "UPDATE ${SQLiteDB.TABLE_DeliveryTasks} SET\n" +
                    "DocStatus_ServerID = ?\n" +
                    "WHERE ServerID = ?"
            // A null docStatus binds null here, whereas insertInDB and updateInDB write '' in that
            // case.
            SQLiteDB.getInstance().execSQL(sqlText, arrayOf<Any?>(deliveryTask.docStatus?.serverID, deliveryTask.serverID))
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_delivery_task_update_info), e.message)
            return false
        }
        return true
    }

    //Помечаем что заказ взяли в работу
    fun setDeliveryTaskIsTaken(deliveryTask: DeliveryTask) : Boolean {
        try {
            // Assigns the task to the current user by inlining Core.currentUser's serverID as
            // text; with no current user the template prints null, so User_ServerID is set to
            // NULL.
            val sqlText = "UPDATE ${SQLiteDB.TABLE_DeliveryTasks} SET\n" +
                            "IsTaken = 1, \n" +
                            "User_ServerID = \n${Core.currentUser?.serverID}" +
                            "\nWHERE ServerID = ${deliveryTask.serverID}"
            SQLiteDB.getInstance().execSQL(sqlText)

        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_delivery_task_taken), e.message)
            return false
        }
        return true
    }

    //Помечаем что заказ завершили
    fun finish(deliveryTask: DeliveryTask) : Boolean {
        try {
            // Marks the task unloaded, resets IsFixed to 0 and stores the object's dateFinish;
            // afterwards getServerIDByBarcode skips it and setAllTakenFixed no longer touches it.
            val sqlText = "UPDATE ${SQLiteDB.TABLE_DeliveryTasks} " +
                    "\nSET IsUnloaded = 1, \n" +
                    "    IsFixed = 0, \n" +
                    "    DateFinish = ? \n" +
                    "WHERE ServerID = ?"
            SQLiteDB.getInstance().execSQL(sqlText, arrayOf<Any?>(deliveryTask.dateFinish, deliveryTask.serverID))

        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_finish_delivery), e.message)
            return false
        }
        return true
    }

    //Установить признак что заказ отказан
    fun setDeliveryTaskIsCanceled(deliveryTask: DeliveryTask) : Boolean {
        try{
            // IsCanceled is inlined from the flag, and ReasonCancel gets the object's reason only
            // when canceled and '' otherwise, so clearing the flag also clears the stored reason.
            val sqlText = "UPDATE ${SQLiteDB.TABLE_DeliveryTasks} SET\n" +
                    "IsCanceled = ${if(deliveryTask.isCanceled) 1 else 0}, \n" +
                    "ReasonCancel = ? \n" +
                    "WHERE ServerID = ${deliveryTask.serverID}"
            SQLiteDB.getInstance().execSQL(sqlText, arrayOf<Any?>(if(deliveryTask.isCanceled) deliveryTask.reasonCancel else ""))
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_doc_change), e.message)
            return false
        }
        return true
    }

    //Помечаем что задание проконтролировано
    fun setIsFixed(deliveryTask: DeliveryTask) : Boolean {
        try {
            // Writes IsFixed as 1 or 0 from the object, so the same call can set or clear it.
            val sqlText = "UPDATE ${SQLiteDB.TABLE_DeliveryTasks} SET\n" +
                    "IsFixed = ${if(deliveryTask.isFixed) 1 else 0}\n" +
                    "WHERE ServerID = ${deliveryTask.serverID}"
            SQLiteDB.getInstance().execSQL(sqlText)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_delivery_fixed), e.message)
            return false
        }
        return true
    }

    //Получить заказ по ServerID
    fun getByServerID(mServerID: Int) : DeliveryTask? {
        // Stays null when no row matches or the query fails; if several rows share the ServerID,
        // the last one read wins.
        var deliveryTask: DeliveryTask? = null
        try {

            // Each column is wrapped in IFNULL so readFromcursor receives '' or 0 instead of null,
            // and the LEFT JOIN keeps a task whose status is absent from the status table, giving
            // DocStatus_Value ''. The aliases must match the names readFromcursor looks up.
            val sqlText =
                    "SELECT " +
                    "\nIFNULL(d.ID, 0) as RowID," +
                    "\nIFNULL(d.ServerID, '') as ServerID, " +
                    "\nIFNULL(d.Date, '') as Date, " +
                    "\nIFNULL(d.DateFrom, '') as DateFrom, " +
                    "\nIFNULL(d.DateTo, '') as DateTo, " +
                    "\nIFNULL(d.DateFinish, '') as DateFinish, " +
                    "\nIFNULL(d.Number, '') as Number, " +
                    "\nIFNULL(d.Barcode, '') as Barcode, " +
                    "\nIFNULL(d.Description, '') as Description, " +
                    "\nIFNULL(d.ReasonCancel, '') as ReasonCancel, " +
                    "\nIFNULL(d.Comment, '') as Comment, " +
                    "\nIFNULL(d.Address, '') as Address, " +
                    "\nIFNULL(d.Priority, 0) as Priority, " +
                    "\nIFNULL(d.Phone, '') as Phone, " +
                    "\nIFNULL(d.ClientName, '') as ClientName, " +
                    "\nIFNULL(d.Manager, '') as Manager, " +
                    "\nIFNULL(d.DocStatus_ServerID, 0) as DocStatus_ServerID, " +
                    "\nIFNULL(os.Value, '') as DocStatus_Value, " +
                    "\nIFNULL(d.IsUnloaded, 0) as IsUnloaded, " +
                    "\nIFNULL(d.IsTaken, 0) as IsTaken, " +
                    "\nIFNULL(d.IsFixed, 0) as IsFixed, " +
                    "\nIFNULL(d.IsCanceled, 0) as IsCanceled, " +
                    "\nIFNULL(d.IsDeleted, 0) as IsDeleted, " +
                    "\nIFNULL(d.User_ServerID, 0) as User_ServerID, " +
                    "\nIFNULL(d.StartedAt, 0) as StartedAt " +

                    "\nFROM ${SQLiteDB.TABLE_DeliveryTasks} as d " +
                    "\nLEFT JOIN ${SQLiteDB.TABLE_DocStatuses} AS os ON os.ServerID = d.DocStatus_ServerID " +
                    "\nWHERE d.ServerID = $mServerID"

            // The ServerID is inlined into the text, so no bind arguments are passed.
            val cursor = SQLiteDB.getInstance().rawQuery(sqlText, null)
                while (cursor.moveToNext()) {
                    deliveryTask = readFromcursor(cursor)
                }
            cursor.close()

        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_delivery_task_by_id), e.message)
        }
        return deliveryTask
    }

    //Определение объекта
    fun readFromcursor(cursor: Cursor) : DeliveryTask? {
        // Maps the row the caller has already positioned to a DeliveryTask by column name, so any
        // query passed in must supply every alias read below, such as RowID and DocStatus_Value;
        // any read that throws is caught and the method returns null.
        with(cursor) {
            try {
                val obj = DeliveryTask()
                obj.innerID = getInt(getColumnIndex("RowID"))
                obj.serverID = getInt(getColumnIndex("ServerID"))
                obj.date = getString(getColumnIndex("Date"))
                // DateFrom and DateTo are converted through Utils.stringDateToTimeFormat, while
                // Date and DateFinish are kept as stored.
                obj.dateFrom = Utils.stringDateToTimeFormat(getString(getColumnIndex("DateFrom")))
                obj.dateTo= Utils.stringDateToTimeFormat(getString(getColumnIndex("DateTo")))
                obj.number = getString(getColumnIndex("Number"))
                obj.barcode = getString(getColumnIndex("Barcode"))
                obj.comment = getString(getColumnIndex("Comment"))
                obj.phoneToNotification = getString(getColumnIndex("Phone"))
                obj.description = getString(getColumnIndex("Description"))
                obj.address = getString(getColumnIndex("Address"))
                obj.priority = getInt(getColumnIndex("Priority"))
                obj.manager = getString(getColumnIndex("Manager"))
                obj.clientName = getString(getColumnIndex("ClientName"))
                obj.reasonCancel = getString(getColumnIndex("ReasonCancel"))
                obj.dateFinish = getString(getColumnIndex("DateFinish"))
                // A DocStatus is always created, so docStatus is non-null even when the stored id
                // is 0 and the value is ''.
                obj.docStatus = DocStatus().apply {
                    serverID = getInt(getColumnIndex("DocStatus_ServerID"))
                    value = getString(getColumnIndex("DocStatus_Value"))
                }
                // The user comes from Core.currentUser, not from the stored User_ServerID column.
                obj.user = Core.currentUser
                // Each flag is true for any positive stored value, for example 1 gives true and 0
                // gives false.
                obj.isCanceled = getInt(getColumnIndex("IsCanceled")) > 0
                obj.isUnloaded = getInt(getColumnIndex("IsUnloaded")) > 0
                obj.isTaken = getInt(getColumnIndex("IsTaken")) > 0
                obj.isDeleted = getInt(getColumnIndex("IsDeleted")) > 0
                obj.isFixed = getInt(getColumnIndex("IsFixed")) > 0
                obj.startedAt = getLong(getColumnIndex("StartedAt"))

                return obj

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    //Возвращает все заказы в которых стоит флаг IsTaken = 1 и пользователь не нажал кнопку готово IsFixed = 0, а также отказанные заказы IsCanceled = 1
    fun getDataForReport() : ArrayList<Int> {
        val mList : ArrayList<Int> = arrayListOf()
        try {
            // AND binds tighter than OR, so the filter reads (IsTaken = 1 AND IsFixed = 0 AND user
            // matches) OR (IsCanceled = 1 AND user matches). For current user 7, a taken, unfixed
            // task of user 7 is returned, and so is a canceled task of user 7 even after it was
            // fixed. The user id is inlined in the first branch and bound as text in the second.
            val sqlText = StringBuilder()
                    .append("SELECT IFNULL(ServerID, 0) as ServerID ")
                    .append("\nFROM ${SQLiteDB.TABLE_DeliveryTasks} ")
                    .append("\nWHERE IFNULL(IsTaken, 0) = 1 ")
                    .append("\n       AND IFNULL(IsFixed, 0) = 0 ")
                    .append("       AND User_ServerID = ${Core.currentUser?.serverID} ")
                    .append("OR (IFNULL(IsCanceled, 0) = 1 AND User_ServerID = ?)").toString()
            val cursor = SQLiteDB.getInstance().rawQuery(sqlText, arrayOf("${Core.currentUser?.serverID}"))
            while (cursor.moveToNext()) {
                mList.add(cursor.getInt(cursor.getColumnIndex("ServerID")))
            }
            cursor.close()

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The list is empty when nothing matches, and on an error it holds whatever was read
        // before the failure, with no message shown.
        return mList
    }

    //Устанавливаем у всех взятых в работу заказов isFixed = true
    fun setAllTakenFixed() : Boolean {
        try {
            // Covers the rows of every user, not only Core.currentUser's: each taken task that is
            // not unloaded gets IsFixed = 1, which drops it from the first branch of
            // getDataForReport.
            val sqlText = "UPDATE ${SQLiteDB.TABLE_DeliveryTasks} SET\n" +
                    "   IsFixed = 1\n" +
                    "WHERE IFNULL(IsTaken, 0) = 1 \n" +
                    "   AND IFNULL(IsUnloaded, 0) = 0 "
            SQLiteDB.getInstance().execSQL(sqlText)
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_delivery_fixed), e.message)
            return false
        }
        return true
    }

    /**
     * Writes IsDeleted as 1 or 0 from the object; failures return false without showing a message.
     */
    fun updateIsDeleted(deliveryTask: DeliveryTask) : Boolean {
        try {
            val sqlText = "UPDATE ${SQLiteDB.TABLE_DeliveryTasks} SET\n " +
                    "IsDeleted = ${if(deliveryTask.isDeleted) 1 else 0}\n" +
                    "WHERE ServerID = ${deliveryTask.serverID}"
            SQLiteDB.getInstance().execSQL(sqlText)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    /**
     * StartedAt is inlined as a number; trimMargin removes the leading pipes and indentation
     * before the text runs.
     */
    fun updateStartedAt(deliveryTask: DeliveryTask): Boolean {
        return try {
            val sqlText = """
                |UPDATE ${SQLiteDB.TABLE_DeliveryTasks} SET
                |   StartedAt = ${deliveryTask.startedAt}
                |WHERE ServerID = ${deliveryTask.serverID}
                """.trimMargin()
            SQLiteDB.getInstance().execSQL(sqlText)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Looks the row up by its local ID, the value readFromcursor stores in innerID from RowID, not
     * by ServerID; the result stays 0 when no row matches or the query fails.
     */
    fun getDeliveryTaskStartedAt(rowId: Int): Long {
        var deliveryTaskStartedAt = 0L
        return try {
            val sqlText = """
                |SELECT StartedAt AS StartedAt
                |FROM ${SQLiteDB.TABLE_DeliveryTasks}
                |WHERE ID = '${rowId}'
                """.trimMargin()

            // use closes the cursor even when the loop throws.
            SQLiteDB.getInstance().rawQuery(sqlText, null).use { cursor ->
                while (cursor.moveToNext()) {
                    deliveryTaskStartedAt = cursor.getLong(cursor.getColumnIndex("StartedAt"))
                }
            }
            deliveryTaskStartedAt
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error), e.message)
            deliveryTaskStartedAt
        }
    }

    fun getStartedDeliveryTaskServerIds(): List<Int> {
        val deliveryTasksServerIds = mutableListOf<Int>()
        return try {
            // A task counts as started when StartedAt is neither null nor 0; the list is empty
            // when no row qualifies, and on an error it holds whatever was read before the
            // failure.
            val sqlText = """
                |SELECT IFNULL(ServerID, '') AS ServerID
                |FROM ${SQLiteDB.TABLE_DeliveryTasks}
                |WHERE IFNULL(StartedAt, 0) <> 0
                """.trimMargin()

            SQLiteDB.getInstance().rawQuery(sqlText, null).use { cursor ->
                while (cursor.moveToNext()) {
                    val id = cursor.getInt(cursor.getColumnIndex("ServerID"))
                    deliveryTasksServerIds.add(id)
                }
            }
            deliveryTasksServerIds
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error), e.message)
            deliveryTasksServerIds
        }
    }

}
