/*
 * Requests a token from the shared API using the login and pass given at construction.
 */
package com.galnodex.datamobile.trade.repositories.atol_online_repo

import com.galnodex.datamobile.trade.common.atol_online.AtolOnlineWebservice
import com.galnodex.datamobile.trade.common.objects.atol_online.dto.GetTokenResponse
import com.galnodex.datamobile.trade.common.objects.atol_online.dto.request.GetTokenRequest

class TokenRemoteRepo(
    private val login: String,
    private val pass: String
) {
    /**
     * Builds a new GetTokenRequest on every call, and throws NullPointerException if the API is
     * null.
     */
    suspend fun getToken(): GetTokenResponse = GetTokenRequest(
        login = login,
        pass = pass
    ).let { AtolOnlineWebservice.api!!.getToken(it) }
}
