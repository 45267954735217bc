/*
 * Sends sale and refund receipt requests to the shared AtolOnlineWebservice API, with a group code
 * that defaults to Settings.ATOL_ONLINE_GROUPCODE.
 */
package com.galnodex.datamobile.trade.repositories.atol_online_repo

import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.atol_online.AtolOnlineWebservice
import com.galnodex.datamobile.trade.common.objects.atol_online.dto.request.ReceiptRequest
import com.galnodex.datamobile.trade.common.objects.atol_online.dto.response.ReceiptResponse

class ReceiptRemoteRepo {
    /**
     * Passes the body through unchanged, and throws NullPointerException if
     * AtolOnlineWebservice.api is still null.
     */
    suspend fun sell(
        requestBody: ReceiptRequest,
        groupCode: String = Settings.ATOL_ONLINE_GROUPCODE
    ): ReceiptResponse =
        AtolOnlineWebservice.api!!.sell(groupCode, requestBody)

    /**
     * Same as sell, but calls the refund endpoint.
     */
    suspend fun sellRefund(
        requestBody: ReceiptRequest,
        groupCode: String = Settings.ATOL_ONLINE_GROUPCODE
    ): ReceiptResponse =
        AtolOnlineWebservice.api!!.sellRefund(groupCode, requestBody)
}
