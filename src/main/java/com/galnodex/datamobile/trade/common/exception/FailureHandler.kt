/*
 * Converts a Failure into text for the user: localized strings for known failure types, otherwise
 * the wrapped exception's message.
 */
package com.galnodex.datamobile.trade.common.exception

import android.content.Context

import com.galnodex.datamobile.trade.R

object FailureHandler {

    /**
     * Checks the failure against the listed types and returns the first branch that matches.
     * Gs1ParsingError shows a fixed string and does not include its barcode. Any other failure
     * falls back to its exception's message, so LocalStorage(IOException("disk full")) yields
     * "disk full", while objects without an exception yield an empty string.
     */
    fun toMessage(context: Context, failure: Failure): String {
        return when (failure) {
            is Failure.DeviceSettings.SendToServer -> context.getString(R.string.error_send_device_settings_to_server)
            is Failure.DeviceSettings.GetFromServer -> context.getString(R.string.error_get_device_settings_from_server)
            is Failure.DeviceSettings.ApplyFromServer -> context.getString(R.string.error_apply_device_settings_from_server)
            is Failure.DeviceSettings.AtolOnlineProfileIsNotFilled -> context.getString(R.string.error_atol_online_profile_is_not_filled)
            is Failure.Barcode.Gs1ParsingError -> context.getString(R.string.error_incorrect_gs1_format)
            else -> failure.exception?.message ?: ""
        }
    }
}
