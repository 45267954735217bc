/*
 * Shows the current user's delivery, refund and task documents as coloured markers on a Google
 * map, with a detail card for the tapped marker. Addresses are fetched and geocoded in a coroutine
 * on the IO dispatcher while the map arrives through getMapAsync. Whichever of the two finishes
 * last draws the markers, and currentAddressesIsShowed keeps that to a single pass. Device
 * location is requested once in onCreateView, and the first fix moves the camera and stops further
 * updates. The fragment forwards its own lifecycle calls to the MapView, and a back press closes
 * the detail card before anything else.
 */
package com.galnodex.datamobile.trade.forms.delivery

import android.content.Context
import android.graphics.Color
import android.location.Criteria
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterDocPhones
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.elements.DMSubtitleView
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.DeliveryTask
import com.galnodex.datamobile.trade.common.objects.MapDeliveryAddress
import com.galnodex.datamobile.trade.interactors.delivery.FragmentMapDeliveriesInteractor

import java.io.IOException

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as its own coroutine scope and location listener, so pending work and location updates are
 * tied to this fragment and are cancelled or unregistered in onDestroy.
 */
class FragmentMapDeliveries : DMBaseFragment(), OnMapReadyCallback,
    LocationListener, CoroutineScope {

    /**
     * Set at the start of showAddMarkersByAddresses, so markers are added at most once even though
     * both the loader coroutine and onMapReady can call it.
     */
    private var currentAddressesIsShowed: Boolean = false
    private var currentLocationIsShowed: Boolean = false
    /**
     * Holds either the last known fix or the latest update. onMapReady reads it to centre the
     * camera when the fix arrived before the map.
     */
    private var currentLocation: Location? = null
    /**
     * Assigned only inside onCreateView's inner try, so onDestroy checks isInitialized before
     * using it.
     */
    private lateinit var locationManager: LocationManager
    /**
     * Stays null until onMapReady, and the loader coroutine checks it to decide whether it may
     * draw markers itself.
     */
    private var map: GoogleMap? = null
    /**
     * Stays null until loadAddress finishes, and remains null if fetching the list threw.
     */
    private var addresses: ArrayList<MapDeliveryAddress>? = null
    /**
     * Checked only when the coroutine starts, so a load that is already running is stopped by
     * cancelling the scope instead.
     */
    private var isCoroutineCanceled: Boolean = false

    /**
     * The Main dispatcher makes the code after loadAddress resume on the UI thread, where markers
     * may be added. SupervisorJob keeps one failing child from cancelling the scope, and the whole
     * scope is cancelled in onDestroy.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()
    private val interactor: FragmentMapDeliveriesInteractor = FragmentMapDeliveriesInteractor()


    // region Override

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        try {
            parentActivity.initToolbar(
                    Utils.getResourcesString(R.string.delivery_sidebar_maps_of_order),
                    null,
                    R.menu.toolbar_empty,
                    R.mipmap.ic_menu_white)

            // Starts on the main thread; loadAddress switches to IO for fetching and geocoding,
            // then execution returns here on the main thread.
            launch {
                if (isCoroutineCanceled)
                    return@launch
                addresses = loadAddress()
                // If the map is not ready yet, onMapReady draws the markers instead once it sees
                // addresses is set.
                if (!currentAddressesIsShowed && map != null) {
                    showAddMarkersByAddresses()
                }
            }

            try {
                locationManager = parentActivity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                val criteria = Criteria()
                criteria.powerRequirement = Criteria.POWER_HIGH
                // When no enabled provider matches, an empty name is passed on. Any exception from
                // registering is caught below, so the view is still inflated without location.
                val provider = locationManager.getBestProvider(criteria, true) ?: ""
                // A minimum time of 0 and distance of 0 ask for every fix; onLocationChanged
                // unregisters after the first one.
                locationManager.requestLocationUpdates(provider, 0, 0F, this)
                // May be null when the provider has no cached fix, in which case the camera is
                // moved only after a live update.
                currentLocation = locationManager.getLastKnownLocation(provider)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return inflater!!.inflate(R.layout.delivery_fragment_map_of_deliveries, container, false)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Reached only when something in the outer try threw, leaving the fragment without a view.
        return null
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Установим кнопку перехода к выбранному заказу
        requireView().findViewById<FloatingActionButton>(R.id.dmsbvFragmentMapOpenDelivery).bringToFront()

        // Иницируем Map
        requireView().findViewById<MapView>(R.id.mapview).onCreate(savedInstanceState)
        // onMapReady is called back once the map is available; MapView.onCreate must be forwarded
        // before this call.
        requireView().findViewById<MapView>(R.id.mapview).getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        try {
            map = googleMap
            map!!.uiSettings.isMyLocationButtonEnabled = true
            map!!.uiSettings.isMapToolbarEnabled = true
            // Shows the platform's my-location layer, next to the one-shot camera move done by
            // showCurrentLocation.
            map!!.isMyLocationEnabled = true
            // Событие нажатия на маркер
            map!!.setOnMarkerClickListener { marker ->
                try {
                    // Every marker added by showAddMarkersByAddresses is tagged with its
                    // MapDeliveryAddress. A failed cast is caught below and the click falls back
                    // to the map's default handling.
                    val mapDeliveryAddress = marker!!.tag as MapDeliveryAddress
                    val docItem = mapDeliveryAddress.docItem

                    // Both ids stay 0 for a document type not matched below, and innerID is filled
                    // only for refunds.
                    var deliveryID = 0
                    var innerID = 0

                    var number: String? = null
                    var address: String? = null
                    var clientName: String? = null
                    var comment: String? = null
                    var dateFrom: String? = null
                    var dateTo: String? = null
                    var phones: List<String>? = null

                    // For any other document type every field stays null, so every row of the card
                    // is hidden.
                    if (docItem!!.docType == DMEnums.DocType.DELIVERY) {
                        val delivery = docItem.doc as Delivery
                        deliveryID = delivery.serverID
                        number = delivery.number
                        address = delivery.address
                        clientName = delivery.clientName
                        comment = delivery.comment
                        dateFrom = delivery.dateFrom
                        dateTo = delivery.dateTo
                        phones = delivery.phonesList
                    } else if (docItem.docType == DMEnums.DocType.DELIVERY_REFUND) {
                        val deliveryRefund = docItem.doc as DeliveryRefund
                        deliveryID = deliveryRefund.serverID
                        innerID = deliveryRefund.innerID
                        number = deliveryRefund.number
                        address = deliveryRefund.address
                        clientName = deliveryRefund.clientName
                        comment = deliveryRefund.comment
                        dateFrom = deliveryRefund.dateFrom
                        dateTo = deliveryRefund.dateTo
                        phones = deliveryRefund.phonesList!!
                    } else if (docItem.docType == DMEnums.DocType.DELIVERY_TASK) {
                        val deliveryTask = docItem.doc as DeliveryTask
                        deliveryID = deliveryTask.serverID
                        number = deliveryTask.number
                        address = deliveryTask.address
                        clientName = deliveryTask.clientName
                        comment = deliveryTask.comment
                        dateFrom = deliveryTask.dateFrom
                        dateTo = deliveryTask.dateTo
                        phones = deliveryTask.phonesList!!
                    }

                    if (!Utils.nullOrEmpty(number)) {
                        requireView().findViewById<DMSubtitleView>(R.id.dmsbvFragmentMapDetailNumber).subtitle = number
                        requireView().findViewById<DMSubtitleView>(R.id.dmsbvFragmentMapDetailNumber).visibility = View.VISIBLE
                    } else
                        requireView().findViewById<DMSubtitleView>(R.id.dmsbvFragmentMapDetailNumber).visibility = View.GONE

                    if (!Utils.nullOrEmpty(address)) {
                        requireView().findViewById<DMSubtitleView>(R.id.dmsbvFragmentMapDetailAddress).subtitle = address
                        requireView().findViewById<DMSubtitleView>(R.id.dmsbvFragmentMapDetailAddress).visibility = View.VISIBLE
                    } else
                        requireView().findViewById<DMSubtitleView>(R.id.dmsbvFragmentMapDetailAddress).visibility = View.GONE

                    if (!Utils.nullOrEmpty(clientName)) {
                        requireView().findViewById<DMSubtitleView>(R.id.dmsbvFragmentMapDetailClientName).subtitle = clientName
                        requireView().findViewById<DMSubtitleView>(R.id.dmsbvFragmentMapDetailClientName).visibility = View.VISIBLE
                    } else
                        requireView().findViewById<DMSubtitleView>(R.id.dmsbvFragmentMapDetailClientName).visibility = View.GONE

                    if (!Utils.nullOrEmpty(comment)) {
                        requireView().findViewById<DMSubtitleView>(R.id.dmsbvFragmentMapDetailComment).subtitle = comment
                        requireView().findViewById<DMSubtitleView>(R.id.dmsbvFragmentMapDetailComment).visibility = View.VISIBLE
                    } else
                        requireView().findViewById<DMSubtitleView>(R.id.dmsbvFragmentMapDetailComment).visibility = View.GONE

                    // The row is shown when either bound exists, and a missing bound is formatted
                    // as an empty string. For example, dateFrom "10:00" with dateTo null passes
                    // "10:00" and "" to the format.
                    if (!Utils.nullOrEmpty(dateFrom)
                            || !Utils.nullOrEmpty(dateTo)) {
                        requireView().findViewById<DMSubtitleView>(R.id.dmsbvFragmentMapDetailDateFromTo).visibility = View.VISIBLE
                        requireView().findViewById<DMSubtitleView>(R.id.dmsbvFragmentMapDetailDateFromTo).subtitle = String.format(Utils.getResourcesString(R.string.res_delivery_date_from_to_values), dateFrom ?: "", dateTo ?: "")
                    } else
                        requireView().findViewById<DMSubtitleView>(R.id.dmsbvFragmentMapDetailDateFromTo).visibility = View.GONE

                    // A new layout manager is made on each click, because a RecyclerView cannot
                    // share one layout manager with another view.
                    val llmDeliveryInfoPhoneNumbers = LinearLayoutManager(parentActivity, RecyclerView.VERTICAL, false)

                    // The phone list and its heading are shown or hidden together.
                    if (phones != null && phones.isNotEmpty()) {
                        requireView().findViewById<RecyclerView>(R.id.rvFragmentMapDetailPhoneNumbers).layoutManager = llmDeliveryInfoPhoneNumbers
                        requireView().findViewById<RecyclerView>(R.id.rvFragmentMapDetailPhoneNumbers).adapter = AdapterDocPhones(parentActivity, phones)
                        requireView().findViewById<RecyclerView>(R.id.rvFragmentMapDetailPhoneNumbers).visibility = View.VISIBLE
                        requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderPhoneNumber).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<RecyclerView>(R.id.rvFragmentMapDetailPhoneNumbers).visibility = View.GONE
                        requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderPhoneNumber).visibility = View.GONE
                    }

                    // The click listeners are replaced on every marker tap, so they always refer
                    // to the last tapped address.
                    requireView().findViewById<ImageButton>(R.id.ibFragmentMapDetailOpenAddress).setOnClickListener {
                        Utils.openDeliveryMapNavigation(parentActivity, mapDeliveryAddress.latLng)
                    }

                    requireView().findViewById<FloatingActionButton>(R.id.dmsbvFragmentMapOpenDelivery).setOnClickListener {
                        if (mapDeliveryAddress.docItem?.docType == DMEnums.DocType.DELIVERY)
                            ActivityDeliveryOrder.open(parentActivity, deliveryID, DMEnums.DeliveryViewMode.USUALL)
                        else if (mapDeliveryAddress.docItem?.docType == DMEnums.DocType.DELIVERY_REFUND)
                            // A refund is opened by its innerID with 0 as the first id, while
                            // deliveries and tasks are opened by serverID.
                            ActivityRefund.open(parentActivity, 0, innerID, DMEnums.DeliveryRefundViewMode.USUALL)
                        else if (mapDeliveryAddress.docItem?.docType == DMEnums.DocType.DELIVERY_TASK)
                            ActivityTask.open(parentActivity, deliveryID, DMEnums.DeliveryTaskViewMode.USUALL)
                    }

                    requireView().findViewById<CardView>(R.id.llOrderInfo).visibility = View.VISIBLE
                    requireView().findViewById<FloatingActionButton>(R.id.dmsbvFragmentMapOpenDelivery).visibility = View.VISIBLE

                    // The info window is shown by hand, because returning true stops the map's
                    // default marker handling.
                    marker.showInfoWindow()

                    // Returning true consumes the click, so the map does not run its default
                    // camera move or info window.
                    return@setOnMarkerClickListener true
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Returning false after an exception lets the map handle the tap in its default
                // way.
                false
            }

            // Initialises the Maps SDK so that BitmapDescriptorFactory, used by getMarkerIcon, can
            // build marker icons.
            MapsInitializer.initialize(activity)
            // Covers a fix that arrived before the map: the camera is centred now and updates are
            // unregistered.
            currentLocation?.let { onLocationChanged(it) }

            // Covers addresses that finished loading before the map was ready.
            if (!currentAddressesIsShowed && addresses != null) {
                showAddMarkersByAddresses()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * One-shot behaviour: the fix is stored and updates are removed, so later fixes do not move
     * the camera again. If the map is still null, showCurrentLocation fails quietly and onMapReady
     * repeats the move.
     */
    override fun onLocationChanged(location: Location) {
        currentLocation = location
        locationManager.removeUpdates(this)
        showCurrentLocation()
    }

    /**
     * These empty callbacks only satisfy the LocationListener interface, and provider state
     * changes are ignored.
     */
    @Deprecated("Deprecated")
    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {

    }

    override fun onProviderEnabled(provider: String) {

    }

    override fun onProviderDisabled(provider: String) {

    }

    override fun onResume() {
        // MapView needs the host's lifecycle events forwarded to it; the same pattern is used in
        // onPause, onDestroyView and onLowMemory.
        requireView().findViewById<MapView>(R.id.mapview).onResume()
        super.onResume()
    }

    override fun onDestroyView() {
        // Uses safe calls because the view can already be null at this point.
        view?.findViewById<MapView>(R.id.mapview)?.onDestroy()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()

        // отмена всех корутин, дочерних для Job
        isCoroutineCanceled = true
        // Cancelling the scope stops a running loadAddress, so it does not resume and touch a
        // destroyed fragment.
        coroutineContext.cancel()

        if (::locationManager.isInitialized)
            locationManager.removeUpdates(this)
    }

    override fun onPause() {
        super.onPause()

        requireView().findViewById<MapView>(R.id.mapview).onPause()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        requireView().findViewById<MapView>(R.id.mapview).onLowMemory()
    }

    /**
     * Returns true to consume the back press while the detail card is open, closing the card and
     * its button. Otherwise it returns false so the back press is handled elsewhere.
     */
    override fun onBackPressed(): Boolean {
        if (requireView().findViewById<CardView>(R.id.llOrderInfo).visibility == View.VISIBLE) {
            requireView().findViewById<CardView>(R.id.llOrderInfo).visibility = View.GONE
            requireView().findViewById<FloatingActionButton>(R.id.dmsbvFragmentMapOpenDelivery).visibility = View.GONE
            return true
        }

        return false
    }

    // endregion Override

    // region Private

    private fun showCurrentLocation() {
        try {
            if (currentLocation == null)
                return
            currentLocationIsShowed = true
            val cameraPosition = LatLng(currentLocation!!.latitude, currentLocation!!.longitude)
            // Zoom level 9 is used for the camera, and a null map throws here and is caught below.
            map!!.animateCamera(CameraUpdateFactory.newLatLngZoom(cameraPosition, 9f))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Draws one marker per address that has coordinates, coloured by document type and tagged with
     * its address for the click listener.
     */
    private fun showAddMarkersByAddresses() {
        currentAddressesIsShowed = true

        if (addresses == null)
            return

        for (address in addresses!!) {
            try {
                if (address.latLng == null)
                    // Entries without coordinates, because geocoding failed or the address was
                    // empty, get no marker.
                    continue

                var number: String? = null
                var clientName: String? = null
                // Stays null for an unmatched document type or when getMarkerIcon fails, in which
                // case the default marker icon is kept.
                var colorString: BitmapDescriptor? = null
                val docItem = address.docItem

                if (docItem != null && docItem.docType == DMEnums.DocType.DELIVERY) {
                    val delivery = docItem.doc as Delivery
                    number = delivery.number
                    clientName = delivery.clientName
                    colorString = getMarkerIcon("#f49a30") // Оранжевый
                } else if (docItem != null && docItem.docType == DMEnums.DocType.DELIVERY_REFUND) {
                    val deliveryRefund = docItem.doc as DeliveryRefund
                    number = deliveryRefund.number
                    clientName = deliveryRefund.clientName
                    colorString = getMarkerIcon("#bf5454") // Красный
                } else if (docItem != null && docItem.docType == DMEnums.DocType.DELIVERY_TASK) {
                    val deliveryTask = docItem.doc as DeliveryTask
                    number = deliveryTask.number
                    clientName = deliveryTask.clientName
                    colorString = getMarkerIcon("#409b58") // Зеленый
                }

                // The title joins number and client with " | ". For example, number "15" and
                // client "Shop" give "15 | Shop", while a null number gives " | Shop".
                val marker = map!!.addMarker(MarkerOptions()
                        .position(address.latLng!!)
                        .title((number ?: "")
                                + (if (clientName != null) " | $clientName" else "")))
                if (colorString != null) {
                    marker.setIcon(colorString)
                }
                marker.tag = address

            } catch (e: Exception) {
                // Each entry has its own try, so one bad document does not stop the rest from
                // being drawn.
                e.printStackTrace()
            }
        }
    }

    /**
     * Parses a hex colour and keeps only its hue, because defaultMarker tints the stock pin by hue
     * alone; saturation and brightness are dropped. An unparsable string returns null.
     */
    private fun getMarkerIcon(colorToConvert: String): BitmapDescriptor? {
        try {
            val hsv = FloatArray(3)
            Color.colorToHSV(Color.parseColor(colorToConvert), hsv)
            return BitmapDescriptorFactory.defaultMarker(hsv[0])
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Вернет массив значений с координатами на основе адресов доставок
     */
    private suspend fun loadAddress(): ArrayList<MapDeliveryAddress>? = withContext(Dispatchers.IO) {
        try {
            val mapDeliveryAddresses = interactor.getListForCurrentUser()
            // Shared across iterations, but each matched type overwrites it, and an unmatched type
            // leaves isFoundAddress false, so an earlier item's address is never geocoded again.
            var address: String? = ""

            for (mapDeliveryAddress in mapDeliveryAddresses) {
                try {
                    if (mapDeliveryAddress.docItem == null)
                        continue
                    var isFoundAddress = false
                    val docItem = mapDeliveryAddress.docItem!!

                    if (docItem.docType == DMEnums.DocType.DELIVERY) {
                        val delivery = docItem.doc as Delivery
                        address = if (!Utils.nullOrEmpty(delivery.address)) delivery.address else ""
                        isFoundAddress = !Utils.nullOrEmpty(address)
                    } else if (docItem.docType == DMEnums.DocType.DELIVERY_REFUND) {
                        val deliveryRefund = docItem.doc as DeliveryRefund
                        address = if (!Utils.nullOrEmpty(deliveryRefund.address)) deliveryRefund.address else ""
                        isFoundAddress = !Utils.nullOrEmpty(address)
                    } else if (docItem.docType == DMEnums.DocType.DELIVERY_TASK) {
                        val deliveryTask = docItem.doc as DeliveryTask
                        address = if (!Utils.nullOrEmpty(deliveryTask.address)) deliveryTask.address else ""
                        isFoundAddress = !Utils.nullOrEmpty(address)
                    }

                    if (isFoundAddress) {
                        try {
                            // До 10 попыток геокодирования при ошибках ввода-вывода
                            for (indexJ in 0..9) {
                                try {
                                    // requireContext throws once the fragment is detached. The
                                    // exception is caught at the outer try, and the address is
                                    // left without coordinates.
                                    val geocoder = Geocoder(requireContext())
                                    // Asks for at most one result, and only the first match is
                                    // used.
                                    val location = geocoder.getFromLocationName(address, 1)
                                    if (!location.isNullOrEmpty()) {
                                        val lat = location[0].latitude
                                        val lng = location[0].longitude
                                        mapDeliveryAddress.latLng = (LatLng(lat, lng))
                                    }
                                    break
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                }

                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // Items whose geocoding failed keep a null latLng, and showAddMarkersByAddresses skips
            // them.
            return@withContext mapDeliveryAddresses
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return@withContext null
    }

    // endregion Private
}
