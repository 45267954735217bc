package com.galnodex.datamobile.trade.common.helpers

import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * Загрузка изображений из файлов.
 */
object BitmapHelper {

    private const val REQUIRED_SIZE = 500

    /**
     * Decodes the image file at [path], sampled down by a power of two while both sides stay at
     * least 500 px, so list thumbnails do not hold full-size photos. Null if the file can't be
     * decoded.
     */
    @JvmStatic
    fun decodeFile(path: String): Bitmap? {
        val bounds = BitmapFactory.Options()
        bounds.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, bounds)

        var sampleSize = 1
        while (bounds.outWidth / (sampleSize * 2) >= REQUIRED_SIZE
            && bounds.outHeight / (sampleSize * 2) >= REQUIRED_SIZE) {
            sampleSize *= 2
        }

        val options = BitmapFactory.Options()
        options.inSampleSize = sampleSize
        return BitmapFactory.decodeFile(path, options)
    }
}
