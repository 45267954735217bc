/*
 * Shows user-facing messages on Android: red error snackbars that can open a two-button details
 * dialog offering to log the error, plain snackbars, toasts, one-, two- and three-button dialogs,
 * list dialogs and one progress dialog. The dialog, error and progress methods first call
 * checkContext and return silently unless the context is an Activity that is not finishing.
 * Snackbars, dialogs and toasts are shown from a coroutine launched on the main dispatcher through
 * GlobalScope. The only per-instance state is progressDialog, which showProgressDialog replaces
 * and closeProgressDialog dismisses and clears. The companion keeps one lazily created shared
 * instance.
 */
package com.galnodex.datamobile.trade.common.instruments

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.support.design.widget.Snackbar
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.exception.ExceptionModel
import com.galnodex.datamobile.trade.common.helpers.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AlertInstruments {

    private val TAG = "AlertInstruments"
    /**
     * Holds the progress dialog this instance opened, or null when there is none; only
     * showProgressDialog sets it and only closeProgressDialog clears it.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * Java callers get overloads. If view is not passed, Core.currentView must be non-null or
     * the !! throws before any check runs.
     */
    @JvmOverloads
    fun showError(
            title: String = "",
            error: String? = "",
            context: Context? = Core.currentActivity,
            view: View = Core.currentView!!,
            throwable: Throwable? = Exception("Short info"),
    ) {

        // A null context, a non-Activity context or a finishing Activity means no snackbar and no
        // dialog at all.
        if (!checkContext(context)) return

        var localTitle = title
        // From here localError is non-null: a null error becomes the unknown-error resource
        // string, while an empty string stays empty.
        var localError = error ?: Utils.getResourcesString(R.string.res_unknown_error)

        // An empty title borrows the error text, so the long-title branch below can only fire for
        // a caller-supplied title paired with an empty error.
        if (localTitle.isEmpty()) localTitle = localError
        if (localTitle.length > 80) {
            if (localError.isEmpty()) {
                localError = localTitle
                // substring(0..75) keeps 76 characters, so the title becomes 79 with the dots; a
                // 100-character title with empty error ends as error = the full 100 characters and
                // title = the first 76 plus "...".
                localTitle = localTitle.substring(0..75) + "..."
            }
        }
        // Reached with an empty title only when both inputs were empty, so the snackbar always
        // gets some text.
        if (localTitle.isEmpty()) localTitle = Utils.getResourcesString(R.string.res_error)

        // Builds the details dialog without showing it; it runs only from the snackbar action, and
        // the title is dropped when it equals the message so the same text is not shown twice.
        val function: () -> Unit = {
            showDialogTwoBtns(
                    context = context,
                    title = if (localTitle == localError) null else localTitle,
                    msg = localError,
                    positiveBtn = Utils.getResourcesString(R.string.res_close),
                    negativeBtn = Utils.getResourcesString(R.string.write_to_error_log),
                    positiveBtnClick = null,
                    negativeBtnClick = { dialogInterface, _ ->
                        // Запись в лог ошибок
                        GlobalScope.launch(Dispatchers.Main) {
                            // Logging runs on the IO dispatcher and yields true on success or
                            // false if logException throws; the also block then runs back on the
                            // main dispatcher and reports the outcome in a toast.
                            withContext(Dispatchers.IO + SupervisorJob()) {

                                try {
                                    // Запись в лог ошибок
                                    if (throwable != null) ExceptionModel().logException(throwable)
                                    else ExceptionModel().logException(localError)
                                    true
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    false
                                }
                            }.also {
                                val postfix = if (it) "Записано"
                                else "Не удалось записать в лог"
                                showToast(postfix)
                            }
                        }
                        dialogInterface.cancel()
                    }

            )
        }

        // The action is passed only when there is error text; for example showError(title =
        // "Timeout") keeps error "" and gets a short snackbar with no details button.
        showErrSnackBar(view, localTitle, if (localError.isEmpty()) null else function)

    }

    @JvmOverloads
    fun showSnackBar(
            title: String = "",
            view: View = Core.currentView!!,
            btnText: String? = null,
            duration: Int = Snackbar.LENGTH_SHORT,
            listener: View.OnClickListener? = null
    ) {
        // The title is wrapped in an HTML font tag to render white, so any markup in the title is
        // interpreted rather than shown literally.
        val snackbar = Snackbar.make(view,
                Html.fromHtml("<font color=\"#ffffff\">$title</font>"),
                duration)
        // The action is added only when both the button text and the listener are given; either
        // one alone is ignored.
        if (btnText != null && listener != null) snackbar.setAction(btnText, listener)
        GlobalScope.launch(Dispatchers.Main) {
            snackbar.show()
        }
    }

    private fun showErrSnackBar(view: View, title: String, function: (() -> Unit)?) {
        try {
            // The LENGTH_LONG given here is always replaced by the duration chosen below.
            val snackbar = Snackbar.make(view, Html.fromHtml("<font color=\"#ffffff\">$title</font>"), Snackbar.LENGTH_LONG)
            val snackbarView = snackbar.view as ViewGroup

            // Background color and action button text color
            snackbarView.setBackgroundColor(Utils.getResourcesColor(R.color.colorRedDark))
            snackbar.setActionTextColor(Color.WHITE)
            // With an action the snackbar stays until tapped or dismissed by a touch; without one
            // it uses the short duration.
            val hasAction = (function != null) && (title.isNotEmpty())
            snackbar.duration = if (hasAction) Snackbar.LENGTH_INDEFINITE else Snackbar.LENGTH_SHORT
            if (hasAction) {
                snackbar.setAction(Utils.getResourcesString(R.string.res_snackbar_error_details)) {
                    // The snackbar is dismissed before the details dialog is built and shown.
                    snackbar.dismiss()
                    function?.invoke()
                }
            }
            // Any touch on the view dismisses the shown snackbar
            val listener = View.OnTouchListener { _, _ ->
                if (snackbar.isShown) {
                    snackbar.dismiss()
                }
                // Returning false leaves the touch unconsumed, so the touched view still handles
                // it normally.
                false
            }
            // Replaces any touch listener already set on the view and its touchable descendants,
            // and the listener stays attached after the snackbar is gone.
            view.setOnTouchListener(listener)
            for (touchables in view.touchables) {
                touchables.setOnTouchListener(listener)
            }
            GlobalScope.launch(Dispatchers.Main) {
                snackbar.show()
            }
        } catch (e: Exception) {
            // Exceptions while building or showing are printed and swallowed, so showError never
            // fails because of the snackbar.
            e.printStackTrace()
        }
    }

    /**
     * True only for an Activity that is not finishing; an application context is always rejected.
     */
    private fun checkContext(context: Context?): Boolean {
        if (context == null) return false
        return (context is Activity) && !context.isFinishing
    }

    fun showDialogOneBtn(
            context: Context? = Core.currentActivity,
            title: String? = null,
            msg: String? = null,
            positiveBtn: String = "Ок",
            positiveBtnClick: DialogInterface.OnClickListener? = null) {

        if (!checkContext(context)) return
        val builder = AlertDialog.Builder(context)
        // Not cancelable, so back or an outside tap does not close it; a button without a listener
        // gets one that just cancels the dialog.
        builder.setCancelable(false) // нельзя закрыть не нажав кнопку??
        if (!title.isNullOrEmpty()) builder.setTitle(title)
        if (!msg.isNullOrEmpty()) builder.setMessage(msg)
        if (positiveBtnClick != null) builder.setPositiveButton(positiveBtn, positiveBtnClick)
        else builder.setPositiveButton(positiveBtn) { dialog, which -> dialog.cancel() }
        val dialog = builder.create()
        GlobalScope.launch(Dispatchers.Main) {
            dialog.show()
        }
    }

    fun showDialogTwoBtns(
            context: Context? = Core.currentActivity,
            title: String? = null,
            msg: String? = null,
            positiveBtn: String = "Ок",
            negativeBtn: String = "Нет",
            positiveBtnClick: DialogInterface.OnClickListener? = null,
            negativeBtnClick: DialogInterface.OnClickListener? = null) {

        // Same pattern as the one-button dialog: each button lacking a listener only cancels the
        // dialog.
        if (!checkContext(context)) return
        val builder = AlertDialog.Builder(context)
        builder.setCancelable(false) // нельзя закрыть не нажав кнопку??
        if (!title.isNullOrEmpty()) builder.setTitle(title)
        if (!msg.isNullOrEmpty()) builder.setMessage(msg)
        if (positiveBtnClick != null) builder.setPositiveButton(positiveBtn, positiveBtnClick)
        else builder.setPositiveButton(positiveBtn) { dialog, which -> dialog.cancel() }
        if (negativeBtnClick != null) builder.setNegativeButton(negativeBtn, negativeBtnClick)
        else builder.setNegativeButton(negativeBtn) { dialog, which -> dialog.cancel() }
        val dialog = builder.create()
        GlobalScope.launch(Dispatchers.Main) {
            dialog.show()
        }
    }

    fun showDialogThreeBtns(
            context: Context? = Core.currentActivity,
            title: String? = null,
            msg: String? = null,
            positiveBtn: String = "Ок",
            negativeBtn: String = "Нет",
            neutralBtn: String = "Позже",
            positiveBtnClick: DialogInterface.OnClickListener? = null,
            negativeBtnClick: DialogInterface.OnClickListener? = null,
            neutralBtnClick: DialogInterface.OnClickListener? = null) {

        // All three buttons are always shown; the default labels are used unless the caller passes
        // others.
        if (!checkContext(context)) return
        val builder = AlertDialog.Builder(context)
        builder.setCancelable(false) // нельзя закрыть не нажав кнопку??
        if (!title.isNullOrEmpty()) builder.setTitle(title)
        if (!msg.isNullOrEmpty()) builder.setMessage(msg)
        if (positiveBtnClick != null) builder.setPositiveButton(positiveBtn, positiveBtnClick)
        else builder.setPositiveButton(positiveBtn) { dialog, which -> dialog.cancel() }
        if (negativeBtnClick != null) builder.setNegativeButton(negativeBtn, negativeBtnClick)
        else builder.setNegativeButton(negativeBtn) { dialog, which -> dialog.cancel() }
        if (neutralBtnClick != null) builder.setNeutralButton(neutralBtn, neutralBtnClick)
        else builder.setNeutralButton(neutralBtn) { dialog, which -> dialog.cancel() }

        val dialog = builder.create()
        GlobalScope.launch(Dispatchers.Main) {
            dialog.show()
        }
    }

    fun showDialogList(
            title: String? = null,
            dataList: List<String>,
            onItemClickListener: DialogInterface.OnClickListener,
            context: Context? = Core.currentActivity) {

        if (!checkContext(context)) return

        val builder = AlertDialog.Builder(context)
        builder.setCancelable(false) // нельзя закрыть не нажав кнопку??
        if (!title.isNullOrEmpty()) builder.setTitle(title)
        // Items appear in list order and the listener's which argument is the index of the tapped
        // item.
        builder.setItems(dataList.toTypedArray(), onItemClickListener)
        val dialog = builder.create()
        GlobalScope.launch(Dispatchers.Main) {
            dialog.show()
        }
    }

    @JvmOverloads
    fun showToast(text: String = "", context: Context? = App.getContext()) {
        GlobalScope.launch(Dispatchers.Main) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
        }
    }

    fun showProgressDialog(
            context: Context? = Core.currentActivity,
            title: String? = null,
            msg: String? = null,
            cancelButtonClick: (() -> Unit)? = null
    ) {

        if (!checkContext(context)) return

        // A showing dialog is closed first, passing the same context so the check in
        // closeProgressDialog passes; a stored dialog that is not showing is just overwritten.
        if (progressDialog?.isShowing ?: false) closeProgressDialog(context)
        progressDialog = ProgressDialog(context)
        if (!title.isNullOrEmpty()) progressDialog?.setTitle(title)
        if (!msg.isNullOrEmpty()) progressDialog?.setMessage(msg)
        // Unlike the other methods, show runs on the calling thread rather than in a
        // main-dispatcher coroutine.
        progressDialog?.isIndeterminate = false
        progressDialog?.setCancelable(false)

        progressDialog?.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                "Отмена",
                DialogInterface.OnClickListener { dialog, which ->
                    cancelButtonClick?.invoke()
                    // Runs the caller's callback first, then closes using the default
                    // Core.currentActivity, which must itself pass checkContext for the dialog to
                    // be dismissed.
                    closeProgressDialog()
                }
        )

        progressDialog?.show()
    }

    fun closeProgressDialog(context: Context? = Core.currentActivity) {
        // If the context check fails nothing is dismissed and the reference is kept, so a later
        // call can still close it.
        if (!checkContext(context)) return
        progressDialog?.dismiss()
        progressDialog = null
    }

    companion object {
        private var INSTANCE: AlertInstruments? = null

        fun init() {
            // Replaces any existing instance, dropping its reference to an open progress dialog.
            INSTANCE = AlertInstruments()
        }

        fun getInstance(): AlertInstruments {
            // Creates the instance on first use, so callers need not call init beforehand.
            if (INSTANCE == null) {
                init()
            }
            return INSTANCE!!
        }
    }

}
