/*
 * Holds an optional title and message plus positive, negative and neutral buttons, each a label
 * paired with a callback.
 */
package com.galnodex.datamobile.trade.ui.base

data class ThreeButtonDialogData(
    var title: String?,
    var message: String?,
    var positiveButton: Pair<String, () -> Unit>,
    var negativeButton: Pair<String, () -> Unit>,
    var neutralButton: Pair<String, () -> Unit>
)
