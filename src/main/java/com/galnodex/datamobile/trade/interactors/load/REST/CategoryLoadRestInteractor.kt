package com.galnodex.datamobile.trade.interactors.load.REST

import com.google.gson.GsonBuilder
import com.google.gson.stream.JsonReader
import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.Category
import com.galnodex.datamobile.trade.interactors.load.interfaces.ILoadInteractor
import com.galnodex.datamobile.trade.repositories.local.CategoryLocalRepo
import com.galnodex.datamobile.trade.repositories.rest.CategoryRestRepo
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Loads categories into the Categories table, matching each record by ServerID.
 */
class CategoryLoadRestInteractor : ILoadInteractor, CoroutineScope {
    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

    private val localRepo: CategoryLocalRepo = CategoryLocalRepo()
    private val networkRepo = CategoryRestRepo()

    private var onProgress: ((String) -> Unit)? = null
    private var withClear = false

    /**
     * The table is cleared before parsing, and the server stack is trimmed only after parsing. The
     * table is not cleared and the trim does not run when getCategories returns null.
     */
    override suspend fun loadData(withClear: Boolean, onProgress: ((String) -> Unit)?) {
        this.onProgress = onProgress
        this.withClear = withClear

        // Получение добавленных / изменённых
        val responseBody = networkRepo.getCategories() ?: return

        // Очистка
        if (withClear) {
            SQLQuery.clearTable(SQLiteDB.TABLE_Categories)
        }

        parseData(responseBody.byteStream())

        // Удаление согласно Stack
        networkRepo.removeCategoriesFromStack()
    }

    override fun parseData(inputStream: InputStream) {
        var i = 0
        // An IOException while reading ends parsing and is passed on to the caller. Rows written
        // before it stay in the database, and loadData does not trim the stack.
        try {
            val rReader = JsonReader(InputStreamReader(inputStream, "UTF-8"))
            val gson = GsonBuilder().create()

            rReader.beginArray()
            while (rReader.hasNext()) {
                val item = gson.fromJson<Category>(rReader, Category::class.java)
                item?.serverID

                item?.let {
                    when {
                        // Удаляем
                        it.isDeleted == true -> {
                            localRepo.deleteFromDBByServerID(item.serverID)
                        }
                        // Добавляем
                        withClear -> {
                            // After a clear every record is new, so no existence check is made.
                            localRepo.insertInDB(item)
                        }
                        // Проверяем есть ли в БД и заменяем при необходимости
                        else -> {
                            // ServerID is placed in the condition without quotes.
                            val itemIsExist = SQLQuery.getCountRowsInTable(
                                SQLiteDB.TABLE_Categories,
                                "WHERE ServerID = ${item.serverID}"
                            ) > 0
                            if (itemIsExist){
                                // An existing row is rewritten only when isUpdated is set. Records
                                // already present without the flag are left as they are.
                                if(item.isUpdated){
                                    localRepo.updateInDBByServerID(item)
                                }
                            } else {
                                localRepo.insertInDB(item)
                            }
                        }
                    }
                    // Every non-null record counts, deletions included. Progress is reported at
                    // 500, 1000 and so on.
                    i++
                    if (i % 500 == 0)
                        onProgress?.invoke(App.getContext().getString(R.string.admin_process_load_progress_categories, i.toString()))
                }
            }
            rReader.close()
            // The final report gives the exact total, e.g. 1230 after interim reports at 500 and
            // 1000.
            onProgress?.invoke(App.getContext().getString(R.string.admin_process_load_progress_categories, i.toString()))
        } catch (e: IOException) {
            throw e
        }
    }


}
