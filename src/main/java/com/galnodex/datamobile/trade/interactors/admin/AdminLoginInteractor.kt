package com.galnodex.datamobile.trade.interactors.admin

import com.galnodex.datamobile.trade.common.objects.User
import com.galnodex.datamobile.trade.repositories.local.UserLocalRepo

class AdminLoginInteractor {
    private var userLocalRepo = UserLocalRepo()


    fun getUsersForAdminModule(): List<User> {
        return userLocalRepo.getUsersForAdminModule()
    }

    /**
     * The barcode is passed to getUserByBC unchanged; null when no user has it.
     */
    fun getUsersByBarcode(barcode: String): User? {
        return userLocalRepo.getUserByBC(barcode)
    }
}
