/*
 * Streams the ArtChars list from the REST repository and merges it into the local ArtChars table,
 * optionally emptying the table first. loadData stores withClear and onProgress in fields before
 * calling parseData, because parseData and doOperationsWithArtCharItem read them. Each item in the
 * JSON array is decoded on its own and then deleted, inserted or updated by ServerID. Progress is
 * reported every 500 items and once more with the total, and the stack entry is removed only if
 * parsing returns without throwing.
 */
package com.galnodex.datamobile.trade.interactors.load.REST

import com.google.gson.GsonBuilder
import com.google.gson.stream.JsonReader
import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.interactors.load.interfaces.ILoadInteractor
import com.galnodex.datamobile.trade.repositories.local.ArtCharLocalRepo
import com.galnodex.datamobile.trade.repositories.rest.ArtCharsRestRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.io.InputStream

/** Сущность загрузки данных из rest в таблицу ArtChars */
class ArtCharLoadRestInteractor : ILoadInteractor, CoroutineScope {
  /**
   * Clearing the table before parsing means every incoming row is new, so
   * doOperationsWithArtCharItem can insert without a lookup.
   */
  private var withClear: Boolean = false
  private var onProgress: ((String) -> Unit)? = null
  /**
   * Dispatchers.IO plus a SupervisorJob, so one failed child job does not cancel the others.
   */
  override val coroutineContext = Dispatchers.IO + SupervisorJob()

  private val localRepo = ArtCharLocalRepo()
  private val networkRepo = ArtCharsRestRepo()

  override suspend fun loadData(withClear: Boolean, onProgress: ((String) -> Unit)?) {
    this.onProgress = onProgress
    this.withClear = withClear

    // A null response or body returns at once, leaving the table untouched and the stack entry in
    // place.
    val inputStream = networkRepo.getArtChars()?.byteStream() ?: return
    if (withClear) {
      SQLQuery.clearTable(SQLiteDB.TABLE_ArtChars)
    }

    parseData(inputStream)
    // Runs only when a stream was received.
    networkRepo.removeArtCharsFromStack()
  }

  /** Парсит поток с сервера для добавления\обновления ArtChars */
  override fun parseData(stream: InputStream) {
    val jsonReader = JsonReader(stream.reader(charset("UTF-8")))
    val gson = GsonBuilder().create()
    var i = 0
    try {
    jsonReader.beginArray()
    while (jsonReader.hasNext()) {
      // A null result from Gson is skipped and not counted toward progress.
      gson.fromJson<ArtChar>(jsonReader, ArtChar::class.java)?.let {
        doOperationsWithArtCharItem(it)

        i++
        if (i % 500 == 0)
          onProgress?.invoke(
              App.getContext().getString(R.string.admin_process_load_progress_artchars, "$i"))
      }
    }
    } finally {
      // Closes the reader even when parsing throws; the exception still propagates, so loadData
      // never reaches removeArtCharsFromStack.
      jsonReader.close()
    }
    // The final report gives the exact total: for 1234 items the callback fires at 500, 1000 and
    // then 1234.
    onProgress?.invoke(
        App.getContext().getString(R.string.admin_process_load_progress_artchars, "$i"))
  }

  /** Выполняет операции с характеристикой ДСЕ из загруженного элемента */
  private fun doOperationsWithArtCharItem(currentArtChar: ArtChar) {
    // Deleted items are removed by ServerID whatever withClear is.
    if (currentArtChar.isDeleted) {
      localRepo.deleteFromDBByServerID(currentArtChar.serverID)
    } else if (withClear) {
      localRepo.insertInDB(currentArtChar)
    } else if (SQLQuery.getCountRowsInTable(
                SQLiteDB.TABLE_ArtChars,
                "WHERE ServerID = ${currentArtChar.serverID}") > 0) {
      // A row with this ServerID already exists, so it is updated instead of a second row being
      // added.
      localRepo.updateInDBByServerID(currentArtChar)
    } else {
      localRepo.insertInDB(currentArtChar)
    }
  }
}
