/*
 * Downloads ComplexArtChar records over SOAP and stores them in the local ComplexArtChars table.
 * loadData fetches a stream from ComplexArtCharNetworkRepo, clears the table when withClear is
 * set, and parses the stream inside use, so it is closed afterwards. parseData finds each
 * ComplexArtChar start tag and delegates reading the element to
 * DataLoader.parseComplexArtCharItem, then deletes, inserts or upserts it through
 * ComplexArtCharLocalRepo. Errors in single elements are dropped, but an error that stops the
 * parse propagates out of loadData, so the server stack is acknowledged only after a full read.
 */
package com.galnodex.datamobile.trade.interactors.load.SOAP

import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.DataLoader
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.SOAPResult
import com.galnodex.datamobile.trade.interactors.load.interfaces.ILoadInteractor
import com.galnodex.datamobile.trade.repositories.local.ComplexArtCharLocalRepo
import com.galnodex.datamobile.trade.repositories.network.ComplexArtCharNetworkRepo
import java.io.InputStream
import org.xmlpull.v1.XmlPullParser

class ComplexArtCharLoadInteractor : ILoadInteractor {
    private val localRepo = ComplexArtCharLocalRepo()
    private val networkRepo = ComplexArtCharNetworkRepo()
    private var onProgress: ((String) -> Unit)? = null
    private var withClear = false

    override suspend fun loadData(withClear: Boolean, onProgress: ((String) -> Unit)?) {
        this.onProgress = onProgress
        this.withClear = withClear

        with(networkRepo.getComplexArtChars()) {
            if (soapResult.soapState == SOAPResult.SOAPState.SUCCESS && soapResult.inputStream != null) {
                if (withClear) SQLQuery.clearTable(SQLiteDB.TABLE_ComplexArtChars) // Если очистка должна быть, то сразу ее выполняем.
                soapResult.inputStream!!.use { parseData(it) }
                // parseData rethrows an error that stops parsing, so this then does not run.
                networkRepo.removeComplexArtCharsFromStack()
            }
        }
    }

    override fun parseData(inputStream: InputStream) {
        try {

            var intProgress = 0
            val parser = DataLoader.getXMLParser(inputStream)!!
            var eventType = parser.eventType

            val tagName = "ComplexArtChar"
            while (eventType != XmlPullParser.END_DOCUMENT) {
                val name = parser.name

                // Only start tags named ComplexArtChar are handed to
                // DataLoader.parseComplexArtCharItem; every other event just advances the parser.
                if (parser.eventType == XmlPullParser.START_TAG && name == tagName) {
                    try {
                        val complexArtChar = DataLoader.parseComplexArtCharItem(parser, tagName)
                        // A null result is skipped without being counted. An exception from
                        // reading or storing one element is swallowed by the catch below, and
                        // parsing goes on with the next event.
                        if (complexArtChar != null) {
                            if (complexArtChar.isDeleted) {
                                localRepo.delete(complexArtChar.serverID)
                            } else {
                                // After a clear the table is empty, so a plain insert is used;
                                // otherwise insertOrUpdate is called.
                                if (withClear) {
                                    localRepo.insert(complexArtChar)
                                } else {
                                    localRepo.insertOrUpdate(complexArtChar)
                                }

                                // Only stored elements count, and deletions do not: 600 stored
                                // plus 50 deleted give one message at 500 and a final one of 600.
                                intProgress++ // каунтер для обновления статуса выполнения
                                if (intProgress % 500 == 0 && onProgress != null) {
                                    val unLoadingMessage = App.getContext().getString(R.string.admin_process_load_progress_complex_artchars, intProgress.toString())
                                    onProgress?.invoke(unLoadingMessage)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Ошибочный элемент пропускается
                    }
                }
                eventType = parser.next()
            }

            if (onProgress != null) {
                val unLoadingMessage = App.getContext().getString(R.string.admin_process_load_progress_complex_artchars, intProgress.toString())
                onProgress?.invoke(unLoadingMessage)
            }
        } catch (ex: Exception) {
            // Failures outside the per-element try land here, such as a null parser from
            // getXMLParser or an error in parser.next().
            ex.printStackTrace()
            throw ex
        }
    }

}
