/*
 * Contract for loaders: loadData fetches and stores data, and parseData consumes a response
 * stream.
 */
package com.galnodex.datamobile.trade.interactors.load.interfaces

import java.io.InputStream

interface ILoadInteractor {
    suspend fun loadData(withClear: Boolean, onProgress: ((String) -> Unit)? = null)
    fun parseData(inputStream: InputStream)
}
