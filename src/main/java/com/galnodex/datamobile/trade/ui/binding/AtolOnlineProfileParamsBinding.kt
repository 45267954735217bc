/*
 * Keeps an Atol Online profile and its environment as observable fields that data-binding views
 * read and write. Construction and notifyUpdate copy the current profile into the fields. Most
 * update* setters change only a field and leave the profile alone until toProfile writes every
 * field back into it. updateProfile swaps in a new profile and reloads all fields, and
 * setTestEnvironmentValues overwrites the connection fields with test values.
 */
package com.galnodex.datamobile.trade.ui.binding

import android.databinding.ObservableField

import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.atol_online.model.AtolOnlineProfile
import com.galnodex.datamobile.trade.common.objects.atol_online.model.enums.SnoEnumAtol
import com.galnodex.datamobile.trade.ui.base.BindingComponent

/**
 * profile and environment are the source state; each observable field starts as a snapshot of them
 * and then drifts with user edits.
 */
class AtolOnlineProfileParamsBinding(
    var profile: AtolOnlineProfile,
    var environment: DMEnums.AtolOnlineEnvironment
) : BindingComponent() {
    val observableProfileName = ObservableField<String>(profile.name)
    val observableProfileEnv = ObservableField<DMEnums.AtolOnlineEnvironment>(environment)
    val observableProfileAddress = ObservableField<String>(profile.address)
    val observableProfileLogin = ObservableField<String>(profile.login)
    val observableProfilePassword = ObservableField<String>(profile.password)
    val observableProfileGroupCode = ObservableField<String>(profile.groupcode)
    val observableProfileIsFfd12 = ObservableField<Boolean>(profile.isFfd12)
    val observableProfileInn = ObservableField<String>(profile.kktInn)
    val observableProfileSno = ObservableField<SnoEnumAtol>(profile.sno)
    val observableProfileEmail = ObservableField<String>(profile.senderEmail)
    val observableProfileIsIsmOptional = ObservableField<Boolean>(profile.isIsmOptional)
    val observableProfileIsEnterCashierName = ObservableField<Boolean>(profile.isEnterCashierName)
    val observableProfileCashierName = ObservableField<String>(profile.cashierName)

    /**
     * Pushes profile and environment back into every field, so any field edits not yet written
     * back through toProfile are lost.
     */
    override fun notifyUpdate() {
        observableProfileName.set(profile.name)
        observableProfileEnv.set(environment)
        observableProfileAddress.set(profile.address)
        observableProfileLogin.set(profile.login)
        observableProfilePassword.set(profile.password)
        observableProfileGroupCode.set(profile.groupcode)
        observableProfileIsFfd12.set(profile.isFfd12)
        observableProfileInn.set(profile.kktInn)
        observableProfileSno.set(profile.sno)
        observableProfileEmail.set(profile.senderEmail)
        observableProfileIsIsmOptional.set(profile.isIsmOptional)
        observableProfileIsEnterCashierName.set(profile.isEnterCashierName)
        observableProfileCashierName.set(profile.cashierName)
    }

    /** Функция обновляет профиль копией переданного профиля **/
    fun updateProfile(profile: AtolOnlineProfile) {
        this.profile = profile.clone()
        // The environment is derived from the passed profile; both assignments must come before
        // notifyUpdate so the fields read the new values.
        environment = DMEnums.AtolOnlineEnvironment.getByProfile(profile)
        notifyUpdate()
    }

    /** Заполняет поля значениями тестовой среды; без параметра берётся текущий признак ФФД 1.2 **/
    fun setTestEnvironmentValues(isFfd12: Boolean? = null) {
        // The address comes from the current environment value, while group code, login, password
        // and INN come from the test profile chosen by the FFD 1.2 flag.
        observableProfileAddress.set(environment.address)
        // The flag resolves in order: explicit argument, then the field, then false; e.g. no
        // argument with a null field picks the false profile.
        val testProfile = DMEnums.AtolOnlineTestEnvironment.getProfileByIsFfd12(
            isFfd12 ?: observableProfileIsFfd12.get() ?: false
        )
        observableProfileGroupCode.set(testProfile.groupcode)
        observableProfileLogin.set(testProfile.login)
        observableProfilePassword.set(testProfile.password)
        observableProfileInn.set(testProfile.kktInn)
    }

    /** Функция переносит все установленные значения в профиль и возвращает его **/
    fun toProfile(): AtolOnlineProfile {
        // name, sno and cashierName are copied as they are, nulls included, while the other fields
        // fall back to "" or false; e.g. a null address field stores "".
        profile.name = observableProfileName.get()
        profile.address = observableProfileAddress.get() ?: ""
        profile.login = observableProfileLogin.get() ?: ""
        profile.password = observableProfilePassword.get() ?: ""
        profile.groupcode = observableProfileGroupCode.get() ?: ""
        profile.isFfd12 = observableProfileIsFfd12.get() ?: false
        profile.kktInn = observableProfileInn.get() ?: ""
        profile.sno = observableProfileSno.get()
        profile.senderEmail = observableProfileEmail.get() ?: ""
        profile.isIsmOptional = observableProfileIsIsmOptional.get() ?: false
        profile.isEnterCashierName = observableProfileIsEnterCashierName.get() ?: false
        profile.cashierName = observableProfileCashierName.get()

        // Returns the held instance itself, so changes the caller makes to it also change this
        // binding's profile.
        return profile
    }

    fun updateName(name: String) {
        observableProfileName.set(name)
    }

    fun updateEnvironment(env: DMEnums.AtolOnlineEnvironment) {
        // Unlike the other setters, this updates the environment property too, so
        // setTestEnvironmentValues takes its address from the new environment.
        environment = env
        observableProfileEnv.set(env)
    }

    fun onFfd12Changed(isChecked: Boolean) {
        // Checks the field, not the environment property; outside TEST it does nothing. isChecked
        // is passed so the test profile follows the new flag whatever the field holds.
        if (observableProfileEnv.get() == DMEnums.AtolOnlineEnvironment.TEST)
            setTestEnvironmentValues(isChecked)
    }

    fun updateAddress(address: String) {
        observableProfileAddress.set(address)
    }

    fun updateLogin(login: String) {
        observableProfileLogin.set(login)
    }

    fun updatePassword(password: String) {
        observableProfilePassword.set(password)
    }

    fun updateGroupCode(groupCode: String) {
        observableProfileGroupCode.set(groupCode)
    }

    fun updateInn(inn: String) {
        observableProfileInn.set(inn)
    }

    fun updateSno(sno: SnoEnumAtol?) {
        observableProfileSno.set(sno)
    }

    fun updateEmail(email: String) {
        observableProfileEmail.set(email)
    }

    fun updateIsIsmOptional(isIsmOptional: Boolean) {
        observableProfileIsIsmOptional.set(isIsmOptional)
    }

    fun updateIsEnterCashierName(value: Boolean) {
        observableProfileIsEnterCashierName.set(value)
    }

    fun updateCashierName(value: String) {
        observableProfileCashierName.set(value)
    }
}
