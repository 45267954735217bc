/*
 * Backs the order list with reads, creation, deletion and status lookups for orders and order
 * refunds. Each method delegates to one local repository created with the instance and returns its
 * value directly. Order and refund objects are looked up by row ID. Refund counts per document
 * come from the refund choice repository, keyed by refund mode and document ID.
 */
package com.galnodex.datamobile.trade.interactors.seller

import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.DocItems
import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.common.objects.Order
import com.galnodex.datamobile.trade.common.objects.OrderPayment
import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.common.objects.OrderRefundPayment
import com.galnodex.datamobile.trade.common.objects.PayStatus
import com.galnodex.datamobile.trade.repositories.local.DocItemsLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DocRefundChoiceItemLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DocStatusLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderRefundLocalRepo
import com.galnodex.datamobile.trade.repositories.local.PayStatusLocalRepo
import com.galnodex.datamobile.trade.repositories.local.SyncStackLocalRepo
import com.galnodex.datamobile.trade.repositories.network.OrderNetworkRepo
import com.galnodex.datamobile.trade.repositories.rest.order.OrderRestRepo

import java.util.ArrayList

class FragmentOrdersInteractor {

    private val orderLocalRepo = OrderLocalRepo()
    private val orderRefundLocalRepo = OrderRefundLocalRepo()
    private val orderNetworkRepo = OrderNetworkRepo()
    private val docItemsLocalRepo = DocItemsLocalRepo()
    private val syncStackLocalRepo = SyncStackLocalRepo()
    private val payStatusLocalRepo = PayStatusLocalRepo()
    private val docStatusLocalRepo = DocStatusLocalRepo()
    private val docRefundChoiceItemLocalRepo = DocRefundChoiceItemLocalRepo()
    private val orderRestRepo = OrderRestRepo()

    fun insertSyncStack(tableName: String, operation: DMEnums.SyncStackOperations, field: String, key_ID: Int) {
        syncStackLocalRepo.insert(tableName, operation, field, key_ID)
    }

    /**
     * Null address or tags become empty strings through orEmpty before reaching createNew. The
     * repository therefore never receives null for either field.
     */
    fun createNewOrder(address: String?, tags: String?, typePay: DMEnums.TypePay) : Order {return orderLocalRepo.createNew(address.orEmpty(), tags.orEmpty(), typePay)}

    fun getPayStatusList(): ArrayList<PayStatus> {return payStatusLocalRepo.getList()}

    fun getDocStatusList(): ArrayList<DocStatus> {return docStatusLocalRepo.getList()}

    fun getOrderRefundByRowID(rowId: Int): OrderRefund? {return orderRefundLocalRepo.getByRowID(rowId)}

    fun getRefundPayments(orderRefund: OrderRefund): ArrayList<OrderRefundPayment> {return orderRefundLocalRepo.getRefundPayments(orderRefund)}

    fun getOrderByRowId(rowId: Int): Order? {return orderLocalRepo.getByRowID(rowId)}

    fun getOrderReceivedPayments(order: Order): ArrayList<OrderPayment> {return orderLocalRepo.getReceivedPayments(order)}

    /**
     * Returns the repository's nullable Boolean unchanged. Callers must handle null as well as
     * true and false, unlike deleteOrder, which returns a plain Boolean.
     */
    fun deleteOrderRefund(orderRefund: OrderRefund): Boolean? {return orderRefundLocalRepo.delete(orderRefund)}

    fun deleteOrder(order: Order): Boolean {return orderLocalRepo.delete(order)}

    /**
     * Deletes in bulk through the order repository. Which orders count as finished is decided
     * there.
     */
    fun deleteAllFinished(): Boolean {return orderLocalRepo.deleteAllFinished()}

    /**
     * Returns the Int produced by the repository insert.
     */
    fun insertOrderRefundInDB(orderRefund: OrderRefund): Int {return orderRefundLocalRepo.insertInDB(orderRefund)}

    fun updateOrderRefundInDBByRowID(orderRefund: OrderRefund): Boolean {return orderRefundLocalRepo.updateInDBByRowID(orderRefund)}

    /**
     * Returns nothing. Any outcome of the calculation has to be read afterwards from the order or
     * from storage.
     */
    fun calculateOrderReceivedSum(order: Order) { orderLocalRepo.calculateReceivedSum(order) }

    /**
     * Both the refund mode and the document ID are needed. The same docID can give different
     * counts under different modes.
     */
    fun getQtyForDoc(mode: DMEnums.DocRefundMode, docID: Int): Int {return docRefundChoiceItemLocalRepo.getQtyForDoc(mode, docID)}

    /**
     * whereAnd and order are passed through, null included. The fourth argument is always false
     * here, so callers of this method cannot change it.
     */
    fun getItemsForCurrentUser(docMode: DMEnums.DocMode, whereAnd: String?, order: String?): DocItems {return docItemsLocalRepo.getItemsForCurrentUser(docMode, whereAnd, order, false)}

}
