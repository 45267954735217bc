package com.galnodex.datamobile.trade.interactors.load

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Stack
import com.galnodex.datamobile.trade.common.web_service.response.RestState
import com.galnodex.datamobile.trade.interactors.load.REST.ArtCharLoadRestInteractor
import com.galnodex.datamobile.trade.interactors.load.REST.ArtImagesLoadRestInteractor
import com.galnodex.datamobile.trade.interactors.load.REST.ArtLoadRestInteractor
import com.galnodex.datamobile.trade.interactors.load.REST.BarcodeLoadRestInteractor
import com.galnodex.datamobile.trade.interactors.load.REST.CategoryLoadRestInteractor
import com.galnodex.datamobile.trade.interactors.load.REST.ComplexArtCharLoadRestInteractor
import com.galnodex.datamobile.trade.interactors.load.REST.DeliveryReasonCancelLoadRestInteractor
import com.galnodex.datamobile.trade.interactors.load.REST.DocStatusLoadRestInteractor
import com.galnodex.datamobile.trade.interactors.load.REST.PartnerLoadRestInteractor
import com.galnodex.datamobile.trade.interactors.load.REST.PayStatusLoadRestInteractor
import com.galnodex.datamobile.trade.interactors.load.REST.PricesLoadRestInteractor
import com.galnodex.datamobile.trade.interactors.load.REST.PropertiesLoadRestInteractor
import com.galnodex.datamobile.trade.interactors.load.REST.PropertyValuesLoadRestInteractor
import com.galnodex.datamobile.trade.interactors.load.REST.ShopsLoadRestInteractor
import com.galnodex.datamobile.trade.interactors.load.REST.UserLoadRestInteractor
import com.galnodex.datamobile.trade.repositories.local.DocItemsLocalRepo
import com.galnodex.datamobile.trade.repositories.rest.delivery.DeliveryDeviceRestRepo
import com.galnodex.datamobile.trade.repositories.rest.delivery.DeliveryDocsRestRepo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoadInteractor {
    private val categoryLoadRestInteractor: CategoryLoadRestInteractor = CategoryLoadRestInteractor()
    private val artLoadRestInteractor: ArtLoadRestInteractor = ArtLoadRestInteractor()
    private val artCharLoadRestInteractor: ArtCharLoadRestInteractor = ArtCharLoadRestInteractor()
    private val complexArtCharLoadRestInteractor: ComplexArtCharLoadRestInteractor = ComplexArtCharLoadRestInteractor()
    private val barcodeLoadRestInteractor: BarcodeLoadRestInteractor = BarcodeLoadRestInteractor()
    private val propertyLoadRestInteractor: PropertiesLoadRestInteractor = PropertiesLoadRestInteractor()
    private val propertyValuesLoadRestInteractor: PropertyValuesLoadRestInteractor = PropertyValuesLoadRestInteractor()
    private val shopLoadRestInteractor: ShopsLoadRestInteractor = ShopsLoadRestInteractor()
    private val partnerLoadRestInteractor: PartnerLoadRestInteractor = PartnerLoadRestInteractor()
    private val priceLoadRestInteractor: PricesLoadRestInteractor = PricesLoadRestInteractor()
    private val userLoadRestInteractor: UserLoadRestInteractor = UserLoadRestInteractor()
    private val docStatusLoadRestInteractor: DocStatusLoadRestInteractor = DocStatusLoadRestInteractor()
    private val payStatusLoadRestInteractor: PayStatusLoadRestInteractor = PayStatusLoadRestInteractor()
    private val deliveryReasoncancelLoadRestInteractor: DeliveryReasonCancelLoadRestInteractor =
        DeliveryReasonCancelLoadRestInteractor()
    private val artImageLoadRestInteractor: ArtImagesLoadRestInteractor = ArtImagesLoadRestInteractor()

    private val deliveryDocsRestRepo = DeliveryDocsRestRepo()
    private val docItemsLocalRepo = DocItemsLocalRepo()
    private val deliveryDeviceRestRepo = DeliveryDeviceRestRepo()

    /**
     * Основной метод, заполняет таблицы необходимыми данными
     */
    suspend fun loadData(onProgress: ((String) -> Unit)?): Boolean {
        val loadDataAsync = withContext(Dispatchers.IO) { loadDataAsync(onProgress) }
        return loadDataAsync
    }

    /**
     * Установка устройства в доставку как актуальной
     */
    private suspend fun setDeviceDeliveriesToStackDocs(
        onProgress: ((String) -> Unit)?
    ): Boolean {
        // Skips the server call when the demo database is used, when the reload flag is already
        // cleared, or when any local document exists.
        if (Settings.USE_DEMO_DB || !Settings.DB_IS_NEED_RELOAD_DOCS_TO_STACK || isDocsExist()) {
            return false
        }

        // Прежде чем установить устройство как доставку проверяем является ли устройство доставшиком
        if (!checkIsDeliveryDevice()) {
            // Returns without a progress message, and the reload flag stays set, so the next load
            // checks the device again.
            return false
        }

        onProgress?.invoke(Utils.getResourcesString(R.string.admin_process_load_deliveries_to_stackdocs))
        val response = deliveryDocsRestRepo.setDeviceDeliveriesToStackDocs()

        return if (response.restState == RestState.SUCCESS) {
            // Повторная загрузка документов в стек больше не требуется
            Settings.DB_IS_NEED_RELOAD_DOCS_TO_STACK = false
            // Saves the cleared flag right away, so later loads skip this step even if the rest of
            // the load fails.
            Settings.writeSettings()
            true
        } else {
            // The reload flag is left set on failure, so a later load makes the request again.
            onProgress?.invoke(Utils.getResourcesString(R.string.error_complete_request))
            false
        }
    }

    suspend fun checkIsDeliveryDevice(): Boolean {
        return deliveryDeviceRestRepo.checkIsDeliveryDevice()
    }

    private fun isDocsExist(): Boolean {
        // A count of zero, meaning an empty local table, is the only case that lets the delivery
        // step run.
        return docItemsLocalRepo.getDocsAllCount() > 0
    }


    //region - Используем асинхронную загрузку
    suspend fun loadDataAsync(onProgress: ((String) -> Unit)?): Boolean = withContext(Dispatchers.IO) {
        // One Stack is shared by all loaders; each reads only its own isClear flag from it.
        val currentStack = Stack()
        val listOfNestedIndependent: ArrayList<Job> = arrayListOf()

        // Независимые между собой справочники загружаются параллельно
        listOfNestedIndependent.add(launch {
            // These loaders run on Dispatchers.IO threads, so onProgress may be called from
            // several threads at the same time.
            categoryLoadRestInteractor.loadData(currentStack.isClearCategories, onProgress)
        })
        listOfNestedIndependent.add(launch {
            priceLoadRestInteractor.loadData(currentStack.isClearPrices, onProgress)
        })
        listOfNestedIndependent.add(launch {
            userLoadRestInteractor.loadData(currentStack.isClearUsers, onProgress)
        })
        listOfNestedIndependent.add(launch {
            docStatusLoadRestInteractor.loadData(currentStack.isClearDocStatuses, onProgress)
        })
        listOfNestedIndependent.add(launch {
            payStatusLoadRestInteractor.loadData(currentStack.isClearDocStatuses, onProgress)
        })
        // All five loads must finish before the delivery step runs. An exception in any of them
        // cancels the rest and propagates out of withContext.
        listOfNestedIndependent.joinAll()

        // Runs only after the loads above have finished. The result of this call is ignored, so
        // the method returns true whenever it completes without throwing.
        setDeviceDeliveriesToStackDocs(onProgress)
        true
    }
    //endregion
}
