/*
 * Holds current and total page counts, which Gson maps to CurrentPageCount and TotalPageCount.
 */
package com.galnodex.datamobile.trade.common.objects

import com.google.gson.annotations.SerializedName

class DbPartUploadWrapper (
    @SerializedName("CurrentPageCount")
    var currentPageCount: Int,

    @SerializedName("TotalPageCount")
    var totalPageCount: Int
)
