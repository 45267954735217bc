/*
 * Uses the DataMobileTrade folder on shared external storage as its root, and always reports the
 * data as not migrated.
 */
package com.galnodex.datamobile.trade.repositories.file

import android.content.Context
import android.os.Environment

@Suppress("DEPRECATION")
open class LocalStorageLegacyRepository(context: Context) : LocalStorageRepository(context) {

    override fun rootPath(): String = rootPath

    override fun wasMigrated(): Boolean = false

    companion object {
        @Suppress("DEPRECATION")
        val rootPath get() = "${Environment.getExternalStorageDirectory().absolutePath}/DataMobileTrade"
    }
}
