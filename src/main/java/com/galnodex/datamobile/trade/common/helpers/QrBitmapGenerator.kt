/*
 * Encodes a string as a QR code with ZXing at a requested 400×400 size, then paints set modules
 * black and the rest white into an ARGB_8888 bitmap. Input the encoder rejects with
 * IllegalArgumentException yields null, while WriterException reaches the caller.
 */
package com.galnodex.datamobile.trade.common.helpers

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix

class QrBitmapGenerator {

    companion object {
        @Throws(WriterException::class)
        fun encodeAsBitmap(str: String): Bitmap? {
            val result: BitMatrix = try {
                MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, 400, 400, null)
            } catch (iae: IllegalArgumentException) {
                return null
            }
            val w = result.width
            val h = result.height
            val pixels = IntArray(w * h)
            for (y in 0 until h) {
                // Pixels are stored row-major, so (x=3, y=2) at width 400 lands at index 803.
                val offset = y * w
                for (x in 0 until w) {
                    pixels[offset + x] = if (result.get(x, y)) Color.BLACK else Color.WHITE
                }
            }
            val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels, 0, 400, 0, 0, w, h)
            return bitmap
        }
    }

}
