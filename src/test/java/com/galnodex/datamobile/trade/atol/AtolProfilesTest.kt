package com.galnodex.datamobile.trade.atol

import android.content.Context
import android.support.v4.app.DialogFragment
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.galnodex.datamobile.trade.AppTest
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.repositories.local.AtolOnlineProfilesLocalRepo
import com.galnodex.datamobile.trade.ui.fragment.AtolOnlineProfilesFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** J52 and J53: the Atol Online profiles, reached from the KKM settings of the admin part. */
class AtolProfilesTest : AppTest() {

    @Test
    fun oldSettingsBecomeTheDefaultProfile() {
        context.getSharedPreferences("AtolOnlineSettings", Context.MODE_PRIVATE).edit()
            .putString("ATOL_ONLINE_ADDRESS", "127.0.0.1:9").putString("ATOL_ONLINE_LOGIN", "old")
            .putString("ATOL_ONLINE_PASSWORD", "pw").putString("ATOL_ONLINE_GROUPCODE", "g1")
            .putString("ATOL_ONLINE_KKT_INN", "7700000001").commit()
        val admin = openProfiles()
        assertTrue(idleUntil { AtolOnlineProfilesLocalRepo().getList().isNotEmpty() })
        val p = AtolOnlineProfilesLocalRepo().getDefaultProfile()!!
        assertEquals("old", p.login)
        println(admin)
    }

    /** AdminSplash → admin login → common settings, tab "devices" → KKM → KKM settings → Atol Online. */
    private fun openProfiles(): DMBaseFragmentActivity {
        val login = startAdmin()
        login.findViewById<Button>(R.id.btnAdminLogin).performClick()
        val admin = follow(login) as DMBaseFragmentActivity
        idleUntil(300) { false }
        admin.findViewById<ViewPager>(R.id.vpAdminCommonSettings).currentItem = 2
        idleUntil(300) { false }
        click(admin, R.id.dmstSettingsKKMSettings)
        click(admin, R.id.dmstSettingsKKMOpenSettings)
        click(admin, R.id.dmstSettingsAtolOnline)
        assertTrue(admin.getCurrentFragment() is AtolOnlineProfilesFragment)
        return admin
    }

    private fun click(activity: AppCompatActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idleUntil(300) { false }
    }

    /** Types [text] into the input dialog on top and applies it. */
    private fun type(activity: AppCompatActivity, text: String) {
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().dialog as AlertDialog
        dialog.findViewById<EditText>(0)
        idleUntil(200) { false }
    }
}
