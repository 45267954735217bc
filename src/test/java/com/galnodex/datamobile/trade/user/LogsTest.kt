/*
 * Enables logging with three days kept, plants aged files in the log folder and logs in. The
 * expired log must then be gone, and today's log must hold the request sent to the test server.
 */
package com.galnodex.datamobile.trade.user

import com.galnodex.datamobile.trade.common.Core
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/** With the log setting on, the exchange is written to the day's log file and old logs go at login. */
class LogsTest : UserTest() {

    @Test
    fun logIsWrittenAndRotatedAtLoginByTheDaysKept() {
        settings().edit().putBoolean("IS_WRITE_LOG", true).putInt("LOG_DAY_AMOUNT", 3).commit()
        loadFromServer()
        val logs = File(Core.FOLDER_DM_LOGS!!)
        val day = 24 * 3600 * 1000L
        fun old(name: String, days: Int) = File(logs, name).apply { writeText("x"); setLastModified(System.currentTimeMillis() - days * day) }
        // With 3 days kept, the 4-day-old log goes and the 2-day-old one stays, although both
        // names carry an old date, so age is taken from modification time; notes.txt is expected
        // to stay.
        val expired = old("dmt_2020_01_01.log", 4)
        val kept = old("dmt_2020_01_02.log", 2)
        val other = old("notes.txt", 30)

        loginAs("Курьер Иванов", "1111")

        assertEquals(listOf(false, true, true), listOf(expired, kept, other).map { it.exists() })
        val today = File(logs, "dmt_" + SimpleDateFormat("yyyy_MM_dd").format(Date()) + ".log").readText()
        assertTrue(today.contains("WEB_SERVICE: --> POST http://127.0.0.1:${server.port}/GetDeviceSettings"))
    }
}
