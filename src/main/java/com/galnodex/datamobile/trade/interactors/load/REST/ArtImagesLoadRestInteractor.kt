/*
 * Downloads article images one at a time from a server queue and writes each one as a file under a
 * per-ServerID subfolder of the art pictures folder. loadData fetches the first stream and
 * optionally empties the folder. It then keeps calling parseData and fetching the next stream
 * while imagesRemaining is positive. parseData sets that counter from the index and total carried
 * by each image, and decrements it when an image cannot be read. saveImage decodes the Base64
 * payload only after isInsideFolder confirms that both the subfolder and the file resolve inside
 * their parent folder.
 */
package com.galnodex.datamobile.trade.interactors.load.REST

import android.util.Base64
import com.google.gson.GsonBuilder
import com.google.gson.stream.JsonReader
import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.exception.ExceptionModel
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.ImageInQueue
import com.galnodex.datamobile.trade.interactors.load.interfaces.ILoadInteractor
import com.galnodex.datamobile.trade.repositories.rest.ImageRestRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

/** Сущность загрузки изображений ДСЕ из rest в папку изображений */
class ArtImagesLoadRestInteractor : ILoadInteractor, CoroutineScope {
  private var withClear: Boolean = false
  private var onProgress: ((String) -> Unit)? = null
  override val coroutineContext = Dispatchers.IO + SupervisorJob()

  private val networkRepo = ImageRestRepo()
  private val gson = GsonBuilder().create()
  /**
   * Set from the last image read: imagesCount 3 at imageIndex 0 gives 2, and index 2 gives 0,
   * which ends the loop.
   */
  private var imagesRemaining = 0
  private var count = 0

  override suspend fun loadData(withClear: Boolean, onProgress: ((String) -> Unit)?) {
    this.onProgress = onProgress
    this.withClear = withClear

    // A missing first stream returns before the folder is cleared or the stack entry is removed.
    var inputStream: InputStream? = networkRepo.getArtImageFromQueue()?.byteStream() ?: return
    if (withClear) Utils.deleteAllFilesInFolder(Core.FOLDER_DM_RESOURCES_PICTURES_ARTS)

    count = 0

    do {
      // A null stream fetched inside the loop decrements the counter instead of being parsed.
      inputStream?.let { parseData(it) } ?: run { imagesRemaining-- }
      if (imagesRemaining > 0) {
        inputStream = networkRepo.getArtImageFromQueue()?.byteStream()
      }
    } while (imagesRemaining > 0)

    networkRepo.removeImagesFromStack()
  }

  /** Парсит поток с сервера для добавления\обновления ArtImages */
  override fun parseData(inputStream: InputStream) {
    parseImageInQueue(inputStream)?.let {
      if (it.name.isNullOrEmpty()) {
        // An image without a name is not saved or counted.
        imagesRemaining--
      } else {
        saveImage(it)
        imagesRemaining = it.imagesCount - it.imageIndex - 1
        count++
      }
    } ?: run { imagesRemaining-- }

    // Reports when count is a multiple of 10, including 0, or on the last image.
    if (count % 10 == 0 || imagesRemaining <= 0) {
      onProgress?.invoke(
          App.getContext()
              .getString(R.string.admin_process_load_progress_images, count.toString())
      )
    }
  }

  /** Парсит поток с сервера для получения изображения */
  private fun parseImageInQueue(inputStream: InputStream): ImageInQueue? {
    val jsonReader = JsonReader(inputStream.reader(charset("UTF-8")))
    // use closes the reader, and with it the stream, after the single object is read.
    return jsonReader.use { gson.fromJson(it, ImageInQueue::class.java) }
  }

  /** Сохраняет изображение в папку */
  private fun saveImage(imageInQueue: ImageInQueue) {
    try {
      val folder = Core.FOLDER_DM_RESOURCES_PICTURES_ARTS
      val baseDir = File(folder, "").canonicalFile
      var file = File(folder, "${imageInQueue.artCharServerID}")
      // Stops without writing if the subfolder's canonical path resolves outside the pictures
      // folder.
      if (!isInsideFolder(baseDir, file)) return
      if (!file.exists()) file.mkdirs()

      val artDir = file.canonicalFile
      // name is non-null here because parseData only calls saveImage after the isNullOrEmpty
      // check.
      file = File(file, imageInQueue.name!!)
      // The same check for the file name, so a name containing .. that climbs out of the subfolder
      // is not written.
      if (!isInsideFolder(artDir, file)) return
      if (file.exists()) file.delete()

      val byteArray = Base64.decode(imageInQueue.imageBase64, Base64.DEFAULT)
      // false opens the file in overwrite mode rather than appending.
      val bufferedOutputStream = BufferedOutputStream(FileOutputStream(file.absolutePath, false))
      bufferedOutputStream.use { bos -> bos.write(byteArray) }

    } catch (ex: Exception) {
      // Failures are logged and swallowed, so the loop in loadData moves on to the next image.
      ex.printStackTrace()
      ExceptionModel.logException(DMEnums.ExceptionSource.LOAD_DATA, ex)
    }
  }

  /** Проверяет, что файл находится внутри указанной папки */
  private fun isInsideFolder(baseDir: File, file: File): Boolean {
    val basePath = baseDir.path
    // The trailing separator keeps a sibling such as arts2 from matching a base folder named arts.
    val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
    return file.canonicalPath.startsWith(prefix)
  }
}
