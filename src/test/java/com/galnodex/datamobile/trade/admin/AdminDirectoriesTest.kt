/*
 * Opens each admin directory screen from the drawer after a data load and checks that its list
 * shows the expected rows. A second test checks that the About dialog shows the app's version
 * line.
 */
package com.galnodex.datamobile.trade.admin

import com.galnodex.datamobile.trade.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** The directory screens list what the data load put in the database; the About screen. */
class AdminDirectoriesTest : AdminTest() {

    @Test
    fun directoriesListTheLoadedRows() {
        val main = openAdminMain()
        loadFromServer()
        mapOf(
            R.id.menu_admin_directory_users to listOf("Администратор", "Курьер Иванов"),
            R.id.menu_admin_directory_partners to listOf("ООО Ромашка"),
            R.id.menu_admin_directory_order_statuses to listOf("Новый", "В работе", "Доставлен"),
            R.id.menu_admin_directory_pay_statuses to listOf("Не оплачен", "Оплачен"),
            R.id.menu_admin_directory_delivery_reason_cancel to listOf("Отказ покупателя", "Брак"),
            R.id.menu_admin_directory_properties to listOf("Нет свойств")
        ).forEach { (item, rows) ->
            val shown = texts(main.drawer(item).view!!)
            assertTrue("$item: $shown", shown.containsAll(rows))
        }
    }

    @Test
    fun aboutShowsTheVersions() {
        val main = openAdminMain()
        main.drawer(R.id.menu_sidebar_about)
        val shown = texts(ShadowDialog.getLatestDialog().window!!.decorView)
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        assertTrue(shown.toString(), shown.contains(context.getString(R.string.title_version_with_data, version, 23)))
    }
}
