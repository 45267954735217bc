/*
 * Base final checkout page: it enables Next, disables Previous, and then either shows an Atol QR
 * code or runs a six-second countdown that finishes the document automatically. Every finish goes
 * through startFinishDoc(errorString), which locks Next and runs the subclass's suspend finishDoc
 * on the main-thread scope. On success it closes the activity unless the device is AtolOnline,
 * where Next closes it later. isFinishingBusy stops the timer from starting a second finish while
 * one is running. isCoroutineCanceled and scope cancellation in onDestroy stop pending work.
 */
package com.galnodex.datamobile.trade.forms.common

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.devices.kkm.AtolOnline
import com.galnodex.datamobile.trade.common.devices.kkm.DM_KKM
import com.galnodex.datamobile.trade.common.elements.DMBaseDocActivity
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.QrBitmapGenerator
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.BaseDocument
import com.galnodex.datamobile.trade.common.objects.atol_online.model.QrCodeAtol

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

abstract class BaseCheckoutSuccessFragment<A : DMBaseDocActivity, D : BaseDocument> :
    BaseCheckoutFragment<A, D>(), CoroutineScope {
    private var finishTimer: CountDownTimer? = null
    private var isFinishingBusy = false
    private var isCoroutineCanceled = false
    /**
     * Main-thread scope for finishDoc; it is cancelled in onDestroy.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        docActivity.setVisibilityToolbarNavigationButton(true, true)
        onCheckoutPageListener.enableNextButton(true)
        onCheckoutPageListener.enablePreviousButton(false)
    }

    /**
     * Показать QR если это работа с Атолом или инициировать таймер автоматического завершения работы.
     */
    protected fun showQrCodeOrInitFinishTimer() {
        // For AtolOnline, finishing starts at once and no timer runs. The QR is drawn only if
        // currentQrInstance is set and encoding returns a bitmap.
        if (DM_KKM.currentKKM is AtolOnline) {
            startFinishDoc()
            QrCodeAtol.currentQrInstance?.let {
                // Атол вернул инфо для построения QR
                val qrBitmap = QrBitmapGenerator.encodeAsBitmap(it.qrString)
                qrBitmap?.let { bm -> setQrcodeView(bm) }
            }
        } else
            initFinishTimer()
    }

    /**
     * Запуск таймера автоматического завершения работы.
     */
    private fun initFinishTimer() {
        try {
            // Runs for 6000 ms with 1000 ms ticks. Integer division truncates the label, so 5999
            // ms left shows "(5)".
            finishTimer = object : CountDownTimer(6000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Label errors are printed and ignored so the countdown keeps running.
                    parentActivity.runOnUiThread {
                        try {
                            onCheckoutPageListener.setNextButtonText("${getString(R.string.res_finish)} (${(millisUntilFinished / 1000).toInt()})")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onFinish() {
                    // If a finish is already running, for example after Next was pressed, the
                    // timer does not start another.
                    if (!isFinishingBusy)
                        startFinishDoc()
                }
            }
            finishTimer?.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun cancelFinishTimer() {
        try {
            // Restores the label to plain text without the countdown number.
            onCheckoutPageListener.setNextButtonText(getString(R.string.res_finish))
            finishTimer?.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    abstract fun setQrcodeView(bitmap: Bitmap)

    /**
     * Завершение работы.
     */
    abstract fun startFinishDoc()

    /**
     * Завершить работу с документом
     */
    protected fun startFinishDoc(errorString: String) {
        // The flag is set first so a timer onFinish that fires meanwhile skips its own finish.
        isFinishingBusy = true
        cancelFinishTimer()
        // Next stays disabled while finishDoc runs to block double presses, and is re-enabled on
        // both outcomes.
        onCheckoutPageListener.enableNextButton(false)

        launch {
            // If the fragment was already destroyed, the busy flag is cleared and no finish is
            // attempted.
            if (isCoroutineCanceled) {
                isFinishingBusy = false
                return@launch
            }

            val isSuccess = finishDoc()
            if (isSuccess) {
                onCheckoutPageListener.enableNextButton(true)
                // With AtolOnline the activity stays open; nextPressed closes it.
                if (DM_KKM.currentKKM !is AtolOnline) {
                    finishActivityAfterFinishDoc()
                }
            } else {
                onCheckoutPageListener.enableNextButton(true)
                // On failure the caller's error text is toasted and Next is re-enabled so the user
                // can try again.
                Utils.showToastAsync(errorString)
            }
            isFinishingBusy = false
        }
    }

    /**
     * Завершить работу с документом
     *
     * @return true - работа с документом завершена успешно
     */
    abstract suspend fun finishDoc(): Boolean

    abstract fun finishActivityAfterFinishDoc()

    protected fun finishActivityAfterFinishDoc(resultExtra: String) {
        // The result intent carries resultExtra set to true together with RESULT_OK.
        val data = Intent().apply {
            putExtra(resultExtra, true)
        }
        parentActivity.setResult(Activity.RESULT_OK, data)
        docActivity.finish()
        // Only for the INPAS_PAX terminal is MainActivity brought to the front. The PAX-mode extra
        // is added only for ORDER and ORDER_REFUND documents.
        if (Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.INPAS_PAX) {
            Intent(parentActivity, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                if (docActivity.getDoc()?.typeDoc == DMEnums.DocType.ORDER || docActivity.getDoc()?.typeDoc == DMEnums.DocType.ORDER_REFUND) putExtra(
                    Core.INTENT_PAX_MODE, true
                )
                startActivity(this)
            }
        }
    }

    override fun nextPressed(): Boolean {
        // For AtolOnline, finishing already began when the QR was shown, so Next just closes;
        // otherwise Next runs the finish, which also cancels the timer.
        if (DM_KKM.currentKKM is AtolOnline) finishActivityAfterFinishDoc() else startFinishDoc()
        return true
    }

    override fun onBackPressed(): Boolean = true

    override fun onStop() {
        // The countdown is cancelled on stop so it cannot finish the document while the page is
        // not visible; this class never restarts it.
        cancelFinishTimer()
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The flag is set before the scope is cancelled so a launch body that has not run yet
        // returns early.
        isCoroutineCanceled = true
        coroutineContext.cancel()
    }
}
