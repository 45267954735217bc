/*
 * Downloads the list of delivery cancel reasons and syncs it into the local DeliveryReasonsCancel
 * table. loadData first stores the clear flag and progress callback in fields, then fetches the
 * response, optionally empties the table, and streams the body into parseData. parseData reads
 * those fields, so it relies on loadData having set them first. Each element of the JSON array is
 * deleted, inserted or updated by its serverID. A progress message goes out every 100 elements and
 * once more at the end.
 */
package com.galnodex.datamobile.trade.interactors.load.REST

import com.google.gson.GsonBuilder
import com.google.gson.stream.JsonReader
import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.DeliveryReasonCancel
import com.galnodex.datamobile.trade.interactors.load.interfaces.ILoadInteractor
import com.galnodex.datamobile.trade.repositories.local.DeliveryReasonCancelLocalRepo
import com.galnodex.datamobile.trade.repositories.rest.delivery.DeliveryReasonCancelRestRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.io.InputStream
import java.io.InputStreamReader

class DeliveryReasonCancelLoadRestInteractor : ILoadInteractor, CoroutineScope {
    /**
     * The scope runs on the IO dispatcher, and its SupervisorJob keeps one failed child coroutine
     * from cancelling the others.
     */
    override val coroutineContext = Dispatchers.IO + SupervisorJob()
    private var localRepo: DeliveryReasonCancelLocalRepo = DeliveryReasonCancelLocalRepo()
    private var networkRepo: DeliveryReasonCancelRestRepo = DeliveryReasonCancelRestRepo()
    /**
     * Set by loadData so that parseData can choose between a plain insert and the existence check.
     */
    private var withClear: Boolean = false
    private var onProgress: ((message: String) -> Unit)? = null

    override suspend fun loadData(withClear: Boolean, onProgress: ((loadMessage: String) -> Unit)?) {
        this.withClear = withClear
        this.onProgress = onProgress

        // A null response ends the load before the table is cleared, so existing rows are kept
        // when the fetch yields nothing.
        val data = networkRepo.getDeliveryReasonCancel() ?: return
        if (withClear) {
            // The table is emptied only once a response exists, which lets parseData insert every
            // element without checking for duplicates.
            SQLQuery.clearTable(SQLiteDB.TABLE_DeliveryReasonsCancel)
        }

        data.apply {
            this.byteStream().apply {
                this@DeliveryReasonCancelLoadRestInteractor.parseData(this@apply)
            }
        }

        // This is reached only if parseData returns normally; an exception while parsing skips it.
        networkRepo.removeDeliveryReasonsCancelFromStack()
    }

    override fun parseData(inputStream: InputStream) {
        InputStreamReader(inputStream, "UTF-8").use {
            var i: Int
            // beginArray consumes the opening bracket, so the loop below reads one array element
            // per fromJson call instead of loading the whole body.
            val reader = JsonReader(it).also { jReader ->
                jReader.beginArray()
            }
            val gson = GsonBuilder().create()

            i = 0
            while (reader.hasNext()) {
                gson.fromJson<DeliveryReasonCancel>(
                    reader,
                    DeliveryReasonCancel::class.java
                )?.apply {
                    // Deleted entries are removed by serverID and never inserted, but they still
                    // count toward the progress number.
                    if (this.isDeleted) {
                        localRepo.deleteFromDBByServerID(this.serverID)
                    } else {
                        if (withClear) {
                            localRepo.insertInDB(this)
                        } else {
                            // Without a clear, an existing row with the same ServerID leads to an
                            // update, but only when isUpdated is set; otherwise that row is left
                            // as it is.
                            if (SQLQuery.getCountRowsInTable(
                                    SQLiteDB.TABLE_DeliveryReasonsCancel,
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

                    // Only non-null elements are counted, because a null from fromJson skips the
                    // whole block. For example, 250 elements report 100 and 200 here, then 250
                    // after the loop.
                    i++

                    if (i % 100 == 0) {
                        onProgress?.invoke(
                            App.getContext().getString(
                                R.string.admin_process_load_progress_delivery_reasons_cancel,
                                i.toString()
                            )
                        )
                    }
                }
            }

            reader.close()

            // The final total is sent even for an empty array, where it is 0. When the count is an
            // exact multiple of 100, such as 200, that number is reported twice.
            onProgress?.invoke(
                App.getContext().getString(
                    R.string.admin_process_load_progress_delivery_reasons_cancel,
                    i.toString()
                )
            )
        }
    }
}
