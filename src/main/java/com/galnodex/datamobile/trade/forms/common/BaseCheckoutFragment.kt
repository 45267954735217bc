package com.galnodex.datamobile.trade.forms.common

import com.galnodex.datamobile.trade.common.elements.DMBaseDocActivity
import com.galnodex.datamobile.trade.common.elements.dialogs.DMWaitDialog
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnCheckoutPageListener
import com.galnodex.datamobile.trade.common.objects.BaseDocument

/**
 * Базовая страница чекаута. CheckoutFragment создаёт страницы, задаёт им parentActivity,
 * onCheckoutPageListener и viewType и переключает их.
 * Страница сама тоже OnCheckoutPageListener: CheckoutFragment сначала отдаёт ей nextPressed.
 */
abstract class BaseCheckoutFragment<A : DMBaseDocActivity, D : BaseDocument> : BaseDocFragment<A, D>(),
    OnCheckoutPageListener {

    /**
     * Тип страницы (информация, выбор оплаты, карта, наличные, печать, успех).
     */
    var viewType: DMEnums.CheckoutViewType? = null
        @JvmName("viewTypeValue") get
        @JvmName("viewTypeValue") set

    fun getViewType(): DMEnums.CheckoutViewType? = viewType

    /**
     * false - страница не обработала нажатие, CheckoutFragment сам переходит дальше/назад.
     */
    override fun nextPressed(): Boolean = false

    override fun previousPressed(): Boolean = false

    // Остальные команды страницы передаются контейнеру чекаута.
    override fun enablePreviousButton(state: Boolean) = onCheckoutPageListener.enablePreviousButton(state)

    override fun enableNextButton(state: Boolean) = onCheckoutPageListener.enableNextButton(state)

    override fun setNextButtonText(text: String?) = onCheckoutPageListener.setNextButtonText(text)

    override fun onCardSelected() = onCheckoutPageListener.onCardSelected()

    override fun onCashSelected() = onCheckoutPageListener.onCashSelected()

    override fun setNextPage() = onCheckoutPageListener.setNextPage()

    override fun setPreviousPage() = onCheckoutPageListener.setPreviousPage()

    /**
     * Диалог ожидания со спиннером.
     */
    protected fun showWaiting(frameTitle: String?, mainMessage: String?, negativeBtnTitle: String?, dialogTag: String?) {
        showWaitProgressDialog(DMWaitDialog.newInstanceSpinner(frameTitle, mainMessage, negativeBtnTitle), dialogTag)
    }
}
