package com.galnodex.datamobile.trade.forms.delivery.detail

/* Сохранение телефона для уведомления и переход к оформлению чека */
suspend fun FragmentDeliveryDetails.updatePhoneToNotification(selectedValue: String) {
    // The phone is stored first so that showCheckout() can use it.
    viewModel.currentDelivery.phoneToNotification = selectedValue
    showCheckout()
}
