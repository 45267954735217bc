/*
 * Closes the session by running the shared payReport routine with the CLOSE_SESSION report type.
 */
package com.galnodex.datamobile.trade.forms.common.devices

import com.galnodex.datamobile.trade.forms.common.devices.CommonFragmentKKMOperations.TypePayReport

/**
 * Закрытие сессии
 */
suspend fun CommonFragmentKKMOperations.reportCloseSession()
{
    payReport(TypePayReport.CLOSE_SESSION)
}
