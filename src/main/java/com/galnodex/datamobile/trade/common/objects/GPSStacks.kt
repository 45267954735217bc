/*
 * Wraps a list of GPS records under the JSON key GPSStackItems.
 */
package com.galnodex.datamobile.trade.common.objects

import com.google.gson.annotations.SerializedName

data class GPSStacks(
    @SerializedName("GPSStackItems") var items: List<GPSStack>)
