/*
 * Streams the Arts list from the REST repository and merges it into the local Arts table. loadData
 * saves withClear and onProgress in fields and optionally clears the table. It then calls
 * parseData, which decodes the JSON array one Art at a time and hands each item to
 * doOperationsWithArtItem to delete, insert or update by ServerID. Progress goes out every 100
 * items and once with the final total. removeArtsFromStack runs only if parsing returns without
 * throwing.
 */
package com.galnodex.datamobile.trade.interactors.load.REST

import com.google.gson.GsonBuilder
import com.google.gson.stream.JsonReader
import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.Art
import com.galnodex.datamobile.trade.interactors.load.interfaces.ILoadInteractor
import com.galnodex.datamobile.trade.repositories.local.ArtLocalRepo
import com.galnodex.datamobile.trade.repositories.rest.ArtRestRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.io.InputStream

/** Сущность загрузки данных из rest в таблицу Arts */
class ArtLoadRestInteractor : ILoadInteractor, CoroutineScope {
  override val coroutineContext = Dispatchers.IO + SupervisorJob()

  private val localRepo = ArtLocalRepo()
  private val networkRepo = ArtRestRepo()
  private var onProgress: ((String) -> Unit)? = null
  private var withClear: Boolean = false

  override suspend fun loadData(withClear: Boolean, onProgress: ((String) -> Unit)?) {
    this.onProgress = onProgress
    this.withClear = withClear

    // No response body means an early return, with the table left as it was.
    val inputStream = networkRepo.getArts()?.byteStream() ?: return
    // Clearing the table before parsing means every incoming row is new, so
    // doOperationsWithArtItem can insert without a lookup.
    if (withClear) {
      SQLQuery.clearTable(SQLiteDB.TABLE_Arts)
    }

    parseData(inputStream)
    // Runs only when a stream was received.
    networkRepo.removeArtsFromStack()
  }

  /** Парсит поток с сервера для добавления\обновления ДСЕ */
  override fun parseData(inputStream: InputStream) {
    val jsonReader = JsonReader(inputStream.reader(charset("UTF-8")))
    val gson = GsonBuilder().create()
    var i = 0
    try {
      jsonReader.beginArray()
      while (jsonReader.hasNext()) {
        // Null elements are skipped and not counted toward progress.
        gson.fromJson<Art>(jsonReader, Art::class.java)?.let {
          doOperationsWithArtItem(it)
          i++
          if (i % 100 == 0)
            onProgress?.invoke(
                App.getContext().getString(R.string.admin_process_load_progress_arts, "$i"))
        }
      }
    } finally {
      // Closed even on a parse failure, which then propagates out of loadData.
      jsonReader.close()
    }
    // The last report gives the exact count: 250 items report at 100, 200 and 250.
    onProgress?.invoke(
        App.getContext().getString(R.string.admin_process_load_progress_arts, "$i"))
  }

  /** Выполняет операции с ДСЕ из загруженного элемента */
  private fun doOperationsWithArtItem(currentArt: Art) {
    // Deletion is checked first, so a deleted item is never inserted, even after a clear.
    if (currentArt.isDeleted) {
      localRepo.deleteFromDBByServerID(currentArt.serverID)
    } else if (withClear) {
      localRepo.insertInDB(currentArt)
    } else if (SQLQuery.getCountRowsInTable(
            SQLiteDB.TABLE_Arts,
            "WHERE ServerID = ${currentArt.serverID}") > 0) {
      // Updates in place when the ServerID is already present, instead of adding a second row.
      localRepo.updateInDBByServerID(currentArt)
    } else {
      localRepo.insertInDB(currentArt)
    }
  }
}
