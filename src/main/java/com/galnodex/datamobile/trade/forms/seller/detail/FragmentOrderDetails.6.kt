package com.galnodex.datamobile.trade.forms.seller.detail

import android.content.Intent
import android.support.v7.widget.PopupMenu
import android.view.Gravity
import android.view.View
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.elements.dialogs.DMChangeCountOrderItemDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMInputCashDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMInputTextDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMYesNoDialog
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnDocDataChanged
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import com.galnodex.datamobile.trade.common.objects.BuyerCard
import com.galnodex.datamobile.trade.common.objects.OrderComplexDetail
import com.galnodex.datamobile.trade.common.objects.OrderDetail
import com.galnodex.datamobile.trade.forms.common.ActivityChoiceArtChar
import com.galnodex.datamobile.trade.forms.common.DMPhotoScanner
import com.galnodex.datamobile.trade.forms.seller.SellerFragmentViewArt
import com.galnodex.datamobile.trade.interactors.seller.SellerOrderDetailsInteractor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Order details screen. Coroutines started with launch run in this fragment's own scope. Row and
 * complex-row popup menus lead to dialogs that change quantity, price or KM, or delete an item.
 */
class FragmentOrderDetails : DMFiscalInteractionFragment(), OnDocDataChanged, CoroutineScope

 {

    // When set, a complex position chosen after returning from the picker is not added.
    var isCoroutineCanceled = false
    val interactor = SellerOrderDetailsInteractor()

    //###################   UI ########################################
	

    override fun onSelectedToAddOrderComplexPosition(orderDetailID: Int, complexArtCharServerID: Int, complexArtCharParentServerID: Int, qty: Double) {
        var result = false
        launch {
            if (isCoroutineCanceled) return@launch
            // The quantity is narrowed from Double to Float before it is stored, so very precise
            // fractional values can be rounded.
            result = addOrChangeComplexItemCoroutine(orderDetailID, complexArtCharServerID, complexArtCharParentServerID, qty.toFloat())
            // The list is redrawn only when the add or change succeeded.
            if (result) {
                updateContent()
            }
        }
    }

    override fun onBuyerCardChanged(buyerCard: BuyerCard) {
        setUIBuyerCard(buyerCard)
        updateUISumOfOrder()
    }

    //####################  LISTENERS  ####################################
      
    
	//Onlick listener for listview
    override fun showListItemMenu(view: View, position: Int) {
        try {
            val orderDetailsTemp = orderActivity.orderDetails
            // With no loaded details the menu is not shown. A stale position throws, and the catch
            // below reports it as a menu error.
            val orderDetail = if (orderDetailsTemp != null) orderDetailsTemp[position] else { return }
            val art = interactor.getArtByServerId(orderDetail.artChar.artServerID)
            // An art that cannot be found by server id counts as not marked.
            val isArtMarked = (art?.isMarked ?: 0) > 0

            val popup = PopupMenu(parentActivity, view)
            popup.inflate(R.menu.popup_row_order_item)
            popup.gravity = Gravity.RIGHT
            
            // A missing current user hides price editing, the same as a user without the
            // permission.
            if (Core.currentUser?.isCanChangePrice != true) {
                popup.menu.findItem(R.id.popupitem_order_in_list_change_price).isVisible = false
            }
           
    		// The KM item is only ever made visible here, for marked arts. For other arts it stays
    		// as the menu resource declares it.
    		if(isArtMarked){
                popup.menu.findItem(R.id.popupitem_order_in_list_change_km).isVisible = true
    		}
			
            //Добавляем возможность добавлять позицию полного таргетированного набора комплектов содержащихся в заказе, если такие есть
            popup.menu.findItem(R.id.popupitem_order_in_list_add_complex_artchar).setVisible(orderDetail.artChar.hasComplexArts)

            popup.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    //Добавляем возможность добавлять позицию полного таргетированного набора комплектов содержащихся в заказе
                    R.id.popupitem_order_in_list_add_complex_artchar -> {
                        val intent = Intent(parentActivity, ActivityChoiceArtChar::class.java)
                        intent.putExtra(Core.INTENT_CURRENT_MODE, DMEnums.CurrentAppMode.SELLER)
                        intent.putExtra(Core.BUNDLE_COMPLEX_ARTCHAR_PARENT_ID, orderDetail.artChar.serverID)
                        intent.putExtra(Core.BUNDLE_ORDER_DETAIL_ID, orderDetail.innerID)
                        // The chosen complex position comes back through the activity result and
                        // reaches onSelectedToAddOrderComplexPosition.
                        parentActivity.startActivityForResult(intent, Core.ACTIVITY_FOR_RESULT_CHOICE_COMPLEX_ART_CHAR)
                        true
                    }
                    R.id.popupitem_order_in_list_change_count -> {
                    	// Marked arts may be accepted without scanning every KM. Typing a count is
                    	// then allowed, but not below the number of barcodes already linked to the
                    	// item.
                    	if(Settings.ORDER_ACCEPT_MARKED_ART_WITHOUT_KM){
							val barcodesFullQty = interactor.getOrderDetailBarcodesQty(orderDetail.innerID)
							//Отображаем диалог изменения количества с ограничением на минимальное количество
							showChangeCountItemDialog(orderDetail, barcodesFullQty)
                        }
                        else{ //Иначе только вариант либо в ручную ввести новое значение, либо сканировать каждый раз КМ
                            // Marked arts must have their count changed by scanning KMs, so the
                            // scan screen opens instead of a count dialog.
                            if (isArtMarked) {
								FragmentOrderScanMarkedDetails.open(parentActivity, orderDetail.innerID, null, orderDetail.artChar)
                            } else {
                                //Отображаем диалог изменения количества
                                showChangeCountItemDialog(orderDetail)
                            }
                        }
                        true
                    }
					R.id.popupitem_order_in_list_change_km -> {
						FragmentOrderScanMarkedDetails.open(parentActivity, orderDetail.innerID, null, orderDetail.artChar)
						true

					}
                    R.id.popupitem_order_in_list_change_price -> {
                        // Passing the existing detail makes the price dialog edit that item, not
                        // apply a price to a new art.
                        showDialogChangePrice(orderDetail, null, orderDetail.qty, orderDetail.price, null)
                        true
                    }
                    R.id.popupitem_order_in_list_delete -> {
						//Удалить позицию
                        showDeleteItemDialog(orderDetail)
                        true
                    }
                    R.id.popupitem_order_in_list_show_artchar_card -> {
						SellerFragmentViewArt.open(parentActivity, orderDetail.artChar.artServerID, orderDetail.artChar.serverID, DMEnums.ViewArtsType.ReadOnly, DMEnums.CurrentAppMode.SELLER)
						true
                    }

                    else -> false
                }
            }
            popup.show()
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(getString(R.string.res_error_show_menu), ex.message)
        }
    }

    //Onlick listener for listview
    private fun showListComplexItemMenu(view: View, orderDetail: OrderDetail, position: Int) {
        try {
            val popup = PopupMenu(parentActivity, view)
            popup.inflate(R.menu.popup_row_order_complex_item)
            popup.gravity = Gravity.RIGHT

            popup.setOnMenuItemClickListener { item ->
                val complexSelectedItem = orderDetail.complexDetails[position]

                when (item.itemId) {
                    R.id.popupitem_order_complex_in_list_delete -> {
                        showDeleteComplexItemDialog(complexSelectedItem)
                        true
                    }

                    else -> false
                }
            }
            popup.show()
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(getString(R.string.res_error_show_menu), ex.message)
        }
    }

    private fun showScanEanDialog() {
        try {
            val caption = getString(R.string.res_dialog_scan_ean_barcode)
            val uncheckOption = getString(R.string.res_action_scan_bc)
            val dialog = DMInputTextDialog.newInstance(caption, null, "", uncheckOption)
            // The keyboard stays hidden because the value is expected from a hardware scan. The
            // neutral button opens the camera scanner instead.
            dialog.setShowKeyboard(false)

            // Typed or scanned text goes through the same handler as a real barcode scan.
            dialog.setOnDialogInputTextListener { newText, _ ->
                orderActivity.onBarcodeScanned(BarcodeArgs(newText))
            }
            dialog.setNeutralButtonClick { dialogInterface, i -> DMPhotoScanner.Open(parentActivity, Core.ACTIVITY_FOR_RESULT_PHOTOSCANNER_BARCODE) }
            dialog.show(fragmentManager, "DIALOG_EDIT_USERNAME")
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(getString(R.string.res_error_show_menu), ex.message)
        }
    }

    private fun showDeleteItemDialog(orderDetail: OrderDetail) {
        try {
            val caption = getString(R.string.res_warning)
            val message = getString(R.string.res_dialog_order_item_delete)
            val dialog = DMYesNoDialog.newInstance(
                caption, String.format(message, orderDetail.artChar.name))
            // Deletion runs only after confirmation, in a coroutine on this fragment's scope.
            dialog.setPositiveButtonClick { dialogInterface1, i -> launch { deleteOrderItem(orderDetail) }  }
            dialog.setNegativeButtonClick { dialogInterface, i -> dialogInterface.dismiss() }
			dialog.show(fragmentManager, "CHANGE_REMOVE_POSITON_DIALOG")

        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(getString(R.string.res_error_show_menu), ex.message)
        }

    }

    private fun showDeleteComplexItemDialog(orderComplexDetail: OrderComplexDetail) {
        try {
            val caption = getString(R.string.res_warning)
            val message = getString(R.string.res_dialog_order_complex_item_delete)
            val dialog = DMYesNoDialog.newInstance(
                caption, String.format(message, orderComplexDetail.complexArtChar?.artChar?.name))
            dialog.setPositiveButtonClick { dialogInterface1, i -> launch { deleteComplexOrderItem(orderComplexDetail) }  }
            dialog.setNegativeButtonClick { dialogInterface, i -> dialogInterface.dismiss() }
			dialog.show(fragmentManager, "CHANGE_REMOVE_POSITON_DIALOG")

        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(getString(R.string.res_error_show_menu), ex.message)
        }

    }
	

	private fun showDialogChangePrice(detail: OrderDetail?, artChar: ArtChar?, qty: Double, price: Double, barcodeArgs: BarcodeArgs?) {
		try {
            var result = false
            var isSingleMode = false;
            // Without an existing detail the dialog works in single mode. The new price is applied
            // to the given art, quantity and barcode instead of changing an order line.
            if(detail == null){
                isSingleMode = true;
            }
			// The dialog takes the price as Float, so the starting value shown may be rounded.
			val dialogNew = DMInputCashDialog.newInstance(price.toFloat());
			dialogNew.setOnPriceChangedListener{ newValue: Double, oldValue: Double ->
                if(isSingleMode) {
                    launch{ result = applyNewPrice(artChar, qty, newValue, barcodeArgs) }
                }
				else{
					launch { result = changeItemPrice(detail, newValue) }
				}

			}
			dialogNew.show(parentActivity.supportFragmentManager, "CHANGE_PRICE_POSITON_DIALOG");
		} catch (ex: Exception) {
			ex.printStackTrace()
			Utils.showError(getString(R.string.res_error_show_menu), ex.message)
		}
	}

	private fun showChangeCountItemDialog(orderDetail: OrderDetail) {
		try {
			val dialog1 = DMChangeCountOrderItemDialog.newInstance(orderDetail)
			// The dialog returns the detail together with the new count. The count is saved in a
			// coroutine.
			dialog1.setDialogChangeCountOrderItemListener { detail, value -> launch { changeItemCount(detail, value) } }
			dialog1.show(parentActivity.supportFragmentManager, "CHANGE_COUNT_POSITON_DIALOG")

		} catch (ex: Exception) {
			ex.printStackTrace()
			Utils.showError(getString(R.string.res_error_show_menu), ex.message)
		}
	}


}
