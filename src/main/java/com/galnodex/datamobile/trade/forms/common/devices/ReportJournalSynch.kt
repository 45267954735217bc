/*
 * Runs journal synchronization by passing the JOURNAL_SYNCH type to payReport; it must be called
 * from a coroutine.
 */
package com.galnodex.datamobile.trade.forms.common.devices

import com.galnodex.datamobile.trade.forms.common.devices.CommonFragmentKKMOperations.TypePayReport

/**
 * Выполнение отчета синхронизации журнала.
 */
suspend fun CommonFragmentKKMOperations.reportJournalSynch()
{
    payReport(TypePayReport.JOURNAL_SYNCH)
}
