/*
 * Lets the user pick document lines for a refund in one of two modes, delivery or seller, and
 * returns the choice to the caller. A caller builds the launch intent with one of the two
 * companion builders, which pack the mode ordinal, ids, preselected lines and barcode lists into
 * one nested bundle. onCreate unpacks that bundle, wires the toolbar, list and commit button, then
 * calls updateContent, which loads rows off the main thread and hands them to setContent. Marked
 * rows open a scanning fragment, and each back stack change turns the barcode lists into per-row
 * selected quantities. commitChoice returns the rows with a selected quantity above zero, plus the
 * barcode list, as RESULT_OK.
 */
package com.galnodex.datamobile.trade.forms.common

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.FragmentManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterDeliveryChoiceItems
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMBaseActivity
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.elements.DMToolbar
import com.galnodex.datamobile.trade.common.helpers.DMEnums.DocRefundMode
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.instruments.AlertInstruments
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import com.galnodex.datamobile.trade.common.objects.DeliveryRefundDetailsBarcode
import com.galnodex.datamobile.trade.common.objects.DocRefundChoicedItem
import com.galnodex.datamobile.trade.common.objects.OrderRefundDetailsBarcode
import com.galnodex.datamobile.trade.forms.delivery.detail.FragmentDeliveryRefundScanMarkedDetails
import com.galnodex.datamobile.trade.forms.seller.detail.FragmentOrderRefundScanMarkedDetails
import com.galnodex.datamobile.trade.interactors.common.DocActivityChoiceArtForRefundInteractor

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DocActivityChoiceArtForRefund : DMBaseActivity(), CoroutineScope  , FragmentManager.OnBackStackChangedListener {

  /**
   * The Main dispatcher lets launched blocks touch views directly. onDestroy cancels this context,
   * which stops any pending load together with the scope.
   */
  override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

  /**
   * Used only in DELIVERY mode, both as the load key and as an argument to the delivery scan
   * fragment.
   */
  var docServerId = 0  // серверный ид документа
  /**
   * Holds the delivery row id in DELIVERY mode and the order row id in SELLER mode, where it is
   * also the key for loading rows.
   */
  var docRowId = 0
  var orderRefundRowId = 0
  /**
   * Set in onDestroy and checked at the start of the load coroutine, so a block that starts after
   * destruction does nothing.
   */
  private var isCoroutineCanceled = false
  private lateinit var itemsAdapter: AdapterDeliveryChoiceItems

  private lateinit var llChoiceDeliveryRefundArtState: LinearLayout
  private lateinit var pgChoiceDeliveryRefundArt: ProgressBar  // индикатор загрузки данных документа
  private lateinit var rvChoiceDeliveryRefundArt: RecyclerView    // содержимое документа
  private lateinit var tvChoiceDeliveryRefundArtState: TextView
  private lateinit var fbChoiceDeliveryRefundArtCommit: FloatingActionButton

  // Строки документа, доступные для выбора
  internal var docDetails: ArrayList<DocRefundChoicedItem> = arrayListOf()
  /**
   * Lines preselected by the caller. Only DELIVERY mode uses them, merging their quantities into
   * the loaded rows.
   */
  private var _selectedDetails: ArrayList<DocRefundChoicedItem> = arrayListOf()
  /**
   * Nullable but starts as an empty list. onCreate replaces it only when the intent carries a
   * list, and commitChoice returns it unchanged.
   */
  internal var deliveryRefundDetailsBarcode: ArrayList<DeliveryRefundDetailsBarcode>? = arrayListOf()
  internal var orderRefundDetailsBarcode: ArrayList<OrderRefundDetailsBarcode>? = arrayListOf()

  /**
   * Stays DELIVERY until onCreate reads the mode from the intent.
   */
  var docRefundMode = DocRefundMode.DELIVERY

  private val interactor = DocActivityChoiceArtForRefundInteractor()

  companion object {
    // The mode is stored as an ordinal, so reordering the DocRefundMode constants would change how
    // saved intents are read back. All extras sit in one inner bundle, which onCreate looks up by
    // the same outer key.
    fun newIntentForDelivery(
      context: Context,
      deliveryServerId: Int,
      deliveryRowId: Int,
      arts: ArrayList<DocRefundChoicedItem>,
      detailBarcodes: ArrayList<DeliveryRefundDetailsBarcode>,
    ): Intent {
      val intent = Intent(context, DocActivityChoiceArtForRefund::class.java)
      val bundle = Bundle()
      bundle.putInt(Core.INTENT_DOC_REFUND_MODE, DocRefundMode.DELIVERY.ordinal)
      bundle.putInt(Core.INTENT_DELIVERY_SERVER_ID, deliveryServerId)
      bundle.putInt(Core.INTENT_DELIVERY_ROW_ID, deliveryRowId)
      bundle.putParcelableArrayList(Core.INTENT_DOC_DELIVERY_SELECTED_ARTS_FOR_REFUND, arts)
      bundle.putParcelableArrayList(Core.BUNDLE_DELIVERY_REFUND_DETAILS_BARCODE, detailBarcodes)
      intent.putExtra(Core.BUNDLE_DOC_ACTIVITY_CHOICE_ART_REFUND, bundle)
      return intent
    }

    // detailBarcodes defaults to an empty list, so the seller flow can start without scanned
    // codes.
    fun newIntentForSeller(
      context: Context,
      orderRefundRowId: Int,
      orderRowId: Int,
      orderRefundDetails: ArrayList<DocRefundChoicedItem>,
      detailBarcodes: ArrayList<OrderRefundDetailsBarcode> = arrayListOf()
    ): Intent {
      val intent = Intent(context, DocActivityChoiceArtForRefund::class.java)
      val bundle = Bundle()
      bundle.putInt(Core.INTENT_DOC_REFUND_MODE, DocRefundMode.SELLER.ordinal)
      bundle.putInt(Core.INTENT_ORDER_REFUND_ROW_ID, orderRefundRowId)
      bundle.putInt(Core.INTENT_ORDER_ROW_ID, orderRowId)
      bundle.putParcelableArrayList(Core.INTENT_DOC_SELLER_SELECTED_ARTS_FOR_REFUND, orderRefundDetails)
      bundle.putParcelableArrayList(Core.BUNDLE_ORDER_REFUND_DETAILS_BARCODE, detailBarcodes)
      intent.putExtra(Core.BUNDLE_DOC_ACTIVITY_CHOICE_ART_REFUND, bundle)
      return intent
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Устанавливаем разметку
    setContentView(R.layout.delivery_activity_choice_art_for_refund)

    // Инициализируем тулбар
    this.toolbar = findViewById(R.id.tbDeliveryChoiceArtCharForRefund) as DMToolbar
    val title = Utils.getResourcesString(R.string.res_delivery_choice_toolbar)
    initToolbar(title, null, R.menu.toolbar_doc_refund_choice_arts, R.mipmap.ic_close_white)
    setCurrentFrame(findViewById<FrameLayout>(R.id.flChoiceArtChar))

    // Picks up a fragment restored by the system after recreation, so the back stack logic sees
    // it.
    currentFragment =
      supportFragmentManager.findFragmentByTag(TAG_FRAGMENT) as DMBaseFragment?

    setToolbarNavigationOnClickListener { finish() }

    if (intent != null) {
      val bundles = intent.getBundleExtra(Core.BUNDLE_DOC_ACTIVITY_CHOICE_ART_REFUND)

      // A missing bundle or key gives 0, and that value is what reaches fromInt.
      val mode = DocRefundMode.fromInt(bundles?.getInt(Core.INTENT_DOC_REFUND_MODE, 0) ?: 0)
      docRefundMode = mode

      when (docRefundMode) {
        DocRefundMode.DELIVERY -> {
          docServerId = bundles?.getInt(Core.INTENT_DELIVERY_SERVER_ID, 0) ?: 0
          docRowId = bundles?.getInt(Core.INTENT_DELIVERY_ROW_ID, 0) ?: 0
          // When the key is absent, the field keeps its initial empty list instead of becoming
          // null.
          bundles?.getParcelableArrayList<DeliveryRefundDetailsBarcode>(
            Core.BUNDLE_DELIVERY_REFUND_DETAILS_BARCODE
          )?.let {
            deliveryRefundDetailsBarcode = it
          }
        }

        DocRefundMode.SELLER -> {
          orderRefundRowId = bundles?.getInt(Core.INTENT_ORDER_REFUND_ROW_ID, 0) ?: 0
          docRowId = bundles?.getInt(Core.INTENT_ORDER_ROW_ID, 0) ?: 0
          bundles?.getParcelableArrayList<OrderRefundDetailsBarcode>(
            Core.BUNDLE_ORDER_REFUND_DETAILS_BARCODE
          )?.let {
            orderRefundDetailsBarcode = it
          }
        }
      }

      // A missing list becomes an empty list, so the merge in loadContent just runs zero times.
      _selectedDetails = when (docRefundMode) {
        DocRefundMode.DELIVERY ->
          bundles?.getParcelableArrayList(
            Core.INTENT_DOC_DELIVERY_SELECTED_ARTS_FOR_REFUND
          ) ?: arrayListOf()

        DocRefundMode.SELLER ->
          bundles?.getParcelableArrayList(
            Core.INTENT_DOC_SELLER_SELECTED_ARTS_FOR_REFUND
          ) ?: arrayListOf()
      }
    }

    // Обработчик кнопок в тулбаре
    toolbar.setOnMenuItemClickListener { item ->
      when (item.itemId) {
        R.id.delivery_toolbar_refund_choice_art_select_all -> {
          selectAll()
          return@setOnMenuItemClickListener true
        }
      }
      return@setOnMenuItemClickListener false
    }

    // Инициализируем компоненты экрана
    rvChoiceDeliveryRefundArt = findViewById(R.id.rvChoiceDeliveryRefundArt) as RecyclerView
    llChoiceDeliveryRefundArtState = findViewById(R.id.llChoiceDeliveryRefundArtState) as LinearLayout
    pgChoiceDeliveryRefundArt = findViewById(R.id.pgChoiceDeliveryRefundArt) as ProgressBar
    tvChoiceDeliveryRefundArtState = findViewById(R.id.tvChoiceDeliveryRefundArtState) as TextView
    fbChoiceDeliveryRefundArtCommit = findViewById(R.id.fbChoiceDeliveryRefundArtCommit) as FloatingActionButton

    // Вертикальный список строк документа
    val manager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    rvChoiceDeliveryRefundArt.layoutManager = manager

    // Подключаем адаптер к вьюхе и определяем лямбду выполняемую при клике на кнопку
    itemsAdapter = AdapterDeliveryChoiceItems(this,docDetails){ onShowKm (it) }
    itemsAdapter.setOnItemClickListener { _, i -> onSelectItem(i) }
    rvChoiceDeliveryRefundArt.adapter = itemsAdapter

    fbChoiceDeliveryRefundArtCommit.setOnClickListener { commitChoice() }

    // Registered after the views are bound, because onBackStackChanged calls setContent, which
    // uses them.
    supportFragmentManager.addOnBackStackChangedListener(this)
    // Обновлем содержимое формы
    updateContent()
  }

  /**
   * When no fragment remains added, the activity's own toolbar and menu come back and the camera
   * button is hidden. The barcodes are then grouped by art char id, and each marked row gets the
   * count for its server id. For example, three barcodes for id 15 and one for id 20 set
   * quantities 3 and 1. Rows without barcodes keep their current quantity, and null ids match
   * nothing.
   */
  override fun onBackStackChanged() {
    if (currentFragment?.isAdded != true) {
      val title = Utils.getResourcesString(R.string.res_delivery_choice_toolbar)
      initToolbar(title, null, R.menu.toolbar_doc_refund_choice_arts, R.mipmap.ic_close_white)
      setCameraButtonVisibility(false)

      currentFragment = null
    }

    when(docRefundMode) {
      DocRefundMode.DELIVERY -> {
        val barcodeCounts = deliveryRefundDetailsBarcode?.groupBy {
          it?.artCharId
        } ?: emptyMap()
        for ((charId, barcodes) in barcodeCounts) {
          val item =
            docDetails.firstOrNull { charId != null && it.artChar.serverID == charId }
          if(item != null && item.isMarked() > 0){
            item.setSelectedQty(barcodes.size)
          }
        }
      }
      DocRefundMode.SELLER -> {
        val barcodeCounts = orderRefundDetailsBarcode?.groupBy {
          it?.artCharId
        } ?: emptyMap()
        for ((charId, barcodes) in barcodeCounts) {
          val item =
            docDetails.firstOrNull { charId != null && it.artChar.serverID == charId }
          if(item != null && item.isMarked() > 0){
            item.setSelectedQty(barcodes.size)
          }
        }
      }
    }

    setContent()
  }

  override fun onDestroy() {
    super.onDestroy()
    isCoroutineCanceled = true
    coroutineContext.cancel()
  }

  // Обновляет содержимое формы
  fun updateContent() {
    // The list stays hidden and the progress indicator with its state text stays visible until the
    // coroutine fills docDetails.
    pgChoiceDeliveryRefundArt.visibility = View.VISIBLE
    tvChoiceDeliveryRefundArtState.visibility = View.VISIBLE
    rvChoiceDeliveryRefundArt.visibility = View.GONE
    tvChoiceDeliveryRefundArtState.text =
      Utils.getResourcesString(R.string.res_state_get_list_arts_for_delivery_refund)
    // Обновлем содержимое корутиной
    launch {
      if(isCoroutineCanceled) return@launch

      // loadContent suspends on the IO dispatcher, while this block resumes on Main, so the view
      // updates below run on the UI thread.
      docDetails = loadContent()

      // Only the progress bar is hidden here. setContent decides whether the state text or the
      // list is shown.
      pgChoiceDeliveryRefundArt.visibility = View.GONE
      setContent()
    }
  }

  // Заполняет таблицу данными (результатом корутины)
  fun setContent() {
    // An empty result shows the empty-list message and hides the select-all menu item. Neither
    // branch hides the commit button. Any exception is printed and reported as an error instead of
    // closing the screen.
    try {
      if (docDetails.isEmpty()) {
        tvChoiceDeliveryRefundArtState.visibility = View.VISIBLE
        rvChoiceDeliveryRefundArt.visibility = View.GONE

        tvChoiceDeliveryRefundArtState.text =
          Utils.getResourcesString(R.string.res_state_list_arts_for_delivery_refund_is_empty)

        setToolbarButtonVisibility(R.id.delivery_toolbar_refund_choice_art_select_all, false)
      } else {
        rvChoiceDeliveryRefundArt.visibility = View.VISIBLE
        fbChoiceDeliveryRefundArtCommit.visibility = View.VISIBLE
        tvChoiceDeliveryRefundArtState.visibility = View.GONE

        itemsAdapter.updateList(rvChoiceDeliveryRefundArt, docDetails)
      }
    } catch (ex: Exception) {
      ex.printStackTrace()
      Utils.showError(Utils.getResourcesString(R.string.res_error_set_content), ex.message)
    }
  }

  // Делаем запросы на получение данных документа, должно выполняться в корутине
  private suspend fun loadContent(): ArrayList<DocRefundChoicedItem> {
    // In DELIVERY mode, rows are fetched by docServerId. Each preselected line then copies its
    // quantity into the first fetched row with the same server id and price. For example, a
    // preselected line with id 7, price 10 and quantity 2 sets 2 on the fetched row with id 7 and
    // price 10. In SELLER mode, rows are fetched by docRowId and preselected lines are not
    // applied.
    return withContext(Dispatchers.IO) {
      when (docRefundMode) {

        DocRefundMode.DELIVERY -> {
          val docItems = interactor.getDocRefundChoiceItem(docRefundMode, docServerId)

          for (_selectedItem in _selectedDetails) {
            for (docItem in docItems) {
              if (docRefundItemsComparator(docItem, _selectedItem)) {
                docItem.setSelectedQty(_selectedItem.getQty())
                break
              }
            }
          }

          docItems
        }

        DocRefundMode.SELLER -> {
          interactor.getDocRefundChoiceItem(docRefundMode, docRowId)
        }

      }
    }
  }

  // При нажатии на элемент выбора
  private fun onSelectItem(position: Int) {
    // getOrNull ignores a position that is out of range. Unmarked rows do nothing here, and for
    // marked rows the confirming button of the dialog opens the scanner.
    val item = docDetails.getOrNull(position)
    if (item != null) {
      if (item.isMarked() > 0) {
        AlertInstruments.getInstance().showDialogTwoBtns(this,
          getString(R.string.need_scan_km),
          getString(R.string.ask_open_show_km_fragment),
          getString(R.string.res_delivery_scanned_km),
          getString(R.string.res_cancel),
          DialogInterface.OnClickListener { _, _ -> onShowKm(item) },
          null)
      }
    }
  }

  /**
   * When the mode's accept-without-KM setting is on, every row gets its full quantity. Otherwise
   * only rows with isMarked() at or below zero do, and marked rows keep their current selection.
   */
  private fun selectAll() {
    for (item in docDetails) {
      when (docRefundMode) {
        DocRefundMode.DELIVERY -> if (Settings.DELIVERY_ACCEPT_MARKED_ART_WITHOUT_KM) item.setSelectedQty(item.getQty())
        else if (item.isMarked() <= 0) item.setSelectedQty(item.getQty())

        DocRefundMode.SELLER -> if (Settings.ORDER_ACCEPT_MARKED_ART_WITHOUT_KM) item.setSelectedQty(item.getQty())
        else if (item.isMarked() <= 0) item.setSelectedQty(item.getQty())
      }
    }
    setContent()
  }

  /**
   * Only rows with a selected quantity above zero are returned, under the same key in both modes.
   * The barcode list goes under a key specific to the mode and may be null.
   */
  private fun commitChoice() {
    val resultArts = arrayListOf<DocRefundChoicedItem>()

    for (item in docDetails) {
      if (item.getSelectedQty() > 0) resultArts.add(item)
    }

    val result = Intent()
    when (docRefundMode) {
      DocRefundMode.DELIVERY -> {
        result.putExtra(Core.INTENT_DOC_REFUND_CHOICES_ART, resultArts)
        result.putExtra(Core.INTENT_DELIVERY_REFUND_DETAILS_BARCODE, deliveryRefundDetailsBarcode)
      }
      DocRefundMode.SELLER -> {
        result.putExtra(Core.INTENT_DOC_REFUND_CHOICES_ART, resultArts)
        result.putExtra(Core.INTENT_ORDER_REFUND_DETAILS_BARCODE, orderRefundDetailsBarcode)
      }
    }

    setResult(Activity.RESULT_OK, result)
    finish()
  }

  private fun onShowKm(item: DocRefundChoicedItem) {
    // Rows that are not marked are ignored. The delivery scanner gets the document ids and the
    // row's full quantity, while the seller scanner gets empty barcode args and the order refund
    // row id.
    if (item.isMarked() > 0) when (docRefundMode) {
      DocRefundMode.DELIVERY ->
        FragmentDeliveryRefundScanMarkedDetails.open(
          this,
          docServerId,
          docRowId,
          0,
          item.artChar,
          item.getQty()
        )

      DocRefundMode.SELLER ->
        FragmentOrderRefundScanMarkedDetails.open(
          this,
          0,
          BarcodeArgs(),
          item.artChar,
          orderRefundRowId
        )
    }
  }

  /**
   * Rows match only when both the art char server id and the price are equal. The same art at two
   * prices therefore counts as two separate lines.
   */
  private fun docRefundItemsComparator(
    from: DocRefundChoicedItem,
    to: DocRefundChoicedItem,
  ): Boolean {
    return (from.artChar.serverID == to.artChar.serverID) &&
      (from.price == to.price)
  }

  @Deprecated("Deprecated")
  override fun onBackPressed() {
    // Tells the base handler whether no fragment is currently added, so it can choose between
    // popping a fragment and closing the screen.
    onBackPressed(currentFragment?.isAdded != true)
  }
}
