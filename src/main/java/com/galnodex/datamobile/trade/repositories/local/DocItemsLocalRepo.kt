/*
 * Builds the document lists for the current user by running one of two UNION ALL queries over the
 * local SQLite tables and turning each row into a typed document object. getItemsForCurrentUser
 * picks the delivery or seller query by DocMode. It reads flag columns on each row to choose which
 * read…FromCursor method maps that row, and it places a date header item before each new day's
 * documents. The reader methods look up columns by the aliases the two query builders produce, so
 * renaming or dropping an alias in a query breaks the matching reader. getDocsAllCount is a
 * separate totals query over the three delivery tables.
 */
package com.galnodex.datamobile.trade.repositories.local

import android.database.Cursor

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Enums
import com.galnodex.datamobile.trade.common.helpers.LogManager
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.DeliveryTask
import com.galnodex.datamobile.trade.common.objects.DocItem
import com.galnodex.datamobile.trade.common.objects.DocItems
import com.galnodex.datamobile.trade.common.objects.Order
import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.common.objects.Partner

import java.util.Calendar
import java.util.Date

import org.apache.commons.lang.time.DateUtils

/**
 * Holds no state besides deliveryLocalRepo; each call builds its own query string and cursor.
 */
class DocItemsLocalRepo {

    /**
     * Used only to compute payment state for deliveries when full parameters are requested; the
     * delivery refund reader creates its own DeliveryLocalRepo instead.
     */
    private val deliveryLocalRepo = DeliveryLocalRepo()

    /**
     * Returns a DocItems whose list mixes date header items with document items and whose qty
     * counts documents only. Example: ascending rows dated 05-03, 05-03 and 06-03 give the list
     * [date 05-03, doc, doc, date 06-03, doc] with qty 3. Rows that cannot be mapped or have no
     * date are logged and left out. Any exception is caught and reported through Utils.showError,
     * and the items collected up to that point are returned.
     */
    fun getItemsForCurrentUser(
        docMode: DMEnums.DocMode,
        whereAnd: String?,
        orderBy: String?,
        fullParams: Boolean = false,
        typeOfSale: Enums.TypeOfSale = Enums.TypeOfSale.AMOUNT,
    ): DocItems {
        val items = DocItems()
        try {
            // Only the DELIVERY and SELLER modes have a query. whereAnd and orderBy are asserted
            // non-null here, so passing null throws into the outer catch; pass an empty string to
            // mean no filter or no ordering.
            val query: String? = when (docMode) {
                DMEnums.DocMode.DELIVERY -> getQueryForDeliveryShortList(whereAnd!!, orderBy!!)
                DMEnums.DocMode.SELLER -> getQueryForSellerShortList(whereAnd!!, orderBy!!)
                else -> null
            }
            // The inner finally closes the cursor even when a row throws, before the outer catch
            // reports the error.
            val c = SQLiteDB.getInstance().rawQuery(query, null)
            try {
            // Holds the date of the most recent header, so consecutive documents of the same day
            // share one header.
            var lastDate: Date? = null
            while (c.moveToNext()) {
                val isDelivery: Boolean
                val isRefund: Boolean
                val isTask: Boolean
                val isOrder: Boolean
                val isOrderRefund: Boolean
                // The two queries expose different flag columns: IsDelivery, IsRefund and IsTask
                // exist only in the delivery query, and IsOrder and IsOrderRefund only in the
                // seller query. Each mode therefore reads only its own flags and sets the rest to
                // false.
                if (docMode == DMEnums.DocMode.DELIVERY) {
                    isDelivery = c.getInt(c.getColumnIndex("IsDelivery")) > 0
                    isRefund = c.getInt(c.getColumnIndex("IsRefund")) > 0
                    isTask = c.getInt(c.getColumnIndex("IsTask")) > 0
                    isOrder = false
                    isOrderRefund = false
                } else {
                    isDelivery = false
                    isRefund = false
                    isTask = false
                    isOrder = c.getInt(c.getColumnIndex("IsOrder")) > 0
                    isOrderRefund = c.getInt(c.getColumnIndex("IsOrderRefund")) > 0
                }

                var docType: DMEnums.DocType? = null
                var docListItem: DocItem<*>? = null
                var dateStr: String? = null

                // Each UNION ALL branch sets exactly one flag to 1, so the first true flag picks
                // the reader. A row with no flag set leaves docListItem null and is skipped below.
                if (isDelivery) {
                    docType = DMEnums.DocType.DELIVERY
                    val doc = readDeliveryFromCursor(c)
                    docListItem = DocItem(doc)
                    dateStr = (docListItem.doc as Delivery?)?.date
                    // Payment state is computed only for deliveries, only when fullParams is true,
                    // and only when the reader returned an object.
                    if (fullParams && doc != null) {
                        deliveryLocalRepo.calculatePaymentState(doc, typeOfSale)
                    }
                } else if (isRefund) {
                    docType = DMEnums.DocType.DELIVERY_REFUND
                    val doc = readDeliveryRefundFromCursor(c)
                    docListItem = DocItem(doc)
                    dateStr = (docListItem.doc as DeliveryRefund?)?.date
                } else if (isTask) {
                    docType = DMEnums.DocType.DELIVERY_TASK
                    val doc = readDeliveryTaskFromCursor(c)
                    docListItem = DocItem(doc)
                    dateStr = (docListItem.doc as DeliveryTask?)?.date
                } else if (isOrder) {
                    docType = DMEnums.DocType.ORDER
                    val doc = readOrderFromCursor(c)
                    docListItem = DocItem(doc)
                    dateStr = (docListItem.doc as Order?)?.date
                } else if (isOrderRefund) {
                    docType = DMEnums.DocType.ORDER_REFUND
                    val doc = readOrderRefundFromCursor(c)
                    docListItem = DocItem(doc)
                    dateStr = (docListItem.doc as OrderRefund?)?.date
                }

                // ServerID is read again only for the log messages below; if the read fails it
                // falls back to 0 instead of aborting the row.
                val serverIdValue: Int = try {
                    c.getInt(c.getColumnIndex("ServerID"))
                }catch (e: Exception){0}

                // Uses the item's own docType when it has one, then the type chosen from the
                // flags, then a generic word, so every log line names something.
                val docName: String = if(docListItem != null && docListItem.docType != null){ docListItem.docType!!.name}
                    else if(docType != null){ docType.name }
                    else { "документ" }

                // Each of the four checks below logs the cause and skips the row with continue, so
                // one bad document does not end the loop.
                if (docListItem == null) {
                    LogManager.writeError(
                        "DocItemsLocalRepo",
                        "Не удалось получить ${docName} (ServerID=${serverIdValue}) из БД: docListItem = null",
                        false
                    )
                    continue
                }
                // The reader methods return null on any exception, and that null arrives here
                // wrapped in a DocItem.
                if (docListItem.doc == null) {
                    LogManager.writeError(
                        "DocItemsLocalRepo",
                        "Не удалось получить ${docName} (ServerID=${serverIdValue}) из БД: docListItem.doc = null",
                        false
                    )
                    continue
                }
                // A null date can come from the query: IFNULL turns a missing Date into '', and
                // SQLite's strftime of '' yields NULL.
                if (dateStr == null) {
                    LogManager.writeError(
                        "DocItemsLocalRepo",
                        "Не удалось получить дату ${docName} (ServerID=${serverIdValue}) из БД: docListItem.doc.date is null",
                        false
                    )
                    continue
                }
                // Empty text is rejected here because the next line derives the parse format from
                // the string itself.
                if (dateStr.isEmpty()) {
                    LogManager.writeError(
                        "DocItemsLocalRepo",
                        "Не удалось получить дату ${docName} (ServerID=${serverIdValue}) из БД: docListItem.doc.date is empty",
                        false
                    )
                    continue
                }

                // Both the query's %d-%m-%Y text and the delivery readers' dd-MM-yyyy output are
                // day-month-year strings, and Utils.getDateFormat picks the pattern for whichever
                // arrives.
                val dateValue = Utils.stringToDate(dateStr, Utils.getDateFormat(dateStr))

                // A date header item goes before the first document of each later day
                if (lastDate == null ||
                    DateUtils.truncate(dateValue, Calendar.DATE)
                        .after(DateUtils.truncate(lastDate, Calendar.DATE))
                ) {
                    // A header item wraps the Date itself rather than a document. Dates are
                    // truncated to the day before comparing, so different times within one day
                    // never open a second header. Only a day after lastDate opens a header: when
                    // orderBy sorts dates ascending each day gets one, and when it sorts them
                    // descending only the first row gets one.
                    items.list.add(DocItem<Any>(dateValue))
                    lastDate = dateValue
                }
                // Incremented only for documents and never for header items, so qty is smaller
                // than the list size whenever headers exist.
                items.qty += 1
                items.list.add(docListItem)
            }
            } finally {
                c.close()
            }
        } catch (e: Exception) {
            // A failure in the query or in a reader's lookup of a related record ends the whole
            // loop here; items added before the failure are still returned.
            e.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_get_deliveries),
                e.message
            )
        }
        return items
    }

    /**
     * Builds a UNION ALL over deliveries, delivery refunds and delivery tasks, giving every branch
     * the same column list plus constant flag columns that mark the row's source. Each branch
     * keeps rows with no user or with the current user's serverID, and rows whose IsDeleted is
     * NULL, empty or 0. Refund rows carry their Delivery_ServerID as ParentDelivery_ServerID; the
     * other branches put 0 there. The outer SELECT replaces NULLs with '' or 0 and formats Date as
     * day-month-year text.
     */
    fun getQueryForDeliveryShortList(whereAnd: String?, orderBy: String?): String {
        // whereAnd is prefixed with WHERE and filters the union aliased d. orderBy is inserted
        // verbatim, so it must include its own ORDER BY keyword. If Core.currentUser is null, the
        // text null is interpolated, and SQLite's comparison with null matches nothing, so only
        // rows with no user remain.
        val query = """
                |SELECT 
                |      IFNULL(d.ID, 0) as RowID,
                |      IFNULL(d.ServerID, '') as ServerID, 
                |      strftime('%d-%m-%Y', IFNULL(d.Date, '')) as Date, 
                |      IFNULL(d.DateFrom, '') as DateFrom, 
                |      IFNULL(d.DateTo, '') as DateTo, 
                |      IFNULL(d.DateFinish, '') as DateFinish, 
                |      IFNULL(d.Number, '') as Number, 
                |      IFNULL(d.Barcode, '') as Barcode, 
                |      IFNULL(d.Comment, '') as Comment, 
                |      IFNULL(d.IsUnloaded, 0) as IsUnloaded, 
                |      IFNULL(d.IsCanceled, 0) as IsCanceled, 
                |      IFNULL(d.IsTaken, 0) as IsTaken, 
                |      IFNULL(d.Priority, 0) as Priority, 
                |      IFNULL(d.Address, '') as Address, 
                |      IFNULL(d.ClientName, '') as ClientName, 
                |      IFNULL(d.Phone, '') as Phone, 
                |      IFNULL(d.ReasonCancel, '') as ReasonCancel, 
                |      IFNULL(d.User_ServerID, 0) as User_ServerID, 
                |      IFNULL(d.ParentDelivery_ServerID, 0) as ParentDelivery_ServerID, 
                |      IsDelivery, 
                |      IsRefund, 
                |      IsTask 
                |FROM (
                |      SELECT 
                |         ID,
                |         ServerID,
                |         Date,
                |         DateFrom, 
                |         DateTo,
                |         DateFinish,
                |         Number,
                |         Barcode,
                |         Comment,
                |         IsUnloaded,
                |         IsTaken,
                |         Priority,
                |         Address,
                |         ClientName,
                |         Phone,
                |         User_ServerID,
                |         IsCanceled,
                |         ReasonCancel,
                |         0 AS ParentDelivery_ServerID,
                |         1 AS IsDelivery,
                |         0 AS IsRefund,
                |         0 AS IsTask
                |      FROM ${SQLiteDB.TABLE_Deliveries} as d 
                |      WHERE (IFNULL(User_ServerID, 0) = 0 OR IFNULL(User_ServerID, 0) = ${Core.currentUser?.serverID})
                |       AND (COALESCE(d.IsDeleted, '',0) = '' OR  COALESCE(d.IsDeleted, '',0) = 0) 
                |      UNION ALL
                |      SELECT 
                |         ID,
                |         ServerID,
                |         Date,
                |         DateFrom, 
                |         DateTo,
                |         DateFinish,
                |         Number,
                |         Barcode,
                |         Comment,
                |         IsUnloaded,
                |         IsTaken,
                |         Priority,
                |         Address,
                |         ClientName,
                |         Phone,
                |         User_ServerID,
                |         IsCanceled,
                |         ReasonCancel,
                |         Delivery_ServerID AS ParentDelivery_ServerID,
                |         0 AS IsDelivery,
                |         1 AS IsRefund,
                |         0 AS IsTask
                |      FROM ${SQLiteDB.TABLE_DeliveryRefunds} as d 
                |      WHERE (IFNULL(User_ServerID, 0) = 0 OR IFNULL(User_ServerID, 0) = ${Core.currentUser?.serverID})
                |       AND (COALESCE(d.IsDeleted, '',0) = '' OR  COALESCE(d.IsDeleted, '',0) = 0) 
                |      UNION ALL
                |      SELECT 
                |         ID,
                |         ServerID,
                |         Date,
                |         DateFrom, 
                |         DateTo,
                |         DateFinish,
                |         Number,
                |         Barcode,
                |         Comment,
                |         IsUnloaded,
                |         IsTaken,
                |         Priority,
                |         Address,
                |         ClientName,
                |         Phone,
                |         User_ServerID,
                |         IsCanceled,
                |         ReasonCancel,
                |         0 AS ParentDelivery_ServerID,
                |         0 AS IsDelivery,
                |         0 AS IsRefund,
                |         1 AS IsTask
                |      FROM ${SQLiteDB.TABLE_DeliveryTasks} as d 
                |      WHERE (IFNULL(User_ServerID, 0) = 0 OR IFNULL(User_ServerID, 0) = ${Core.currentUser?.serverID})
                |       AND (COALESCE(d.IsDeleted, '',0) = '' OR  COALESCE(d.IsDeleted, '',0) = 0) 
                |) as d
                | --<WHERE>
                | --<ORDER>
                """.trimMargin()
            .replace("--<WHERE>", if (Utils.nullOrEmpty(whereAnd)) "" else " WHERE $whereAnd")
            .replace("--<ORDER>", if (Utils.nullOrEmpty(orderBy)) "" else orderBy!!, false)

        return query
    }

    /**
     * Same shape for orders and order refunds, with a LEFT JOIN on Partners by ServerID that
     * supplies Partner_Name, so an order without a matching partner still appears. Refund rows
     * carry Order_ID as ParentOrder_ID, which the refund reader resolves with getByRowID. Unlike
     * the delivery query there is no IsDeleted filter, and orderBy must again include its own
     * ORDER BY keyword.
     */
    fun getQueryForSellerShortList(whereAnd: String, orderBy: String): String {
        // This query returns no DateFrom, DateTo, IsTaken, Priority or IsCanceled columns, so its
        // rows fit only the order readers.
        val query = """
                |SELECT 
                |      IFNULL(d.ID, 0) as RowID,
                |      IFNULL(d.ServerID, '') as ServerID, 
                |      strftime('%d-%m-%Y', IFNULL(d.Date, '')) as Date, 
                |      IFNULL(d.DateFinish, '') as DateFinish, 
                |      IFNULL(d.Number, '') as Number, 
                |      IFNULL(d.Barcode, '') as Barcode, 
                |      IFNULL(d.Comment, '') as Comment, 
                |      IFNULL(d.IsUnloaded, 0) as IsUnloaded, 
                |      IFNULL(d.Address, '') as Address, 
                |      IFNULL(d.Phone, '') as Phone, 
                |      IFNULL(d.Partner_ServerID, 0) as Partner_ServerID, 
                |      IFNULL(p.Name, 0) as Partner_Name, 
                |      IFNULL(d.User_ServerID, 0) as User_ServerID, 
                |      IFNULL(d.ParentOrder_ID, 0) as ParentOrder_ID, 
                |      IsOrder, 
                |      IsOrderRefund 
                |FROM (
                |      SELECT 
                |         ID,
                |         ServerID,
                |         Date,
                |         DateFinish,
                |         Number,
                |         Barcode,
                |         Comment,
                |         IsUnloaded,
                |         Address,
                |         Phone,
                |         Partner_ServerID,
                |         User_ServerID,
                |         0 AS ParentOrder_ID,
                |         1 AS IsOrder,
                |         0 AS IsOrderRefund 
                |      FROM ${SQLiteDB.TABLE_Orders} as d 
                |      WHERE IFNULL(User_ServerID, 0) = 0 OR IFNULL(User_ServerID, 0) = ${Core.currentUser?.serverID}
                |      UNION ALL
                |      SELECT 
                |         ID,
                |         ServerID,
                |         Date,
                |         DateFinish,
                |         Number,
                |         Barcode,
                |         Comment,
                |         IsUnloaded,
                |         Address,
                |         Phone,
                |         Partner_ServerID,
                |         User_ServerID,
                |         Order_ID AS ParentOrder_ID,
                |         0 AS IsOrder,
                |         1 AS IsOrderRefund 
                |      FROM ${SQLiteDB.TABLE_OrderRefunds} as d 
                |      WHERE IFNULL(User_ServerID, 0) = 0 OR IFNULL(User_ServerID, 0) = ${Core.currentUser?.serverID}
                |) as d 
                |LEFT JOIN (SELECT ServerID, Name FROM Partners) AS p ON d.Partner_ServerID = p.ServerID 
                | --<WHERE>
                | --<ORDER>
                """.trimMargin()
            .replace("--<WHERE>", if (Utils.nullOrEmpty(whereAnd)) "" else " WHERE $whereAnd")
            .replace("--<ORDER>", if (Utils.nullOrEmpty(orderBy)) "" else orderBy)

        return query
    }

    /**
     * Maps one seller-query row into an Order. Any exception is caught and reported as null, which
     * the list method logs and skips. The partner is attached only when Partner_ServerID is above
     * 0 and carries only the server id and the joined name.
     */
    fun readOrderFromCursor(c: Cursor): Order? {
        try {
            val obj = Order()
            obj.innerID = c.getInt(c.getColumnIndex("RowID"))
            obj.serverID = c.getInt(c.getColumnIndex("ServerID"))
            obj.date = c.getString(c.getColumnIndex("Date"))
            obj.number = c.getString(c.getColumnIndex("Number"))
            obj.comment = c.getString(c.getColumnIndex("Comment"))
            obj.unloaded = c.getInt(c.getColumnIndex("IsUnloaded")) > 0
            obj.address = c.getString(c.getColumnIndex("Address"))

            // IFNULL in the query turns a missing partner into 0, so 0 here means no partner.
            val partnerServerID = c.getInt(c.getColumnIndex("Partner_ServerID"))
            if (partnerServerID > 0) {
                val partner = Partner()
                partner.serverID = partnerServerID
                partner.name = c.getString(c.getColumnIndex("Partner_Name"))
                obj.partner = partner
            }
            return obj
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    fun readOrderRefundFromCursor(c: Cursor): OrderRefund? {
        try {
            val obj = OrderRefund()
            obj.innerID = c.getInt(c.getColumnIndex("RowID"))
            obj.serverID = c.getInt(c.getColumnIndex("ServerID"))
            obj.date = c.getString(c.getColumnIndex("Date"))
            obj.number = c.getString(c.getColumnIndex("Number"))
            obj.comment = c.getString(c.getColumnIndex("Comment"))
            obj.unloaded = c.getInt(c.getColumnIndex("IsUnloaded")) > 0
            obj.address = c.getString(c.getColumnIndex("Address"))

            // ParentOrder_ID is 0 for orders and for refunds with no Order_ID. Any positive value
            // triggers a lookup through a new OrderLocalRepo while the outer cursor is still open,
            // once for each such refund row.
            obj.orderInnerID = c.getInt(c.getColumnIndex("ParentOrder_ID"))
            if(obj.orderInnerID > 0){
                obj.order = OrderLocalRepo().getByRowID(obj.orderInnerID)
            }

            val partnerServerID = c.getInt(c.getColumnIndex("Partner_ServerID"))
            if (partnerServerID > 0) {
                val partner = Partner()
                partner.serverID = partnerServerID
                partner.name = c.getString(c.getColumnIndex("Partner_Name"))
                obj.partner = partner
            }
            return obj
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Maps a delivery-query row into a Delivery. Date is reformatted to dd-MM-yyyy and DateFrom,
     * DateTo and DateFinish to HH:mm, each parsed with the pattern Utils.getDateFormat picks for
     * that string. For example, a DateFrom holding a date and 14:30 keeps only 14:30.
     */
    fun readDeliveryFromCursor(c: Cursor): Delivery? {
        try {
            val obj = Delivery()
            obj.serverID = c.getInt(c.getColumnIndex("ServerID"))
            obj.date = Utils.stringToNewDateFormatString(
                c.getString(c.getColumnIndex("Date")),
                Utils.getDateFormat(c.getString(c.getColumnIndex("Date"))), "dd-MM-yyyy"
            )

            obj.dateFrom = Utils.stringToNewDateFormatString(
                c.getString(c.getColumnIndex("DateFrom")),
                Utils.getDateFormat(c.getString(c.getColumnIndex("DateFrom"))), "HH:mm"
            )

            obj.dateTo = Utils.stringToNewDateFormatString(
                c.getString(c.getColumnIndex("DateTo")),
                Utils.getDateFormat(c.getString(c.getColumnIndex("DateTo"))), "HH:mm"
            )

            // DateFinish is read only when its column index is above 0. In the delivery query it
            // is the sixth column, index 5, so the branch runs for every row of that query.
            if(c.getColumnIndex("DateFinish") > 0) {
                obj.dateFinish = Utils.stringToNewDateFormatString(
                    c.getString(c.getColumnIndex("DateFinish")),
                    Utils.getDateFormat(c.getString(c.getColumnIndex("DateFinish"))), "HH:mm"
                )
            }

            obj.number = c.getString(c.getColumnIndex("Number"))
            obj.comment = c.getString(c.getColumnIndex("Comment"))
            obj.unloaded = c.getInt(c.getColumnIndex("IsUnloaded")) > 0
            obj.taken = c.getInt(c.getColumnIndex("IsTaken")) > 0
            obj.priority = c.getInt(c.getColumnIndex("Priority"))
            obj.address = c.getString(c.getColumnIndex("Address"))
            obj.clientName = c.getString(c.getColumnIndex("ClientName"))
            // The Phone column is stored as phoneToNotification.
            obj.phoneToNotification = c.getString(c.getColumnIndex("Phone"))
            obj.canceled = c.getInt(c.getColumnIndex("IsCanceled")) > 0
            obj.reasonCancel = c.getString(c.getColumnIndex("ReasonCancel"))
            return obj
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Reads the same fields as readDeliveryFromCursor, plus RowID as innerID and the parent
     * delivery.
     */
    fun readDeliveryRefundFromCursor(c: Cursor): DeliveryRefund? {
        try {
            val obj = DeliveryRefund()
            obj.innerID = c.getInt(c.getColumnIndex("RowID"))
            obj.serverID = c.getInt(c.getColumnIndex("ServerID"))
            obj.date = Utils.stringToNewDateFormatString(
                c.getString(c.getColumnIndex("Date")),
                Utils.getDateFormat(c.getString(c.getColumnIndex("Date"))), "dd-MM-yyyy"
            )

            obj.dateFrom = Utils.stringToNewDateFormatString(
                c.getString(c.getColumnIndex("DateFrom")),
                Utils.getDateFormat(c.getString(c.getColumnIndex("DateFrom"))), "HH:mm"
            )

            obj.dateTo = Utils.stringToNewDateFormatString(
                c.getString(c.getColumnIndex("DateTo")),
                Utils.getDateFormat(c.getString(c.getColumnIndex("DateTo"))), "HH:mm"
            )

            if(c.getColumnIndex("DateFinish") > 0) {
                obj.dateFinish = Utils.stringToNewDateFormatString(
                    c.getString(c.getColumnIndex("DateFinish")),
                    Utils.getDateFormat(c.getString(c.getColumnIndex("DateFinish"))), "HH:mm"
                )
            }

            obj.number = c.getString(c.getColumnIndex("Number"))
            obj.comment = c.getString(c.getColumnIndex("Comment"))
            obj.unloaded = c.getInt(c.getColumnIndex("IsUnloaded")) > 0
            obj.taken = c.getInt(c.getColumnIndex("IsTaken")) > 0
            obj.priority = c.getInt(c.getColumnIndex("Priority"))
            obj.address = c.getString(c.getColumnIndex("Address"))
            obj.clientName = c.getString(c.getColumnIndex("ClientName"))
            obj.phoneToNotification = c.getString(c.getColumnIndex("Phone"))
            obj.canceled = c.getInt(c.getColumnIndex("IsCanceled")) > 0
            obj.reasonCancel = c.getString(c.getColumnIndex("ReasonCancel"))

            // ParentDelivery_ServerID is 0 for rows from the other two branches and for refunds
            // whose Delivery_ServerID is NULL. A positive value loads the parent through a new
            // DeliveryLocalRepo, separate from the class field, while the outer cursor is still
            // open.
            obj.deliveryServerID = c.getInt(c.getColumnIndex("ParentDelivery_ServerID"))
            if(obj.deliveryServerID > 0){
                obj.delivery = DeliveryLocalRepo().getByServerID(obj.deliveryServerID)
            }

            return obj
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Maps a task row with the same date and time conversions as the delivery readers. Tasks get
     * no parent link, and the query always gives them ParentDelivery_ServerID 0.
     */
    fun readDeliveryTaskFromCursor(c: Cursor): DeliveryTask? {
        try {
            val obj = DeliveryTask()
            obj.innerID = c.getInt(c.getColumnIndex("RowID"))
            obj.serverID = c.getInt(c.getColumnIndex("ServerID"))
            obj.date = Utils.stringToNewDateFormatString(
                c.getString(c.getColumnIndex("Date")),
                Utils.getDateFormat(c.getString(c.getColumnIndex("Date"))), "dd-MM-yyyy"
            )

            obj.dateFrom = Utils.stringToNewDateFormatString(
                c.getString(c.getColumnIndex("DateFrom")),
                Utils.getDateFormat(c.getString(c.getColumnIndex("DateFrom"))), "HH:mm"
            )

            obj.dateTo = Utils.stringToNewDateFormatString(
                c.getString(c.getColumnIndex("DateTo")),
                Utils.getDateFormat(c.getString(c.getColumnIndex("DateTo"))), "HH:mm"
            )

            if(c.getColumnIndex("DateFinish") > 0) {
                obj.dateFinish = Utils.stringToNewDateFormatString(
                    c.getString(c.getColumnIndex("DateFinish")),
                    Utils.getDateFormat(c.getString(c.getColumnIndex("DateFinish"))), "HH:mm"
                )
            }

            obj.number = c.getString(c.getColumnIndex("Number"))
            obj.comment = c.getString(c.getColumnIndex("Comment"))
            obj.unloaded = c.getInt(c.getColumnIndex("IsUnloaded")) > 0
            obj.taken = c.getInt(c.getColumnIndex("IsTaken")) > 0
            obj.priority = c.getInt(c.getColumnIndex("Priority"))
            obj.address = c.getString(c.getColumnIndex("Address"))
            obj.phoneToNotification = c.getString(c.getColumnIndex("Phone"))
            obj.clientName = c.getString(c.getColumnIndex("ClientName"))
            obj.canceled = c.getInt(c.getColumnIndex("IsCanceled")) > 0
            obj.reasonCancel = c.getString(c.getColumnIndex("ReasonCancel"))
            return obj
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Counts rows across the three delivery tables, one COUNT row per table, and sums them in the
     * loop; for example, counts of 4, 2 and 0 give 6. Unlike the list query, it ignores user
     * assignment and IsDeleted. UNION ALL keeps all three rows even when two counts are equal,
     * which a plain UNION would merge into one.
     */
    fun getDocsAllCount(): Int {
        var count: Int = 0
        try {
            val query = """
            |SELECT COUNT(*) as Count 
            |FROM ${SQLiteDB.TABLE_Deliveries}
            |UNION ALL 
            |SELECT COUNT(*) 
            |FROM ${SQLiteDB.TABLE_DeliveryRefunds} 
            |UNION ALL 
            |SELECT COUNT(*) 
            |FROM ${SQLiteDB.TABLE_DeliveryTasks}
            """.trimMargin()
            val cursor = SQLiteDB.getInstance().rawQuery(query, null)
            while (cursor.moveToNext()) {
                // Only the first SELECT names its column Count, and a compound SELECT takes its
                // column names from the first SELECT, so all three rows are read under that name.
                count += cursor.getInt(cursor.getColumnIndex("Count"))
            }
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_get_docs_count),
                e.message
            )
        }
        return count
    }
}
