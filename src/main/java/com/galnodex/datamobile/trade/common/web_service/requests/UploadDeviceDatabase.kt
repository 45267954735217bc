/*
 * Uploads database content as a string together with a DbPartUploadWrapper, under the DatabaseData
 * and DbPart keys.
 */
package com.galnodex.datamobile.trade.common.web_service.requests

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.objects.DbPartUploadWrapper
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.BaseRequestBody

class UploadDeviceDatabase(

    @SerializedName("DatabaseData")
    var databaseData: String,

    @SerializedName("DbPart")
    var dbPart: DbPartUploadWrapper
) : BaseRequestBody()
