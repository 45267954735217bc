/*
 * Empty view model for the admin network settings screen, holding no state.
 */
package com.galnodex.datamobile.trade.viewmodels.admin

import android.arch.lifecycle.ViewModel

class AdminNetworkSettingsViewModel : ViewModel() {}
