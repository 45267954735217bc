package com.galnodex.datamobile.trade.forms.common

import android.graphics.drawable.Drawable

/**
 * A null path returns null without touching the file system.
 * FragmentViewArt.asyncSetCurrentImage calls it on the IO dispatcher.
 */
internal fun loadArtImage(artImagePath: String?): Drawable? {
    return if (artImagePath != null) {
        Drawable.createFromPath(artImagePath)
    } else null
}
