/*
 * Opens Yandex Navigator with a route to the given point. It sends an explicit intent to the
 * navigator's package, carrying the destination latitude and longitude as extras.
 */
package com.galnodex.datamobile.trade.common.helpers

import android.content.Context
import android.content.Intent
import com.google.android.gms.maps.model.LatLng

/**
 * Построение маршрута в приложении Яндекс.Навигатор
 */
object YandexNavigatorManager {

    fun buildRoute(context: Context, latLng: LatLng) {
        val intent = Intent("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP")
        intent.setPackage("ru.yandex.yandexnavi")
        intent.putExtra("lat_to", latLng.latitude)
        intent.putExtra("lon_to", latLng.longitude)
        // If that package is not installed, startActivity throws ActivityNotFoundException to the
        // caller.
        context.startActivity(intent)
    }
}
