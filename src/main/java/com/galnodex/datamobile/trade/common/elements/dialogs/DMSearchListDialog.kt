package com.galnodex.datamobile.trade.common.elements.dialogs

import com.galnodex.datamobile.trade.common.helpers.interfaces.OnDialogListItemSelectedListener

/**
 * Выбор значения из списка. The list itself is shown by DMNewListDialog; callers use only the
 * selection callback declared here.
 */
class DMSearchListDialog {

    /**
     * Callback for a picked item. It is also an OnDialogListItemSelectedListener, so it can be
     * handed to DMNewListDialog.createInstance directly.
     */
    interface OnItemSelect : OnDialogListItemSelectedListener {
        fun onItemSelect(value: String, position: Int)

        override fun onItemSelected(item: String, position: Int) = onItemSelect(item, position)
    }
}
