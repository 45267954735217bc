/*
 * Turns receipt report data into the parameter string of a fiscal receipt QR code. setQrCodeAtol
 * fills the fields from a PayloadReportAtol, and qrString then joins them, so reading it before
 * that call prints null for each field. The companion holds one shared current instance.
 */
package com.galnodex.datamobile.trade.common.objects.atol_online.model

import com.galnodex.datamobile.trade.common.devices.kkm.AtolOnline
import java.text.SimpleDateFormat

class QrCodeAtol(
    var fiscalNumber: String? = null,
    var fdNumber: String? = null,
    var fp: String? = null,
    var totalSum: String? = null,
    var date: String? = null,
    var n: String? = null
) {

    companion object {
        private var currentQr: QrCodeAtol? = null
        var currentQrInstance: QrCodeAtol?
            get() = currentQr
            set(qrCode) {
                currentQr = qrCode
            }
    }

    /**
     * A null payload changes nothing. Other null values are written as the text null, but a null
     * datetime makes the parse throw.
     */
    fun setQrCodeAtol(payload: PayloadReportAtol?, checkType: AtolOnline.CheckType) {
        if (payload!=null) {
            date = formatDate(payload.receipt_datetime.toString())
            totalSum = payload.total.toString()
            fiscalNumber = payload.fn_number.toString()
            fdNumber = payload.fiscal_document_number.toString()
            fp = payload.fiscal_document_attribute.toString()
            n = checkType.type.toString()
        }
    }

    /**
     * Reorders a dd.MM.yyyy HH:mm:ss time into yyyyMMdd'T'HHmm form and drops the seconds.
     */
    private fun formatDate(date:String):String{
        val originalFormat = SimpleDateFormat("dd.MM.yyyy HH:mm:ss")
        val targetFormat = SimpleDateFormat("yyyyMMdd'T'HHmm")
        val date = originalFormat.parse(date)
        return targetFormat.format(date)
    }
    val qrString get() = "t=${date}&s=${totalSum}&fn=${fiscalNumber}&i=${fdNumber}&fp=${fp}&n=${n}"


}
