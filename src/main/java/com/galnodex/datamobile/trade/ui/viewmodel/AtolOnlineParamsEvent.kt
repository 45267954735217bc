/*
 * Carries one message from the Atol Online parameters view model to its fragments: a Status naming
 * what happened plus an untyped payload, both passed to ViewModelEvent; receivers switch on status
 * and cast the data themselves.
 */
package com.galnodex.datamobile.trade.ui.viewmodel

import com.galnodex.datamobile.trade.ui.base.ViewModelEvent

class AtolOnlineParamsEvent(status: Status, data: Any?) : ViewModelEvent<AtolOnlineParamsEvent.Status, Any?>(status, data) {
    enum class Status {
        UPDATE_CONTENT,
        SHOW_ERROR,
        SHOW_SNACK_BAR,
        PROFILE_SAVED,
        EDIT_NAME,
        EDIT_ENVIRONMENT,
        EDIT_ADDRESS,
        EDIT_LOGIN,
        EDIT_PASSWORD,
        EDIT_GROUP_CODE,
        EDIT_INN,
        EDIT_SNO,
        EDIT_EMAIL,
        EDIT_CASHIER_NAME
    }
}
