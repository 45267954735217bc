package com.galnodex.datamobile.trade.interactors.atol_online

import com.galnodex.datamobile.trade.common.objects.atol_online.dto.request.ReceiptRequest
import com.galnodex.datamobile.trade.common.objects.atol_online.dto.response.ReceiptResponse
import com.galnodex.datamobile.trade.repositories.atol_online_repo.ReceiptRemoteRepo

    class SellReceiptInteractor (
        private val receiptRepo:ReceiptRemoteRepo = ReceiptRemoteRepo(),
        val requestBody: ReceiptRequest,
        var groupCode: String = ""
    ) {

        /**
         * Sends the fixed request body and the current groupCode through the remote repository's
         * sell call. groupCode is read at call time, so a change after construction applies to
         * later invocations.
         */
        suspend operator fun invoke(): ReceiptResponse {
            return receiptRepo.sell(requestBody = requestBody, groupCode = groupCode)
        }
    }
