/*
 * Gives the locally stored delivery report details by passing the call straight to one local
 * repository, returning its list without filtering or changing it.
 */
package com.galnodex.datamobile.trade.interactors.common

import com.galnodex.datamobile.trade.common.objects.ReportDetail
import com.galnodex.datamobile.trade.repositories.local.ReportDetailLocalRepo
import java.util.ArrayList

class ReportDeliveryDetailsInteractor {
    private var reportDetailLocalRepo: ReportDetailLocalRepo = ReportDetailLocalRepo()

    /**
     * Метод выгрузки и возвращаения списка локальных деталей отчетов по доставке
     */
    fun getDeliveryReportDetails(): ArrayList<ReportDetail> {
        return reportDetailLocalRepo.getDeliveryReportDetails()
    }
}
