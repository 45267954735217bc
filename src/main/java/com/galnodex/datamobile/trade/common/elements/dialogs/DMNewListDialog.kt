/*
 * Shows a list of strings in a plain dialog whose body is a vertical RecyclerView, built only
 * through the createInstance factories. Each factory wraps the values, the preselection and the
 * listener in a DMListDialogRecycler. It also sets the title and registers an after-selection
 * callback that dismisses the dialog, so picking an item both notifies the listener and closes the
 * list. The views are built in onCreate, which reads titleText, so the title must be set before
 * the dialog is first shown; the factories do this.
 */
package com.galnodex.datamobile.trade.common.elements.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.DMListDialogRecycler
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnDialogListItemSelectedListener

/**
 * The constructor is private so that every instance gets its adapter and its dismiss hook from a
 * factory.
 */
class DMNewListDialog private constructor(context: Context, var adapter: RecyclerView.Adapter<*>) : Dialog(context) ,View.OnClickListener {


    private var mLayoutManager: RecyclerView.LayoutManager? = null


    var recyclerView: RecyclerView? = null
    var titleView: TextView? = null
    var yes: Button? = null
    var no: Button? = null
    var dialog: Dialog? = null
    var titleText: String? = ""

    public override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)


        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_new_list)
        recyclerView = findViewById(R.id.recycler_view)
        titleView = findViewById(R.id.title)
        yes = findViewById(R.id.yes)
        no = findViewById(R.id.no)
        mLayoutManager = LinearLayoutManager(context)
        recyclerView?.setLayoutManager(mLayoutManager)
        recyclerView?.setAdapter(adapter)
        yes?.setOnClickListener(this)
        no?.setOnClickListener(this)
        // titleText is read once here, so changing it after the dialog is created does not update
        // the view.
        titleView?.setText(titleText)




    }

    override fun onClick(v: View) {
        // Only the no button is matched; it closes the dialog without calling the selection
        // listener.
        when (v.id) {
        R.id.no -> dismiss()
    }
    }

    companion object {

        /**
         * Index form: selectedPosition marks the preselected row in the adapter, and a null title
         * becomes an empty string.
         */
        fun createInstance(context: Context,
                           title: String?,
                           values: Array<out String?>,
                           selectedPosition: Int,
                           onItemSelectedListener: OnDialogListItemSelectedListener,
                           isCheckMarkVisible: Boolean = true): DMNewListDialog {

            val adapter = DMListDialogRecycler(context , values , selectedPosition , onItemSelectedListener , isCheckMarkVisible)
            val dialog = DMNewListDialog(context , adapter)
            dialog.titleText = title ?: ""
            // Runs after the adapter reports a selection, so the dialog closes without the caller
            // dismissing it.
            adapter.setOnAfterItemSelected {
                dialog.dismiss()
            }
            return dialog

        }

        /**
         * Same as above with the listener last, so callers may pass it as a trailing lambda.
         */
        fun createInstance(context: Context,
                           title: String?,
                           items: Array<out String?>,
                           selectedItem: Int,
                           onItemSelectedListener: OnDialogListItemSelectedListener): DMNewListDialog =
            createInstance(context, title, items, selectedItem, onItemSelectedListener, true)

        /**
         * By-value form with the listener last, for a trailing lambda.
         */
        fun createInstance(context: Context,
                           title: String?,
                           items: Array<out String?>,
                           selectedValue: String?,
                           onItemSelectedListener: OnDialogListItemSelectedListener): DMNewListDialog =
            createInstance(context, title, items, selectedValue, onItemSelectedListener, true)

        /**
         * Value form: the adapter gets selectedValue in place of an index, and the other steps
         * match the index form.
         */
        fun createInstance(context: Context,
                           title: String?,
                           values: Array<out String?>,
                           selectedValue: String?,
                           onItemSelectedListener: OnDialogListItemSelectedListener,
                           isCheckMarkVisible: Boolean = true): DMNewListDialog {

            val adapter = DMListDialogRecycler(context , values , selectedValue , onItemSelectedListener , isCheckMarkVisible)
            val dialog = DMNewListDialog(context , adapter)
            dialog.titleText = title ?: ""
            adapter.setOnAfterItemSelected {
                dialog.dismiss()
            }

            return dialog

        }


     }






}
