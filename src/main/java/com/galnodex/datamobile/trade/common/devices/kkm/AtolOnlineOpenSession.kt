/*
 * Opens an ATOL Online session by fetching a token through GetTokenInteractor, storing it in
 * Settings and then persisting the ATOL Online settings. If the token request throws, nothing is
 * stored.
 */
package com.galnodex.datamobile.trade.common.devices.kkm

import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.interactors.atol_online.GetTokenInteractor
import com.galnodex.datamobile.trade.repositories.atol_online_repo.TokenRemoteRepo

internal suspend fun openSession(tokenRemoteRepo: TokenRemoteRepo) {
    val getTokenInteractor = GetTokenInteractor(tokenRemoteRepo)
    val getTokenRes = getTokenInteractor.execute()
    Settings.ATOL_ONLINE_TOKEN = getTokenRes.token
    Settings.writeAtolOnlineSettings()
}
