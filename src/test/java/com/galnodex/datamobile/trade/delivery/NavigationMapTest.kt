package com.galnodex.datamobile.trade.delivery

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.location.Address
import android.location.Geocoder
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterDocs
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.elements.OSMPinMarker
import com.galnodex.datamobile.trade.common.objects.BaseDocument
import com.galnodex.datamobile.trade.common.objects.MapDeliveryAddress
import com.galnodex.datamobile.trade.forms.common.MainActivity
import com.galnodex.datamobile.trade.forms.delivery.ActivityDeliveryOrder
import com.galnodex.datamobile.trade.user.UserTest
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.osmdroid.views.MapView
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowPaint
import java.io.File
import java.util.Locale

/**
 * Stands in for the platform geocoding service (a network service not to be had here): every Geocoder lookup by
 * name (the sync forms end in this listener form) answers from [places], as Robolectric's setFromLocation does;
 * [onMainThread] counts the lookups made on the main thread, where a network lookup freezes the screen.
 */
@Implements(Geocoder::class)
class ShadowNameGeocoder {
    companion object {
        val places = HashMap<String, Pair<Double, Double>>()
        var onMainThread = 0
        @JvmStatic @Implementation fun isPresent() = true
    }

    @Implementation
    fun getFromLocationName(name: String, max: Int, lowLat: Double, lowLon: Double, upLat: Double, upLon: Double, listener: Geocoder.GeocodeListener) {
        if (Looper.myLooper() == Looper.getMainLooper()) onMainThread++
        listener.onGeocode(listOfNotNull(places[name]?.let { Address(Locale.getDefault()).apply { latitude = it.first; longitude = it.second } }))
    }
}

/**
 * Robolectric's legacy graphics (the native one has no Linux Arm build) measure no font: ascent and descent are 0, so
 * a text label's bitmap has no height. This gives Paint the line metrics of a usual sans font.
 */
@Implements(Paint::class)
class ShadowFontPaint : ShadowPaint() {
    @Implementation fun ascent() = -0.93f * textSize
    @Implementation fun descent() = 0.24f * textSize
}

/** Navigation to a delivery's address and the map of deliveries, as the courier. */
@Config(shadows = [ShadowNameGeocoder::class, ShadowFontPaint::class])
class NavigationMapTest : CourierTest() {

    /**
     * The demo courier (the stand-in refuses the licence, so the documents are in the demo database), with seed
     * delivery 701 copied under [id] at [address], taken by this device earlier.
     */
    private fun courierWithTaken(id: Int, address: String): MainActivity {
        ShadowNameGeocoder.places[address] = 55.7558 to 37.6173
        val main = demoCourier { holdDelivery(id, taken = true) { addProperty("Address", address) } }
        assertTrue(idleUntil { main.findViewById<ViewGroup>(R.id.vpDeliveryOrders)?.getChildAt(1) != null })
        val taken = main.findViewById<ViewGroup>(R.id.vpDeliveryOrders).getChildAt(1).findViewById<RecyclerView>(R.id.rvDeliveryOrders)
        assertTrue(idleUntil { taken.visibility == View.VISIBLE && (taken.adapter as AdapterDocs).deliveries.orEmpty().any { (it.getDoc() as? BaseDocument)?.number == "Д-000$id" } })
        return main
    }

    @Test
    fun theCardsMapButtonGeocodesTheAddressAndOpensTheChosenNavigator() {
        settings().edit().putInt("DELIVERY_NAVIGATION_SERVICE", 3).commit()       // 2GIS, as the admin chose it
        val main = courierWithTaken(710, "ул. Мира, 3")
        val route = Intent(Intent.ACTION_VIEW, Uri.parse("dgis://2gis.ru/routeSearch/to/37.6173,55.7558")).setPackage("ru.dublgis.dgismobile")
        shadowOf(context.packageManager).addResolveInfoForIntent(route, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "ru.dublgis.dgismobile"; name = "ru.dublgis.dgismobile.Main" } })
        main.findViewById<ViewGroup>(R.id.vpDeliveryOrders).getChildAt(1).findViewById<RecyclerView>(R.id.rvDeliveryOrders).getChildAt(1).performClick()
        assertTrue(idleUntil { shadowOf(main).peekNextStartedActivity() != null })
        val card = follow(main)
        assertTrue(idleUntil { card.findViewById<View>(R.id.imgbtnDeliveryOrderOpenMaps) != null })
        card.findViewById<View>(R.id.imgbtnDeliveryOrderOpenMaps).performClick()
        var started: Intent? = null
        assertTrue(idleUntil { started = shadowOf(card).nextStartedActivity; started != null })
        assertTrue(route.filterEquals(started))
    }

    /** The map of deliveries, opened from the side menu, once it shows the pin of a document. */
    private fun openMap(main: MainActivity): MapView {
        // no tiles from the internet: the map view is switched to local tiles as soon as the screen makes it
        main.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, state: android.os.Bundle?) {
                v.findViewById<MapView>(R.id.map)?.setUseDataConnection(false)
            }
        }, false)
        main.findViewById<NavigationView>(R.id.nvMainDelivery).menu.performIdentifierAction(R.id.menu_delivery_operations_map_of_orders, 0)
        assertTrue(idleUntil { main.findViewById<MapView>(R.id.map)?.overlays.orEmpty().any { (it as? OSMPinMarker)?.relatedObject != null } })
        return main.findViewById(R.id.map)
    }

    @Test
    fun theMapMarksATakenDeliveryAndItsSheetOpensIt() {
        val main = courierWithTaken(711, "ул. Мира, 5")
        val map = openMap(main)
        assertTrue(!map.useDataConnection())
        val marker = map.overlays.filterIsInstance<OSMPinMarker>().single { (it.relatedObject as? MapDeliveryAddress)?.docItem != null }
        assertEquals(55.7558 to 37.6173, marker.position.latitude to marker.position.longitude)

        // the courier scrolls to the marker and taps it
        map.controller.setCenter(marker.position)
        map.draw(Canvas(Bitmap.createBitmap(map.width, map.height, Bitmap.Config.ARGB_8888)))
        val at = map.projection.toPixels(marker.position, Point())
        val now = SystemClock.uptimeMillis()
        map.overlayManager.onSingleTapConfirmed(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at.x.toFloat(), at.y.toFloat() - 10, 0), map)
        idleUntil(300) { false }
        main.findViewById<View>(R.id.dmsbvFragmentMapOpenDelivery).performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(ActivityDeliveryOrder::class.java.name, next.component?.className)
        assertEquals(711, next.getIntExtra(Core.INTENT_DELIVERY_SERVER_ID, 0))
    }

    @Test
    fun theMapLooksUpTheAddressesOffTheMainThread() {
        val main = courierWithTaken(712, "ул. Мира, 7")
        ShadowNameGeocoder.onMainThread = 0
        openMap(main)
        assertEquals(0, ShadowNameGeocoder.onMainThread)
    }
}
