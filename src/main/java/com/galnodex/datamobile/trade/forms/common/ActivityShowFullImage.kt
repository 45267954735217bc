/*
 * Shows one image file full screen. onCreate sets up a toolbar that only closes the screen, reads
 * the path from the intent and decodes the file on the IO dispatcher. The bitmap then goes into
 * the ImageView on the main thread. The coroutine scope runs on Main and is cancelled in
 * onDestroy.
 */
package com.galnodex.datamobile.trade.forms.common

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.elements.DMBaseActivity
import com.galnodex.datamobile.trade.common.elements.DMToolbar
import com.galnodex.datamobile.trade.common.helpers.Utils

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Просмотр изображения во весь экран. Путь к файлу передаётся в ImagePath.
 */
class ActivityShowFullImage : DMBaseActivity(), CoroutineScope {

    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    private var isCoroutineCanceled = false
    private lateinit var ivShowFullImage: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.common_activity_show_full_image)

        setToolbarNavigationOnClickListener {
            finish()
        }

        setToolbar(findViewById<View>(R.id.tbShowFullImage) as DMToolbar)
        // Empty title, empty menu and a close icon in place of the back arrow; the navigation
        // click set above finishes the activity.
        initToolbar("", null, R.menu.toolbar_empty, R.mipmap.ic_close_white)

        ivShowFullImage = findViewById(R.id.ivShowFullImage)

        // A missing extra becomes an empty path, which decodeFile cannot read, so the error branch
        // below runs and reports the empty path.
        val imagePath = intent?.getStringExtra(Core.INTENT_IMAGE_PATH) ?: ""

        // The file is decoded off the main thread; a missing or unreadable file leaves the view
        // empty and shows an error.
        launch {
            if (isCoroutineCanceled)
                return@launch

            val bitmap = withContext(Dispatchers.IO) {
                BitmapFactory.decodeFile(imagePath)
            }

            if (bitmap != null)
                ivShowFullImage.setImageBitmap(bitmap)
            else
                Utils.showError(Utils.getResourcesString(R.string.res_error_show_full_image), imagePath)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        isCoroutineCanceled = true
        coroutineContext.cancel()
    }
}
