/*
 * Obtains a token response from the given remote repository. execute() is the public entry point
 * and only delegates to the private getToken().
 */
package com.galnodex.datamobile.trade.interactors.atol_online

import com.galnodex.datamobile.trade.common.objects.atol_online.dto.GetTokenResponse
import com.galnodex.datamobile.trade.repositories.atol_online_repo.TokenRemoteRepo

    class GetTokenInteractor ( val tokenRepo: TokenRemoteRepo) {


    private suspend fun getToken(): GetTokenResponse {
        return tokenRepo.getToken()
    }
    suspend fun execute(): GetTokenResponse {
        return getToken()
    }
}
