package com.galnodex.datamobile.trade.interactors.atol_online

import com.galnodex.datamobile.trade.common.objects.atol_online.dto.request.ReceiptRequest
import com.galnodex.datamobile.trade.common.objects.atol_online.dto.response.ReceiptResponse
import com.galnodex.datamobile.trade.repositories.atol_online_repo.ReceiptRemoteRepo

class SellRefundReceiptInteractor(
    private val receiptRepo:ReceiptRemoteRepo = ReceiptRemoteRepo(),
    val requestBody: ReceiptRequest,
    var groupCode: String = ""
) {

    /**
     * Sends the request body through the remote repository's sellRefund call together with
     * groupCode. groupCode is read when invoked, so a value set after construction is the one
     * sent.
     */
    suspend operator fun invoke(): ReceiptResponse {
        return receiptRepo.sellRefund(requestBody = requestBody, groupCode = groupCode)
    }
}
