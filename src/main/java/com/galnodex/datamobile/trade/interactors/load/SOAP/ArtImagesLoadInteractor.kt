/*
 * Downloads item images from a SOAP service as XML and writes each one as a file under
 * Core.FOLDER_DM_RESOURCES_PICTURES_ARTS/<ArtChar_ID>/<Name>. loadData can empty the picture
 * folder, then parses the stream. It removes the images from the network stack only when parseData
 * did not set parseFailed. parseData builds an Image from the child tags of each Image element and
 * writes it when the closing tag arrives, and isInsideFolder keeps each file within its
 * characteristic directory. A failure writing one image is logged and parsing goes on, while a
 * parser error stops the whole run.
 */
package com.galnodex.datamobile.trade.interactors.load.SOAP

import android.util.Base64
import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.DataLoader
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Image
import com.galnodex.datamobile.trade.common.objects.SOAPResult
import com.galnodex.datamobile.trade.interactors.load.interfaces.ILoadInteractor
import com.galnodex.datamobile.trade.repositories.network.ArtImagesNetworkRepo
import org.xmlpull.v1.XmlPullParser
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

class ArtImagesLoadInteractor: ILoadInteractor {
    private var networkRepo = ArtImagesNetworkRepo()

    private var onProgress: ((progress: String) -> Unit)? = null

    private var withClear = false

    private var parseFailed = false

    /**
     * Загружает данные изображений карточек номенклатуры через WebService.
     * @param withClear если true - удаление всех существующих изображений.
     * @param onProgress колбек для информирования о ходе загрузки данных.
     */
    override suspend fun loadData(withClear: Boolean, onProgress: ((progress: String) -> Unit)?) {
        this.onProgress = onProgress
        this.withClear = withClear

        val soapResponse = networkRepo.getArtImages()
        if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.SUCCESS
                && soapResponse.soapResult.inputStream != null) {
            // The folder is emptied only after a successful response, so a failed request leaves
            // existing pictures in place.
            if (withClear) Utils.deleteAllFilesInFolder(Core.FOLDER_DM_RESOURCES_PICTURES_ARTS)
            parseData(soapResponse.soapResult.inputStream!!)
            if (!parseFailed) networkRepo.removeImagesFromStack()
        }
    }

    /**
     * Разбирает и загружаем данные изображений карточек номенклатуры.
     */
    override fun parseData(inputStream: InputStream) {
        parseFailed = false
        try {
            val parser = DataLoader.getXMLParser(inputStream)!!
            var index = 0
            // Holds the image being assembled between its start and end tags. It is replaced at
            // each new Image tag and is not cleared after writing.
            var item: Image? = null
            var eventType = parser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                val name = parser.name

                when (parser.eventType) {
                    XmlPullParser.START_TAG -> {
                        when (name) {
                            "Image" -> item = Image()
                            "ArtChar_ID" -> item!!.artCharServerID = Utils.stringToInt(parser.nextText().trim { it <= ' ' })
                            "Name" -> item!!.name = parser.nextText().trim { it <= ' ' }
                            "ImageBase64" -> item!!.imageBase64 = parser.nextText().trim { it <= ' ' }
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        if (name == "Image" && item != null) {
                            try {
                                // One subdirectory per characteristic ID; mkdirs also creates
                                // missing parent folders, including the root picture folder.
                                val dir = File("${Core.FOLDER_DM_RESOURCES_PICTURES_ARTS}/${item.artCharServerID}")
                                if (!dir.exists()) dir.mkdirs()

                                val file = File("${Core.FOLDER_DM_RESOURCES_PICTURES_ARTS}/${item.artCharServerID}/${item.name}")
                                // A Name such as ../x.jpg resolves outside dir, fails this check,
                                // and is skipped without being written or counted.
                                if (isInsideFolder(dir, file)) {
                                    if (file.exists()) file.delete()

                                    // A malformed Base64 string throws here. The inner catch logs
                                    // it, so only this image is lost and parsing continues.
                                    val buffer = Base64.decode(item.imageBase64, Base64.DEFAULT)
                                    val bufferedOutputStream = BufferedOutputStream(FileOutputStream(file, false))
                                    bufferedOutputStream.use { it.write(buffer) }

                                    // Only written images count: a report every 100, then the
                                    // exact total after the loop.
                                    index++
                                    if (index % 100 == 0) {
                                        onProgress?.invoke(App.getContext().getString(R.string.admin_process_load_progress_images, index.toString()))
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
                eventType = parser.next()
            }
            onProgress?.invoke(App.getContext().getString(R.string.admin_process_load_progress_images, index.toString()))
        } catch (e: Exception) {
            parseFailed = true
            e.printStackTrace()
        }
    }

    private fun isInsideFolder(folder: File, file: File): Boolean {
        // The trailing separator stops a sibling that shares the prefix, such as folder 12 versus
        // file path 123/a, from passing. Canonical paths resolve .. before the comparison.
        val folderPath = folder.canonicalPath + File.separator
        return file.canonicalPath.startsWith(folderPath)
    }
}
