/*
 * Turns exceptions into text for users or into replacement exceptions. Every method tests whether
 * the message contains "Unable to resolve host" and, if so, uses the localized
 * res_atol_host_unable string instead. A null message counts as empty, so it never matches. The
 * Kotlin and Java variants have identical bodies.
 */
package com.galnodex.datamobile.trade.common.helpers

import com.galnodex.datamobile.trade.R

class ErrorManager {
    companion object{
        /*
        * When the IP address specified incorrectly, an error message looks like
        * "Unable to resolve host "192.168.101.164": No address associated with hostname"
        * */
        fun toTextKotlinException(ex: Exception): String{
            // When there is no match, it returns the raw message, or an empty string if the
            // message is null.
            return if("Unable to resolve host".toRegex().containsMatchIn(ex.message?: "")) Utils.getResourcesString(R.string.res_atol_host_unable) else (ex.message ?: "")
        }

        fun toTextJavaException(ex: Exception): String{
            return if("Unable to resolve host".toRegex().containsMatchIn(ex.message?: "")) Utils.getResourcesString(R.string.res_atol_host_unable) else (ex.message ?: "")
        }

        fun toNewMessageJavaException(ex: Exception): Exception{
            // When there is no match, the result is an Exception with no message, so the original
            // text is not carried over.
            return if("Unable to resolve host".toRegex().containsMatchIn(ex.message?: "")) Exception(Utils.getResourcesString(R.string.res_atol_host_unable)) else Exception()
        }

        fun toNewMessageKotlinException(ex: Exception?): Exception{
            // Also accepts a null exception, which is treated the same as a message that does not
            // match.
            return if("Unable to resolve host".toRegex().containsMatchIn(ex?.message?: "")) Exception(Utils.getResourcesString(R.string.res_atol_host_unable)) else Exception()
        }

    }
}
