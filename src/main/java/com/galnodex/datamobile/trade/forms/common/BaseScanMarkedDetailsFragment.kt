/*
 * Base for screens that scan marked goods, running coroutines on the main thread in a scope that
 * is cancelled in onDestroy. Scans arrive from the photo scanner through onActivityResult and are
 * passed to onBarcodeScanned, while the switch in onScanModeSwitched decides whether they add or
 * delete. Images are decoded on the IO dispatcher, GS1 tags are parsed with failures shown as an
 * error dialog, and unsaved changes make the back press ask for confirmation.
 */
package com.galnodex.datamobile.trade.forms.common

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.exception.FailureHandler
import com.galnodex.datamobile.trade.common.functional.Either
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.instruments.AlertInstruments
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import com.galnodex.datamobile.trade.interactors.ParseGs1AiTagsUseCase
import com.galnodex.datamobile.trade.interactors.ParseGs1TagsToStringUseCase

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

abstract class BaseScanMarkedDetailsFragment : DMBaseFragment(), CoroutineScope {
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the others; code runs on the
     * UI thread unless it switches dispatcher, as setImage does.
     */
    override val coroutineContext: CoroutineContext =
        Dispatchers.Main + SupervisorJob()

    private val parseGs1TagsToStringUseCase =
        ParseGs1TagsToStringUseCase(ParseGs1AiTagsUseCase())

    /**
     * Set by subclasses; while true, onBackPressed shows the exit confirmation instead of letting
     * back proceed.
     */
    protected var hasChanges = false
    var scanMode = ScanMode.Add

    enum class ScanMode {
        Add,
        Delete,
    }

    protected fun onScanModeSwitched(isChecked: Boolean) {
        // A checked switch selects Delete and an unchecked one Add, so isChecked = true makes
        // later scans remove items.
        scanMode = if (isChecked) {
            ScanMode.Delete
        } else {
            ScanMode.Add
        }
    }

    /**
     * Загрузка изображения из файла.
     */
    suspend fun setImage(artChar: ArtChar): Bitmap? =
        withContext(Dispatchers.IO) {
            // Yields null when mainImage is null; otherwise decodes the file off the main thread
            // and scales it to a 500 by 500 thumbnail.
            artChar.mainImage?.let {
                ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(it), 500, 500)
            }
        }

    /**
     * Парсинг тега GS1 из штрихкода.
     */
    protected fun parseGs1TagsFromBarcode(barcode: String): String? {
        return parseGs1TagsToStringUseCase.execute(ParseGs1TagsToStringUseCase.Params(barcode)).let {
            // On Left the failure is turned into a message, shown as an error, and null is
            // returned; on Right the parsed string is returned.
            when(it) {
                is Either.Left -> {
                    Utils.showError(
                        getString(R.string.res_error), FailureHandler.toMessage(context, it.a)
                    )
                    null
                }
                is Either.Right -> {
                    it.b
                }
            }
        }
    }

    /**
     * Вызывается при получении штрихкода фотосканера
     * Обрабатывает и вызывает обработчик onBarcodeScanned
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful photo scanner result is handled; a missing barcode extra becomes an
        // empty string and is still passed on.
        if (requestCode == Core.ACTIVITY_FOR_RESULT_PHOTOSCANNER_BARCODE && resultCode == Activity.RESULT_OK) {
            val barcodeValue =
                data?.getStringExtra(Core.INTENT_PHOTOSCANNER_BARCODE) ?: ""
            onBarcodeScanned(BarcodeArgs(barcodeValue))
        }
    }

    override fun onDestroy() {
        // Cancelling before super stops coroutines still running in this scope once the fragment
        // is destroyed.
        coroutineContext.cancel()
        super.onDestroy()
    }

    override fun onBackPressed(): Boolean {
        var isProcessed = false
        if (hasChanges) {
            // Returning true keeps the screen open; of the dialog's two listeners the first is
            // null and the second calls parentActivity.onBackPressed(true).
            isProcessed = true
            AlertInstruments.getInstance().showDialogTwoBtns(parentActivity,
                parentActivity.getString(R.string.dialog_confirm_exit_from_scan_marked_title),
                parentActivity.getString(R.string.dialog_confirm_exit_from_scan_marked_message),
                parentActivity.getString(R.string.state_continue_enter),
                parentActivity.getString(R.string.res_exit), null,
                { _, _ ->
                    parentActivity.onBackPressed(true)
                })
        }
        // Without changes this returns false, leaving the back press to the default handling.
        return isProcessed
    }
}
