package com.galnodex.datamobile.trade.interactors.common

import com.galnodex.datamobile.trade.common.objects.Report
import com.galnodex.datamobile.trade.repositories.local.ReportLocalRepo
import java.util.ArrayList

class ReportHistoryInteractor {
    /**
     * Unlike the other interactors, this repository is public and mutable, so callers can replace
     * it.
     */
    var reportLocalRepo: ReportLocalRepo = ReportLocalRepo()

    /**
     * Метод выгрузки и возвращаения списка локальных отчетов для формирования истории для текущего пользователя
     */
    fun getReportListForCurrentUser(userID: Int): ArrayList<Report> {
        return reportLocalRepo.getListForCurrentUser(userID)
    }
}
