package com.galnodex.datamobile.trade.interactors.load

import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Stack
import com.galnodex.datamobile.trade.common.web_service.response.RestState
import com.galnodex.datamobile.trade.interactors.load.REST.PartnerLoadRestInteractor
import com.galnodex.datamobile.trade.interactors.load.REST.ShopsLoadRestInteractor
import com.galnodex.datamobile.trade.repositories.rest.StackRestRepo
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive

class LoadInteractor(
    private val shopLoadRestInteractor: ShopsLoadRestInteractor,
    private val partnerLoadRestInteractor: PartnerLoadRestInteractor
) {

    /**
     * Returns false, with a message through onProgress, when the service is in demo mode, the
     * connection fails, no stack arrives, or the stack has no data. onProgress may be null, and
     * the loads also report through it.
     */
    suspend fun loadDataAsync(onProgress: ((String) -> Unit)?): Boolean = coroutineScope {
        onProgress?.invoke(App.context.getString(R.string.admin_process_load_queque))

        val result = StackRestRepo().getStackData()
        when (result.restState) {
            RestState.ERROR_IS_DEMO -> {
                onProgress?.invoke(Utils.getResourcesString(R.string.error_not_available_in_demo))
                return@coroutineScope false
            }
            RestState.ERROR_CONNECTION,
            RestState.ERROR_WS -> {
                onProgress?.invoke(Utils.getResourcesString(R.string.error_connection))
                return@coroutineScope false
            }
            else -> {}
        }

        // A null body is handled below. A non-null body of another type would throw
        // ClassCastException here.
        val stack = result.responseBody as Stack?
        if (stack == null) {
            onProgress?.invoke(App.context.getString(R.string.admin_process_load_error))
            return@coroutineScope false
        }

        if (stack.isEmptyData) {
            onProgress?.invoke(App.context.getString(R.string.admin_process_load_is_empty))
            return@coroutineScope false
        }

        val jobs = mutableListOf<Deferred<Unit>>()

        // Each isActive check stops new loads from starting once the scope is cancelled. Messages
        // are posted as each load starts, and the loads run concurrently, so they can finish in
        // any order.
        if (stack.isGetCategories && isActive) {
            onProgress?.invoke(Utils.getResourcesString(R.string.admin_process_load_categories))
            jobs.add(async { loadCategories(stack, onProgress) })
        }

        if (stack.isGetArts && isActive) {
            onProgress?.invoke(Utils.getResourcesString(R.string.admin_process_load_arts))
            // The two parts of the arts load run concurrently with each other and with the other
            // loads.
            jobs.add(async { loadArtsPart1(stack, onProgress) })
            jobs.add(async { loadArtsPart2(stack, onProgress) })
        }

        if (stack.isGetComplexArtChars && isActive) {
            onProgress?.invoke(Utils.getResourcesString(R.string.admin_process_load_complex_artchars))
            jobs.add(async { loadComplexArtChars(stack, onProgress) })
        }

        if (stack.isGetBarcodes && isActive) {
            onProgress?.invoke(Utils.getResourcesString(R.string.admin_process_load_barcodes))
            jobs.add(async { loadBarcodes(stack, onProgress) })
        }

        if (stack.isGetProperties && isActive) {
            onProgress?.invoke(Utils.getResourcesString(R.string.admin_process_load_properties))
            jobs.add(async { loadProperties(stack, onProgress) })
        }

        if (stack.isGetPropertyValues && isActive) {
            onProgress?.invoke(Utils.getResourcesString(R.string.admin_process_load_arts_properties))
            jobs.add(async { loadPropertyValues(stack, onProgress) })
        }

        if (stack.isGetShops && isActive) {
            onProgress?.invoke(Utils.getResourcesString(R.string.admin_process_load_shops))
            jobs.add(async { shopLoadRestInteractor.loadData(stack.isClearShops, onProgress) })
        }

        if (stack.isGetPartners && isActive) {
            onProgress?.invoke(Utils.getResourcesString(R.string.admin_process_load_partners))
            jobs.add(async {
                partnerLoadRestInteractor.loadData(stack.isClearPartners, onProgress)

            })
        }
        if (stack.isGetPrices && isActive) {
            onProgress?.invoke(Utils.getResourcesString(R.string.admin_process_load_prices))
            jobs.add(async { loadPrices(stack, onProgress) })
        }

        if (stack.isGetUsers && isActive) {
            onProgress?.invoke(Utils.getResourcesString(R.string.admin_process_load_users))
            jobs.add(async { loadUsers(stack, onProgress) })
        }

        if (stack.isGetDocStatuses && isActive) {
            onProgress?.invoke(Utils.getResourcesString(R.string.admin_process_load_doc_statuses))
            jobs.add(async { loadDocStatuses(stack, onProgress) })
        }

        if (stack.isGetPayStatuses && isActive) {
            onProgress?.invoke(Utils.getResourcesString(R.string.admin_process_load_pay_statuses))
            jobs.add(async { loadPayStatuses(stack, onProgress) })
        }

        if (stack.isGetDeliveryReasonsCancel && isActive) {
            onProgress?.invoke(Utils.getResourcesString(R.string.admin_process_load_delivery_reasons_cancel))
            jobs.add(async { loadDeliveryReasonsCancel(stack, onProgress) })
        }

        if (stack.isGetImages && isActive) {
            // This runs in the calling coroutine, so it finishes before the image load is started.
            Core.initFolders()

            onProgress?.invoke(Utils.getResourcesString(R.string.admin_process_load_images))
            jobs.add(async { loadImages(stack, onProgress) })
        }

        // coroutineScope does not return until every async child has finished, so true comes only
        // after all started loads complete. If any load throws, the others are cancelled and the
        // exception propagates instead of returning.
        true
    }
}
