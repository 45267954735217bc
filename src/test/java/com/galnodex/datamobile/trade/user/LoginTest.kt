package com.galnodex.datamobile.trade.user

import com.galnodex.datamobile.trade.common.Core
import org.junit.Assert.assertEquals
import org.junit.Test

/** J05: login from the launcher. */
class LoginTest : UserTest() {

    @Test
    fun rightPasswordOpensMainAndRemembersTheUser() {
        loadFromServer()
        loginAs("Курьер Иванов", "1111")
        assertEquals("Курьер Иванов", Core.currentUser!!.name)
    }
}
