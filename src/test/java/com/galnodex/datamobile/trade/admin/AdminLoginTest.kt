package com.galnodex.datamobile.trade.admin

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.galnodex.datamobile.trade.AppTest
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import com.galnodex.datamobile.trade.common.objects.User
import com.galnodex.datamobile.trade.forms.admin.AdminLoginActivity
import com.galnodex.datamobile.trade.forms.admin.AdminMainActivity
import com.galnodex.datamobile.trade.repositories.local.UserLocalRepo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** J09: the admin login. */
class AdminLoginTest : AppTest() {

    @Test
    fun adminWithRightPasswordEntersWrongIsRefused() {
        assertEquals(AdminLoginActivity::class.java, startAdmin().javaClass)
        // the users as the data load leaves them
        UserLocalRepo().insertInDB(User().apply { serverID = 1; name = "Администратор"; password = "admin1"; isAdmin = true; barcode = "2000000000015" })
        UserLocalRepo().insertInDB(User().apply { serverID = 2; name = "Курьер Иванов"; password = "1"; isDelivery = true; barcode = "2000000000022" })
        val login = Robolectric.buildActivity(AdminLoginActivity::class.java).setup().get()

        val spinner = login.findViewById<Spinner>(R.id.spnrAdminLoginUsers)
        println("count " + spinner.adapter.count)
        login.findViewById<EditText>(R.id.etAdminLoginPassword).setText("wrong")
        login.findViewById<Button>(R.id.btnAdminLogin).performClick()
        idleUntil(500) { false }
        assertNull(startedBy(login))
        println(texts(login.window.decorView))

        login.findViewById<EditText>(R.id.etAdminLoginPassword).setText("admin1")
        login.findViewById<Button>(R.id.btnAdminLogin).performClick()
        assertEquals(AdminMainActivity::class.java.name, startedBy(login)!!.component!!.className)
    }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
