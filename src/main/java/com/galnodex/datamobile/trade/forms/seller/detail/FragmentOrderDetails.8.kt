package com.galnodex.datamobile.trade.forms.seller.detail

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.SoundInstruments
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnDocDataChanged
import com.galnodex.datamobile.trade.common.marking.MarkingLocator
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import com.galnodex.datamobile.trade.common.objects.OrderDetail
import com.galnodex.datamobile.trade.interactors.seller.SellerOrderDetailsInteractor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Order line editing for the seller form. It adds scanned articles to the current order and
 * handles marking codes.
 */
class FragmentOrderDetails : DMFiscalInteractionFragment(), OnDocDataChanged, CoroutineScope {

    private val interactor = SellerOrderDetailsInteractor()

    /**
     * Добавляет или изменяет количество позиции в заказе.
     * @param [artChar] Артикул
     * @param [qty] Количество добавляемое к позиции
     * @param [price] Цена
     * @param [barcodeArgs] Аргументы ШК
     * @return false при ошибке.
     */
    private suspend fun addOrChangeItemCoroutine(
        artChar: ArtChar,
        qty: Double,
        price: Double,
        barcodeArgs: BarcodeArgs?
    ): Boolean {

        // The waiting dialog is tagged ADD_ORDER_ITEM_DIALOG. Nothing in this method dismisses it.
        showWaiting(
            null,
            getString(R.string.res_state_add_order_item),
            getString(R.string.res_cancel),
            "ADD_ORDER_ITEM_DIALOG"
        )

        // The article lookup runs before the try block, so a failure here is not shown through
        // showError.
        val art = interactor.getArtByServerId(artChar.artServerID)

        try {
            // Without a loaded order the lookup uses order id 0.
            var orderDetail: OrderDetail? =
                interactor.getOrderDetailByArtCharID(
                    orderActivity.order?.innerID ?: 0,
                    artChar.serverID
                )

            // Если такая позиция уже есть в списке то просто увеличим ей кол-во
            if (orderDetail != null) {
                var rowExists = false

                // isMarked() yields a number, and any positive value means the article needs a
                // marking code. An article not found by artServerID counts as unmarked.
                if ((art?.isMarked() ?: 0) > 0) {
                    if (barcodeArgs != null) {
                        val markingInstance =
                            MarkingLocator.getMarkingInstanceByBarcode(barcodeArgs.barcode)

                        // A barcode that no marking type recognises is not added. Instead the scan
                        // screen for this row opens, and the quantity stays as it is.
                        if (markingInstance != null) {
                            rowExists = withContext(Dispatchers.IO) {
                                interactor.getRowExistByOrderDetailAndBarcode(
                                    orderDetail.innerID,
                                    barcodeArgs.barcode
                                )
                            }

                            if (rowExists) {
                                Utils.showSnackbar(getString(R.string.res_action_km_already_scanned))
                                SoundInstruments.getInstance().play(DMEnums.SoundType.UnknownBC)
                            } else {
                                val orderDetailsBarcode = withContext(Dispatchers.IO) {
                                    getOrderDetailsBarcodeByID(barcodeArgs, orderDetail.innerID)
                                }

                                // For marked goods the quantity grows only when this code is not
                                // already attached to the row. The barcode row's coef records how
                                // much this one scan added.
                                orderDetail.qty += qty

                                if (orderDetailsBarcode != null) {

                                    orderDetailsBarcode.coef = qty

                                    interactor.insertOrUpdateOrderDetailBarcode(orderDetailsBarcode)

                                    // With the demo database nothing is queued for sync. Only
                                    // local tables change.
                                    if (!Settings.USE_DEMO_DB) {
                                        interactor.insertSyncStack(
                                            SQLiteDB.TABLE_OrderDetailsBarcode,
                                            DMEnums.SyncStackOperations.INSERT,
                                            "",
                                            orderDetailsBarcode.orderDetails_ID
                                        )
                                    }
                                }
                            }
                        } else {
                            FragmentOrderScanMarkedDetails.open(
                                parentActivity, orderDetail.innerID,
                                barcodeArgs, artChar
                            )
                        }
                    } else {
                        // Пытаемся обеспечить блокировку если включена
                        if (!Settings.ORDER_ACCEPT_MARKED_ART_WITHOUT_KM) {
                            FragmentOrderScanMarkedDetails.open(
                                parentActivity, orderDetail.innerID, barcodeArgs,
                                artChar
                            )
                        }
                    }
                } else {
                    // Если марвировка не нужна тогда вносим кол-во как обычно
                    orderDetail.qty += qty
                }

                // rowExists is only set on the marked path, so an unmarked article always queues
                // the UPDATE. A duplicate code queues nothing.
                if (!Settings.USE_DEMO_DB && !rowExists) {
                    interactor.insertSyncStack(
                        SQLiteDB.TABLE_OrderDetails,
                        DMEnums.SyncStackOperations.UPDATE,
                        "",
                        orderDetail.innerID
                    )
                }

                // The quantity is written back on every path, even when it did not change
                // (duplicate code, or the scan screen was opened instead). The result of this
                // write is the method's result.
                return withContext(Dispatchers.IO) {
                    interactor.updateOrderDetailQty(orderDetail.innerID, orderDetail.qty)
                }

            } else {

                orderDetail = OrderDetail()

                orderDetail.qty = qty
                orderDetail.price = price
                orderDetail.artChar = artChar
                // A new row gets order id 0 when no order is loaded.
                orderDetail.orderInnerID = orderActivity.order?.innerID ?: 0

                if (interactor.insertOrderDetail(orderDetail)) {

                    // The new row's id is read as the table's last autoincrement value, so this
                    // call must follow insertOrderDetail directly, with no other insert into that
                    // table in between.
                    val orderDetails_ID = SQLQuery.getLastAutoincrementID(SQLiteDB.TABLE_OrderDetails)

                    if ((art?.isMarked() ?: 0) > 0) {
                        if (barcodeArgs != null) {
                            val markingInstance =
                                MarkingLocator.getMarkingInstanceByBarcode(barcodeArgs.barcode)

                            if (markingInstance != null) {
                                val rowExists = withContext(Dispatchers.IO) {
                                    interactor.getRowExistByOrderDetailAndBarcode(
                                        orderDetails_ID,
                                        barcodeArgs.barcode
                                    )
                                }

                                if (rowExists) {
                                    Utils.showSnackbar(getString(R.string.res_action_km_already_scanned))
                                    SoundInstruments.getInstance().play(DMEnums.SoundType.UnknownBC)
                                    // A code already attached to the new row is reported by
                                    // snackbar and sound, and the method returns true before the
                                    // OrderDetails sync entry below is queued.
                                    return true
                                }

                                val orderDetailsBarcode =
                                    getOrderDetailsBarcodeByID(barcodeArgs, orderDetails_ID)

                                if (orderDetailsBarcode != null) {
                                    orderDetailsBarcode.coef = qty
                                    interactor.insertOrUpdateOrderDetailBarcode(orderDetailsBarcode)

                                    if (!Settings.USE_DEMO_DB) {
                                        interactor.insertSyncStack(
                                            SQLiteDB.TABLE_OrderDetailsBarcode,
                                            DMEnums.SyncStackOperations.INSERT,
                                            "",
                                            orderDetailsBarcode.orderDetails_ID
                                        )
                                    }
                                }

                            } else {
                                // Обнуляем блокировку, иначе не дайм сканить км
                                interactor.updateOrderDetailQty(orderDetails_ID, 0.0)

                                // Пытаемся обеспечить блокировку если включена
                                FragmentOrderScanMarkedDetails.open(
                                    parentActivity, orderDetails_ID, barcodeArgs,
                                    artChar
                                )
                            }
                        } else {
                            // Пытаемся обеспечить блокировку если включена
                            if (!Settings.ORDER_ACCEPT_MARKED_ART_WITHOUT_KM) {
                                // Обнуляем блокировку, иначе не дайм сканить км
                                interactor.updateOrderDetailQty(orderDetails_ID, 0.0)

                                // Пытаемся обеспечить блокировку если включена
                                FragmentOrderScanMarkedDetails.open(
                                    parentActivity, orderDetails_ID, barcodeArgs,
                                    artChar
                                )
                            }
                        }
                    }

                    // The new row is queued for sync after mark handling, including when its
                    // quantity was zeroed so codes can be scanned on the marked-details screen.
                    if (!Settings.USE_DEMO_DB)
                        interactor.insertSyncStack(
                            SQLiteDB.TABLE_OrderDetails,
                            DMEnums.SyncStackOperations.INSERT,
                            "",
                            orderDetails_ID
                        )
                }
            }
        } catch (ex: Exception) {
            // Any exception thrown inside the try block ends in an error dialog and a false
            // result.
            ex.printStackTrace()
            Utils.showError(getString(R.string.res_error), ex.message)
            return false
        }

        return true
    }
}
