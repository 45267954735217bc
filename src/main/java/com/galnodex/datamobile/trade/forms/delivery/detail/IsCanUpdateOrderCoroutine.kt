/*
 * Returns true only while the current delivery has no recorded start time (0L).
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

suspend fun isCanUpdateOrder(viewModel: DeliveryDetailsViewModel): Boolean {
    return (viewModel.interactor.getDeliveryStartedAt(viewModel.currentDelivery.innerID) == 0L)
}
