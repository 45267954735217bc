/*
 * Fetches the user list from a REST repository as a JSON array and applies each element to the
 * local users table. loadData stores withClear and onProgress in fields. It can empty the table,
 * then streams the body into parseData and calls removeUsersFromStack once parsing returns.
 * parseData reads the array one element at a time with Gson instead of loading it whole, and picks
 * delete, insert or update for each record. The fields set by loadData drive parseData, so a
 * direct call to parseData sees the values left by the previous load.
 */
package com.galnodex.datamobile.trade.interactors.load.REST

import com.google.gson.GsonBuilder
import com.google.gson.stream.JsonReader
import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.User
import com.galnodex.datamobile.trade.interactors.load.interfaces.ILoadInteractor
import com.galnodex.datamobile.trade.repositories.local.UserLocalRepo
import com.galnodex.datamobile.trade.repositories.rest.UserRestRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.io.InputStream
import java.io.InputStreamReader
import kotlin.coroutines.CoroutineContext

class UserLoadRestInteractor: ILoadInteractor, CoroutineScope {
    /**
     * Runs on the IO dispatcher, and SupervisorJob keeps one failed child from cancelling the
     * scope.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

    private var localRepo = UserLocalRepo()
    private var networkRepo = UserRestRepo()

    private var onProgress: ((progress: String) -> Unit)? = null

    private var withClear = false

    /**
     * Загружает данные пользователей.
     * @param withClear если true - удаление всех существующих данных в БД.
     * @param onProgress колбек для информирования о ходе загрузки данных.
     */
    override suspend fun loadData(withClear: Boolean, onProgress: ((progress: String) -> Unit)?) {
        this.withClear = withClear
        this.onProgress = onProgress

        // A null response or body returns before anything is cleared, so a failed request leaves
        // existing rows intact.
        val stream = networkRepo.getUsers()?.byteStream() ?: return
        if (withClear) SQLQuery.clearTable(SQLiteDB.TABLE_Users)
        parseData(stream)
        // Reached only if parseData did not throw; an exception from parsing leaves loadData and
        // skips this call.
        networkRepo.removeUsersFromStack()
    }

    /**
     * Разбирает и загружаем данные пользователей.
     */
    override fun parseData(inputStream: InputStream) {
        val reader = JsonReader(InputStreamReader(inputStream, "UTF-8"))
        val gson = GsonBuilder().create()
        var index = 0

        try {
        reader.beginArray()
        while (reader.hasNext()) {
            val item = gson.fromJson<User>(reader, User::class.java)
            if (item != null) {
                if (item.isDeleted) localRepo.deleteFromDBByServerID(item.serverID)
                else if (withClear) localRepo.insertInDB(item)
                else {
                    // Without clearing, an existing ServerID row is rewritten only when the record
                    // is flagged updated and is otherwise left alone. A missing row is inserted.
                    val countRows = SQLQuery.getCountRowsInTable(SQLiteDB.TABLE_Users, "WHERE ServerID = ${item.serverID}")
                    if (countRows > 0) {
                        if (item.isUpdated) localRepo.updateInDBByServerID(item)
                    } else localRepo.insertInDB(item)
                }
                // Only non-null elements count. Reports fire at 100, 200 and so on, and the call
                // after the loop gives the exact total, for example 250.
                index++
                if (index % 100 == 0) {
                    onProgress?.invoke(App.getContext().getString(R.string.admin_process_load_progress_users, index.toString()))
                }
            }
        }
        } finally {
            // Closing the reader also closes the underlying stream, even when Gson throws
            // mid-array.
            reader.close()
        }

        onProgress?.invoke(App.getContext().getString(R.string.admin_process_load_progress_users, index.toString()))
    }
}
