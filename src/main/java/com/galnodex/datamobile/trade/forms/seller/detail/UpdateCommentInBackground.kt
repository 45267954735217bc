/*
 * Wraps the fragment's comment update; CommentUpdateTask treats the returned Boolean as success.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

class UpdateCommentInBackground(
    private val details: FragmentOrderDetails,
    private val newText: String,
) {
    suspend fun run(): Boolean {
        return details.updateOrderComment(newText)
    }
}
