/*
 * Declares the client side of a POST-only HTTP contract for a trading and delivery app. Retrofit
 * turns each method into a request that serializes one request object as the body and returns a
 * Deferred that completes with the server's reply. The endpoints cover several groups:
 * exchange-queue (Stack) fetching and clearing, reference-data downloads, order and order-refund
 * editing, payments and cheque ids, cash-register sessions, device checks and settings, GPS, and
 * delivery, delivery-task and delivery-refund work. Nothing here holds state. Callers await each
 * Deferred and inspect the Response themselves.
 */
package com.galnodex.datamobile.trade.common.web_service.api

import com.galnodex.datamobile.trade.common.objects.BuyerCard
import com.galnodex.datamobile.trade.common.objects.DeliveryDetailsBarcode
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.Order
import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.common.objects.Stack
import com.galnodex.datamobile.trade.common.web_service.requests.AddKKMSession
import com.galnodex.datamobile.trade.common.web_service.requests.AddZReports
import com.galnodex.datamobile.trade.common.web_service.requests.ArtCharRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.BuyerCardRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.CleanApprovedDocs
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.GetSyncStack
import com.galnodex.datamobile.trade.common.web_service.requests.GetVersionBody
import com.galnodex.datamobile.trade.common.web_service.requests.OrderComplexDetailRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.UpdateKKMSessionFinishTime
import com.galnodex.datamobile.trade.common.web_service.requests.UploadDeviceDatabase
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.AddDeviceSettings
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.CheckDeliveryDevice
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.CheckDeliverySellerDevice
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.CheckSellerDevice
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.GetDeviceSettings
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.AddDeliveryPhoto
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.ChangeDeliveryOwner
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.DeliveryRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.GetDeliveriesDirectly
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.GetDeliveryDirectly
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.UpdateDeliveryPayStatus
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.detail.DeliveryDetailRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.detail.UpdateCancelDeliveryDetailRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.detail.barcode.AddDeliveryDetailsBarcode
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.detail.barcode.CancelMarkedDetailRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.detail.barcode.DeleteDeliveryDetailsBarcode
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.detail.barcode.DeliveryDetailBarcodesRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.detail.barcode.RecancelAllMarkedDetailRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.detail.barcode.RecancelMarkedDetailRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.payment.DeliveryPaymentRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.payment.DeliveryPrepaymentRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.AddDeliveryRefundPhoto
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.ChangeDeliveryRefundOwner
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.CreateDeliveryRefund
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.DeleteDeliveryRefund
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.FinishDeliveryRefund
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.GetDeliveryRefundDirectly
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.GetDeliveryRefundsDirectly
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.GetDeliveryTaskDirectly
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.GetDeliveryTasksDirectly
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.SetDeliveryRefundIsCanceled
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.TakeDeliveryRefund
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.UpdateDeliveryRefundAddress
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.UpdateDeliveryRefundChequeData
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.UpdateDeliveryRefundClientNotificationType
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.UpdateDeliveryRefundComment
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.UpdateDeliveryRefundDocStatus
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.UpdateDeliveryRefundEmail
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.UpdateDeliveryRefundPayStatus
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.UpdateDeliveryRefundTypePay
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.detail.AddDeliveryRefundDetail
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.detail.DeleteDeliveryRefundDetail
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.detail.UpdateDeliveryRefundDetail
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.detail.barcode.AddDeliveryRefundDetailsBarcode
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.detail.barcode.DeleteDeliveryRefundDetailsBarcode
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.payment.DeliveryRefundPaymentRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.doc.UpdateDocChequeExternalId
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.gps.AddGPSDeliveryStack
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.gps.AddGPSSellerStack
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.gps.AddGPSStacks
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.CreateOrder
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.DeleteOrder
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.DeleteOrderComplexDetail
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.DeleteOrderDetail
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.FinishOrder
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.UpdateOrderAddress
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.UpdateOrderBuyerCard
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.UpdateOrderChequeData
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.UpdateOrderClientNotificationType
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.UpdateOrderComment
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.UpdateOrderDetail
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.UpdateOrderDocStatus
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.UpdateOrderEmail
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.UpdateOrderPartner
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.UpdateOrderPayStatus
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.UpdateOrderPhone
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.UpdateOrderTypePay
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.detail.AddOrderDetailRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.detail.barcode.AddOrderDetailsBarcode
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.detail.barcode.DeleteAllOrderDetailsBarcode
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.detail.barcode.DeleteOrderDetailsBarcode
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.payment.OrderPaymentRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.CreateOrderRefundRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.DeleteOrderRefund
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.FinishOrderRefund
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.UpdateOrderRefundAddress
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.UpdateOrderRefundChequeData
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.UpdateOrderRefundClientNotificationType
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.UpdateOrderRefundComment
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.UpdateOrderRefundDocStatus
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.UpdateOrderRefundEmail
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.UpdateOrderRefundPartner
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.UpdateOrderRefundPayStatus
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.UpdateOrderRefundPhone
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.UpdateOrderRefundTypePay
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.detail.AddOrderRefundDetailRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.detail.DeleteOrderRefundDetail
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.detail.UpdateOrderRefundDetail
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.detail.barcode.AddOrderRefundDetailsBarcode
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.detail.barcode.DeleteAllOrderRefundDetailsBarcode
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.detail.barcode.DeleteOrderRefundDetailsBarcode
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.payment.OrderRefundPaymentRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.task.AddDeliveryTaskPhoto
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.task.DeliveryTaskRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.task.TakeDeliveryTask
import com.galnodex.datamobile.trade.common.web_service.requests.report.RequestBodyReport
import com.galnodex.datamobile.trade.common.web_service.response.DeliveryDocResponseContainer
import com.galnodex.datamobile.trade.common.web_service.response.GetDeviceDeliveryDoc
import com.galnodex.datamobile.trade.common.web_service.response.GetDeviceDeliveryDocs
import com.galnodex.datamobile.trade.common.web_service.response.GetDeviceDeliveryRefundDoc
import com.galnodex.datamobile.trade.common.web_service.response.GetDeviceDeliveryRefundDocs
import com.galnodex.datamobile.trade.common.web_service.response.GetDeviceDeliveryTask
import com.galnodex.datamobile.trade.common.web_service.response.GetDeviceDeliveryTaskDocs

import kotlinx.coroutines.Deferred

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Retrofit builds the implementation at runtime, so a Deferred return type only works if the
 * Retrofit instance has a call adapter registered that produces Deferred. Each path starts with a
 * slash, and Retrofit resolves such paths against the host root of the base URL. With a base URL
 * whose path is /api/, "/GetPrices" becomes the host root plus GetPrices, not /api/GetPrices.
 * Response<T> exposes the status code, and body() is null when isSuccessful() is false.
 * Response<Void> always has a null body, so only the status carries information. A bare
 * ResponseBody is an OkHttp stream that must be read or closed once.
 */
interface Api {
    /**
     * Загружает на устройство документы из очереди обмена
     */
    @POST("/GetSyncStackData")
    fun getSyncStack(@Body body: GetSyncStack): Deferred<Response<Boolean>>

    /**
     * Удаляет подтверждённые документы из очереди обмена
     */
    @POST("/CleanApprovedStackDocs")
    fun cleanApprovedStackDocs(@Body body: CleanApprovedDocs): Deferred<Response<Boolean>>

    /**
     * Возвращает число документов в очереди для устройства
     */
    @POST("/GetQtyStackDocs")
        fun getQtyStackDocsAsync(@Body body: CommonRequestBody): Deferred<Response<Int>>

    /**
     * Очищает Stack от Прайсов
     */
    @POST("/RemovePricesFromStack")
    fun removePricesFromStack(@Body body: CommonRequestBody): Deferred<Response<Void>>

    /**
     * Очищает Stack от Магазинов
     */
    @POST("/RemoveShopsFromStack")
    fun removeShopsFromStack(@Body body: CommonRequestBody): Deferred<Response<Void>>

    /**
     * Очищает Stack от Пользователей
     */
    @POST("/RemoveUsersFromStack")
    fun removeUsersFromStack(@Body body: CommonRequestBody): Deferred<Response<Void>>

    /**
     * Очищает Stack от статусов документов
     */
    @POST("/RemoveDocStatusesFromStack")
    fun removeDocStatusesFromStack(@Body body: CommonRequestBody): Deferred<Response<Void>>

    /**
     * Очищает Stack от статусов оплат
     */
    @POST("/RemovePayStatusesFromStack")
    fun removePayStatusesFromStack(@Body body: CommonRequestBody): Deferred<Response<Void>>

    /**
     * Очищает Stack от Причин отмены доставки
     */
    @POST("/RemoveDeliveryReasonsCancelFromStack")
    fun removeDeliveryReasonsCancelFromStack(@Body body: CommonRequestBody): Deferred<Response<Void>>

    /**
     * Очищает Stack от Партнеров
     */
    @POST("/RemovePartnersFromStack")
    fun removePartnersFromStack(@Body body: CommonRequestBody): Deferred<Response<Void>>

    /**
     * Очищает Stack от Свойств
     */
    @POST("/RemovePropertiesFromStack")
    fun removePropertiesFromStack(@Body body: CommonRequestBody): Deferred<Response<Void>>

    /**
     * Очищает Stack от Значений свойств
     */
    @POST("/RemovePropertyValuesFromStack")
    fun removePropertyValuesFromStack(@Body body: CommonRequestBody): Deferred<Response<Void>>

    /**
     * Очищает Stack от Категорий
     */
    @POST("/RemoveCategoriesFromStack")
    fun removeCategoriesFromStack(@Body body: CommonRequestBody): Deferred<Response<Void>>

    /**
     * Очищает Stack от номенклатур
     */
    @POST("/RemoveArtsFromStack")
    fun removeArtsFromStack(@Body body: CommonRequestBody): Deferred<Response<Void>>

    /**
     * Очищает Stack от Штрихкодов
     */
    @POST("/RemoveBarcodesFromStack")
    fun removeBarcodesFromStack(@Body body: CommonRequestBody): Deferred<Response<Void>>

    /**
     * Очищает Stack от Остатков (ХАРов)
     */
    @POST("/RemoveArtCharsFromStack")
    fun removeArtCharsFromStack(@Body body: CommonRequestBody): Deferred<Response<Void>>

    /**
     * Очищает Stack от Остатков характеристик (ХаРов)
     */
    @POST("/RemoveComplexArtCharsFromStack")
    fun removeComplexArtCharsFromStack(@Body body: CommonRequestBody): Deferred<Response<Void>>


    /**
     * Удаляет Документы на доставку из Stack
     */
    @POST("/RemoveDeliveriesFromStack")
    fun removeDeliveriesFromStack(@Body body: CommonRequestBody): Deferred<Response<Void>>

    /**
     * Удаляет Документы на возврат из Stack
     */
    @POST("/RemoveDeliveryRefundsFromStack")
    fun removeDeliveryRefundsFromStack(@Body body: CommonRequestBody): Deferred<Response<Void>>

    /**
     * Удаляет Документы на выполнение заданий
     */
    @POST("/RemoveDeliveryTasksFromStack")
    fun removeDeliveryTasksFromStack(@Body body: CommonRequestBody): Deferred<Response<Void>>

    /**
     * Удаляет Изображения из Stack
     */
    @POST("/RemoveImagesFromStack")
    fun removeImagesFromStack(@Body body: CommonRequestBody): Deferred<Response<Void>>

    /**
     * Получает содержимое Stack по прайсам
     */
    @POST("/GetPrices")
    fun getPrices(@Body body: CommonRequestBody): Deferred<ResponseBody>

    /**
     * Получает содержимое Stack по магазинам
     */
    @POST("/GetShops")
    fun getShops(@Body body: CommonRequestBody): Deferred<ResponseBody>

    /**
     * Получает содержимое Stack по пользователям
     */
    @POST("/GetUsers")
    fun getUsers(@Body body: CommonRequestBody): Deferred<ResponseBody>

    /**
     * Получает содержимое Stack по статусам документов
     */
    @POST("/GetDocStatuses")
    fun getDocStatuses(@Body body: CommonRequestBody): Deferred<ResponseBody>

    /**
     * Получает содержимое Stack по статусам оплат
     */
    @POST("/GetPayStatuses")
    fun getPayStatuses(@Body body: CommonRequestBody): Deferred<ResponseBody>

    /**
     * Получает содержимое Stack по Причинам отмены доставки
     */
    @POST("/GetDeliveryReasonsCancel")
    fun getDeliveryReasonsCancel(@Body body: CommonRequestBody): Deferred<ResponseBody>

    /**
     * Получает содержимое Stack по партнёрам
     */
    @POST("/GetPartners")
    fun getPartners(@Body body: CommonRequestBody): Deferred<ResponseBody>

    /**
     * Получает содержимое Stack по категориям
     */
    @POST("/GetCategories")
    fun getCategories(@Body body: CommonRequestBody): Deferred<ResponseBody>

    /**
     * Получает содержимое Stack по номенклатурам
     */
    @POST("/GetArts")
    fun getArts(@Body body: CommonRequestBody): Deferred<ResponseBody>

    /**
     * Получает содержимое Stack по Образам
     */
    @POST("/GetArtImages")
    fun getArtImages(@Body body: CommonRequestBody): Deferred<ResponseBody>

    /**
     * Получает содержимое Stack по изображению из очереди
     */
    @POST("/GetArtImageFromQueue")
    fun getArtImageFromQueue(@Body body: CommonRequestBody): Deferred<ResponseBody>

    /**
     * Получает содержимое Stack по Свойствам
     */
    @POST("/GetProperties")
    fun getProperties(@Body body: CommonRequestBody): Deferred<ResponseBody>

    /**
     * Получает содержимое Stack по Значениям свойств
     */
    @POST("/GetPropertyValues")
    fun getPropertyValues(@Body body: CommonRequestBody): Deferred<ResponseBody>

    /**
     * Получает содержимое Stack по Штрихкодам
     */
    @POST("/GetBarcodes")
    fun getBarcodes(@Body body: CommonRequestBody): Deferred<ResponseBody>

    /**
     * Получает содержимое Stack по ХАРам
     */
    @POST("/GetArtChars")
    fun getArtChars(@Body body: CommonRequestBody): Deferred<ResponseBody>

    /**
     * Получает содержимое Stack по Остаткам Характеристик (ХаРам)
     */
    @POST("/GetComplexArtChars")
    fun getComplexArtChars(@Body body: CommonRequestBody): Deferred<ResponseBody>

    /**
     * Получает содержимое документов доставки
     */
    @POST("/GetDeviceDeliveryDocs")
    fun getDeviceDeliveryDocs(@Body body: CommonRequestBody): Deferred<Response<GetDeviceDeliveryDocs>>

    /**
     * Получает содержимое документов возврата доставки
     */
    @POST("/GetDeviceDeliveryRefundDocs")
    fun getDeviceDeliveryDocsRefund(@Body body: CommonRequestBody): Deferred<Response<GetDeviceDeliveryRefundDocs>>

    /**
     * Получает документы заданий
     */
    @POST("/GetDeviceDeliveryTasks")
    fun getDeviceDeliveryTasks(@Body body: CommonRequestBody): Deferred<Response<GetDeviceDeliveryTaskDocs>>

    /**
     * Takes the same ArtCharRequestBody type as the next method but posts to a different path, so
     * the server's endpoint alone decides which count is returned. The result is a Double, so a
     * non-integer quantity can come back. body() is null whenever isSuccessful() is false, so
     * check before unboxing.
     */
    @POST("/GetAviableCharCount")
    fun getAviableCharCount(@Body body: ArtCharRequestBody): Deferred<Response<Double>>

    /**
     * The method name says InShop but the path says OnShop. A search for one spelling will not
     * find the other.
     */
    @POST("/GetAviableCharCountOnShop")
    fun getAvailableCharCountInShop(@Body body: ArtCharRequestBody): Deferred<Response<Double>>

    /**
     * This is the only method in the interface whose body is a BuyerCard. Check both
     * isSuccessful() and a non-null body before using the card. An HTTP error yields body() ==
     * null rather than an exception at this layer.
     */
    @POST("/GetBuyerCardByBarcode")
    fun getBuyerCardByBarcode(@Body body: BuyerCardRequestBody): Deferred<Response<BuyerCard>>


    /**
     * ----- Обновление свойств заказа
     */
    @POST("/UpdateOrderAddress")
    fun updateOrderAddress(@Body body: UpdateOrderAddress): Deferred<Response<Boolean>>

    /**
     * Each order property has its own endpoint and its own request class. Changing two properties
     * therefore takes two round trips, each with its own Boolean result, and a failure of one does
     * not undo the other.
     */
    @POST("/UpdateOrderPhone")
    fun updateOrderPhone(@Body body: UpdateOrderPhone): Deferred<Response<Boolean>>

    /**
     * The refund counterpart at /UpdateOrderRefundEmail takes a different request class, so order
     * and refund bodies cannot be swapped between the two calls.
     */
    @POST("/UpdateOrderEmail")
    fun updateOrderEmail(@Body body: UpdateOrderEmail): Deferred<Response<Boolean>>

    /**
     * There are two distinct failure signals. A 200 reply whose body is false is a server-side
     * refusal. A non-2xx reply gives isSuccessful() == false and a null body.
     */
    @POST("/UpdateOrderComment")
    fun updateOrderComment(@Body body: UpdateOrderComment): Deferred<Response<Boolean>>

    /**
     * Document status and payment status are separate endpoints, so updating one never implies the
     * other is changed.
     */
    @POST("/UpdateOrderDocStatus")
    fun updateOrderDocStatus(@Body body: UpdateOrderDocStatus): Deferred<Response<Boolean>>

    /**
     * Sends only the UpdateOrderPayStatus object. Any payment record itself goes through
     * addOrderPayment in the payment block further down.
     */
    @POST("/UpdateOrderPayStatus")
    fun updateOrderPayStatus(@Body body: UpdateOrderPayStatus): Deferred<Response<Boolean>>

    /**
     * Payment type is a separate field from payment status. Both may need updating for one change
     * of how an order is paid.
     */
    @POST("/UpdateOrderTypePay")
    fun updateOrderTypePay(@Body body: UpdateOrderTypePay): Deferred<Response<Boolean>>

    /**
     * Cheque data here is a different endpoint and request type from the cheque external id, which
     * uses UpdateDocChequeExternalId at /UpdateOrderChequeExternalId.
     */
    @POST("/UpdateOrderChequeData")
    fun updateOrderChequeData(@Body body: UpdateOrderChequeData): Deferred<Response<Boolean>>

    /**
     * The refund group has its own partner update at /UpdateOrderRefundPartner with its own
     * request class.
     */
    @POST("/UpdateOrderPartner")
    fun updateOrderPartner(@Body body: UpdateOrderPartner): Deferred<Response<Boolean>>

    /**
     * Attaches a buyer card to an order. getBuyerCardByBarcode is the only call here that returns
     * a BuyerCard object.
     */
    @POST("/UpdateOrderBuyerCard")
    fun updateOrderBuyerCard(@Body body: UpdateOrderBuyerCard): Deferred<Response<Boolean>>

    /**
     * Unlike the update calls, the body is an Int, read with body(). It is null when the reply was
     * not successful, so unboxing it unchecked can throw.
     */
    @POST("/AddOrderDetail")
    fun addOrderDetail(@Body body: AddOrderDetailRequestBody): Deferred<Response<Int>>

    /**
     * The request class comes from the older requests package rather than new_request.order,
     * unlike its neighbours. The reply is also an Int.
     */
    @POST("/AddOrderComplexDetail")
    fun addOrderComplexDetail(@Body body: OrderComplexDetailRequestBody): Deferred<Response<Int>>

    /**
     * Plain and complex order lines have separate delete endpoints. Choose this one only for lines
     * added through addOrderDetail.
     */
    @POST("/DeleteOrderDetail")
    fun deleteOrderDetail(@Body body: DeleteOrderDetail): Deferred<Response<Boolean>>

    /**
     * This is the delete counterpart of addOrderComplexDetail. It answers with a Boolean, while
     * the add call answers with an Int.
     */
    @POST("/DeleteOrderComplexDetail")
    fun deleteOrderComplexDetail(@Body body: DeleteOrderComplexDetail): Deferred<Response<Boolean>>

    /**
     * Updating an existing line returns Boolean, while adding a line returns Int. Callers must not
     * read an Int from this call.
     */
    @POST("/UpdateOrderDetail")
    fun updateOrderDetail(@Body body: UpdateOrderDetail): Deferred<Response<Boolean>>

    /**
     * Adding a barcode to an order line returns an Int, like the other add-detail calls in this
     * group.
     */
    @POST("/AddOrderDetailsBarcode")
    fun addOrderDetailsBarcode(@Body body: AddOrderDetailsBarcode): Deferred<Response<Int>>

    /**
     * Removes one barcode, described by the DeleteOrderDetailsBarcode object. The next method
     * clears them in a single request instead of one call per barcode.
     */
    @POST("/DeleteOrderDetailsBarcode")
    fun deleteOrderDetailsBarcode(@Body body: DeleteOrderDetailsBarcode): Deferred<Response<Boolean>>

    /**
     * A single request replaces a loop of deleteOrderDetailsBarcode calls. The Boolean reports the
     * server's result for the whole removal.
     */
    @POST("/DeleteAllOrderDetailsBarcode")
    fun deleteAllOrderDetailsBarcode(@Body body: DeleteAllOrderDetailsBarcode): Deferred<Response<Boolean>>

    /**
     * This is the only order call whose body is a full Order object. The later update, detail,
     * finish and delete calls each take their own request class.
     */
    @POST("/CreateOrder")
    fun createOrder(@Body body: CreateOrder): Deferred<Response<Order>>

    /**
     * Finishing and deleting an order are separate endpoints with separate request classes. Both
     * answer with a Boolean.
     */
    @POST("/FinishOrder")
    fun finishOrder(@Body body: FinishOrder): Deferred<Response<Boolean>>

    /**
     * Deletion returns only a Boolean. The device receives no Order object back from this call.
     */
    @POST("/DeleteOrder")
    fun deleteOrder(@Body body: DeleteOrder): Deferred<Response<Boolean>>

    /**
     * The last of the per-property order updates. Its refund twin sits at
     * /UpdateOrderRefundClientNotificationType.
     */
    @POST("/UpdateOrderClientNotificationType")
    fun updateOrderClientNotificationType(@Body body: UpdateOrderClientNotificationType): Deferred<Response<Boolean>>


    /**
     * ----- Обновление свойств возврата
     */
    @POST("/UpdateOrderRefundAddress")
    fun updateOrderRefundAddress(@Body body: UpdateOrderRefundAddress): Deferred<Response<Boolean>>

    /**
     * Mirrors the order update calls for refunds. This group has no buyer-card update and no
     * complex-detail endpoints.
     */
    @POST("/UpdateOrderRefundPhone")
    fun updateOrderRefundPhone(@Body body: UpdateOrderRefundPhone): Deferred<Response<Boolean>>

    /**
     * Uses UpdateOrderRefundEmail, distinct from UpdateOrderEmail, even though the two endpoints
     * are parallel.
     */
    @POST("/UpdateOrderRefundEmail")
    fun updateOrderRefundEmail(@Body body: UpdateOrderRefundEmail): Deferred<Response<Boolean>>

    /**
     * As with every per-property call here, the Boolean body is null on a non-2xx reply.
     */
    @POST("/UpdateOrderRefundComment")
    fun updateOrderRefundComment(@Body body: UpdateOrderRefundComment): Deferred<Response<Boolean>>

    /**
     * Refund document status is separate from refund payment status on the next line.
     */
    @POST("/UpdateOrderRefundDocStatus")
    fun updateOrderRefundDocStatus(@Body body: UpdateOrderRefundDocStatus): Deferred<Response<Boolean>>

    /**
     * Records the refund's payment status. The refund payment itself goes through
     * addOrderRefundPayment.
     */
    @POST("/UpdateOrderRefundPayStatus")
    fun updateOrderRefundPayStatus(@Body body: UpdateOrderRefundPayStatus): Deferred<Response<Boolean>>

    /**
     * Refund payment type is independent from refund payment status, just as in the order group.
     */
    @POST("/UpdateOrderRefundTypePay")
    fun updateOrderRefundTypePay(@Body body: UpdateOrderRefundTypePay): Deferred<Response<Boolean>>

    /**
     * Cheque data is a different endpoint from /UpdateOrderRefundChequeExternalId, which takes the
     * shared UpdateDocChequeExternalId class.
     */
    @POST("/UpdateOrderRefundChequeData")
    fun updateOrderRefundChequeData(@Body body: UpdateOrderRefundChequeData): Deferred<Response<Boolean>>

    /**
     * The partner update for refunds. Its order twin is updateOrderPartner, which has a different
     * request class.
     */
    @POST("/UpdateOrderRefundPartner")
    fun updateOrderRefundPartner(@Body body: UpdateOrderRefundPartner): Deferred<Response<Boolean>>

    /**
     * Adding a refund line returns an Int, matching addOrderDetail on the order side.
     */
    @POST("/AddOrderRefundDetail")
    fun addOrderRefundDetail(@Body body: AddOrderRefundDetailRequestBody): Deferred<Response<Int>>

    /**
     * Deletes one refund line. There is no complex-detail variant in the refund group.
     */
    @POST("/DeleteOrderRefundDetail")
    fun deleteOrderRefundDetail(@Body body: DeleteOrderRefundDetail): Deferred<Response<Boolean>>

    /**
     * Updating a refund line returns a Boolean.
     */
    @POST("/UpdateOrderRefundDetail")
    fun updateOrderRefundDetail(@Body body: UpdateOrderRefundDetail): Deferred<Response<Boolean>>

    /**
     * Adding a barcode to a refund line returns an Int.
     */
    @POST("/AddOrderRefundDetailsBarcode")
    fun addOrderRefundDetailsBarcode(@Body body: AddOrderRefundDetailsBarcode): Deferred<Response<Int>>

    /**
     * Removes one barcode from a refund line. The next method clears them all in one request.
     */
    @POST("/DeleteOrderRefundDetailsBarcode")
    fun deleteOrderRefundDetailsBarcode(@Body body: DeleteOrderRefundDetailsBarcode): Deferred<Response<Boolean>>

    /**
     * A single request in place of repeated deleteOrderRefundDetailsBarcode calls.
     */
    @POST("/DeleteAllOrderRefundDetailsBarcode")
    fun deleteAllOrderRefundDetailsBarcode(@Body body: DeleteAllOrderRefundDetailsBarcode): Deferred<Response<Boolean>>

    /**
     * This is the only refund call whose body is a full OrderRefund object. Its request class
     * carries the RequestBody suffix, unlike its order twin CreateOrder.
     */
    @POST("/CreateOrderRefund")
    fun createOrderRefund(@Body body: CreateOrderRefundRequestBody): Deferred<Response<OrderRefund>>

    /**
     * Finishing a refund answers with a Boolean. The OrderRefund object is only returned by
     * createOrderRefund.
     */
    @POST("/FinishOrderRefund")
    fun finishOrderRefund(@Body body: FinishOrderRefund): Deferred<Response<Boolean>>

    /**
     * Deleting a refund returns only the server's Boolean. No document object comes back.
     */
    @POST("/DeleteOrderRefund")
    fun deleteOrderRefund(@Body body: DeleteOrderRefund): Deferred<Response<Boolean>>

    /**
     * Closes the refund per-property updates.
     */
    @POST("/UpdateOrderRefundClientNotificationType")
    fun updateOrderRefundClientNotificationType(@Body body: UpdateOrderRefundClientNotificationType): Deferred<Response<Boolean>>


    // Payment Block
    @POST("/AddOrderPayment")
    fun addOrderPayment(@Body body: OrderPaymentRequestBody): Deferred<Response<Boolean>>

    /**
     * Both payment endpoints answer with a Boolean, so a successful HTTP reply still needs body()
     * == true to count as accepted.
     */
    @POST("/AddOrderRefundPayment")
    fun addOrderRefundPayment(@Body body: OrderRefundPaymentRequestBody): Deferred<Response<Boolean>>

    /**
     * Обновление номера документа
     */

    @POST("/UpdateOrderChequeExternalId")
    fun updateOrderChequeExternalId(@Body body: UpdateDocChequeExternalId): Deferred<Response<Boolean>>

    /**
     * Shares UpdateDocChequeExternalId with the order, delivery and delivery-refund variants. Only
     * the path decides which document kind is updated, so calling the wrong method sends the same
     * object to another document type.
     */
    @POST("/UpdateOrderRefundChequeExternalId")
    fun updateOrderRefundChequeExternalId(@Body body: UpdateDocChequeExternalId): Deferred<Response<Boolean>>

    @POST("/UpdateDeliveryRefundChequeExternalId")
    fun updateDeliveryRefundChequeExternalId(@Body updateDocChequeExternalIdRequest: UpdateDocChequeExternalId): Deferred<Response<Boolean>>


    /**
     * Sends Z-report data described by AddZReports and gets back a Boolean.
     */
    @POST("/AddZReports")
    fun addZReports(@Body body: AddZReports): Deferred<Response<Boolean>>

    /**
     * Opening a cash-register session returns an Int in the body, not a Boolean. It is null on a
     * non-2xx reply.
     */
    @POST("/AddKKMSession")
    fun addKKMSession(@Body body: AddKKMSession): Deferred<Response<Int>>

    /**
     * The path says FinishDate while the request class is named UpdateKKMSessionFinishTime. Use
     * both names as they stand when matching server and client.
     */
    @POST("/UpdateKKMSessionFinishDate")
    fun updateKKMSessionFinishDate(@Body body: UpdateKKMSessionFinishTime): Deferred<Response<Boolean>>

    /**
     * Возвращает версию
     */
    @POST("/GetVersion")
    fun getVersion(@Body body: GetVersionBody): Deferred<Response<CheckDeliverySellerDevice>>

    /**
     * Возвращает доступно ли подключение к серверу
     */
    @POST("/IsServerAvailable")
    fun checkConnectionAsync(@Body body: CommonRequestBody): Deferred<Response<Boolean>>

    /**
     * Помещает документы доставки в очередь обмена
     */
    @POST("/SetDeliveriesToStackDocs")
    fun setDeviceDeliveriesToStackDocs(@Body body: CommonRequestBody): Deferred<Response<Void>>


    /**
     * Загружает документ доставки прямым запросом
     */
    @POST("/GetDeviceDeliveryDocDirectly")
    fun getDeviceDeliveryDocDirectly(@Body body: GetDeliveryDirectly): Deferred<Response<GetDeviceDeliveryDoc>>

    /**
     * Загружает документы доставки прямым запросом
     */
    @POST("/GetDeviceDeliveryDocsDirectly")
    fun getDeviceDeliveryDocsDirectly(@Body body: GetDeliveriesDirectly): Deferred<Response<GetDeviceDeliveryDocs>>

    /**
     * Загружает документ возврата доставки прямым запросом
     */
    @POST("/GetDeviceDeliveryRefundDocDirectly")
    fun getDeviceDeliveryRefundDocDirectly(@Body body: GetDeliveryRefundDirectly): Deferred<Response<GetDeviceDeliveryRefundDoc>>

    /**
     * Загружает документы возвратов доставки прямым запросом
     */
    @POST("/GetDeviceDeliveryRefundDocsDirectly")
    fun getDeviceDeliveryRefundDocsDirectly(@Body body: GetDeliveryRefundsDirectly): Deferred<Response<GetDeviceDeliveryRefundDocs>>

    /**
     * Получает содержимое всех документов доставки
     */
    @POST("/GetDeviceDeliveryDocsAll")
    fun getDeviceDeliveryDocsAll(@Body body: CommonRequestBody): Deferred<Response<DeliveryDocResponseContainer>>

    /**
     * Загружает документ задания прямым запросом
     */
    @POST("/GetDeviceDeliveryTaskDirectly")
    fun getDeviceDeliveryTaskDirectly(@Body body: GetDeliveryTaskDirectly): Deferred<Response<GetDeviceDeliveryTask>>

    /**
     * Загружает документы заданий прямым запросом
     */
    @POST("/GetDeviceDeliveryTasksDirectly")
    fun getDeviceDeliveryTasksDirectly(@Body body: GetDeliveryTasksDirectly): Deferred<Response<GetDeviceDeliveryTaskDocs>>

    /**
     * Загружает настройки устройства
     */
    @POST("/GetDeviceSettings")
    fun getDeviceSettings(@Body body: CommonRequestBody): Deferred<Response<GetDeviceSettings>>

    /**
     * Сохраняет настройки устройства
     */
    @POST("/AddDeviceSettings")
    fun addDeviceSettings(@Body body: AddDeviceSettings): Deferred<Response<Boolean>>

    /**
     * Проверяет устройство доставки
     */
    @POST("/CheckDeliveryDevice")
    fun checkDeliveryDevice(@Body body: CheckDeliveryDevice): Deferred<Response<CheckDeliverySellerDevice>>

    /**
     * Проверяет устройство продавца
     */
    @POST("/CheckSellerDevice")
    fun checkSellerDevice(@Body body: CheckSellerDevice): Deferred<Response<CheckDeliverySellerDevice>>

    /**
     * Делает запрос на проверку, требуется ли выгрузка БД на сервер
     */
    @POST("/IsNeedUploadDeviceDatabase")
    fun isNeedUploadDeviceDatabase(@Body body: CommonRequestBody): Deferred<Response<Boolean>>

    /**
     * Выгружает БД с устройства на Сервер
     */
    @POST("/UploadDeviceDatabase")
    fun uploadDeviceDatabase(@Body body: UploadDeviceDatabase): Deferred<Response<Boolean>>

    /**
     * Добавляет координаты в stack документов
     */
    @POST("/AddGPSStacks")
    fun addGPSStacks(@Body body: AddGPSStacks): Deferred<Response<Boolean>>

    /**
     * Добавляет координаты в stack документов продажи
     */
    @POST("/AddGPSSellerStack")
    fun addGPSSellerStack(@Body body: AddGPSSellerStack): Deferred<Response<Boolean>>

    /**
     * Добавляет координаты в stack документов доставки
     */
    @POST("/AddGPSDeliveryStack")
    fun addGPSDeliveryStack(@Body body: AddGPSDeliveryStack): Deferred<Response<Boolean>>

    /**
     * Загружает данные Stack на устройство по запросу
     */
    @POST("/GetStackData")
    fun getStackData(@Body body: CommonRequestBody): Deferred<Response<Stack>>


    // Delivery API

    @POST("/AddDeliveryPhoto")
    fun addDeliveryPhoto(@Body body: AddDeliveryPhoto): Deferred<Response<Boolean>>

    /**
     * Payment and prepayment for deliveries are separate endpoints with separate request classes.
     * Both answer with a Boolean.
     */
    @POST("/AddDeliveryPayment")
    fun addDeliveryPayment(@Body body: DeliveryPaymentRequestBody): Deferred<Response<Boolean>>

    /**
     * Records a prepayment through DeliveryPrepaymentRequestBody, apart from addDeliveryPayment.
     */
    @POST("/AddDeliveryPrepayment")
    fun addDeliveryPrepayment(@Body body: DeliveryPrepaymentRequestBody): Deferred<Response<Boolean>>

    /**
     * Many delivery updates from here on take the same DeliveryRequestBody. The server picks which
     * field to apply from the path, so a mis-set field in the shared object is ignored or
     * misapplied per endpoint.
     */
    @POST("/UpdateDeliveryClientNotificationType")
    fun updateDeliveryClientNotificationType(@Body body: DeliveryRequestBody): Deferred<Response<Boolean>>

    /**
     * Same shared DeliveryRequestBody. Only the path distinguishes this email update from the
     * other delivery updates.
     */
    @POST("/UpdateDeliveryEmail")
    fun updateDeliveryEmail(@Body body: DeliveryRequestBody): Deferred<Response<Boolean>>

    /**
     * Shares DeliveryRequestBody. Document status is updated apart from payment status, which uses
     * its own class at /UpdateDeliveryPayStatus.
     */
    @POST("/UpdateDeliveryDocStatus")
    fun updateDeliveryDocStatus(@Body body: DeliveryRequestBody): Deferred<Response<Boolean>>

    /**
     * Unlike its neighbours, this takes UpdateDocChequeExternalId, the class shared with the order
     * and refund cheque-id calls.
     */
    @POST("/UpdateDeliveryChequeExternalId")
    fun updateDeliveryChequeExternalId(@Body body: UpdateDocChequeExternalId): Deferred<Response<Boolean>>

    /**
     * Cheque data goes through the shared DeliveryRequestBody, while the cheque external id uses a
     * dedicated class.
     */
    @POST("/UpdateDeliveryChequeData")
    fun updateDeliveryChequeData(@Body body: DeliveryRequestBody): Deferred<Response<Boolean>>

    /**
     * Comment update via the shared DeliveryRequestBody.
     */
    @POST("/UpdateDeliveryComment")
    fun updateDeliveryComment(@Body body: DeliveryRequestBody): Deferred<Response<Boolean>>

    /**
     * Address update via the shared DeliveryRequestBody.
     */
    @POST("/UpdateDeliveryAddress")
    fun updateDeliveryAddress(@Body body: DeliveryRequestBody): Deferred<Response<Boolean>>

    /**
     * Payment-type update via the shared DeliveryRequestBody.
     */
    @POST("/UpdateDeliveryTypePay")
    fun updateDeliveryTypePay(@Body body: DeliveryRequestBody): Deferred<Response<Boolean>>

    /**
     * This is the one delivery property update with its own request class,
     * UpdateDeliveryPayStatus, instead of DeliveryRequestBody.
     */
    @POST("/UpdateDeliveryPayStatus")
    fun updateDeliveryPayStatus(@Body body: UpdateDeliveryPayStatus): Deferred<Response<Boolean>>

    /**
     * Returns an Int rather than a Boolean, like cancelDeliveryDetail and cancelMarkedDetail
     * below.
     */
    @POST("/UpdateCancelDeliveryDetail")
    fun updateCancelDeliveryDetail(@Body body: UpdateCancelDeliveryDetailRequestBody): Deferred<Response<Int>>

    /**
     * Cancelling a whole delivery uses the shared DeliveryRequestBody and answers with a Boolean.
     */
    @POST("/SetDeliveryIsCanceled")
    fun setDeliveryIsCanceled(@Body body: DeliveryRequestBody): Deferred<Response<Boolean>>

    /**
     * Take and finish both use DeliveryRequestBody, so the two calls differ only by path.
     */
    @POST("/TakeDelivery")
    fun takeDelivery(@Body body: DeliveryRequestBody): Deferred<Response<Boolean>>

    /**
     * Shares DeliveryRequestBody with takeDelivery.
     */
    @POST("/FinishDelivery")
    fun finishDelivery(@Body body: DeliveryRequestBody): Deferred<Response<Boolean>>

    /**
     * Ownership change has its own class here. The task variant at /ChangeDeliveryTaskOwner reuses
     * DeliveryTaskRequestBody instead.
     */
    @POST("/ChangeDeliveryOwner")
    fun changeDeliveryOwner(@Body body: ChangeDeliveryOwner): Deferred<Response<Boolean>>

    /**
     * The request class comes from the report package. This is the only report-related endpoint in
     * the interface.
     */
    @POST("/SendReport")
    fun sendReport(@Body body: RequestBodyReport): Deferred<Response<Boolean>>

    /**
     * The method name omits Device, but the path includes it. The reply is a list, which is null
     * on a non-2xx reply.
     */
    @POST("/GetDeviceDeliveryDetailBarcodes")
    fun getDeliveryDetailBarcodes(@Body body: DeliveryDetailBarcodesRequestBody): Deferred<Response<List<DeliveryDetailsBarcode>>>


    // Delivery Detail
    @POST("/CancelDeliveryDetail")
    fun cancelDeliveryDetail(@Body body: DeliveryDetailRequestBody): Deferred<Response<Int>>

    /**
     * Cancelling a delivery line returns an Int, while undoing the cancellation returns a Boolean.
     * Both take DeliveryDetailRequestBody.
     */
    @POST("/RecancelDeliveryDetail")
    fun recancelDeliveryDetail(@Body body: DeliveryDetailRequestBody): Deferred<Response<Boolean>>


    // Marking
    @POST("/CancelMarkedDetail")
    fun cancelMarkedDetail(@Body body: CancelMarkedDetailRequestBody): Deferred<Response<Int>>


    /**
     * Undoes one marked-line cancellation. The next method undoes them all in a single request.
     */
    @POST("/RecancelMarkedDetail")
    fun recancelMarkedDetail(@Body body: RecancelMarkedDetailRequestBody): Deferred<Response<Boolean>>


    /**
     * A single request in place of repeated recancelMarkedDetail calls.
     */
    @POST("/RecancelAllMarkedDetail")
    fun recancelAllMarkedDetail(@Body body: RecancelAllMarkedDetailRequestBody): Deferred<Response<Boolean>>

    /**
     * Adding a barcode to a delivery line returns an Int, like the order and refund equivalents.
     */
    @POST("/AddDeliveryDetailsBarcode")
    fun addDeliveryDetailsBarcode(@Body body: AddDeliveryDetailsBarcode): Deferred<Response<Int>>

    /**
     * Removes one barcode from a delivery line. There is no delete-all endpoint for delivery
     * barcodes.
     */
    @POST("/DeleteDeliveryDetailsBarcode")
    fun deleteDeliveryDetailsBarcode(@Body body: DeleteDeliveryDetailsBarcode): Deferred<Response<Boolean>>

    /**
     * Task photos have their own request class, separate from delivery and delivery-refund photos.
     */
    @POST("/AddDeliveryTaskPhoto")
    fun addDeliveryTaskPhoto(@Body body: AddDeliveryTaskPhoto): Deferred<Response<Boolean>>

    /**
     * Most task calls from here share DeliveryTaskRequestBody, so the path alone selects the
     * action.
     */
    @POST("/UpdateDeliveryTaskDocStatus")
    fun updateDeliveryTaskDocStatus(@Body body: DeliveryTaskRequestBody): Deferred<Response<Boolean>>

    /**
     * Shares DeliveryTaskRequestBody. A Boolean reports the server's result.
     */
    @POST("/FinishDeliveryTask")
    fun finishDeliveryTask(@Body body: DeliveryTaskRequestBody): Deferred<Response<Boolean>>

    /**
     * This is the one task action with its own request class, TakeDeliveryTask.
     */
    @POST("/TakeDeliveryTask")
    fun takeDeliveryTask(@Body body: TakeDeliveryTask): Deferred<Response<Boolean>>

    /**
     * Reuses DeliveryTaskRequestBody, unlike the delivery and delivery-refund owner changes, which
     * have dedicated classes.
     */
    @POST("/ChangeDeliveryTaskOwner")
    fun changeDeliveryTaskOwner(@Body body: DeliveryTaskRequestBody): Deferred<Response<Boolean>>

    /**
     * Cancelling a task goes through the shared DeliveryTaskRequestBody.
     */
    @POST("/SetDeliveryTaskIsCanceled")
    fun setDeliveryTaskIsCanceled(@Body body: DeliveryTaskRequestBody): Deferred<Response<Boolean>>

    /**
     * The last task endpoint. It is also on the shared DeliveryTaskRequestBody.
     */
    @POST("/UpdateDeliveryTaskComment")
    fun updateDeliveryTaskComment(@Body body: DeliveryTaskRequestBody): Deferred<Response<Boolean>>

    /**
     * Возвраты доставки (return delivery)
     */
    @POST("/AddDeliveryRefundPayment")
    fun addDeliveryRefundPayment(@Body body: DeliveryRefundPaymentRequestBody): Deferred<Response<Boolean>>

    @POST("/AddDeliveryRefundPhoto")
    fun addDeliveryRefundPhoto(@Body addDeliveryRefundPhotoRequest: AddDeliveryRefundPhoto): Deferred<Response<Boolean>>

    /**
     * Adding a refund line returns an Int, matching the other add-detail calls.
     */
    @POST("/AddDeliveryRefundDetail")
    fun addDeliveryRefundDetail(@Body body: AddDeliveryRefundDetail): Deferred<Response<Int>>

    /**
     * Adding a barcode to a refund line returns an Int.
     */
    @POST("/AddDeliveryRefundDetailsBarcode")
    fun addDeliveryRefundDetailsBarcode(@Body body: AddDeliveryRefundDetailsBarcode): Deferred<Response<Int>>

    /**
     * This is the only delivery-refund call whose body is a full DeliveryRefund object.
     */
    @POST("/CreateDeliveryRefund")
    fun createDeliveryRefund(@Body body: CreateDeliveryRefund): Deferred<Response<DeliveryRefund>>

    /**
     * Take, finish and delete each have their own request class here.
     */
    @POST("/TakeDeliveryRefund")
    fun takeDeliveryRefund(@Body takeDeliveryRefundRequest: TakeDeliveryRefund): Deferred<Response<Boolean>>

    /**
     * Finishing answers with a Boolean, null on a non-2xx reply.
     */
    @POST("/FinishDeliveryRefund")
    fun finishDeliveryRefund(@Body finishDeliveryRefundRequest: FinishDeliveryRefund): Deferred<Response<Boolean>>

    /**
     * Deletion returns only the server's Boolean.
     */
    @POST("/DeleteDeliveryRefund")
    fun deleteDeliveryRefund(@Body deleteDeliveryRefundRequest: DeleteDeliveryRefund): Deferred<Response<Boolean>>

    /**
     * This is the dedicated ownership class for refunds, mirroring ChangeDeliveryOwner.
     */
    @POST("/ChangeDeliveryRefundOwner")
    fun changeDeliveryRefundOwner(@Body body: ChangeDeliveryRefundOwner): Deferred<Response<Boolean>>

    /**
     * Address update through its own UpdateDeliveryRefundAddress class.
     */
    @POST("/UpdateDeliveryRefundAddress")
    fun updateDeliveryRefundAddress(@Body updateDeliveryRefundAddressRequest: UpdateDeliveryRefundAddress): Deferred<Response<Boolean>>

    /**
     * Payment type and payment status are separate endpoints, as in the other groups.
     */
    @POST("/UpdateDeliveryRefundTypePay")
    fun updateDeliveryRefundTypePay(@Body updateDeliveryRefundTypePayRequest: UpdateDeliveryRefundTypePay): Deferred<Response<Boolean>>

    /**
     * The payment record itself goes through addDeliveryRefundPayment.
     */
    @POST("/UpdateDeliveryRefundPayStatus")
    fun updateDeliveryRefundPayStatus(@Body updateDeliveryRefundPayStatusRequest: UpdateDeliveryRefundPayStatus): Deferred<Response<Boolean>>

    /**
     * Cheque data is separate from /UpdateDeliveryRefundChequeExternalId, which uses the shared
     * cheque-id class.
     */
    @POST("/UpdateDeliveryRefundChequeData")
    fun updateDeliveryRefundChequeData(@Body updateDeliveryRefundChequeDataRequest: UpdateDeliveryRefundChequeData): Deferred<Response<Boolean>>

    /**
     * Comment update through its own class.
     */
    @POST("/UpdateDeliveryRefundComment")
    fun updateDeliveryRefundComment(@Body updateDeliveryRefundCommentRequest: UpdateDeliveryRefundComment): Deferred<Response<Boolean>>

    /**
     * Email update through its own class.
     */
    @POST("/UpdateDeliveryRefundEmail")
    fun updateDeliveryRefundEmail(@Body updateDeliveryRefundEmailRequest: UpdateDeliveryRefundEmail): Deferred<Response<Boolean>>

    /**
     * Client notification type update through its own class.
     */
    @POST("/UpdateDeliveryRefundClientNotificationType")
    fun updateDeliveryRefundClientNotificationType(@Body updateDeliveryRefundClientNotificationTypeRequest: UpdateDeliveryRefundClientNotificationType): Deferred<Response<Boolean>>

    /**
     * Document status is separate from payment status.
     */
    @POST("/UpdateDeliveryRefundDocStatus")
    fun updateDeliveryRefundDocStatus(@Body updateDeliveryRefundDocStatusRequest: UpdateDeliveryRefundDocStatus): Deferred<Response<Boolean>>

    /**
     * Updating a refund line returns a Boolean, while adding one returns an Int.
     */
    @POST("/UpdateDeliveryRefundDetail")
    fun updateDeliveryRefundDetail(@Body body: UpdateDeliveryRefundDetail): Deferred<Response<Boolean>>

    /**
     * Deletes one refund line.
     */
    @POST("/DeleteDeliveryRefundDetail")
    fun deleteDeliveryRefundDetail(@Body body: DeleteDeliveryRefundDetail): Deferred<Response<Boolean>>

    /**
     * Removes one barcode. There is no delete-all variant for delivery-refund barcodes.
     */
    @POST("/DeleteDeliveryRefundDetailsBarcode")
    fun deleteDeliveryRefundDetailsBarcode(@Body body: DeleteDeliveryRefundDetailsBarcode): Deferred<Response<Boolean>>

    /**
     * Cancels the whole delivery refund, parallel to setDeliveryIsCanceled but with a dedicated
     * request class.
     */
    @POST("/SetDeliveryRefundIsCanceled")
    fun setDeliveryRefundIsCanceled(@Body setDeliveryRefundIsCanceledRequest: SetDeliveryRefundIsCanceled): Deferred<Response<Boolean>>
}
