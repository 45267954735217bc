/*
 * Runs a multi-step checkout as child pages (info, payment choice, card or cash payment, printing,
 * success) that replace each other in one container, with the page on screen held in
 * currentFragment. Subclasses supply the concrete pages and decide the order through
 * getNextFragment, and usually build the pages with the protected factory overloads, which reuse
 * the info, choice, printing and success pages but create card and cash pages anew on each call.
 * Next first goes to the current page and only then to setNextPage. Back pops the child back stack
 * while more than one entry is on it. Card and cash pages are taken off the back stack for some
 * payment types so the user cannot return to them, and the shared list of received payments is
 * cleared when this fragment is destroyed.
 */
package com.galnodex.datamobile.trade.forms.common

import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.view.View
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMBaseDocActivity
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.LogManager
import com.galnodex.datamobile.trade.common.helpers.LogTag
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnCheckoutPageListener
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnDocDataChanged
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import com.galnodex.datamobile.trade.common.objects.BaseDocument
import com.galnodex.datamobile.trade.common.objects.BuyerCard
import com.galnodex.datamobile.trade.common.objects.Order
import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.common.services.FiscalPrintService

abstract class CheckoutFragment<A: DMBaseDocActivity, D: BaseDocument> : BaseDocFragment<A, D>(), OnCheckoutPageListener, OnDocDataChanged {
    /**
     * Set at construction, before any lifecycle callback can read it.
     */
    init {
        usePhotoScanner = false
    }

    /**
     * Page on screen; null until onViewCreated, after a state restore it is found again by the tag
     * "TAG_FRAGMENT", and setFragment changes it after each switch.
     */
    var currentFragment: BaseCheckoutFragment<A, D>? = null
    /**
     * Cached page instances, filled the first time the matching factory getter runs; card and cash
     * pages have no cache.
     */
    private var fragmentCheckoutInfo: BaseCheckoutFragment<A, D>? = null
    private var fragmentCheckoutPaymentChoice: BaseCheckoutFragment<A, D>? = null
    private var fragmentCheckoutPrinting: BaseCheckoutFragment<A, D>? = null
    private var fragmentCheckoutSuccess: BaseCheckoutFragment<A, D>? = null
    abstract fun getInfoFrag(): BaseCheckoutFragment<A, D>
    abstract fun getPaymentChoiceFrag(): BaseCheckoutFragment<A, D>
    abstract fun getPaymentCardFrag(): BaseCheckoutFragment<A, D>
    abstract fun getPaymentCashFrag(): BaseCheckoutFragment<A, D>
    abstract fun getPrintingFrag(): BaseCheckoutFragment<A, D>
    abstract fun getSuccessFrag(): BaseCheckoutFragment<A, D>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Precondition: doc must already be set when the view is created, otherwise the !! throws.
        parentActivity.initToolbar(doc!!.number, null, R.menu.toolbar_empty, R.mipmap.ic_close_white)
        // Toolbar menu clicks are handled by whatever page is current; this relies on
        // currentFragment being non-null from here on.
        setToolbarOnMenuItemClickListener { item -> currentFragment!!.toolbarOnMenuItemClickListener.onMenuItemClick(item) }
        // The close icon ends the whole activity at once and does not step back through the pages.
        setToolbarNavigationOnClickListener { activity.finish() }

        // After recreation the child manager has already restored the last page under this tag, so
        // it is reused and no second info page is added; the cache fields are still null in that
        // case.
        currentFragment = childFragmentManager.findFragmentByTag("TAG_FRAGMENT") as BaseCheckoutFragment<A, D>?
        if (currentFragment == null) {
            // On first start the info page goes onto the back stack, so the stack holds one entry
            // and onBackPressed returns false from that page.
            currentFragment = getInfoFrag()
            setFragment(currentFragment, false, true)
        }

        logCheckoutSettings(doc!!)
        LogManager.writeLogIfNeed(LogTag.CHECKOUT, "CheckoutFragment: currentPage=${currentFragment?.viewType}")
    }

    /**
     * Записать в Log настройки чекаута
     */
    open fun logCheckoutSettings(doc: BaseDocument) {
        // Order and OrderRefund log the seller settings, which include NEED_PAYMENT; any other
        // document logs the delivery settings.
        val settingsLog: String = when {
            doc is Order || doc is OrderRefund ->
                "Seller checkout settings:" +
                        " DOC_STATUS_AFTER_FINISH_SERVER_ID=${Settings.SELLER_DOC_STATUS_AFTER_FINISH_SERVER_ID}" +
                        ", NEED_PAYMENT=${Settings.SELLER_NEED_PAYMENT}" +
                        ", PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID=${Settings.SELLER_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID}" +
                        ", PAY_STATUS_WITHOUT_PAY_SERVER_ID=${Settings.SELLER_PAY_STATUS_WITHOUT_PAY_SERVER_ID}"
            else ->
                "Delivery checkout settings:" +
                        " DOC_STATUS_AFTER_FINISH_SERVER_ID=${Settings.DELIVERY_DOC_STATUS_AFTER_FINISH_SERVER_ID}" +
                        ", PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID=${Settings.DELIVERY_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID}" +
                        ", PAY_STATUS_WITHOUT_PAY_SERVER_ID=${Settings.DELIVERY_PAY_STATUS_WITHOUT_PAY_SERVER_ID}"
        }
        LogManager.writeLogIfNeed(LogTag.CHECKOUT, settingsLog)
    }

    /**
     * Подключение фрагмента
     * @param newFragment новый фрагмент
     * @param doAnimation анимация
     * @param addToBackstack добавить в список возврата
     */
    fun setFragment(newFragment: BaseCheckoutFragment<A, D>?, doAnimation: Boolean, addToBackstack: Boolean) {
        // Once detached, the child manager must not be touched, so the call does nothing and
        // currentFragment stays as it was.
        if (!this.isAdded) {
            // Фрагмент уже не подключен
            return
        }

        var fragmentTransaction: FragmentTransaction = childFragmentManager.beginTransaction()
                ?: return

        // The first pair animates moving forward and the second pair animates popping back.
        if (doAnimation) {
            fragmentTransaction.setCustomAnimations(
                    R.anim.fragment_enter_from_right,
                    R.anim.fragment_exit_to_left,
                    R.anim.fragment_enter_from_left,
                    R.anim.fragment_exit_to_right
            )
        }

        // Страницу оплаты картой или наличными убираем из стека, чтобы к ней нельзя было вернуться
        if (currentFragment != null &&
                (doc!!.typePay == DMEnums.TypePay.MIX ||
                        doc!!.typePay == DMEnums.TypePay.POSTPAY ||
                        doc!!.typePay == DMEnums.TypePay.PREPAY ||
                        doc!!.typePay == DMEnums.TypePay.OTHER_FORM) &&
                (currentFragment?.viewType == DMEnums.CheckoutViewType.CARD || currentFragment?.viewType == DMEnums.CheckoutViewType.CASH)) {
            // With a MIX, POSTPAY, PREPAY or OTHER_FORM payment, a card or cash page is removed
            // and its back stack entry popped before the next page comes in. For example, going
            // from CASH to printing under MIX means back from printing skips the cash page.
            fragmentTransaction.remove(currentFragment!!)
            fragmentTransaction.commitAllowingStateLoss()
            childFragmentManager.popBackStack()

            // The first transaction is already committed, so a fresh one is needed; it always gets
            // animations, even when doAnimation is false.
            fragmentTransaction = childFragmentManager.beginTransaction()!!
            fragmentTransaction.setCustomAnimations(
                    R.anim.fragment_enter_from_right,
                    R.anim.fragment_exit_to_left,
                    R.anim.fragment_enter_from_left,
                    R.anim.fragment_exit_to_right
            )
        }
        // The subclass chooses how the page goes into the container; the tag must stay
        // "TAG_FRAGMENT" so onViewCreated can find the page again.
        replaceTransaction(fragmentTransaction, newFragment, "TAG_FRAGMENT")
        if (addToBackstack) {
            fragmentTransaction.addToBackStack(null)
        }
        // The switch is still allowed after the state has been saved, but it may then be lost on
        // restore.
        fragmentTransaction.commitAllowingStateLoss()

        // The commit only schedules the switch, so the new page may not be attached yet when
        // checkNavigationButtons runs.
        currentFragment = newFragment
        checkNavigationButtons()
    }

    abstract fun checkNavigationButtons()

    abstract fun replaceTransaction(transaction: FragmentTransaction, fragment: BaseDocFragment<A, D>?, tag: String)

    /**
     * Получить следующий фрагмент
     */
    abstract fun getNextFragment(): BaseCheckoutFragment<A, D>?

    /**
     * Проверить, полностью ли оплачен документ
     */
    abstract fun isAllSumPaid(): Boolean

    /**
     * The current page gets the first chance; if it returns true it has handled Next itself and
     * the default step is skipped. Always reports the press as consumed.
     */
    override fun nextPressed(): Boolean {
        val currentCheckoutFrag = currentFragment
        if (currentCheckoutFrag is OnCheckoutPageListener) {
            val isNextPageOverridden = currentCheckoutFrag.nextPressed()

            if (isNextPageOverridden) {
                return true
            }
        }

        setNextPage()
        return true
    }

    override fun previousPressed(): Boolean {
        setPreviousPage()
        return true
    }

    /**
     * Each selection builds a new card page, shown without animation and kept on the back stack.
     */
    override fun onCardSelected() {
        setFragment(getPaymentCardFrag(), false, true)
    }

    override fun onCashSelected() {
        setFragment(getPaymentCashFrag(), false, true)
    }

    override fun setNextPage() {
        // Next on the success page closes the checkout.
        if (currentFragment?.viewType == DMEnums.CheckoutViewType.SUCCESS) {
            parentActivity.finish()
        } else {
            // False only when leaving a card or cash page and either the full sum is paid or the
            // payment type is one of the four listed. For example, MIX on CARD gives false, and an
            // unpaid document of another type on CASH gives true, so the cash page stays
            // reachable.
            val addToBackstack = !(
                    (isAllSumPaid() || doc?.typePay == DMEnums.TypePay.MIX || doc?.typePay == DMEnums.TypePay.POSTPAY ||
                            doc?.typePay == DMEnums.TypePay.PREPAY || doc?.typePay == DMEnums.TypePay.OTHER_FORM) &&
                            (currentFragment?.viewType == DMEnums.CheckoutViewType.CARD || currentFragment?.viewType == DMEnums.CheckoutViewType.CASH)
                    )

            val nextFragment = getNextFragment()
            setFragment(nextFragment, true, addToBackstack)
            // The Next button is disabled for the new page; this class's enableNextButton is
            // empty, so the effect comes from an override.
            enableNextButton(false)
            LogManager.writeLogIfNeed(LogTag.CHECKOUT, "CheckoutFragment: setNextPage=${nextFragment?.viewType}")
        }
    }

    override fun setPreviousPage() {
        // Back goes through the activity's own handling instead of popping the child stack
        // directly.
        parentActivity.onBackPressed()
    }

    override fun enableNextButton(isEnabled: Boolean) {}

    /**
     * Sets both the page flag and this fragment's flag; onBackPressed checks only the latter.
     */
    override fun enablePreviousButton(isEnabled: Boolean) {
        currentFragment?.isCanPressBack = isEnabled
        isCanPressBack = isEnabled
    }

    /**
     * The factory runs only on the first call; later calls return the cached page and ignore their
     * factory.
     */
    protected fun getInfoFrag(factory: () -> BaseCheckoutFragment<A, D>): BaseCheckoutFragment<A, D> {
        return if (fragmentCheckoutInfo != null) {
            fragmentCheckoutInfo!!
        } else {
            fragmentCheckoutInfo = initBaseCheckoutFrag(factory(), DMEnums.CheckoutViewType.INFO)
            fragmentCheckoutInfo!!
        }
    }

    protected fun getPaymentChoiceFrag(factory: () -> BaseCheckoutFragment<A, D>): BaseCheckoutFragment<A, D> {
        return if (fragmentCheckoutPaymentChoice != null) {
            fragmentCheckoutPaymentChoice!!
        } else {
            fragmentCheckoutPaymentChoice = initBaseCheckoutFrag(factory(), DMEnums.CheckoutViewType.CHOICE)
            fragmentCheckoutPaymentChoice!!
        }
    }

    /**
     * Not cached: each call builds a new cash page, so coming back to it starts from scratch.
     */
    protected fun getPaymentCashFrag(factory: () -> BaseCheckoutFragment<A, D>): BaseCheckoutFragment<A, D> {
        return initBaseCheckoutFrag(factory(), DMEnums.CheckoutViewType.CASH)
    }

    protected fun getPaymentCardFrag(factory: () -> BaseCheckoutFragment<A, D>): BaseCheckoutFragment<A, D> {
        return initBaseCheckoutFrag(factory(), DMEnums.CheckoutViewType.CARD)
    }

    protected fun getPrintingFrag(factory: () -> BaseCheckoutFragment<A, D>): BaseCheckoutFragment<A, D> {
        return if (fragmentCheckoutPrinting != null) {
            fragmentCheckoutPrinting!!
        } else {
            fragmentCheckoutPrinting = initBaseCheckoutFrag(factory(), DMEnums.CheckoutViewType.PRINTING)
            fragmentCheckoutPrinting!!
        }
    }

    protected fun getSuccessFrag(factory: () -> BaseCheckoutFragment<A, D>): BaseCheckoutFragment<A, D> {
        return if (fragmentCheckoutSuccess != null) {
            fragmentCheckoutSuccess!!
        } else {
            fragmentCheckoutSuccess = initBaseCheckoutFrag(factory(), DMEnums.CheckoutViewType.SUCCESS)
            fragmentCheckoutSuccess!!
        }
    }

    /**
     * Links a new page to this host, so the page's Next, Back and button calls come back here. The
     * cast throws if the activity is not a DMBaseFragmentActivity.
     */
    private fun initBaseCheckoutFrag(frag: BaseCheckoutFragment<A, D>, viewType: DMEnums.CheckoutViewType): BaseCheckoutFragment<A, D> {
        frag.parentActivity = activity as DMBaseFragmentActivity
        frag.onCheckoutPageListener = this
        frag.viewType = viewType

        return frag
    }

    /**
     * Adding order positions is ignored during checkout.
     */
    override fun onSelectedToAddOrderPosition(ac: ArtChar, qty: Double) {}

    override fun onSelectedToAddOrderPosition(ac: ArtChar, qty: Double, barcode: BarcodeArgs) {}

    override fun onSelectedToAddOrderComplexPosition(orderDetailID: Int, complexArtCharServerID: Int, complexArtCharParentServerID: Int, qty: Double) {}

    /**
     * Passed on only when the current page also implements OnDocDataChanged; otherwise it is
     * dropped.
     */
    override fun onBuyerCardChanged(buyerCard: BuyerCard?) {
        val currentCheckoutFragment = currentFragment
        if (currentCheckoutFragment is OnDocDataChanged) {
            currentCheckoutFragment.onBuyerCardChanged(buyerCard)
        }
    }

    override fun onBarcodeScanned(barcodeArgs: BarcodeArgs) {
        // A scan is dropped if no page is current yet.
        currentFragment?.onBarcodeScanned(barcodeArgs)
    }

    override fun onBackPressed(): Boolean {
        // While back is blocked the press is reported as handled, so nothing is popped and the
        // caller does nothing more.
        if (!isCanPressBack) {
            return true
        }

        val fm = childFragmentManager
        // With only the first info entry left, false lets the caller handle back.
        return if (fm.backStackEntryCount > 1) {
            fm.popBackStack()
            true
        } else {
            false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The received payments list is shared through FiscalPrintService, and clearing it stops
        // one checkout's payments from carrying into the next.
        FiscalPrintService.receivedPayments.clear()
    }
}
