/*
 * Serves the screen that picks articles for a refund, reading from four local repositories.
 * Candidate items come by refund mode and document id. An existing refund line is found by its
 * refund, characteristic, price and sale sum. A delivery's lines are read only after the delivery
 * itself is found by server id.
 */
package com.galnodex.datamobile.trade.interactors.common

import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.DocRefundChoicedItem
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryRefundDetail
import com.galnodex.datamobile.trade.repositories.local.DeliveryDetailLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryRefundDetailLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DocRefundChoiceItemLocalRepo

import java.util.ArrayList

class DocActivityChoiceArtForRefundInteractor {

    private val docRefundChoiceItemLocalRepo = DocRefundChoiceItemLocalRepo()
    private val deliveryRefundDetailLocalRepo = DeliveryRefundDetailLocalRepo()
    private val deliveryDetailLocalRepo = DeliveryDetailLocalRepo()
    private val deliveryLocalRepo = DeliveryLocalRepo()

    fun getDocRefundChoiceItem(mode: DMEnums.DocRefundMode, docId: Int): ArrayList<DocRefundChoicedItem>{
        return docRefundChoiceItemLocalRepo.getAvailableForRefundList(mode, docId)
    }


    fun getDeliveryRefundDetailByParams(refundID: Int, artCharServerID: Int, price: Double, sumOfSale: Double): DeliveryRefundDetail?{
        return deliveryRefundDetailLocalRepo.getByParams(refundID, artCharServerID, price, sumOfSale)
    }

    /**
     * Returns null when no delivery has this server id, so callers can tell a missing delivery
     * apart from one whose detail list is empty.
     */
    fun getDeliveryDetail(deliveryID: Int): ArrayList<DeliveryDetail>?{
        val delivery = deliveryLocalRepo.getByServerID(deliveryID)
        return if(delivery!=null) deliveryDetailLocalRepo.getList(delivery) else null
    }

}
