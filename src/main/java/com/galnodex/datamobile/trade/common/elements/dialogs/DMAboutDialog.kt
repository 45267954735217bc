package com.galnodex.datamobile.trade.common.elements.dialogs

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.util.Linkify
import android.view.View
import android.widget.TextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnDialogInputTextListener

class DMAboutDialog : DMBaseDialog() {
    private var onDialogInputTextListener: OnDialogInputTextListener? = null

    /**
     * This is recomputed on every read, so each access inflates a new layout; after any exception
     * it returns null, and setView then gets null.
     */
    private val bodyView: View?
        get() {
            try {
                val view = activity!!.layoutInflater.inflate(R.layout.dialog_about, null)

                val tvVersion = view.findViewById<TextView>(R.id.tvVersion)
                val tvCopyright = view.findViewById<TextView>(R.id.tvCopyright)
                val tvSite = view.findViewById<TextView>(R.id.tvSite)
                val tvSupport = view.findViewById<TextView>(R.id.tvSupport)

                // The version name can be null when the package lookup failed; it is formatted
                // together with a fixed second number.
                val versionString = getString(
                        R.string.title_version_with_data,
                        version, 23
                )
                tvVersion.text = versionString

                val copyrightString = getString(
                        R.string.title_copyright_with_data,
                        2023
                )
                tvCopyright.text = copyrightString

                // Linkify.ALL scans the text the layout already holds for web, email, phone and
                // map patterns and makes any matches clickable.
                Linkify.addLinks(tvSite, Linkify.ALL)
                Linkify.addLinks(tvSupport, Linkify.ALL)

                return view

            } catch (e: Exception) {
                Utils.showError(Utils.getResourcesString(R.string.res_error_dialog), e.message)
                e.printStackTrace()
                return null
            }

        }

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        return super.onCreateDialog(savedInstanceState)
    }

    override fun getDialogBuilder(): AlertDialog.Builder {
        val builder = AlertDialog.Builder(activity!!)

        builder.setView(bodyView)
        // Both buttons only dismiss; the negative label comes from an inherited field.
        builder.setNegativeButton(negativeButtonText) { dialog, which -> dismiss() }
        builder.setPositiveButton(Utils.getResourcesString(R.string.res_close)) { dialog, which -> dismiss() }

        // A neutral button is added only when both the label and the handler are set, so either
        // one alone adds nothing.
        if (neutralButtonText != null && clickNeutralButton != null) {
            builder.setNeutralButton(neutralButtonText, clickNeutralButton)
        }
        return builder
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The listener is taken from the host context when it implements the interface; the setter
        // below can replace it later.
        if (context is OnDialogInputTextListener) {
            onDialogInputTextListener = context
        }
    }

    fun setOnDialogInputTextListener(dialogInputTextListener: OnDialogInputTextListener) {
        onDialogInputTextListener = dialogInputTextListener
    }

    private val version: String?
        get() {
            var version: String? = null
            try {
                // Flags of 0 ask for no extra package details; only versionName is read from the
                // result.
                version = activity!!.packageManager.getPackageInfo(activity!!.packageName, 0).versionName

            } catch (e: Exception) {
                Utils.showError(Utils.getResourcesString(R.string.res_error_dialog), e.message)
                e.printStackTrace()
            }

            return version
        }

    companion object {

        fun newInstance(): DMAboutDialog {
            return DMAboutDialog()
        }
    }

}
