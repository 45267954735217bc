/*
 * Passes the order-cancel detail screen's calls straight through to local repositories, with no
 * logic of its own. These cover delivery detail lines, articles, detail barcodes and the sync
 * stack. Cancelling a detail again takes two separate calls, one for its barcodes and one for the
 * line itself. The caller chooses their order and records the change on the sync stack.
 */
package com.galnodex.datamobile.trade.interactors.delivery

import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.Art
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail
import com.galnodex.datamobile.trade.repositories.local.ArtLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryDetailBarcodesLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryDetailLocalRepo
import com.galnodex.datamobile.trade.repositories.local.SyncStackLocalRepo

class FragmentOrderCancelDetailInteractor {

    private val deliveryDetailLocalRepo = DeliveryDetailLocalRepo()
    private val syncStackLocalRepo = SyncStackLocalRepo()
    private var artLocalRepo = ArtLocalRepo()
    private var deliveryDetailBarcodesLocalRepo = DeliveryDetailBarcodesLocalRepo()

    /**
     * Adds a sync-stack entry for the row key_ID in tableName, so the operation can be sent to the
     * server later.
     */
    fun insertSyncStack(
        tableName: String, operation: DMEnums.SyncStackOperations,
        field: String, key_ID: Int
    ) {
        this.syncStackLocalRepo.insert(tableName, operation, field, key_ID)
    }

    /**
     * The defaults are an empty groupBy and no quantity aggregation. Both, along with a possibly
     * null delivery, go to the repository unchanged.
     */
    fun getDeliveryDetailListForCurrentArt(
        delivery: Delivery?,
        artCharServerID: Int,
        groupBy: String? = "",
        aggreagateQty: Boolean = false
    ): ArrayList<DeliveryDetail> {
        return deliveryDetailLocalRepo.getListForCurrentArt(
            delivery,
            artCharServerID,
            groupBy,
            aggreagateQty
        )
    }

    /**
     * The non-null assertion throws a NullPointerException if no detail row has this innerID.
     */
    fun getDeliveryDetailByRowID(innerID: Int) =
        deliveryDetailLocalRepo.getByRowID(innerID)!!

    fun getArtByServerID(serverId: Int): Art? {
        return artLocalRepo.getByServerID(serverId)
    }

    /**
     * Deletes barcodes by the detail's innerID. The returned Boolean comes straight from the
     * repository.
     */
    fun recancelDetailBarcodes(deliveryDetail: DeliveryDetail): Boolean {
        return deliveryDetailBarcodesLocalRepo.deleteByDeliveryDetailRowId(deliveryDetail.innerID)
    }

    fun recancelDetail(deliveryDetail: DeliveryDetail): Boolean {
        return deliveryDetailLocalRepo.recancelDetail(deliveryDetail)
    }
}
