/*
 * Runs the journal report by passing the JOURNAL type to the shared payReport routine.
 */
package com.galnodex.datamobile.trade.forms.common.devices

import com.galnodex.datamobile.trade.forms.common.devices.CommonFragmentKKMOperations.TypePayReport

/**
 * Выполнение отчета по журналу
 */
suspend fun CommonFragmentKKMOperations.reportJournal()
{
    payReport(TypePayReport.JOURNAL)
}
