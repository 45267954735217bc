/*
 * Gives two user lists from one local user repository: the admin-module selection and the full
 * getUsers list, each read on every call.
 */
package com.galnodex.datamobile.trade.interactors.admin

import com.galnodex.datamobile.trade.common.objects.User
import com.galnodex.datamobile.trade.repositories.local.UserLocalRepo

class AdminUsersInteractor {
    private var userLocalRepo = UserLocalRepo()


    fun getUsersForAdminModule(): List<User> {
        return userLocalRepo.getUsersForAdminModule()
    }

    fun getUsers(): List<User> {
        return userLocalRepo.getUsers()
    }
}
