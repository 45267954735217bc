package com.galnodex.datamobile.trade.interactors.delivery

import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.PayStatus
import com.galnodex.datamobile.trade.repositories.local.DeliveryLocalRepo
import com.galnodex.datamobile.trade.repositories.local.PayStatusLocalRepo
import com.galnodex.datamobile.trade.repositories.network.DeliveryNetworkRepo

/**
 * Works on the delivery document header and payment status. Every call goes to the local database,
 * so nothing here waits on the network.
 */
class DeliveryOrderInteractor {

    private var deliveryLocalRepo = DeliveryLocalRepo()
    private var deliveryNetworkRepo = DeliveryNetworkRepo()
    private var payStatusLocalRepo = PayStatusLocalRepo()

    /**
     * Updating delivery document status.
     *
     * @param delivery Current delivery document object.
     * @return True if everything ok.
     */
    fun updateDeliveryDocStatus(delivery: Delivery): Boolean {
        // The new status must already be set on the delivery object, because only that object is
        // passed on to be stored.
        return deliveryLocalRepo.updateDocStatus(delivery)
    }

    /**
     * Updating delivery document payment acceptance status.
     *
     * @param delivery Current delivery document object.
     * @return True if everything ok.
     */
    fun updateDeliveryPayStatus(delivery: Delivery): Boolean {
        return deliveryLocalRepo.updatePayStatus(delivery)
    }

    /**
     * Get the current document.
     *
     * @param serverId Server ID of the current delivery document.
     * @return Current object of Delivery.
     */
    fun getByServerId(serverId: Int): Delivery? {
        return deliveryLocalRepo.getByServerID(serverId)
    }

    /**
     * Идёт расчёт суммы полученных платежей для доставки.
     *
     * @param delivery Ордер доставки
     */
    fun calculateReceivedSum(delivery: Delivery) {
        // Returns nothing. Any computed sum is handled by the repository from the given delivery.
        deliveryLocalRepo.calculateReceivedSum(delivery)
    }

    /**
     * Идёт расчёт суммы предоплаты для доставки.
     *
     * @param delivery Ордер доставки
     */
    fun calculatePrepayedSum(delivery: Delivery) {
        deliveryLocalRepo.calculatePrepayedSum(delivery)
    }

    /**
     * Изменение флага того что изменился состав доставки.
     *
     * @param delivery Ордер доставки
     */
    fun updateDeliveryIsDetailsUpdated(delivery: Delivery) {
        deliveryLocalRepo.updateIsDetailsUpdated(delivery)
    }

    /**
     * Получение списка вариантов статусов оплаты.
     *
     * @return Список возможных статусов оплаты
     */
    fun getPayStatusList(): ArrayList<PayStatus> {
        // Returns the pay statuses stored locally, so the list is empty until they have been
        // loaded into the database.
        return payStatusLocalRepo.getList()
    }
}
