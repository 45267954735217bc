/*
 * Shows a dialog that lists Bluetooth devices as name and MAC rows, and reports the tapped
 * device's name and position to a registered listener before closing. newInstance packs the title,
 * the cancel-button text and the device list into the fragment arguments. onCreateDialog unpacks
 * them into mValues before delegating to the base class. The adapter reads mValues directly, so
 * the list must be filled before the body view is built.
 */
package com.galnodex.datamobile.trade.common.elements.dialogs

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnDialogListItemSelectedListener
import com.galnodex.datamobile.trade.common.objects.BluetoothDevice

/**
 * Список обнаруженных блютуз устройств.
 */
class DMListBTDevicesDialog : DMBaseDialog() {
    /**
     * This list backs the adapter, so item clicks can index it by the same position the adapter
     * shows.
     */
    internal var mValues: MutableList<BluetoothDevice> = mutableListOf()
    private lateinit var mSelectedPosition: String
    private var onDialogListItemSelectedListener: OnDialogListItemSelectedListener? = null

    /**
     * Builds a new ListView on each read. On failure it shows an error and returns null, and the
     * dialog is then built without a body.
     */
    private val bodyView: View?
        get() {
            try {
                val mListView = ListView(context)
                mListView.choiceMode = ListView.CHOICE_MODE_SINGLE
                val adapter = BTAdapter(context)
                mListView.adapter = adapter
                // Without a listener a tap does nothing and the dialog stays open.
                mListView.setOnItemClickListener { _, _, position, _ ->
                    if (onDialogListItemSelectedListener != null) {
                        onDialogListItemSelectedListener!!.onItemSelected(mValues[position].name, position)
                        dismiss()
                    }
                }

                return mListView
            } catch (ex: Exception) {
                Utils.showError(Utils.getResourcesString(R.string.res_error_dialog), ex.message)
                ex.printStackTrace()
                return null
            }
        }

    override fun getDialogBuilder(): AlertDialog.Builder {
            val dialogBuilder = AlertDialog.Builder(activity)
            dialogBuilder.setView(bodyView)
            dialogBuilder.setCustomTitle(getCustomTitleView(titleText))
            // Newly created instances get the cancel string as this label; the button only closes
            // the dialog.
            dialogBuilder.setPositiveButton(positiveButtonText) { _, _ -> dismiss() }
            return dialogBuilder
        }

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        if (arguments != null) {
            // Clearing first stops the devices from being added twice when the dialog is created
            // again from the same arguments.
            mValues.clear()
            // A missing list key leaves mValues empty, so the dialog shows no rows.
            mValues.addAll(arguments!!.getParcelableArrayList("mValues") ?: listOf())
            mSelectedPosition = arguments!!.getString("mSelectedPosition", null)
        }
        return super.onCreateDialog(savedInstanceState)
    }

    fun setOnDialogListItemSelectedListener(onDialogListItemSelectedListener: OnDialogListItemSelectedListener) {
        this.onDialogListItemSelectedListener = onDialogListItemSelectedListener
    }

    private inner class BTAdapter(context: Context) : ArrayAdapter<BluetoothDevice>(context, R.layout.adapter_bt_list, mValues) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val inflater = LayoutInflater.from(activity)
            // A new row is inflated for every call and convertView is ignored, so rows are never
            // reused.
            @SuppressLint("ViewHolder") val v = inflater.inflate(R.layout.adapter_bt_list, null)
            val tvAdapterBTMac = v.findViewById<View>(R.id.tvAdapterBTMac) as TextView
            val tvAdapterBTName = v.findViewById<View>(R.id.tvAdapterBTName) as TextView

            val btDevice = getItem(position)
            tvAdapterBTName.text = btDevice!!.name
            tvAdapterBTMac.text = btDevice.mac

            return v
        }
    }

    companion object {

        /**
         * These keys must match the ones read back in onCreateDialog.
         */
        fun newInstance(Title: String, mValues: ArrayList<BluetoothDevice>, mSelectedPosition: String): DMListBTDevicesDialog {
            val dialog = DMListBTDevicesDialog()

            val args = Bundle()
            args.putString("mTitleText", Title)
            args.putString("mPositiveButtonText", Utils.getResourcesString(R.string.res_cancel))
            args.putParcelableArrayList("mValues", mValues)
            args.putString("mSelectedPosition", mSelectedPosition)
            dialog.arguments = args

            return dialog
        }
    }
}
