/*
 * Passes the JOURNAL report type to payReport, exactly as reportJournal does, from a suspending
 * context.
 */
package com.galnodex.datamobile.trade.forms.common.devices

import com.galnodex.datamobile.trade.forms.common.devices.CommonFragmentKKMOperations.TypePayReport

/**
 * Выполнение отчета по журналу
 */
suspend fun CommonFragmentKKMOperations.reportJournalCopy()
{
    payReport(TypePayReport.JOURNAL)
}
