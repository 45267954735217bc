package com.galnodex.datamobile.trade.forms.common

import android.graphics.drawable.Drawable

/**
 * A null path returns null without touching the file system.
 */
private fun asyncSetCurrentImage(artImagePath: String?): Drawable? {
    return if (artImagePath != null) {
        Drawable.createFromPath(artImagePath)
    } else null
}
