/*
 * Holds one connection profile, with Gson mapping the server keys onto its fields while innerId
 * stays unmapped. A profile can start empty, from the full parameter list, or from six connection
 * fields via the secondary constructor. The check methods read different subsets of the same
 * mutable fields: isEmpty spots a blank new profile, isExistEmptyFields and isFilledKkmFields test
 * completeness, and isFieldsEquals and isTestFieldsEquals detect changes. clone copies every field
 * into a fresh instance, so reassigning fields on the copy leaves the source untouched.
 */
package com.galnodex.datamobile.trade.common.objects.atol_online.model

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.objects.atol_online.model.enums.SnoEnumAtol

/**
 * Класс описывающий профиль подключения к Онлайн чекам Атол.
 *
 * Поля class с аннотацией @SerializedName используются в ответе сервера.
 */
class AtolOnlineProfile(
	var innerId: Int = 0,
	
	@SerializedName(value = "ServerId")
	var serverId: Int = 0,
	
	@SerializedName(value = "Name")
	var name: String? = "",
	
	@SerializedName(value = "Address")
	var address: String = "",
	
	@SerializedName(value = "Login")
	var login: String = "",
	
	@SerializedName(value = "Password")
	var password: String = "",
	
	@SerializedName(value = "GroupCode")
	var groupcode: String = "",
	
	@SerializedName(value = "IsFfd12")
	var isFfd12: Boolean = true,
	
	@SerializedName(value = "KktInn")
	var kktInn: String = "",
	
	@SerializedName(value = "Sno")
	var sno: SnoEnumAtol? = null,
	
	@SerializedName(value = "IsDefault")
	var isDefault: Boolean = false,
	
	@SerializedName(value = "SenderEmail")
	var senderEmail: String = "",
	
	@SerializedName(value = "IsIsmOptional")
	var isIsmOptional: Boolean = false,
	
	@SerializedName(value = "IsEnterCashierName")
	var isEnterCashierName: Boolean = false,
	
	@SerializedName(value = "CashierName")
	var cashierName: String? = null
) {

	/**
	 * Starts from all defaults and then sets the six connection fields, so name, sno and
	 * senderEmail keep their defaults, and isDefault stays false.
	 */
	constructor(
		address: String,
		login: String,
		password: String,
		groupcode: String,
		isFfd12: Boolean,
		kktInn: String,
	) : this() {
		this.address = address
		this.login = login
		this.password = password
		this.groupcode = groupcode
		this.isFfd12 = isFfd12
		this.kktInn = kktInn
	}

	fun isEmpty(): Boolean {
		// A profile with a nonzero innerId counts as non-empty whatever it holds; isFfd12,
		// isDefault and the other flags are never consulted.
		return if (innerId == 0) {
			name.isNullOrEmpty()
					&& address.isEmpty()
					&& login.isEmpty()
					&& password.isEmpty()
					&& groupcode.isEmpty()
					&& kktInn.isEmpty()
					&& sno == null
					&& senderEmail.isEmpty()
					&& cashierName.isNullOrEmpty()
		} else false
	}

	/** Property form of isExistEmptyFields(), as the settings use case reads it. */
	val isExistEmptyFields: Boolean @JvmName("isExistEmptyFieldsProperty") get() = isExistEmptyFields()

	fun isExistEmptyFields(): Boolean {
		if (name.isNullOrEmpty() || address.isEmpty() || login.isEmpty()
			|| password.isEmpty() || groupcode.isEmpty() || kktInn.isEmpty()
			|| sno == null || senderEmail.isEmpty()) return true
		
		// cashierName is required only when isEnterCashierName is true; with the flag false, an
		// empty cashierName still passes.
		if (isEnterCashierName && cashierName.isNullOrEmpty()) return true
		
		return false
	}

	/**
	 * Unlike isExistEmptyFields, this ignores name, senderEmail and cashierName and checks only
	 * address, groupcode, login, password, kktInn and sno.
	 */
	val isFilledKkmFields: Boolean get() {
		return address.isNotEmpty()
				&& groupcode.isNotEmpty()
				&& login.isNotEmpty()
				&& password.isNotEmpty()
				&& kktInn.isNotEmpty()
				&& sno != null
	}

	/**
	 * Compares user-editable settings only; innerId, serverId and isDefault are left out, so two
	 * copies that differ only in identity or default status compare equal.
	 */
	fun isFieldsEquals(profile: AtolOnlineProfile): Boolean{
		return name == profile.name
				&& address == profile.address
				&& login == profile.login
				&& password == profile.password
				&& groupcode == profile.groupcode
				&& kktInn == profile.kktInn
				&& isFfd12 == profile.isFfd12
				&& sno == profile.sno
				&& senderEmail == profile.senderEmail
				&& isIsmOptional == profile.isIsmOptional
				&& isEnterCashierName == profile.isEnterCashierName
				&& cashierName == profile.cashierName
	}

	/**
	 * Narrower comparison over the five connection strings and isFfd12, so changes to sno, name or
	 * email do not make it return false.
	 */
	fun isTestFieldsEquals(profile: AtolOnlineProfile): Boolean {
		return address == profile.address
				&& login == profile.login
				&& password == profile.password
				&& groupcode == profile.groupcode
				&& kktInn == profile.kktInn
				&& isFfd12 == profile.isFfd12
	}

	fun clone(): AtolOnlineProfile {
		val newProfile = AtolOnlineProfile()
		newProfile.innerId = this.innerId
		newProfile.serverId = this.serverId
		newProfile.name = this.name
		newProfile.address = this.address
		newProfile.login = this.login
		newProfile.password = this.password
		newProfile.groupcode = this.groupcode
		newProfile.kktInn = this.kktInn
		newProfile.isFfd12 = this.isFfd12
		newProfile.sno = this.sno
		newProfile.senderEmail = this.senderEmail
		newProfile.isDefault = this.isDefault
		newProfile.isIsmOptional = this.isIsmOptional
		newProfile.isEnterCashierName = this.isEnterCashierName
		newProfile.cashierName = this.cashierName
		return newProfile
	}
}
