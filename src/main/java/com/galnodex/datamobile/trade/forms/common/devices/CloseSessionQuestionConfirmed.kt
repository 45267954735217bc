package com.galnodex.datamobile.trade.forms.common.devices

/**
 * Закрытие сессии подтверждено - выполнение отчета Inpas
 */
fun CommonFragmentKKMOperations.closeSessionQuestionConfirmed()
{
    // This function is not suspend, so everything it calls here must be non-suspending.
    inpasPayReport()
}
