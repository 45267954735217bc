/*
 * Shows the current user's delivery, refund and task documents as pins on an osmdroid map, with a
 * one-shot network location fix and a bottom sheet of details for a tapped pin. onCreateView sets
 * up the map, starts location updates and launches a coroutine. That coroutine geocodes document
 * addresses on the IO dispatcher through loadAddress, then builds pins on Main with
 * showAddMarkersByAddresses. Each pin keeps its MapDeliveryAddress as relatedObject, and its click
 * listener reads the document back from it to fill and expand the bottom sheet. The first location
 * fix recentres the map and stops updates. onDestroyView stops updates, cancels pending geocoding
 * and clears a flag so that a new view loads its pins again.
 */
package com.galnodex.datamobile.trade.forms.delivery

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.location.Criteria
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.google.android.gms.maps.model.LatLng
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterDocPhones
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.elements.OSMPinMarker
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.DeliveryTask
import com.galnodex.datamobile.trade.common.objects.MapDeliveryAddress
import com.galnodex.datamobile.trade.interactors.delivery.FragmentMapDeliveriesInteractor

import java.io.IOException

import kotlin.coroutines.CoroutineContext

import kotlinx.android.synthetic.main.delivery_fragment_map_of_deliveries_osm.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.osmdroid.config.Configuration
import org.osmdroid.events.DelayedMapListener
import org.osmdroid.events.MapListener
import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.ItemizedIconOverlay
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.OverlayItem
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay

/**
 * Acts as its own coroutine scope, so launches are tied to coroutineContext. It is also the
 * LocationListener passed to LocationManager, so fixes arrive in onLocationChanged.
 */
class FragmentMapOfDeliveriesOSM : DMBaseFragment(), CoroutineScope, LocationListener {

    /**
     * Coroutines start on the main thread. The SupervisorJob keeps one failed child from
     * cancelling the scope. onDestroyView cancels only its children, so the same scope serves a
     * view created again later.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    /**
     * Shared by the first request and by the repeat request in onRequestPermissionsResult.
     */
    private val REQUEST_PERMISSIONS_REQUEST_CODE = 1
    private val interactor = FragmentMapDeliveriesInteractor()

    private var map: MapView? = null
    /**
     * Filled by loadAddress off the main thread. An entry gets latLng only when geocoding found
     * its address, and entries without it get no pin.
     */
    private var addresses: ArrayList<MapDeliveryAddress>? = null

    private var items: ArrayList<OverlayItem>? = null
    private var showPositionBtn: FloatingActionButton? = null

    /**
     * lateinit and assigned inside a try in onCreateView, so onDestroyView checks isInitialized
     * before using it.
     */
    private lateinit var locationManager: LocationManager

    private var currentLocation: Location? = null
    private var currentLocationIsShowed = false
    /**
     * Raised when pins are built and lowered in onDestroyView, so the geocoding launch in
     * onCreateView runs again for a new view.
     */
    private var currentAddressesIsShowed = false

    private var markerTextSize = 30F
    private var bottomSheetBehavior: BottomSheetBehavior<LinearLayout>? = null

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        try {
            // A null inflater throws here and falls to the outer catch, which returns null, so the
            // fragment gets no view.
            val view = inflater!!.inflate(R.layout.delivery_fragment_map_of_deliveries_osm, container, false)
            parentActivity.initToolbar(Utils.getResourcesString(R.string.delivery_sidebar_maps_of_order), null, R.menu.toolbar_empty, R.mipmap.ic_menu_white)

            //region configure map
            val ctx = Core.context
            // Loads osmdroid settings from the app's default shared preferences before the map
            // view is configured.
            Configuration.getInstance().load(ctx, PreferenceManager.getDefaultSharedPreferences(ctx))

            map = view.findViewById<View>(R.id.map) as MapView
            showPositionBtn = view.findViewById(R.id.dmsbvFragmentMapShowPosition)

            try {
                locationManager = parentActivity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                val criteria = Criteria()
                criteria.powerRequirement = Criteria.POWER_HIGH
                locationManager.getBestProvider(criteria, true)
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                ) {
                }
                // Asks for network updates with zero minimum time and distance, so the first fix
                // arrives as soon as the provider has one; onLocationChanged then removes this
                // listener. Without location permission these calls throw SecurityException, which
                // is caught below, and currentLocation stays null.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0f, this)
                // Null when the provider has no cached fix; the start point below then falls back
                // to latitude and longitude 0.0.
                currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Re-reads the last network fix on each tap instead of waiting for an update. A null
            // result centres on 0.0, 0.0, while a SecurityException keeps the previous
            // currentLocation.
            showPositionBtn?.setOnClickListener {
                try {
                    currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                } catch (e: SecurityException) {
                    e.printStackTrace()
                }
                val pnt = GeoPoint(currentLocation?.latitude ?: 0.0, currentLocation?.longitude ?: 0.0)
                map?.controller?.setCenter(pnt)
            }

            bottomSheetBehavior = BottomSheetBehavior.from<LinearLayout>(view.findViewById(R.id.bottom_sheet))
            // Starts hidden; a pin tap expands it.
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN

            map?.setTileSource(TileSourceFactory.MAPNIK)

            // Asks only for those listed permissions not yet granted; the results come back in
            // onRequestPermissionsResult.
            requestPermissionsIfNecessary(arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ))

            map?.setMultiTouchControls(true)
            // Zoom is kept within 8 to 21, so map events give getTextSizeByZoom only values in
            // that range.
            map?.setMinZoomLevel(8.0)
            map?.setMaxZoomLevel(21.0)


            // DelayedMapListener forwards an event only after 100 ms pass without a new one, so a
            // pinch or drag updates the pin text size once it settles. Scroll events carry no
            // zoom, so onScroll reads the zoom from the map itself.
            map?.setMapListener(DelayedMapListener(object : MapListener {
                override fun onZoom(e: ZoomEvent?): Boolean {
                    // textSize is set on OSMPinMarker itself, not on one marker, so every pin
                    // shares the value. A null event counts as zoom 0.0, which maps to 30.
                    OSMPinMarker.textSize = getTextSizeByZoom(e?.zoomLevel ?: 0.0)
                    return true
                }

                override fun onScroll(e: ScrollEvent): Boolean {
                    OSMPinMarker.textSize = getTextSizeByZoom(e.source.zoomLevelDouble)
                    return true
                }

            }, 100))

            val mapController = map?.controller
            mapController?.setZoom(12.0)
            // Uses the fix from getLastKnownLocation above, or 0.0, 0.0 when there is none. The
            // person pin is placed here once and later fixes do not move it.
            val startPoint = GeoPoint(currentLocation?.latitude ?: 0.0, currentLocation?.longitude ?: 0.0)
            mapController?.setCenter(startPoint)
            setMyLocationPin(startPoint)


            // Enables two-finger rotation of the map.
            val mRotationGestureOverlay = RotationGestureOverlay(context, map)
            mRotationGestureOverlay.isEnabled = true
            map?.overlays?.add(mRotationGestureOverlay)

            // Addresses are geocoded on IO; the pins are added on Main once all lookups are done.
            if (!currentAddressesIsShowed && map != null) launch {
                // A null result from loadAddress makes showAddMarkersByAddresses return early with
                // no pins.
                addresses = withContext(Dispatchers.IO) { loadAddress() }
                items = showAddMarkersByAddresses()
                // Redraws the map so the pins just added to its overlays appear.
                map?.invalidate()
            }

            val overlay = ItemizedOverlayWithFocus<OverlayItem?>(items ?: ArrayList(), object : ItemizedIconOverlay.OnItemGestureListener<OverlayItem?> {
                override fun onItemSingleTapUp(index: Int, item: OverlayItem?): Boolean {
                    // Returning true marks a single tap as handled. A long press returns false and
                    // is left to other overlays.
                    return true
                }

                override fun onItemLongPress(index: Int, item: OverlayItem?): Boolean {
                    return false
                }
            }, context)
            overlay.setFocusItemsOnTap(true)
            // The old focus is cleared before the new item is focused, so at most one item is
            // shown focused.
            overlay.setOnFocusChangeListener { _, focusedItem ->
                overlay.unSetFocusedItem()
                overlay.setFocusedItem(focusedItem)
            }
            overlay.setMarkerBackgroundColor(Color.BLUE)
            overlay.setMarkerTitleForegroundColor(Color.WHITE)
            overlay.setMarkerDescriptionForegroundColor(Color.WHITE)


            map?.overlays?.add(overlay)

            return view
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Runs on an IO worker. For each document it picks the address field by docType, geocodes it
     * and stores the first match in item.latLng, then returns the same list with those changes. An
     * exception inside one item only skips that item, while a failure in getListForCurrentUser
     * makes the method return null.
     */
    private fun loadAddress(): ArrayList<MapDeliveryAddress>? {
        try {
            val list = interactor.getListForCurrentUser()
            for (item in list) {
                try {
                    if (item.docItem == null)
                        continue

                    // Stays empty for any other docType, so such items are not geocoded.
                    var address: String? = ""
                    if(item.docItem?.docType == DMEnums.DocType.DELIVERY) {
                        address = (item.docItem!!.doc as Delivery).address
                    } else if(item.docItem?.docType == DMEnums.DocType.DELIVERY_REFUND){
                        address = (item.docItem!!.doc as DeliveryRefund).address
                    } else if(item.docItem?.docType == DMEnums.DocType.DELIVERY_TASK){
                        address = (item.docItem!!.doc as DeliveryTask).address
                    }

                    if (!address.isNullOrEmpty()) {
                        // Makes up to 10 attempts and retries only on IOException; any call that
                        // returns, with or without a match, ends the loop. Example: two
                        // IOExceptions followed by an empty result make three calls and leave
                        // latLng unset.
                        for (i in 0 until 10) {
                            try {
                                val geoCoder = Geocoder(context)
                                // Geocoder lookup blocks the calling thread, an IO worker
                                // here.
                                val addresses = geoCoder.getFromLocationName(address, 1)
                                // At most one result is requested, so only index 0 is read.
                                if (!addresses.isNullOrEmpty()) {
                                    item.latLng = LatLng(addresses[0].latitude, addresses[0].longitude)
                                }
                                break
                            } catch (e: IOException) { e.printStackTrace() }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return list
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Collects the permissions that came back denied but may still be asked for, and requests them
     * again with the same code; if none qualify, nothing happens. Example: fine location denied
     * with a rationale allowed and storage granted leads to a request for location alone.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val permissionsToRequest = ArrayList<String>()
        var i = 0
        while (i < grantResults.size) {
            // Asked again only when denied and the system will still show its dialog. A permission
            // denied for good, or one the system no longer grants, is refused at once and would
            // loop.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED && ActivityCompat.shouldShowRequestPermissionRationale(parentActivity, permissions[i]))
                permissionsToRequest.add(permissions[i])
            i++
        }
        if (permissionsToRequest.size > 0) {
            ActivityCompat.requestPermissions(
                parentActivity,
                permissionsToRequest.toTypedArray(),
                REQUEST_PERMISSIONS_REQUEST_CODE
            )
        }
    }

    /**
     * Example: with fine location granted and storage not, only storage is requested; when both
     * are granted no dialog appears.
     */
    private fun requestPermissionsIfNecessary(permissions: Array<String>) {
        val permissionsToRequest = ArrayList<String>()
        permissions.forEach { permission ->
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission)
            }
        }
        if (permissionsToRequest.size > 0) {
            ActivityCompat.requestPermissions(
                parentActivity,
                permissionsToRequest.toTypedArray(),
                REQUEST_PERMISSIONS_REQUEST_CODE
            )
        }
    }


    /**
     * Runs on Main from the launch in onCreateView. Builds one OSMPinMarker per geocoded address
     * and adds each one directly to map.overlays. The flag is raised before the null check, so a
     * failed load also counts as shown for this view.
     */
    private fun showAddMarkersByAddresses(): ArrayList<OverlayItem>? {
        val items = ArrayList<OverlayItem>()
        currentAddressesIsShowed = true
        if (addresses == null)
            return null
        // Recentres on any known fix before the pins go in; through onLocationChanged this also
        // stops location updates.
        currentLocation?.let { onLocationChanged(it) }
        addresses!!.forEach { address ->
            try {
                // Skips addresses that geocoding could not place.
                if(address.latLng == null)
                    return@forEach

                val pinMarker = OSMPinMarker(map, context)
                // Rounds the coordinates to four decimals through formatLatLang.
                pinMarker.position = GeoPoint(formatLatLang(address.latLng?.latitude ?:  0.0), formatLatLang(address.latLng?.longitude ?:  0.0))
                pinMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                // The click listener reads the document back through this link.
                pinMarker.relatedObject = address

                // Tint and label depend on type and state. Unloaded documents of all three types
                // share one tint and show dateFinish. Other documents get a tint for their type,
                // their priority, and a from–to range when either date is set.
                var drawable = resources.getDrawable(R.drawable.ic_place_black_36dp)
                var text = ""
                var time = ""
                var priority = 0
                // Refunds and tasks are matched explicitly; any other type falls to the last
                // branch and is cast as Delivery.
                if(address.docItem?.docType == DMEnums.DocType.DELIVERY_REFUND) {
                    val refund = address.docItem!!.doc!! as DeliveryRefund
                    text = refund.number ?: ""
                    if (refund.isUnloaded) {
                        time = refund.dateFinish ?: ""
                        drawable.setColorFilter(Color.parseColor("#774c4f4c"), PorterDuff.Mode.SRC_IN)
                    } else {
                        drawable.setColorFilter(Color.parseColor("#bf5454"), PorterDuff.Mode.SRC_IN)
                        priority = refund.priority
                        // Example: dateFrom set and dateTo empty still formats the range, with the
                        // empty side written as "".
                        if ((refund.dateFrom != null && refund.dateFrom != "") || (refund.dateTo != null && refund.dateTo != ""))
                            time = String.format(Utils.getResourcesString(R.string.res_delivery_date_from_to_values), refund.dateFrom ?: "", refund.dateTo ?: "")
                    }
                } else if(address.docItem?.docType == DMEnums.DocType.DELIVERY_TASK) { // DELIVERY_TASK
                    val task = address.docItem!!.doc!! as DeliveryTask
                    text = task.number ?: ""
                    if (task.isUnloaded) {
                        drawable.setColorFilter(Color.parseColor("#774c4f4c"), PorterDuff.Mode.SRC_IN)
                        time = task.dateFinish ?: ""
                    } else {
                        drawable.setColorFilter(Color.parseColor("#409b58"), PorterDuff.Mode.SRC_IN)
                        priority = task.priority
                        if ((task.dateFrom != null && task.dateFrom != "") || (task.dateTo != null && task.dateTo != ""))
                            time = String.format(Utils.getResourcesString(R.string.res_delivery_date_from_to_values), task.dateFrom ?: "", task.dateTo ?: "")
                    }
                } else { // DELIVERY
                    val delivery = address.docItem!!.doc!! as Delivery
                    text = delivery.number ?: ""
                    if (delivery.isUnloaded) {
                        time = delivery.dateFinish ?: ""
                        drawable.setColorFilter(Color.parseColor("#774c4f4c"), PorterDuff.Mode.SRC_IN)
                    } else {
                        drawable.setColorFilter(Color.parseColor("#f49a30"), PorterDuff.Mode.SRC_IN)
                        priority = delivery.priority
                        if ((delivery.dateFrom != null && delivery.dateFrom != "") || (delivery.dateTo != null && delivery.dateTo != ""))
                            time = String.format(Utils.getResourcesString(R.string.res_delivery_date_from_to_values), delivery.dateFrom ?: "", delivery.dateTo ?: "")
                    }
                }

                // With no time, number or priority, the pin shows only the tinted icon.
                if(time == "" && text == "" && priority == 0) {
                    pinMarker.setIconOverrided(drawable)
                } else {
                    pinMarker.setIconWithText(drawable, time, text, priority)
                }



                // An exception before this line leaves the address without a pin, and the catch
                // below moves on to the next address.
                map?.overlays?.add(pinMarker)

                // Fills the bottom sheet from the tapped pin's document and expands it. Returning
                // true marks the tap as handled.
                pinMarker.setOnMarkerClickListener(fun(marker: Marker?, map: MapView?): Boolean


                {
                    val relatedAddress = marker?.relatedObject as MapDeliveryAddress?

                    var contentTextNumber: String? = null
                    var contentTextAddress: String? = null
                    var clientName: String? = null
                    var comment: String? = null
                    // Stays null for a delivery without phones and becomes empty for refunds and
                    // tasks; both cases hide the phone list below.
                    var phoneList: List<String>? = null
                    var serverId = 0
                    // Only refunds set it. Refunds open by inner id with 0 as the server id, while
                    // deliveries and tasks open by serverId.
                    var innerId = 0
                    var dateFrom: String? = null
                    var dateTo: String? = null


                    // Заполнить данные по документам------------------------------------
                    when (relatedAddress?.docItem?.docType) {
                        DMEnums.DocType.DELIVERY -> {
                            val delivery = relatedAddress.docItem!!.doc!! as Delivery
                            contentTextNumber = delivery.number
                            contentTextAddress = delivery.address
                            clientName = delivery.clientName
                            comment = delivery.comment
                            dateFrom = delivery.dateFrom
                            dateTo = delivery.dateTo
                            phoneList = delivery.phonesList
                            serverId = delivery.serverID
                        }
                        DMEnums.DocType.DELIVERY_REFUND -> {
                            val refund = relatedAddress.docItem!!.doc!! as DeliveryRefund
                            contentTextNumber = refund.number
                            contentTextAddress = refund.address
                            clientName = refund.clientName
                            comment = refund.comment
                            dateFrom = refund.dateFrom
                            dateTo = refund.dateTo
                            phoneList = if (refund.phonesList != null) refund.phonesList else ArrayList()
                            serverId = refund.serverID
                            innerId = refund.innerID
                        }
                        DMEnums.DocType.DELIVERY_TASK -> {
                            val task = relatedAddress.docItem!!.doc!! as DeliveryTask
                            contentTextNumber = task.number
                            contentTextAddress = task.address
                            clientName = task.clientName
                            comment = task.comment
                            dateFrom = task.dateFrom
                            dateTo = task.dateTo
                            phoneList = if (task.phonesList != null) task.phonesList else ArrayList()
                            serverId = task.serverID
                        }
                        else -> {}
                    }

                    // Bottom sheet------------------------------------------------------
                    if(Utils.nullOrEmpty(contentTextNumber))
                        view.dmsbvFragmentMapDetailNumber.visibility = View.GONE
                    else {
                        view.dmsbvFragmentMapDetailNumber.subtitle = contentTextNumber
                        view.dmsbvFragmentMapDetailNumber.visibility = View.VISIBLE
                    }
                    if(Utils.nullOrEmpty(contentTextAddress))
                        view.dmsbvFragmentMapDetailAddress.visibility = View.GONE
                    else {
                        view.dmsbvFragmentMapDetailAddress.subtitle = contentTextAddress
                        view.dmsbvFragmentMapDetailAddress.visibility = View.VISIBLE
                    }
                    if(Utils.nullOrEmpty(clientName))
                        view.dmsbvFragmentMapDetailClientName.visibility = View.GONE
                    else {
                        view.dmsbvFragmentMapDetailClientName.subtitle = clientName
                        view.dmsbvFragmentMapDetailClientName.visibility = View.VISIBLE
                    }
                    if(Utils.nullOrEmpty(comment))
                        view.dmsbvFragmentMapDetailComment.visibility = View.GONE
                    else {
                        view.dmsbvFragmentMapDetailComment.subtitle = comment
                        view.dmsbvFragmentMapDetailComment.visibility = View.VISIBLE
                    }
                    // The range row shows when either date is set, and the missing side is
                    // formatted as an empty string.
                    if(Utils.nullOrEmpty(dateFrom) && Utils.nullOrEmpty(dateTo))
                        view.dmsbvFragmentMapDetailDateFromTo.visibility = View.GONE
                    else {
                        view.dmsbvFragmentMapDetailDateFromTo.visibility = View.VISIBLE
                        val format = Utils.getResourcesString(R.string.res_delivery_date_from_to_values)
                        val text = String.format(format, dateFrom ?: "", dateTo ?: "")
                        view.dmsbvFragmentMapDetailDateFromTo.subtitle = text
                    }

                    val activity = parentActivity
                    // Each tap sets a new layout manager and adapter, so the list holds only the
                    // tapped document's phones.
                    val layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
                    if(phoneList != null && phoneList.isNotEmpty()) {
                        view.rvFragmentMapDetailPhoneNumbers.layoutManager = layoutManager
                        view.rvFragmentMapDetailPhoneNumbers.adapter = AdapterDocPhones(parentActivity, phoneList)
                        view.rvFragmentMapDetailPhoneNumbers.visibility = View.VISIBLE
                        view.dmsbvDeliveryOrderPhoneNumber.visibility = View.VISIBLE
                    } else {
                        view.rvFragmentMapDetailPhoneNumbers.visibility = View.GONE
                        view.dmsbvDeliveryOrderPhoneNumber.visibility = View.GONE
                    }
                    // Each tap sets these listeners again and replaces the previous ones, so they
                    // use the latest relatedAddress and ids.
                    view.ibFragmentMapDetailOpenAddress.setOnClickListener {
                        Utils.openDeliveryMapNavigation(parentActivity, relatedAddress?.latLng)
                    }


                    view.dmsbvFragmentMapOpenDelivery.setOnClickListener {
                        when (relatedAddress?.docItem?.docType) {
                            DMEnums.DocType.DELIVERY -> { ActivityDeliveryOrder.open(parentActivity, serverId, DMEnums.DeliveryViewMode.USUALL) }
                            DMEnums.DocType.DELIVERY_REFUND -> { ActivityRefund.open(parentActivity, 0, innerId, DMEnums.DeliveryRefundViewMode.USUALL) }
                            DMEnums.DocType.DELIVERY_TASK -> { ActivityTask.open(parentActivity, serverId, DMEnums.DeliveryTaskViewMode.USUALL) }
                            else -> {}
                        }
                    }
                    // Expanding the sheet and showing the open button go together; the callback
                    // below hides the button again when the sheet is hidden.
                    bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
                    view.dmsbvFragmentMapOpenDelivery.visibility = View.VISIBLE

                    // Each tap sets this callback again, replacing the earlier one.
                    bottomSheetBehavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                        override fun onStateChanged(bottomSheet: View, newState: Int) {
                            // Hide the open button together with the sheet
                            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                                view.dmsbvFragmentMapOpenDelivery.visibility = View.GONE
                            }
                        }

                        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
                    })

                    return true
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return items
    }

    /**
     * Adds the person pin at the given point. onCreateView calls it once, and the pin is not
     * updated later.
     */
    private fun setMyLocationPin(geopoint: GeoPoint) {
        val pinMarker = OSMPinMarker(map, context)
        pinMarker.position = geopoint
        pinMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
        val mDrawable = resources.getDrawable(R.drawable.ic_emoji_people_black_36dp).apply {
            setColorFilter(Color.parseColor("#009688"), PorterDuff.Mode.SRC_IN) // teal
        }
        pinMarker.setIconOverrided(mDrawable)
        // Returning false leaves the tap unhandled, so overlays below can still receive it.
        pinMarker.setOnMarkerClickListener(fun(marker: Marker?, map: MapView?): Boolean { return false })
        map?.overlays?.add(pinMarker)
    }

    /**
     * Rounds to four decimals by way of text. String.format uses the default locale, which may
     * write a comma as the decimal mark, so commas become dots before parsing. Example: 55.751244
     * gives "55.7512", or "55,7512" in a comma locale, and then 55.7512.
     */
    private fun formatLatLang(latLng: Double): Double {
        return String.format("%.4f", latLng).replace(',', '.').toDouble()
    }

    /**
     * Does nothing without a fix; otherwise it centres on the rounded fix and sets zoom 11.
     */
    private fun showCurrentLocation() {
        try {
            if (currentLocation == null)
                return
            currentLocationIsShowed = true
            map?.controller?.setCenter(GeoPoint(formatLatLang(currentLocation?.latitude ?: 0.0), formatLatLang(currentLocation?.longitude ?: 0.0)))
            map?.controller?.setZoom(11.0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stops updates after the first fix, so only that fix recentres the map. Later centring comes
     * from the button or from showAddMarkersByAddresses.
     */
    override fun onLocationChanged(location: Location) {
        currentLocation = location
        locationManager.removeUpdates(this)
        showCurrentLocation()
    }

    override fun onDestroyView() {
        // The check covers a view where getSystemService failed before locationManager was
        // assigned.
        if (::locationManager.isInitialized) locationManager.removeUpdates(this)
        // Cancels the geocoding launch but keeps the scope usable for the next view.
        coroutineContext.cancelChildren()
        currentAddressesIsShowed = false
        super.onDestroyView()
    }

    /**
     * Provider changes are ignored.
     */
    override fun onProviderDisabled(provider: String) {}
    override fun onProviderEnabled(provider: String) {}
    @Deprecated("Deprecated")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    /**
     * Maps zoom to pin text size: 30 up to zoom 10, then one step per level from 32 at (10, 11] up
     * to 38 at (16, 17], and 38 through zoom 22; anything above 22 gets 30. Example: zoom 12.5
     * gives 34 and zoom 10.2 gives 32.
     */
    private fun getTextSizeByZoom(zoom: Double): Float {
        var textSize = 30F

        if(zoom<=9){} else if(zoom<=10){} else if(zoom<=11){ textSize = 32F } else if(zoom<=12){ textSize = 33F } else if(zoom<=13){ textSize = 34F }
        else if(zoom<=14){ textSize = 35F } else if(zoom<=15){ textSize = 36F } else if(zoom<=16){ textSize = 37F } else if(zoom<=17){ textSize = 38F }
        else if(zoom<=18){ textSize = 38F } else if(zoom<=19){ textSize = 38F } else if(zoom<=20){ textSize = 38F } else if(zoom<=21){ textSize = 38F }
        else if(zoom<=22){ textSize = 38F }

        return textSize
    }
}
