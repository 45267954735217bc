/*
 * Holds an optional title and message plus one labelled button callback.
 */
package com.galnodex.datamobile.trade.ui.base

data class OneButtonDialogData(
    var title: String?,
    var message: String?,
    var button: Pair<String, () -> Unit>,
)
