package com.galnodex.datamobile.trade.forms.delivery.detail

import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.User

/**
 * Пользователь выбран и подтвержден
 *
 */
suspend fun changeOwnerOfSelectedUser(fDetail: FragmentTaskDetails, users: ArrayList<User>, selectedPosition: Int) {
    with(fDetail){

        /** Если лицензия недействительна - закрыть задание */
        if(viewModel.licenseState == DMEnums.GUIDState.ERROR_NOT_VALID_DELETE_ALL) {
            // Checked first, so an invalid licence closes the task before any owner change is
            // attempted.
            activityTask.closeByInvalidGUID()
            return
        }

        // selectedPosition must be a valid index into users.
        val result = viewModel.changeOwner(users[selectedPosition])

        /** Если смена владельца прошла успешно - необходимо закрыть экран */
        if (result) {
            activityTask.finish()
        }

    }
}
