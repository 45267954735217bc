/*
 * Holds a text-input dialog's texts, input type and labelled button callbacks; the positive
 * callback takes two strings.
 */
package com.galnodex.datamobile.trade.ui.base

data class InputTextDialogData(
    var title: String,
    var message: String?,
    var currentText: String?,
    var positiveButton: Pair<String, (String, String) -> Unit>,
    var negativeButton: Pair<String, () -> Unit>,
    var inputType: Int
)
