/*
 * Declares the Retrofit interface for the ATOL Online service as suspending calls: a token
 * request, sell and sell-refund receipt posts, and a report fetch. Each call's response is
 * deserialized into a DTO. The receipt and report endpoints substitute the caller's group code
 * into the URL path, and the report path also carries the receipt uuid.
 */
package com.galnodex.datamobile.trade.common.data

import com.galnodex.datamobile.trade.common.objects.atol_online.dto.GetTokenResponse
import com.galnodex.datamobile.trade.common.objects.atol_online.dto.request.GetTokenRequest
import com.galnodex.datamobile.trade.common.objects.atol_online.dto.request.ReceiptRequest
import com.galnodex.datamobile.trade.common.objects.atol_online.dto.response.ReceiptResponse
import com.galnodex.datamobile.trade.common.objects.atol_online.dto.response.ReportResponse

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface AtolOnlineApi {

    @POST("getToken")
    suspend fun getToken(@Body body: GetTokenRequest): GetTokenResponse

    @POST("{groupCode}/sell")
    suspend fun sell(@Path("groupCode") groupcode: String, @Body body: ReceiptRequest): ReceiptResponse

    @POST("{groupCode}/sell_refund")
    suspend fun sellRefund(@Path("groupCode") groupcode: String, @Body body: ReceiptRequest): ReceiptResponse

    @GET("{groupCode}/report/{uuid}")
    suspend fun getReport(@Path("groupCode") groupcode: String, @Path("uuid") uuid: String = ""): ReportResponse

}
