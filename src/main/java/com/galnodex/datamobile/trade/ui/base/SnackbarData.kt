/*
 * Holds a snackbar's text, duration and optional labelled action callback.
 */
package com.galnodex.datamobile.trade.ui.base

data class SnackbarData(
    var title: String,
    var duration: Int,
    var action: Pair<String, () -> Unit>?
)
