/*
 * Shows one Art and its current ArtChar (name, images, description, property table, prices, stock)
 * and lets the user switch ArtChar by picking selectable property values. The companion functions
 * pack the ids and view type into a Bundle. onCreateView binds views and listeners, and
 * onActivityCreated reads the Bundle back and starts the loading chain: getArt, then
 * setSelectableProperties, then setArtChar, which fetches stock and ends in setContent to fill the
 * views. Loading runs on Dispatchers.IO, while view updates run in coroutines on the main
 * dispatcher, sharing state through the currentArt, currentChar, artCharID, charError and
 * needNetwork fields. In Choice mode the action button returns the shown ArtChar to the calling
 * activity.
 */
package com.galnodex.datamobile.trade.forms.common

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterArtImages
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.common.elements.PlusMinusView
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewWaitDialog
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Art
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.Property
import com.galnodex.datamobile.trade.common.objects.PropertyValue
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseDouble
import com.galnodex.datamobile.trade.common.objects.SOAPResult
import com.galnodex.datamobile.trade.common.objects.SelectableProperty
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse
import com.galnodex.datamobile.trade.common.web_service.response.RestState
import com.galnodex.datamobile.trade.forms.seller.SellerFragmentViewArt
import com.galnodex.datamobile.trade.interactors.common.FragmentViewArtInteractor

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * FragmentViewArt -- Фрагмент для просмотра информации по товару.
 * Позволяет просмотреть информацию по товару (картинка, описание, цена,)
 * а так же сделать выбор характеристики по свойствам для товара.
 */
open class FragmentViewArt: DMBaseFragment(), CoroutineScope {

    /**
     * Launched blocks start on the main thread, so they may touch views directly and switch to IO
     * only inside withContext. SupervisorJob keeps one failed child from cancelling the others.
     * The job is cancelled in onDestroy, and after that this scope cannot launch again.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    /**
     * Both openers fill the same argument keys that onActivityCreated reads back, so any key added
     * here must also be read there.
     */
    companion object {
        /**
         * Открыть фрагмент с просмотром товара в обычном режиме
         *
         * @param activity родительская активность
         * @param artID ИД товара
         * @param artCharID ИД характеристики
         * @param showType тип просмотра товара
         */
        @JvmOverloads
        fun open(activity: DMBaseFragmentActivity,
                 artID: Int,
                 artCharID: Int,
                 showType: DMEnums.ViewArtsType,
                 mode: DMEnums.CurrentAppMode = DMEnums.CurrentAppMode.UNKNOWN){

            // The complex parent id and order detail id are not put here, so onActivityCreated
            // reads them back as 0 through Bundle.getInt's default.
            val bundle = Bundle()
            bundle.putInt(Core.BUNDLE_ART_CHAR_SERVER_ID, artCharID)
            bundle.putInt(Core.BUNDLE_ART_SERVER_ID, artID)
            bundle.putSerializable(Core.BUNDLE_VIEW_ARTS_TYPE, showType)

            // Only SELLER mode opens the SellerFragmentViewArt subclass; UNKNOWN (the default) and
            // every other mode open this base class.
            if(mode == DMEnums.CurrentAppMode.SELLER) {
                activity.setFragment(
                    SellerFragmentViewArt(),
                    bundle,
                    activity.TAG_FRAGMENT,
                    true
                )
            } else {
                activity.setFragment(
                    FragmentViewArt(),
                    bundle,
                    activity.TAG_FRAGMENT,
                    true
                )
            }
        }

        /**
         * Открыть фрагмент с просмотром в режиме выбора характеристики в составе комплекта
         *
         * @param activity родительская активность
         * @param artID ИД товара
         * @param artCharID ИД характеристики
         * @param orderDetailID ИД документа
         * @param complexArtCharParentID ИД родительской характеристики
         */
        fun openChoiceComplex(activity: DMBaseFragmentActivity,
                              artID: Int,
                              artCharID: Int,
                              orderDetailID: Int,
                              complexArtCharParentID: Int) {

            // Always opens the seller subclass and forces the Choice view type, so setActionBtns
            // shows the choice button and counter.
            val bundle = Bundle()
            bundle.putInt(Core.BUNDLE_ART_CHAR_SERVER_ID, artCharID)
            bundle.putInt(Core.BUNDLE_ART_SERVER_ID, artID)
            bundle.putInt(Core.BUNDLE_COMPLEX_ARTCHAR_PARENT_ID, complexArtCharParentID)
            bundle.putInt(Core.BUNDLE_ORDER_DETAIL_ID, orderDetailID)
            bundle.putSerializable(Core.BUNDLE_VIEW_ARTS_TYPE, DMEnums.ViewArtsType.Choice)

            activity.setFragment(
                SellerFragmentViewArt(),
                bundle,
                activity.TAG_FRAGMENT,
                true
            )
        }
    }

    /**
     * Stays null until getArtChar gets a result; setContent draws nothing while it is null. A
     * failed later lookup keeps the previous value.
     */
    var currentChar: ArtChar? = null
    var waitDialog: DMNewWaitDialog? = null
    protected var complexArtCharParentID: Int = 0 // ИД родительской характеристики составного набора (передается в случае выбора комплектов)
    protected var orderDetailID: Int = 0 // ИД документа (передается в случае если выбор в комплектах)
    /**
     * Starts as ReadOnly but is overwritten from the arguments in onActivityCreated; every type
     * other than Choice gets the read-only buttons.
     */
    protected var currentViewType: DMEnums.ViewArtsType? = DMEnums.ViewArtsType.ReadOnly

    private lateinit var llArtInformation: LinearLayout
    private lateinit var llViewArtActions: LinearLayout
    private lateinit var llImagesViewArt: LinearLayout
    private lateinit var viewArtSelectableProperties: ViewArtSelectableProperties
    private lateinit var ivViewArtCurrentImage: ImageView
    private lateinit var rvImagesViewArt: RecyclerView
    private lateinit var tvViewArtDescription: TextView
    private lateinit var tvViewArtName: TextView
    private lateinit var tvViewArtPrice: TextView
    /**
     * Cast as nullable so a missing view in the layout gives null instead of throwing.
     */
    private var tvViewArtCardPrice: TextView? = null
    private lateinit var tvViewArtSalePrice: TextView
    private lateinit var tvViewArtSalePricePercent: TextView
    private lateinit var tvViewArtAviableInfo: TextView
    private lateinit var llViewArtPropertiesHint: LinearLayout
    private lateinit var llViewArtDescriptionHint: LinearLayout
    private lateinit var tlViewArtProperties: TableLayout
    private lateinit var pgViewArtLoad: ProgressBar
    private lateinit var btnViewArtCompare: Button
    private lateinit var btnViewArtAction: Button
    /**
     * Protected so subclasses can read and change the counter in their plusClicked and
     * minusClicked overrides.
     */
    protected lateinit var pmvViewArt: PlusMinusView

    /**
     * Assigned only in setImages when the ArtChar has at least one image; the big image view is
     * GONE otherwise, so its click handler does not reach this field uninitialized.
     */
    private lateinit var mAdapterArtImages: AdapterArtImages

    /**
     * A snapshot of the selector's current values, taken just before the IO lookup in
     * findArtCharByProperty.
     */
    private var listCurrentProps: List<PropertyValue>? = null // Список свойств выбранных в интерфейсе
    /**
     * Starts as an empty list and is replaced in getArt; null or empty hides the property
     * selector.
     */
    private var selectableProperties: List<SelectableProperty>? = ArrayList()
    private var currentArt: Art? = null // Текущий товар
    /**
     * Differs from the local artCharID in onActivityCreated. Only findArtCharByProperty writes it,
     * and 0 means that no ArtChar matches the chosen values.
     */
    private var artCharID: Int = 0 // ИД характеристики для выбора товара
    /**
     * Reset at the start of each setArtChar and set by getArtChar when the lookup returns null.
     */
    private var charError: Boolean = false // Для отслеживания ошибок подбора товара
    /**
     * Cleared before each stock request and set when the SOAP or REST response is not successful;
     * it separates "no network" from a real count of 0.
     */
    private var needNetwork: Boolean = false // Для уточнения что нет сети

    // Interactor
    private val interactor = FragmentViewArtInteractor()

    /**
     * The host must be a DMBaseFragmentActivity, because the cast below and the later
     * parentActivity!! calls depend on it.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        super.onCreateView(inflater, container, savedInstanceState)

        //инициализация контрола
        val view = inflater!!.inflate(R.layout.common_fragment_view_art, container, false)

        setParentActivity(activity as DMBaseFragmentActivity)

        setToolbarNavigationOnClickListener(View.OnClickListener {
            parentActivity!!.onBackPressed()
        })

        //region Ссылки на View

        llArtInformation = view.findViewById(R.id.llArtInformation) as LinearLayout
        llViewArtActions = view.findViewById(R.id.llViewArtActions) as LinearLayout
        llImagesViewArt = view.findViewById(R.id.llImagesViewArt) as LinearLayout
        viewArtSelectableProperties = view.findViewById(R.id.viewArtSelectableProperties) as ViewArtSelectableProperties
        ivViewArtCurrentImage = view.findViewById(R.id.ivViewArtCurrentImage) as ImageView
        rvImagesViewArt = view.findViewById(R.id.rvImagesViewArt) as RecyclerView
        tvViewArtDescription = view.findViewById(R.id.tvViewArtDescription) as TextView
        tvViewArtName = view.findViewById(R.id.tvViewArtName) as TextView
        tvViewArtPrice = view.findViewById(R.id.tvViewArtPrice) as TextView
        tvViewArtCardPrice = view.findViewById(R.id.tvViewArtCardPrice) as TextView?
        tvViewArtSalePrice = view.findViewById(R.id.tvViewArtSalePrice) as TextView
        tvViewArtSalePricePercent = view.findViewById(R.id.tvViewArtSalePricePercent) as TextView
        tvViewArtAviableInfo = view.findViewById(R.id.tvViewArtAviableInfo) as TextView
        llViewArtPropertiesHint = view.findViewById(R.id.llViewArtPropertiesHint) as LinearLayout
        llViewArtDescriptionHint = view.findViewById(R.id.llViewArtDescriptionHint) as LinearLayout
        tlViewArtProperties = view.findViewById(R.id.tlViewArtProperties) as TableLayout
        pgViewArtLoad = view.findViewById(R.id.pgViewArtLoad) as ProgressBar
        btnViewArtCompare = view.findViewById(R.id.btnViewArtCompare) as Button
        btnViewArtAction = view.findViewById(R.id.btnViewArtAction) as Button
        pmvViewArt = view.findViewById(R.id.pmvViewArt) as PlusMinusView
        // Together with the MINUS branch below, a count of 0 is the floor at which the action
        // button turns off.
        pmvViewArt.setMinValue(0.0)
        //endregion

        //region События на View

        // ClickListener на картинке
        ivViewArtCurrentImage.setOnClickListener(View.OnClickListener {
            // getOrNull guards against a stale selected position; with no ArtChar or no image, an
            // empty path is passed to the full-image screen.
            ShowFullImage(currentChar?.images?.getOrNull(mAdapterArtImages.selectedPosition) ?: "")
        })

        // Изменения селекта
        viewArtSelectableProperties.setOnSelectablePropertyItemClickListener { mPropertyValue ->
            findArtChar(mPropertyValue)
        }

        // ActionButton зависит от режима приложения
        btnViewArtAction.setOnClickListener(View.OnClickListener {
            // Open so that subclasses can replace the default action of returning the ArtChar and
            // finishing the activity.
            btnActionClicked()
        })

        // PlusMinusView изменения
        pmvViewArt.setOnPlusMinusClickListener { typeOperation, changeValue, Value ->
            when(typeOperation) {
                // Enables the button again after a MINUS step has reached 0, then passes the step
                // and the new count to the subclass hook.
                PlusMinusView.TypeOperationPlusMinus.PLUS -> {
                    btnViewArtAction.setEnabled(true)
                    plusClicked(changeValue, Value)
                }
                PlusMinusView.TypeOperationPlusMinus.MINUS -> {
                    // Value is the count after the step; for example, going from 1 to 0 disables
                    // the action button, while going from 3 to 2 leaves it as it was.
                    if(Value <= 0) {
                        btnViewArtAction.setEnabled(false)
                    }
                    minusClicked(changeValue, Value)
                }
            }
        }

        // Сравнение комплектов
        btnViewArtCompare.setOnClickListener(View.OnClickListener {
        })
        //endregion

        return view
    }

    /**
     * Инициализация данных и загрузка товара
     *
     * @param savedInstanceState
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The -1 defaults survive only when there are no arguments at all. With arguments, a
        // missing key reads as 0, which still passes the -1 check below.
        super.onActivityCreated(savedInstanceState)

        //region initData
        var artID = -1
        var artCharID = -1
        val arguments = arguments
        if (arguments != null) {
            artCharID = arguments.getInt(Core.BUNDLE_ART_CHAR_SERVER_ID)
            artID = arguments.getInt(Core.BUNDLE_ART_SERVER_ID)
            complexArtCharParentID = arguments.getInt(Core.BUNDLE_COMPLEX_ARTCHAR_PARENT_ID)
            orderDetailID = arguments.getInt(Core.BUNDLE_ORDER_DETAIL_ID)
            currentViewType = arguments.getSerializable(Core.BUNDLE_VIEW_ARTS_TYPE) as DMEnums.ViewArtsType
        }

        // Falls back to ReadOnly so that setActionBtns always gets a concrete type.
        if (currentViewType == null) {
            currentViewType = DMEnums.ViewArtsType.ReadOnly
        }
        //endregion

        //region initView
        parentActivity!!.initToolbar(
            Utils.getResourcesString(R.string.toolbar_view_art_info), null,
            R.menu.toolbar_empty,
            R.mipmap.ic_back_white)
        //endregion

        if (artCharID != -1) {
            // The progress bar stays until setContent finds a currentChar and swaps the two views.
            pgViewArtLoad.visibility = View.VISIBLE
            llArtInformation.visibility = View.GONE
            // The order matters: getArt fills currentArt and selectableProperties, which
            // setSelectableProperties and the later property search need, and setArtChar loads the
            // ArtChar and finally calls setContent.
            launch {
                getArt(artID, artCharID)
                setSelectableProperties()
                setArtChar(artCharID)
            }
        }
    }

    override fun onDestroy() {
        // Cancels pending loads so that none of them touches views after the fragment is gone.
        coroutineContext[Job]?.cancel()
        super.onDestroy()
    }

    /**
     * Установить информацию о Art (картинка, описание, цена), (основные настройки контролов)
     */
    override fun setContent() {
        // Any exception while filling the views is shown as an error dialog instead of crashing.
        // If currentChar is null, the progress bar stays visible.
        try {

            if (currentChar != null) {

                pgViewArtLoad.visibility = View.GONE
                llArtInformation.visibility = View.VISIBLE

                setName()
                setImages() // установка картинок
                setDescription() // установить описание
                setProperties() // установить свойства
                setPrices() // Цены
                setCurrentSelectedProperty() // выбранные свойства
                setActionBtns()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_set_content), ex.message)
        }

    }

    /**
     * Установить состояние контрола
     * ( for llViewArtActions )
     *
     * @param mView      - контрол для изменения
     * @param isEnabled - активность (если llViewArtActions, то доступность всех btn)
     */
    private fun setEnabledView(mView: ViewGroup, isEnabled: Boolean) {
        try {
            // Only direct children are changed; views nested inside child groups keep their state.
            val mElementsCount = mView.childCount

            // Устанавливаем для каждого элемента
            for (i in 0 until mElementsCount) {
                mView.getChildAt(i).setEnabled(isEnabled)
            }
        } catch (mEx: Exception) {
            mEx.printStackTrace()
        }

    }

    /**
     * Установить заголовок
     */
    private fun setName() {

        // A null Art counts as 0, so its name is shown without the marked placeholder.
        if (currentArt?.isMarked() ?: 0 > 0) {
            tvViewArtName.text = String.format(Utils.getResourcesString(R.string.res_marked_art_placehplder), currentChar?.name ?: "")
        } else {
            tvViewArtName.text = currentChar?.name ?: ""
        }
    }

    /**
     * Установить картинки
     */
    private fun setImages() {

        // Картинки заполнены как минимум 1
        if (currentChar?.images != null && currentChar?.images!!.size > 0) {
            // A new manager and adapter are made on every setContent, so switching ArtChar resets
            // the strip and the big image to the first image.
            val llmImages = LinearLayoutManager(parentActivity, LinearLayoutManager.HORIZONTAL, false)
            rvImagesViewArt.layoutManager = llmImages

            // Создание adapter'a для картинок
            mAdapterArtImages = AdapterArtImages(this, currentChar?.images ?: ArrayList())
            mAdapterArtImages.setSelectable(true)
            mAdapterArtImages.setOnItemClickListener { _, position ->
                setCurrentImage(position)
            }

            rvImagesViewArt.adapter = mAdapterArtImages

            rvImagesViewArt.visibility = View.VISIBLE
            ivViewArtCurrentImage.visibility = View.VISIBLE

            if (currentChar?.images!!.size > 0)
                setCurrentImage(0)

        } else {
            ivViewArtCurrentImage.visibility = View.GONE
            rvImagesViewArt.visibility = View.GONE
        }

    }

    /**
     * Установить описание
     */
    private fun setDescription() {

        // Описание
        if (!Utils.nullOrEmpty(currentArt?.description)) {
            // Concatenating with an empty string makes the text a String; only the hint's
            // visibility changes in the else branch.
            tvViewArtDescription.text = "" + currentArt?.description
            tvViewArtDescription.visibility = View.VISIBLE

            llViewArtDescriptionHint.visibility = View.VISIBLE
        } else {
            llViewArtDescriptionHint.visibility = View.GONE
        }
    }

    /**
     * Установить выбираемые свойства для данного Art'a
     */
    private fun setSelectableProperties() {
        try {

            // The selector is set up once after getArt; later ArtChar changes update only its
            // selection through setCurrentSelectedProperty.
            if (selectableProperties != null && !selectableProperties!!.isEmpty()) {
                viewArtSelectableProperties.setSelectableProperties(selectableProperties!!)
                viewArtSelectableProperties.updateView()
            } else {
                viewArtSelectableProperties.visibility = View.GONE
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_show_selectable_props), ex.message)
        }

    }

    /**
     * Установить цены.
     * Поля TextView c ценами уже созданы в layout common_fragment_view_art, теперь:
     *  - установим значение для цен
     *  - отображение цен зависит от видимости поля view
     *  - в зависимости от наличия скидки изменим размер основной цены + установим другой цвет.
     */
    private fun setPrices() {
        // Decides between a single price and a struck-through price with a sale price. For
        // example, price 1000 with sale 800 shows "-N%", "800 руб" and a struck-through 1000 at
        // 12sp; sale 0 or sale ≥ price shows only the price at 18sp.
        var mHaveSale = false // Видимость правил скидок true/false

        // Проверка наличия скидки (установлены правила скидок и цена продажи < цены покупки)
        if (currentChar?.price?.priceSaleValue != 0.0 && currentChar?.price?.priceSaleValue ?: 0.0 < currentChar?.price?.priceValue ?: 0.0) {
            mHaveSale = true
        }

        tvViewArtPrice.text = Utils.formatDouble(currentChar?.price?.priceValue ?: 0.0) + " руб"

        // Если есть цена продажи
        if (mHaveSale) {

            // Показываем % продажи
            tvViewArtSalePricePercent.visibility = View.VISIBLE
            // The percentage from Utils is cut to a whole number with toInt before formatting, so
            // a fractional percentage loses its fraction and is not rounded.
            tvViewArtSalePricePercent.text = "-" + Utils.formatDouble(Utils.getDifferenceOfPercentSale(currentChar?.price?.priceValue ?: 0.0, currentChar?.price?.priceSaleValue ?: 0.0).toInt().toDouble()) + '%'

            // Показываем сумму продажи
            tvViewArtSalePrice.visibility = View.VISIBLE
            tvViewArtSalePrice.text = Utils.formatDouble(currentChar?.price?.priceSaleValue ?: 0.0) + " руб"

            // Зачеркиваем старую цену
            tvViewArtPrice.paintFlags = tvViewArtPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            tvViewArtPrice.setTextColor(parentActivity!!.resources.getColor(R.color.colorArtPriceNotActual))
            tvViewArtPrice.textSize = 12f
        } else {
            // Прячем % продажи
            tvViewArtSalePricePercent.visibility = View.GONE

            // Прячем сумму продажи
            tvViewArtSalePrice.visibility = View.GONE

            // Убираем зачеркивание старую цену, меняем цвет + размер
            tvViewArtPrice.paintFlags = 0
            tvViewArtPrice.setTextColor(parentActivity!!.resources.getColor(R.color.colorArtPriceActual))
            tvViewArtPrice.textSize = 18f
        }
    }

    private fun setAviableInfo() {
        try {

            // Only an exact 0.0 counts as unavailable. Any other value, such as 3.0, shows the
            // available text with the formatted count and uses the green color.
            val availabilityText = if (currentChar?.availableCount == 0.0) {
                Utils.getResourcesString(R.string.res_view_art_count_not_aviable)
            } else {
                "${Utils.getResourcesString(R.string.res_view_art_count_aviable)} (${Utils.formatDouble(currentChar?.availableCount ?: 0.0)} шт)"
            }

            tvViewArtAviableInfo.text = availabilityText

            tvViewArtAviableInfo.setTextColor(
                if (currentChar?.availableCount == 0.0) {
                    Core.context.resources.getColor(R.color.colorRedDark)
                } else {
                    Core.context.resources.getColor(R.color.colorGreenDark)
                }
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Установить свойства текущей характеристики
     */
    private fun setProperties() {
        // Rows are cleared first so that switching ArtChar does not add to the previous table.
        tlViewArtProperties.removeAllViews()

        if (currentChar?.properties != null && currentChar?.properties?.size ?: 0 > 0) {

            llViewArtPropertiesHint.visibility = View.VISIBLE

            // Each Property adds a header row and then one row per value; for example, a property
            // with two values adds three rows.
            for (mProp in currentChar?.properties ?: emptyList<Property>()) {
                /*  Добавляем свойство в строки таблицы  */
                var mRow: View = getPropertyRow(mProp, null)
                tlViewArtProperties.addView(mRow)
                /*  Добавляем все его значения  */
                for (mValue in mProp.values) {
                    mRow = getPropertyRow(null, mValue)
                    tlViewArtProperties.addView(mRow)
                }
            }

        } else {
            llViewArtPropertiesHint.visibility = View.GONE
        }
    }

    /**
     * Получить строку свойства для TableView
     *
     * @param mProperty - свойство
     * @param mValue    - значение
     * @return - созданное строка таблицы
     */
    private fun getPropertyRow(mProperty: Property?, mValue: PropertyValue?): View {
        // The row is inflated without a parent, so its layout params are set by hand. The height
        // of 60 is in raw pixels, not dp.
        val mInflater = LayoutInflater.from(parentActivity)
        val mRow = mInflater.inflate(R.layout.common_property_art_row, null) as TableRow
        mRow.layoutParams = TableRow.LayoutParams(
            TableRow.LayoutParams.MATCH_PARENT,
            60)
        mRow.minimumHeight = 60

        val mTvPropertyName = mRow.findViewById(R.id.tvPropertyRowName) as TextView
        val mTvPropertyValue = mRow.findViewById(R.id.tvPropertyRowValue) as TextView

        // Если свойство
        if (mValue == null) {
            // Header row: only the property name is shown, on the table's property background
            // color.
            mTvPropertyName.text = "" + mProperty?.name
            mTvPropertyValue.visibility = View.GONE

            mRow.setBackgroundColor(parentActivity!!.resources.getColor(R.color.colorTableArtProperties))

            // Если значение свойства
        } else {
            // Value row: the name comes from the property the value belongs to, next to the value
            // itself.
            mTvPropertyName.text = "" + mValue.property.name
            mTvPropertyValue.text = "" + mValue.value
        }

        return mRow
    }

    /**
     * Установить характеристику Art'a и актуальность параметров по ней:
     *  - Цены
     *  - Остатки
     */
    private suspend fun setArtChar(artCharID: Int) {
        // On a failed lookup, currentChar keeps the previous ArtChar, the user gets a toast, and
        // the selector is reset to that ArtChar's values.
        charError = false
        getArtChar(artCharID)

        if(charError) {
            Utils.showToastAsync(Utils.getResourcesString(R.string.res_error_no_chars_on_properties))
            setCurrentSelectedProperty()
        }

        if (currentChar != null && currentChar?.subjectType == DMEnums.SubjectType.ART) {

            // When CHECK_RESTS is on, the action buttons stay disabled while stock is being
            // fetched; they are enabled again afterwards either way.
            setEnabledView(llViewArtActions, !Settings.CHECK_RESTS)
            tvViewArtAviableInfo.visibility = View.VISIBLE
            tvViewArtAviableInfo.text = Utils.getResourcesString(R.string.res_view_art_count_getting)
            needNetwork = false
            // The fetch returns 0.0 on failure, so needNetwork decides whether the network error
            // text or the availability text is shown.
            val availableCount = getArtCharRests()
            currentChar?.availableCount = availableCount
            setEnabledView(llViewArtActions, true)

            if (needNetwork) {
                tvViewArtAviableInfo.text = Utils.getResourcesString(R.string.res_error_need_network)
            } else {
                setAviableInfo()
            }

        } else {
            tvViewArtAviableInfo.visibility = View.GONE
        }

        // Always repaints at the end, including after a failed lookup, in which case the previous
        // ArtChar is drawn again.
        setContent()
    }

    /**
     * Установка характеристики
     *
     * @param mPropertyValueForSearch - значение для поиска
     */
    private fun findArtChar(mPropertyValueForSearch: PropertyValue) {

        // The lookup runs inside findArtCharByProperty, and the result is read from the artCharID
        // field; 0 leaves the current ArtChar and views unchanged apart from the toast.
        launch {
            findArtCharByProperty(mPropertyValueForSearch)

            if (artCharID == 0) {
                Utils.showToastAsync(Utils.getResourcesString(R.string.res_error_no_chars_on_properties))
            } else {
                setArtChar(artCharID)
            }
        }

    }

    private fun setCurrentImage(position: Int) {
        // The image is loaded on IO and set on the main thread. A null result, or a position with
        // no image, leaves the previous image in place.
        launch {
            // Получить картинку и установить.
            val image = asyncSetCurrentImage(currentChar?.images?.getOrNull(position))

            // Если картинка получена - то вставляем
            if(image != null) {
                ivViewArtCurrentImage.setImageDrawable(image)
            }
        }
    }

    /**
     * Установить выбранные свойства
     * (spinner + поля)
     */
    private fun setCurrentSelectedProperty() {
        try {
            // Установим значения текущей характеристики
                viewArtSelectableProperties.setSelectedProperty(currentChar?.selectableValues)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    /**
     * Empty in this class; the counter listener calls it with the step and the new count so that
     * subclasses can act on it.
     */
    open fun plusClicked(countChange: Double, currentCount: Double) {

    }

    open fun minusClicked(countChange: Double, currentCount: Double) {

    }

    /**
     * Установить кнопки в зависимости от режима
     */
    private fun setActionBtns() {

        // Choice mode
        if (currentViewType == DMEnums.ViewArtsType.Choice) {
            setActionBtns_Choice()

            // Other mode
        } else {
            setActionBtns_ReadOnly()
        }

    }

    /**
     * Установить кнопки для режима выбора
     */
    private fun setActionBtns_Choice() {
        btnViewArtAction.text = Utils.getResourcesString(R.string.res_do_choice)
        btnViewArtCompare.visibility = View.GONE
        btnViewArtAction.visibility = View.VISIBLE
        pmvViewArt.visibility = View.VISIBLE

        // Маркированный товар при выборе в заказе без использования КМ
        if (currentArt?.isMarked() ?: 0 > 0 && !Settings.ORDER_ACCEPT_MARKED_ART_WITHOUT_KM) {
            pmvViewArt.visibility = View.GONE
        }

        // Only this branch makes the action row visible; the read-only branch hides the buttons
        // but does not change the row's visibility.
        llViewArtActions.visibility = View.VISIBLE
    }

    /**
     * Установить кнопки для режима только просмотра
     */
    private fun setActionBtns_ReadOnly() {
        btnViewArtAction.visibility = View.GONE
        btnViewArtCompare.visibility = View.GONE
        pmvViewArt.visibility = View.GONE
    }

    /**
     * Показать полное изображение
     *
     * @param currentImagePath путь к картинке
     */
    private fun ShowFullImage(currentImagePath: String) {
        try {
            // A failure to start the full-image activity is reported as an error dialog.
            val intent = Intent(parentActivity, ActivityShowFullImage::class.java)
            intent.putExtra(Core.INTENT_IMAGE_PATH, currentImagePath)
            parentActivity!!.startActivity(intent)
        } catch (ex: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_show_full_image), ex.message)
        }

    }

    /**
     * Нажатие кнопки действия
     */
    open fun btnActionClicked() {

        // Создадим intent с полученным ArtChar
        val intent = Intent()
        // ArtChar must be Parcelable for this cast; a null currentChar puts a null extra. The
        // whole host activity then finishes with RESULT_OK, not just this fragment.
        intent.putExtra(Core.INTENT_ART_CHAR_OBJECT, currentChar as Parcelable?)

        parentActivity!!.setResult(Activity.RESULT_OK, intent)
        parentActivity!!.finish()
    }

    /**
     * Получить информацию о товаре (асинхронно получить Art)
     *
     * @param artID ИД Art'a
     */
    private suspend fun getArt(artID: Int, artCharID: Int) {
        // Exceptions are only printed, so after a failure currentArt may be null and the later
        // lookups use serverID 0.
        withContext(Dispatchers.IO) {

            try {
                // Получим полную информацию по Art'у
                currentArt = interactor.getArtByServerID(artID)
                selectableProperties = interactor.getArtSelectableProperties(currentArt?.serverID ?: 0)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    private suspend fun getArtChar(artCharID: Int) {

        // No dispatcher switch is made here, so this runs in the caller's context (the main
        // dispatcher from setArtChar). On success, fillProperties runs on the newly set
        // currentChar.
        val art = interactor.getArtCharByServerID(artCharID)
        if (art == null) {
            charError = true
        } else {
            currentChar = art
            currentChar?.fillProperties()
        }
    }

    /**
     * Получить остаток для текущей характеристики
     *
     * @return - количество
     */
    private suspend fun getArtCharRests(): Double {

        // Returns 0.0 whenever no count was obtained; for SOAP and REST, only a failed response
        // sets needNetwork.
        return withContext(Dispatchers.IO) {

            var count = 0.0

            try {

                // The demo database setting returns a fixed count without any request.
                if (Settings.USE_DEMO_DB) return@withContext 69.0

                // Если это SOAP
                if (Settings.SERVICE_TYPE != "REST") {

                    // Если в настройках не выбран конкретный магазин, то получим все остатки в сети
                    val availableCharCount: SOAPResponseDouble
                    if (Settings.CURRENT_SHOP == null) {
                        availableCharCount = interactor.getAvailableCharCount(currentChar?.serverID ?: 0, Core.currentUser?.serverID ?: -1)
                    } else {
                        availableCharCount = interactor.getAvailableCharCountInShop(currentChar?.serverID ?: 0, Core.currentUser?.serverID ?: -1, Settings.CURRENT_SHOP!!.serverID)
                    }

                    // Failure leaves the count at 0.0 and flags the network error for setArtChar.
                    if (availableCharCount.soapResult.soapState != SOAPResult.SOAPState.SUCCESS) {
                        needNetwork = true
                    } else {
                        count = availableCharCount.result
                    }

                } else { // Если это REST
                    val availableCharCount: RestResponse<Double>

                    // The REST path chooses the shop request by the shop's name rather than by the
                    // shop object, so a shop with a null name gets the network-wide count.
                    if (Settings.CURRENT_SHOP?.name == null) {
                        availableCharCount = interactor.getAvailableCharCountRest(currentChar?.serverID ?: 0)

                    } else {
                        availableCharCount = interactor.getAvailableCharCountInShopRest(currentChar?.serverID ?: 0, Settings.CURRENT_SHOP!!.serverID)
                    }

                    // Если нет сети
                    if (availableCharCount.restState != RestState.SUCCESS) {
                        needNetwork = true
                    } else {
                        // A successful response with no body counts as 0.0.
                        count = (availableCharCount.responseBody as Double?) ?: 0.0
                    }
                }

            } catch (ex: Exception) {
                // Exceptions are only printed; the count stays 0.0 and needNetwork stays false, so
                // the ArtChar is shown as unavailable.
                ex.printStackTrace()
            }

            count

        }

    }

    /**
     * Найти ИД характеристики по значению свойства (сохраняется в artCharID)
     *
     * @param mPropertyForSearch - значение свойства
     */
    private suspend fun findArtCharByProperty(mPropertyForSearch: PropertyValue) {
        // The selector is read here before switching to IO, because views must be read on the main
        // thread.
        listCurrentProps = viewArtSelectableProperties.getSelectedValues()

        withContext(Dispatchers.IO) {
            // The result goes into the shared artCharID field, which findArtChar checks once this
            // returns.
            artCharID = interactor.getArtCharServerIDByProperties(currentArt?.serverID ?: 0, listCurrentProps ?: emptyList(), mPropertyForSearch)
        }
    }

    /**
     * Получить картинку для установки в imageView
     *
     * @param mArtImagePath - путь к картинке
     */
    private suspend fun asyncSetCurrentImage(mArtImagePath: String?): Drawable? {
        // Runs loadArtImage on IO; a null path is passed through unchanged.
        return withContext(Dispatchers.IO) {

            loadArtImage(mArtImagePath)

        }
    }

}
