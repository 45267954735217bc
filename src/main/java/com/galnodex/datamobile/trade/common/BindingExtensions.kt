/*
 * Data binding adapter for the bind:artCharImageBitmap attribute: it shows the bound bitmap, or
 * the orange camera icon when the bitmap is null.
 */
package com.galnodex.datamobile.trade.common

import android.databinding.BindingAdapter
import android.graphics.Bitmap
import android.widget.ImageView
import com.galnodex.datamobile.trade.R

@BindingAdapter("bind:artCharImageBitmap")
fun loadImage(iv: ImageView, bitmap: Bitmap?){
    if (bitmap != null){
        iv.setImageBitmap(bitmap)
    } else {
        iv.setImageResource(R.mipmap.ic_camera_image_orange)
    }
}
