package com.galnodex.datamobile.trade.delivery

import android.app.Activity
import com.galnodex.datamobile.trade.AppTest
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.forms.common.LoginActivity
import com.galnodex.datamobile.trade.forms.common.Splash
import com.galnodex.datamobile.trade.forms.delivery.FragmentDeliveries
import com.galnodex.datamobile.trade.interactors.load.LoadInteractor
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.robolectric.Robolectric
import android.widget.Spinner
import android.widget.EditText

class DeliveryTest : AppTest() {

    private fun loginCourier(): DMBaseFragmentActivity {
        startAdmin()
        runBlocking { LoadInteractor().loadData(null) }
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        val login = follow(splash) as LoginActivity
        idleUntil { login.findViewById<Spinner>(R.id.spnrLoginUsers).adapter?.count ?: 0 > 1 }
        val sp = login.findViewById<Spinner>(R.id.spnrLoginUsers)
        for (i in 0 until sp.adapter.count) println("USER $i ${sp.adapter.getItem(i)}")
        sp.setSelection(1)
        login.findViewById<EditText>(R.id.etLoginPassword).setText("1111")
        login.findViewById<android.view.View>(R.id.btnLogin).performClick()
        idleUntil { startedBy(login) != null }
        return Robolectric.buildActivity(Class.forName(shadowOfNext!!.component!!.className) as Class<Activity>).setup().get() as DMBaseFragmentActivity
    }
    private var shadowOfNext: android.content.Intent? = null

    @Test
    fun explore() {
        startAdmin()
        runBlocking { println("LOAD " + LoadInteractor().loadData { println("P: $it") }) }
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        val login = follow(splash) as LoginActivity
        idleUntil { (login.findViewById<Spinner>(R.id.spnrLoginUsers).adapter?.count ?: 0) > 1 }
        val sp = login.findViewById<Spinner>(R.id.spnrLoginUsers)
        for (i in 0 until sp.adapter.count) println("USER $i ${sp.adapter.getItem(i)}")
    }
}
