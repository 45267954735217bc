/*
 * Tests the list of AtolOnline profiles and its editor, reached through the admin KKM settings.
 * The first test seeds the old single set of preferences, checks that it becomes the default
 * profile, and then adds, opens, re-defaults and deletes profiles through the toolbar and each
 * row's popup menu. The third test edits every parameter of the default profile, checks that a
 * duplicate INN is refused, and checks that saving stores the profile, rebuilds the web service's
 * base URL and clears the stored token. The helpers lay out lists by hand and read values back
 * from dialogs.
 */
package com.galnodex.datamobile.trade.atol

import android.content.Context
import android.support.v4.app.DialogFragment
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import com.galnodex.datamobile.trade.AppTest
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.atol_online.AtolOnlineWebservice
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewListDialog
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.atol_online.model.AtolOnlineProfile
import com.galnodex.datamobile.trade.common.objects.atol_online.model.enums.SnoEnumAtol
import com.galnodex.datamobile.trade.repositories.local.AtolOnlineProfilesLocalRepo
import com.galnodex.datamobile.trade.ui.fragment.AtolOnlineProfileParamsFragment
import com.galnodex.datamobile.trade.ui.fragment.AtolOnlineProfilesFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import retrofit2.Retrofit

/** The Atol Online profiles, reached from the KKM settings of the admin part. */
class AtolProfilesTest : AppTest() {
    /**
     * The tests seed this local profile store directly and check it against what the screens show.
     */
    private val repo = AtolOnlineProfilesLocalRepo()

    @Test
    fun profilesAreMigratedCreatedOpenedMadeDefaultAndDeleted() {
        // The old preferences are committed before the screens open, so they are already in place
        // when the profile list is first shown.
        context.getSharedPreferences("AtolOnlineSettings", Context.MODE_PRIVATE).edit()
            .putString("ATOL_ONLINE_ADDRESS", "127.0.0.1:9").putString("ATOL_ONLINE_LOGIN", "old")
            .putString("ATOL_ONLINE_PASSWORD", "pw").putString("ATOL_ONLINE_GROUPCODE", "g1")
            .putString("ATOL_ONLINE_KKT_INN", "7700000001").commit()
        val admin = openProfiles()
        // the old settings became the default profile
        assertEquals(listOf("Основной профиль"), rows(admin))
        val old = repo.getDefaultProfile()!!
        assertEquals(listOf("127.0.0.1:9", "old", "pw", "g1", "7700000001"),
            listOf(old.address, old.login, old.password, old.groupcode, old.kktInn))

        // create: "add" asks a name and opens the editor for it
        admin.toolbar.menu.performIdentifierAction(R.id.add_atol_profile, 0)
        idle()
        type(admin, "Касса 2")
        assertTrue(admin.getCurrentFragment() is AtolOnlineProfileParamsFragment)
        // The editor shows the typed name as the subtitle of its name field.
        assertEquals("Касса 2", subtitle(admin, R.id.dmstAtolSettingsName))
        // the profile as the editor saves it; back to the list
        repo.insert(AtolOnlineProfile("127.0.0.1:8", "new", "pw2", "g2", true, "7700000002").apply { name = "Касса 2" })
        admin.onBackPressed(); idle()
        assertTrue(admin.getCurrentFragment() is AtolOnlineProfilesFragment)
        // After going back, the list must show both profiles with the old default first, so it
        // reflects the direct insert.
        assertEquals(listOf("Основной профиль", "Касса 2"), rows(admin))

        // open: a tap on the row shows its parameters
        row(admin, 1).performClick(); idle()
        assertEquals("new", subtitle(admin, R.id.dmstAtolSettingsLogin))
        admin.onBackPressed(); idle()

        // set default, then the default one cannot be deleted, the other one can
        menu(admin, 1, R.id.popupitem_atol_profiles_in_list_default)
        assertEquals("new", repo.getDefaultProfile()!!.login)
        // Making the second profile the default must also clear the flag on the first, leaving
        // exactly one default.
        assertEquals(1, repo.getList().count { it.isDefault })
        // Row 1 is now the default, so its delete is refused and both profiles stay; row 0, the
        // former default, can then be deleted.
        menu(admin, 1, R.id.popupitem_atol_profiles_in_list_delete)
        assertTrue(error(admin, "Нельзя удалить профиль по умолчанию"))
        assertEquals(2, repo.getList().size)
        menu(admin, 0, R.id.popupitem_atol_profiles_in_list_delete)
        assertEquals(listOf("Касса 2"), repo.getList().map { it.name })
        assertEquals(listOf("Касса 2"), rows(admin))
    }

    @Test
    fun noOldSettingsMakeNoBlankDefaultProfile() {
        // With no old preferences, opening the list must not create a profile.
        val admin = openProfiles()
        assertEquals(emptyList<String>(), rows(admin))
        assertEquals(0, repo.getList().size)
    }

    @Test
    fun parametersAreEditedCheckedSavedAndRebuildTheWebService() {
        // the profiles as the profile list leaves them: the default one and another
        repo.insert(AtolOnlineProfile(DMEnums.AtolOnlineEnvironment.PRODUCTION.address, "a", "b", "c", true, "7700000001")
            .apply { name = "Основной профиль"; isDefault = true; sno = SnoEnumAtol.OSN; senderEmail = "a@b.ru" })
        repo.insert(AtolOnlineProfile("127.0.0.1:8", "new", "pw2", "g2", true, "7700000002").apply { name = "Касса 2" })
        // A token is stored first so the save can be shown to clear it.
        context.getSharedPreferences("AtolOnlineSettings", Context.MODE_PRIVATE).edit().putString("ATOL_ONLINE_TOKEN", "old-token").commit()
        val admin = openProfiles()
        row(admin, 0).performClick(); idle()

        // "Тестовая" fills in the FFD 1.2 test account, "Пользовательская" takes what is typed
        field(admin, R.id.dmstAtolSettingsTypeOfAddress); pick(1)
        assertEquals(listOf("testonline.atol.ru", "v5-online-atol-ru"),
            listOf(subtitle(admin, R.id.dmstAtolSettingsAddress), subtitle(admin, R.id.dmstAtolSettingsLogin)))
        // After switching to item 2, the address and login take typed values; each field below is
        // set through its own input dialog.
        field(admin, R.id.dmstAtolSettingsTypeOfAddress); pick(2)
        field(admin, R.id.dmstAtolSettingsAddress); type(admin, "127.0.0.1:18443")
        field(admin, R.id.dmstAtolSettingsLogin); type(admin, "stand")
        field(admin, R.id.dmstAtolSettingsPassword); type(admin, "secret")
        field(admin, R.id.dmstAtolSettingsGroupcode); type(admin, "grp")
        field(admin, R.id.dmstAtolSettingsKktInn); type(admin, "7700000002")
        field(admin, R.id.dmstAtolSettingsSno); pick(2)  // УСН доходы
        val ffd12 = admin.findViewById<Switch>(R.id.svAtolSettingsFFD12)
        val ism = admin.findViewById<Switch>(R.id.svAtolSettingsIsIsmOptional)
        // ISM is toggled while it is still enabled; turning the ffd12 switch off then disables it,
        // yet the saved profile still has isIsmOptional set.
        ism.performClick()
        ffd12.performClick(); idle()
        assertTrue(!ffd12.isChecked && !ism.isEnabled)
        admin.findViewById<Switch>(R.id.svAtolSettingsIsEnterCashierName).performClick(); idle()
        // Turning on cashier-name entry enables the cashier name field that is edited next.
        assertTrue(admin.findViewById<View>(R.id.dmstAtolSettingsCashierName).isEnabled)
        field(admin, R.id.dmstAtolSettingsCashierName); type(admin, "Иванов И.И.")

        // the INN of the other profile is refused, nothing is stored
        admin.toolbar.menu.performIdentifierAction(R.id.save_atol_profile, 0); idle()
        // error opens the snackbar's details and looks for the message in a shown dialog, and the
        // default profile keeps its old login, so nothing was written.
        assertTrue(error(admin, "Профиль с таким ИНН уже есть"))
        assertEquals("a", repo.getDefaultProfile()!!.login)

        field(admin, R.id.dmstAtolSettingsKktInn); type(admin, "7700000003")
        admin.toolbar.menu.performIdentifierAction(R.id.save_atol_profile, 0); idle()
        assertTrue(admin.getCurrentFragment() is AtolOnlineProfilesFragment)
        val p = repo.getDefaultProfile()!!
        assertEquals(listOf("127.0.0.1:18443", "stand", "secret", "grp", "7700000003", "Иванов И.И."),
            listOf(p.address, p.login, p.password, p.groupcode, p.kktInn, p.cashierName))
        assertEquals(SnoEnumAtol.USN_INCOME, p.sno)
        assertTrue(!p.isFfd12 && p.isIsmOptional && p.isEnterCashierName)
        // the web service now goes to the saved address, with a new token to come
        val retrofit = AtolOnlineWebservice::class.java.getDeclaredField("instance").apply { isAccessible = true }.get(null) as Retrofit
        assertEquals("https://127.0.0.1:18443/possystem/v4/", retrofit.baseUrl().toString())
        assertEquals("", context.getSharedPreferences("AtolOnlineSettings", Context.MODE_PRIVATE).getString("ATOL_ONLINE_TOKEN", null))
    }

    /** AdminSplash → admin login → common settings, tab "devices" → KKM → KKM settings → Atol Online. */
    private fun openProfiles(): DMBaseFragmentActivity {
        // The same entry path as openAdminMain: with no users, the login button lets the test in.
        val login = startAdmin()
        login.findViewById<Button>(R.id.btnAdminLogin).performClick()
        val admin = follow(login) as DMBaseFragmentActivity
        idle()
        admin.findViewById<ViewPager>(R.id.vpAdminCommonSettings).currentItem = 2
        idle()
        // Each click replaces the fragment, so every step waits before the next view is looked up.
        for (id in listOf(R.id.dmstSettingsKKMSettings, R.id.dmstSettingsKKMOpenSettings, R.id.dmstSettingsAtolOnline)) {
            admin.findViewById<View>(id).performClick()
            idle()
        }
        assertTrue(admin.getCurrentFragment() is AtolOnlineProfilesFragment)
        return admin
    }

    /**
     * A fixed wait: the condition never holds, so idleUntil serves only to let time pass.
     */
    private fun idle() = idleUntil(300) { false }

    private fun rows(admin: DMBaseFragmentActivity): List<String> {
        val rv = admin.findViewById<RecyclerView>(R.id.rvAtolOnlineProfiles)
        // The RecyclerView is measured and laid out at a fixed size by hand because its children
        // exist only after layout; childCount then covers only the rows that fit, which is enough
        // for the two profiles used here.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tvAdapterProfileName).text.toString() }
    }

    private fun row(admin: DMBaseFragmentActivity, i: Int): View {
        // Called only for its layout step, so that getChildAt finds the row; i is a child index,
        // which matches the adapter position because every row fits.
        rows(admin)
        return admin.findViewById<RecyclerView>(R.id.rvAtolOnlineProfiles).getChildAt(i)
    }

    /** Opens the row's menu and picks [item]. */
    private fun menu(admin: DMBaseFragmentActivity, i: Int, item: Int) {
        row(admin, i).findViewById<View>(R.id.ibAdapterProfileItemMenu).performClick()
        idle()
        // The row menu is a popup window whose content holds a ListView of MenuItems, and the
        // position is found by itemId, so the order of the menu items does not matter.
        val popup = shadowOf(admin.application).latestPopupWindow
        val list = find<ListView>(popup.contentView)
        val pos = (0 until list.adapter.count).first { (list.adapter.getItem(it) as android.view.MenuItem).itemId == item }
        // performItemClick needs a row view, and a fresh one from the adapter serves.
        list.performItemClick(list.adapter.getView(pos, null, list), pos, list.adapter.getItemId(pos))
        idle()
    }

    private fun field(admin: DMBaseFragmentActivity, id: Int) {
        admin.findViewById<View>(id).performClick(); idle()
    }

    /** Picks item [i] of the list dialog on top. */
    private fun pick(i: Int) {
        // The latest dialog must be a DMNewListDialog; measure(0, 0) gives unspecified specs for
        // both sides, and the layout creates the children before child i is tapped.
        val rv = (ShadowDialog.getLatestDialog() as DMNewListDialog).recyclerView!!
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        rv.getChildAt(i).performClick(); idle()
    }

    /** The error snackbar's "details" shows [text]. */
    private fun error(admin: DMBaseFragmentActivity, text: String): Boolean {
        val details = context.getString(R.string.res_snackbar_error_details)
        // The text match ignores case, and the last matching TextView in tree order is the one
        // clicked.
        all(admin.window.decorView).last { it is TextView && it.text.toString().equals(details, true) }.performClick()
        idle()
        return shown(text)
    }

    /**
     * Every shown dialog is searched, not only the latest, and only the dialogs still showing
     * count.
     */
    private fun shown(text: String) = ShadowDialog.getShownDialogs().any { d ->
        d.isShowing && all(d.window!!.decorView).any { it is TextView && it.text.toString() == text }
    }

    private fun subtitle(admin: DMBaseFragmentActivity, id: Int): String =
        admin.findViewById<com.galnodex.datamobile.trade.common.elements.DMSubtitleView>(id).subtitle.toString()

    /** Types [text] into the input dialog on top and applies it. */
    private fun type(admin: DMBaseFragmentActivity, text: String) {
        // The input dialog is the last DialogFragment in the fragment manager and must be an
        // AlertDialog; its first EditText gets the text before the positive button applies it.
        val dialog = admin.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().dialog as AlertDialog
        find<EditText>(dialog.window!!.decorView).setText(text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    private inline fun <reified T : View> find(v: View): T = all(v).filterIsInstance<T>().first()
    /**
     * Lists the view itself and then every descendant, depth first, and find returns the first of
     * the wanted type.
     */
    private fun all(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()
}
