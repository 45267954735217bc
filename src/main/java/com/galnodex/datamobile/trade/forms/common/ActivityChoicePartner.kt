package com.galnodex.datamobile.trade.forms.common

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.elements.DMBaseActivity
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.elements.DMToolbar

/**
 * Выбор контрагента для документа.
 * CommonFragmentPartners в режиме выбора возвращает PartnerObject через setResult этой активности.
 */
class ActivityChoicePartner : DMBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.seller_activity_choice_partner)

        setToolbarNavigationOnClickListener {
            finish()
        }

        setToolbar(findViewById<View>(R.id.tbChoicePartner) as DMToolbar)
        setCurrentFrame(findViewById<View>(R.id.flChoicePartner) as FrameLayout)

        // A fragment restored under TAG_FRAGMENT is reused, so the list is not added twice.
        setCurrentFragment(supportFragmentManager.findFragmentByTag(TAG_FRAGMENT) as DMBaseFragment?)
        if (getCurrentFragment() == null) {
            val bundle = Bundle()
            bundle.putBoolean(Core.BUNDLE_ORDER_CHOICE_PARTNER, true)
            setFragment(CommonFragmentPartners(), bundle, TAG_FRAGMENT, false)
        }
    }
}
