/*
 * Holds a title, a message and two labelled button actions for a dialog.
 */
package com.galnodex.datamobile.trade.ui.base

data class TwoButtonDialogData(
    var title: String?,
    var message: String?,
    var positiveButton: Pair<String, () -> Unit>,
    var negativeButton: Pair<String, () -> Unit>
)
