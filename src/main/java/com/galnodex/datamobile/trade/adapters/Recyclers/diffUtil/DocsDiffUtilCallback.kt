/*
 * Compares an old and a new list of wrapped documents so RecyclerView's DiffUtil can work out
 * which rows to move, insert, remove or rebind. DiffUtil first reads both sizes, then calls
 * areItemsTheSame to pair entries, and then calls areContentsTheSame only for pairs that matched.
 * Both checks branch on docType and cast doc to the class that type stands for, so each DocItem's
 * doc must really be of that class.
 */
package com.galnodex.datamobile.trade.adapters.Recyclers.diffUtil

import android.support.v7.util.DiffUtil

import com.galnodex.datamobile.trade.common.helpers.DMEnums.DocType
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.DeliveryTask
import com.galnodex.datamobile.trade.common.objects.DocItem
import com.galnodex.datamobile.trade.common.objects.Order
import com.galnodex.datamobile.trade.common.objects.OrderRefund

/**
 * Both lists are read by position throughout the diff, so they should stay unchanged until
 * DiffUtil finishes.
 */
class DocsDiffUtilCallback (private val oldList: List<DocItem<*>>, private val newList: List<DocItem<*>>)
    : DiffUtil.Callback() {

    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    /**
     * Two entries count as the same document only when both have the same docType and equal
     * innerID. For example, an old and a new Delivery with innerID 5 match, but a Delivery 5 and
     * an Order 5 fall to the else branch and return false, so DiffUtil treats them as one removal
     * and one insertion.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]

        return when {
            // A cast throws ClassCastException if a DocItem carries this docType with a doc of
            // another class.
            oldItem.docType == DocType.DELIVERY && newItem.docType == DocType.DELIVERY -> {
                (oldItem.doc as Delivery).innerID == (newItem.doc as Delivery).innerID
            }
            oldItem.docType == DocType.DELIVERY_REFUND && newItem.docType == DocType.DELIVERY_REFUND -> {
                (oldItem.doc as DeliveryRefund).innerID == (newItem.doc as DeliveryRefund).innerID
            }
            oldItem.docType == DocType.DELIVERY_TASK && newItem.docType == DocType.DELIVERY_TASK -> {
                (oldItem.doc as DeliveryTask).innerID == (newItem.doc as DeliveryTask).innerID
            }
            oldItem.docType == DocType.ORDER && newItem.docType == DocType.ORDER -> {
                (oldItem.doc as Order).innerID == (newItem.doc as Order).innerID
            }
            oldItem.docType == DocType.ORDER_REFUND && newItem.docType == DocType.ORDER_REFUND -> {
                (oldItem.doc as OrderRefund).innerID == (newItem.doc as OrderRefund).innerID
            }
            else -> false
        }
    }

    /**
     * A true result tells DiffUtil the row can keep its current binding, so only the fields
     * compared here can trigger a rebind; a change in any other field leaves the old row on
     * screen. The else branch returns false, but DiffUtil only asks here after areItemsTheSame,
     * which needs equal types.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]

        return when {
            // The three delivery kinds each compare the same eight fields. Kotlin's == calls
            // equals and treats two nulls as equal, so an old and a new reasonCancel that are both
            // null still match.
            oldItem.docType == DocType.DELIVERY && newItem.docType == DocType.DELIVERY -> {
                (oldItem.doc as Delivery).number == (newItem.doc as Delivery).number &&
                (oldItem.doc as Delivery).reasonCancel == (newItem.doc as Delivery).reasonCancel &&
                (oldItem.doc as Delivery).isCanceled == (newItem.doc as Delivery).isCanceled &&
                (oldItem.doc as Delivery).address == (newItem.doc as Delivery).address &&
                (oldItem.doc as Delivery).clientName == (newItem.doc as Delivery).clientName &&
                (oldItem.doc as Delivery).priority == (newItem.doc as Delivery).priority &&
                (oldItem.doc as Delivery).dateTo == (newItem.doc as Delivery).dateTo &&
                (oldItem.doc as Delivery).dateFrom == (newItem.doc as Delivery).dateFrom
            }
            oldItem.docType == DocType.DELIVERY_REFUND && newItem.docType == DocType.DELIVERY_REFUND -> {
                (oldItem.doc as DeliveryRefund).number == (newItem.doc as DeliveryRefund).number &&
                (oldItem.doc as DeliveryRefund).reasonCancel == (newItem.doc as DeliveryRefund).reasonCancel &&
                (oldItem.doc as DeliveryRefund).isCanceled == (newItem.doc as DeliveryRefund).isCanceled &&
                (oldItem.doc as DeliveryRefund).address == (newItem.doc as DeliveryRefund).address &&
                (oldItem.doc as DeliveryRefund).clientName == (newItem.doc as DeliveryRefund).clientName &&
                (oldItem.doc as DeliveryRefund).priority == (newItem.doc as DeliveryRefund).priority &&
                (oldItem.doc as DeliveryRefund).dateTo == (newItem.doc as DeliveryRefund).dateTo &&
                (oldItem.doc as DeliveryRefund).dateFrom == (newItem.doc as DeliveryRefund).dateFrom
            }
            oldItem.docType == DocType.DELIVERY_TASK && newItem.docType == DocType.DELIVERY_TASK -> {
                (oldItem.doc as DeliveryTask).number == (newItem.doc as DeliveryTask).number &&
                (oldItem.doc as DeliveryTask).reasonCancel == (newItem.doc as DeliveryTask).reasonCancel &&
                (oldItem.doc as DeliveryTask).isCanceled == (newItem.doc as DeliveryTask).isCanceled &&
                (oldItem.doc as DeliveryTask).address == (newItem.doc as DeliveryTask).address &&
                (oldItem.doc as DeliveryTask).clientName == (newItem.doc as DeliveryTask).clientName &&
                (oldItem.doc as DeliveryTask).priority == (newItem.doc as DeliveryTask).priority &&
                (oldItem.doc as DeliveryTask).dateTo == (newItem.doc as DeliveryTask).dateTo &&
                (oldItem.doc as DeliveryTask).dateFrom == (newItem.doc as DeliveryTask).dateFrom
            }
            // The two order kinds compare only number, address, partner name and the unload flag.
            // Because of the safe call, an order without a partner and one whose partner has a
            // null name both yield null, so they compare as equal on that field.
            oldItem.docType == DocType.ORDER && newItem.docType == DocType.ORDER -> {
                (oldItem.doc as Order).number == (newItem.doc as Order).number &&
                (oldItem.doc as Order).address == (newItem.doc as Order).address &&
                (oldItem.doc as Order).partner?.name == (newItem.doc as Order).partner?.name &&
                (oldItem.doc as Order).isUnloaded == (newItem.doc as Order).isUnloaded
            }
            oldItem.docType == DocType.ORDER_REFUND && newItem.docType == DocType.ORDER_REFUND -> {
                (oldItem.doc as OrderRefund).number == (newItem.doc as OrderRefund).number &&
                (oldItem.doc as OrderRefund).address == (newItem.doc as OrderRefund).address &&
                (oldItem.doc as OrderRefund).partner?.name == (newItem.doc as OrderRefund).partner?.name &&
                (oldItem.doc as OrderRefund).isUnloaded == (newItem.doc as OrderRefund).isUnloaded
            }
            else -> false
        }
    }
}
