/*
 * Loads partners from the server and writes them into the local Partners table. loadData saves the
 * clear flag and progress callback for parseData, fetches the body, optionally clears the table,
 * and passes the body's byte stream to parseData. Elements marked deleted are removed. The others
 * are inserted, or updated by serverID if they already exist and are flagged as updated. A
 * progress message is sent every 100 elements and once with the final count.
 */
package com.galnodex.datamobile.trade.interactors.load.REST

import com.google.gson.GsonBuilder
import com.google.gson.stream.JsonReader
import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.Partner
import com.galnodex.datamobile.trade.interactors.load.interfaces.ILoadInteractor
import com.galnodex.datamobile.trade.repositories.local.PartnerLocalRepo
import com.galnodex.datamobile.trade.repositories.rest.PartnerRestRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.io.InputStream
import java.io.InputStreamReader

class PartnerLoadRestInteractor : ILoadInteractor, CoroutineScope {
    /**
     * The scope runs on the IO dispatcher under a SupervisorJob, so a failure in one child
     * coroutine does not cancel the others.
     */
    override val coroutineContext = Dispatchers.IO + SupervisorJob()
    private val localRepo: PartnerLocalRepo = PartnerLocalRepo()
    private val networkRepo: PartnerRestRepo = PartnerRestRepo()
    /**
     * parseData reads this instead of taking a parameter, so it keeps the value from the last
     * loadData call, or false before any call.
     */
    private var withClear: Boolean = false
    private var onProgress: ((message: String) -> Unit)? = null

    override suspend fun loadData(withClear: Boolean, onProgress: ((loadMessage: String) -> Unit)?) {
        this.withClear = withClear
        this.onProgress = onProgress

        // A null result returns early, which leaves the Partners table untouched.
        val data = networkRepo.getPartners() ?: return
        if (withClear) {
            // Clearing here means every non-deleted partner in the body is inserted fresh.
            SQLQuery.clearTable(SQLiteDB.TABLE_Partners)
        }

        data.apply {
            this.byteStream().apply {
                this@PartnerLoadRestInteractor.parseData(this@apply)
            }
        }

        // This is skipped if parseData throws.
        networkRepo.removePartnersFromStack()
    }

    override fun parseData(inputStream: InputStream) {
        InputStreamReader(inputStream, "UTF-8").use {
            var i: Int
            val reader = JsonReader(it).also { jReader ->
                jReader.beginArray()
            }
            val gson = GsonBuilder().create()

            i = 0
            while (reader.hasNext()) {
                gson.fromJson<Partner>(
                    reader,
                    Partner::class.java
                )?.apply {
                    // Deleted partners are removed by serverID, not inserted, and they are counted
                    // like the others.
                    if (this.isDeleted) {
                        localRepo.deleteFromDBByServerID(this.serverID)
                    } else {
                        if (withClear) {
                            localRepo.insertInDB(this)
                        } else {
                            // The row count by ServerID picks the path: more than 0 rows means an
                            // update, but only if isUpdated; 0 rows means an insert.
                            if (SQLQuery.getCountRowsInTable(
                                    SQLiteDB.TABLE_Partners,
                                    "WHERE ServerID = ${this.serverID}"
                                ) > 0
                            ) {
                                if (this.isUpdated) {
                                    localRepo.updateInDBByServerID(this)
                                }
                            } else {
                                localRepo.insertInDB(this)
                            }
                        }
                    }

                    // Elements for which fromJson returns null are neither stored nor counted. For
                    // example, 1000 partners give messages at 100, 200 and so on up to 1000, and
                    // 1000 again after the loop.
                    i++

                    if (i % 100 == 0) {
                        onProgress?.invoke(
                            App.getContext().getString(
                                R.string.admin_process_load_progress_partners,
                                i.toString()
                            )
                        )
                    }
                }
            }

            reader.close()

            // This final message always follows the loop, reporting the total count, which is 0
            // for an empty array.
            onProgress?.invoke(
                App.getContext().getString(
                    R.string.admin_process_load_progress_partners,
                    i.toString()
                )
            )
        }
    }
}
