/*
 * Wraps the local store of Atol Online profiles, passing every call to one repository; only
 * inserting adds logic of its own, copying the new row id back into the profile.
 */
package com.galnodex.datamobile.trade.interactors.common

import com.galnodex.datamobile.trade.common.objects.atol_online.model.AtolOnlineProfile
import com.galnodex.datamobile.trade.repositories.local.AtolOnlineProfilesLocalRepo

class AtolOnlineProfilesInteractor {

    private val atolOnlineProfilesLocalRepo = AtolOnlineProfilesLocalRepo()

    fun getProfilesList(): List<AtolOnlineProfile>{
        return atolOnlineProfilesLocalRepo.getList()
    }

    fun getProfileByRowId(rowId: Int): AtolOnlineProfile? = atolOnlineProfilesLocalRepo.getProfileByRowId(rowId)

    fun isInnDuplicated(profile: AtolOnlineProfile) = atolOnlineProfilesLocalRepo.isInnDuplicated(profile.innerId, profile.kktInn)

    fun getDefaultProfile(): AtolOnlineProfile? = atolOnlineProfilesLocalRepo.getDefaultProfile()

    /**
     * A row id above zero counts as success and is written into profile.innerId, e.g. 7 gives
     * innerId 7 and true; zero or a negative id returns false and leaves innerId untouched.
     */
    fun insertInDb(profile: AtolOnlineProfile): Boolean{
        val rowId = atolOnlineProfilesLocalRepo.insert(profile)
        return if(rowId > 0) {
            profile.innerId = rowId
            true
        }else false
    }

    fun updateInDb(profile: AtolOnlineProfile): Boolean = atolOnlineProfilesLocalRepo.updateInDBByServerID(profile)

    fun delete(rowId: Int){
        atolOnlineProfilesLocalRepo.deleteByRowId(rowId)
    }
}
