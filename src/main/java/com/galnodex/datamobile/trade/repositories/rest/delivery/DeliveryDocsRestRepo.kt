/*
 * Exposes the server's delivery, delivery-refund and delivery-task endpoints as suspend calls made
 * on behalf of this device. Each method builds a request body from the global Core state, passes
 * the matching Retrofit call to a new RestHelper, and returns that helper's RestResponse. Every
 * group offers a plain list fetch, a "Directly" list fetch that takes an exclusion string, a fetch
 * of one document by server id, and a remove-from-stack call. The class holds no fields, so
 * Core.deviceID and Core.currentUser are read anew on every call.
 */
package com.galnodex.datamobile.trade.repositories.rest.delivery

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.helpers.RestHelper
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.GetDeliveriesDirectly
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.GetDeliveryDirectly
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.GetDeliveryRefundDirectly
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.GetDeliveryRefundsDirectly
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.GetDeliveryTaskDirectly
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.GetDeliveryTasksDirectly
import com.galnodex.datamobile.trade.common.web_service.response.DeliveryDocResponseContainer
import com.galnodex.datamobile.trade.common.web_service.response.GetDeviceDeliveryDoc
import com.galnodex.datamobile.trade.common.web_service.response.GetDeviceDeliveryDocs
import com.galnodex.datamobile.trade.common.web_service.response.GetDeviceDeliveryRefundDoc
import com.galnodex.datamobile.trade.common.web_service.response.GetDeviceDeliveryRefundDocs
import com.galnodex.datamobile.trade.common.web_service.response.GetDeviceDeliveryTask
import com.galnodex.datamobile.trade.common.web_service.response.GetDeviceDeliveryTaskDocs
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse

/**
 * Stateless wrapper: results are not cached, and calling a method again sends a new request.
 */
class DeliveryDocsRestRepo {

    /**
     * Sends only the device id, with no user id, and expects no payload, so the caller can rely
     * only on the success or error state of the RestResponse.
     */
    suspend fun setDeviceDeliveriesToStackDocs(): RestResponse<Void> {
        val body = CommonRequestBody(Core.deviceID)
        return RestHelper<Void>().sendRequest(Webservice.retrofitApi.setDeviceDeliveriesToStackDocs(body))
    }

    suspend fun getDeviceDeliveryDocsAll(): RestResponse<DeliveryDocResponseContainer> {
        // The user id falls back to -1 when no current user is set or its serverID is null. For
        // example, with no logged-in user the body carries (deviceID, -1), and the server receives
        // -1 instead of the request failing on the client.
        val body = CommonRequestBody(Core.deviceID, Core.currentUser?.serverID ?: -1)
        return RestHelper<DeliveryDocResponseContainer>().sendRequest(Webservice.retrofitApi.getDeviceDeliveryDocsAll(body))
    }

    suspend fun getDeviceDeliveryDocs(): RestResponse<GetDeviceDeliveryDocs> {
        val body = CommonRequestBody(Core.deviceID, Core.currentUser?.serverID ?: -1)
        return RestHelper<GetDeviceDeliveryDocs>().sendRequest(Webservice.retrofitApi.getDeviceDeliveryDocs(body))
    }

    /**
     * exceptedIds defaults to null here, unlike the refund and task variants, and is forwarded
     * unchanged as one string; its format is whatever the caller builds.
     */
    suspend fun getDeviceDeliveryDocsDirectly(exceptedIds: String? = null): RestResponse<GetDeviceDeliveryDocs> {
        val body = GetDeliveriesDirectly(Core.deviceID, Core.currentUser?.serverID ?: -1, exceptedIds)
        return RestHelper<GetDeviceDeliveryDocs>().sendRequest(Webservice.retrofitApi.getDeviceDeliveryDocsDirectly(body))
    }

    /**
     * serverId selects a single delivery document on the server; the device id and the current
     * user id (or -1) are still sent alongside it.
     */
    suspend fun getDeviceDeliveryDocDirectly(serverId: Int): RestResponse<GetDeviceDeliveryDoc> {
        val body = GetDeliveryDirectly(Core.deviceID, Core.currentUser?.serverID ?: -1, serverId)
        return RestHelper<GetDeviceDeliveryDoc>().sendRequest(Webservice.retrofitApi.getDeviceDeliveryDocDirectly(body))
    }

    /**
     * Unlike the refund and task removals below, this removal also sends the current user id (or
     * -1).
     */
    suspend fun removeDeliveriesFromStack(): RestResponse<Void> {
        val body = CommonRequestBody(Core.deviceID, Core.currentUser?.serverID ?: -1)
        return RestHelper<Void>().sendRequest(Webservice.retrofitApi.removeDeliveriesFromStack(body))
    }

    suspend fun getDeviceDeliveryRefundDocs(): RestResponse<GetDeviceDeliveryRefundDocs> {
        val body = CommonRequestBody(Core.deviceID, Core.currentUser?.serverID ?: -1)
        // The Retrofit method is named getDeviceDeliveryDocsRefund, with the words in a different
        // order from this method's name, which matters when searching the API interface.
        return RestHelper<GetDeviceDeliveryRefundDocs>().sendRequest(Webservice.retrofitApi.getDeviceDeliveryDocsRefund(body))
    }

    /**
     * exceptedIds has no default value, so callers must pass it explicitly, even as null.
     */
    suspend fun getDeviceDeliveryRefundDocsDirectly(exceptedIds: String?): RestResponse<GetDeviceDeliveryRefundDocs> {
        val body = GetDeliveryRefundsDirectly(Core.deviceID, Core.currentUser?.serverID ?: -1, exceptedIds)
        return RestHelper<GetDeviceDeliveryRefundDocs>().sendRequest(Webservice.retrofitApi.getDeviceDeliveryRefundDocsDirectly(body))
    }

    suspend fun getDeviceDeliveryRefundDocDirectly(serverId: Int): RestResponse<GetDeviceDeliveryRefundDoc> {
        val body = GetDeliveryRefundDirectly(Core.deviceID, Core.currentUser?.serverID ?: -1, serverId)
        return RestHelper<GetDeviceDeliveryRefundDoc>().sendRequest(Webservice.retrofitApi.getDeviceDeliveryRefundDocDirectly(body))
    }

    suspend fun removeDeliveryRefundsFromStack(): RestResponse<Void> {
        // Sends only the device id, so the removal is not tied to the current user.
        val body = CommonRequestBody(Core.deviceID)
        return RestHelper<Void>().sendRequest(Webservice.retrofitApi.removeDeliveryRefundsFromStack(body))
    }

    suspend fun getDeviceDeliveryTasks(): RestResponse<GetDeviceDeliveryTaskDocs> {
        val body = CommonRequestBody(Core.deviceID, Core.currentUser?.serverID ?: -1)
        return RestHelper<GetDeviceDeliveryTaskDocs>().sendRequest(Webservice.retrofitApi.getDeviceDeliveryTasks(body))
    }

    suspend fun getDeviceDeliveryTasksDirectly(exceptedIds: String?): RestResponse<GetDeviceDeliveryTaskDocs> {
        val body = GetDeliveryTasksDirectly(Core.deviceID, Core.currentUser?.serverID ?: -1, exceptedIds)
        return RestHelper<GetDeviceDeliveryTaskDocs>().sendRequest(Webservice.retrofitApi.getDeviceDeliveryTasksDirectly(body))
    }

    /**
     * Although this method is named for a task doc, it calls getDeviceDeliveryTaskDirectly and
     * returns a single GetDeviceDeliveryTask.
     */
    suspend fun getDeviceDeliveryTaskDocDirectly(serverId: Int): RestResponse<GetDeviceDeliveryTask> {
        val body = GetDeliveryTaskDirectly(Core.deviceID, Core.currentUser?.serverID ?: -1, serverId)
        return RestHelper<GetDeviceDeliveryTask>().sendRequest(Webservice.retrofitApi.getDeviceDeliveryTaskDirectly(body))
    }

    suspend fun removeDeliveryTasksFromStack(): RestResponse<Void> {
        val body = CommonRequestBody(Core.deviceID)
        return RestHelper<Void>().sendRequest(Webservice.retrofitApi.removeDeliveryTasksFromStack(body))
    }
}
