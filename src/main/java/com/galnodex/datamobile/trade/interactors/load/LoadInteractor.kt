/*
 * Fills local reference tables from a server-side queue (the stack), whose flags say which data
 * sets to fetch and whether each should be cleared first. There are two paths. loadData runs
 * loadDataAsync on the IO dispatcher, which starts every requested load as a concurrent child job
 * and waits for all of them. loadDataBody runs the same loads one after another and checks a
 * caller-supplied scope for cancellation before each one. Both read the stack through
 * StackRestRepo, stop with a progress message on demo, connection or service errors or on a null
 * body, and finish by trying setDeviceDeliveriesToStackDocs. Progress text goes only to the
 * optional onProgress callback, which is also handed to every loader.
 */
package com.galnodex.datamobile.trade.interactors.load

import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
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
import com.galnodex.datamobile.trade.repositories.rest.StackRestRepo
import com.galnodex.datamobile.trade.repositories.rest.delivery.DeliveryDeviceRestRepo
import com.galnodex.datamobile.trade.repositories.rest.delivery.DeliveryDocsRestRepo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

class LoadInteractor {
    /**
     * One loader per data set; each is called with a clear flag taken from the stack and the
     * progress callback.
     */
    private val categoryLoadRestInteractor: CategoryLoadRestInteractor = CategoryLoadRestInteractor()
    private val artLoadRestInteractor: ArtLoadRestInteractor = ArtLoadRestInteractor()
    /**
     * Art characteristics have no clear flag of their own; both load paths pass the arts flag
     * isClearArts to this loader.
     */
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

    /**
     * These three repositories serve only the delivery step: transferring documents to the stack,
     * counting local documents and asking whether this device does deliveries.
     */
    private val deliveryDocsRestRepo = DeliveryDocsRestRepo()
    private val docItemsLocalRepo = DocItemsLocalRepo()
    private val deliveryDeviceRestRepo = DeliveryDeviceRestRepo()

    /**
     * Основной метод, заполняет таблицы необходимыми данными
     */
    suspend fun loadData(onProgress: ((String) -> Unit)?): Boolean {
        // The whole load runs under Dispatchers.IO, including the stack request and every async
        // child started in loadDataAsync, and its Boolean comes back unchanged.
        return withContext(Dispatchers.IO) { loadDataAsync(onProgress) }
    }

    /**
     * Установка устройства в доставку как актуальной
     */
    private suspend fun setDeviceDeliveriesToStackDocs(
        onProgress: ((String) -> Unit)?
    ): Boolean {
        // Returns false with no network call in three cases: a demo database, the reload flag
        // already cleared, or at least one stored document. For example, with the flag true and
        // zero local documents, control goes on to the device check.
        if (Settings.USE_DEMO_DB || !Settings.DB_IS_NEED_RELOAD_DOCS_TO_STACK || isDocsExist()) {
            return false
        }

        // Прежде чем установить устройство как доставку проверяем является ли устройство доставшиком
        if (!checkIsDeliveryDevice()) {
            return false
        }

        onProgress?.invoke(Utils.getResourcesString(R.string.admin_process_load_deliveries_to_stackdocs))
        // This request is made only after both gates pass; its restState alone decides the result.
        val response = deliveryDocsRestRepo.setDeviceDeliveriesToStackDocs()

        return if (response.restState == RestState.SUCCESS) {
            // Повторная загрузка документов в стек больше не требуется
            Settings.DB_IS_NEED_RELOAD_DOCS_TO_STACK = false
            // Persists the cleared flag so it holds across restarts.
            Settings.writeSettings()
            true
        } else {
            // Any state other than SUCCESS lands here. Settings stay untouched, so the next load
            // will try the transfer again.
            onProgress?.invoke(Utils.getResourcesString(R.string.error_complete_request))
            false
        }
    }

    /**
     * Asks the server every time it is called, with no caching here;
     * setDeviceDeliveriesToStackDocs uses it as its second gate.
     */
    suspend fun checkIsDeliveryDevice(): Boolean {
        return deliveryDeviceRestRepo.checkIsDeliveryDevice()
    }

    private fun isDocsExist(): Boolean {
        // Any locally stored document (count > 0) is enough to block the delivery transfer.
        return docItemsLocalRepo.getDocsAllCount() > 0
    }


    //region - Используем асинхронную загрузку
    suspend fun loadDataAsync(onProgress: ((String) -> Unit)?): Boolean = coroutineScope {
        // coroutineScope makes every async below a child of this call, so it returns only after
        // they all finish, and one failing child cancels its siblings. The first progress message
        // goes out before the stack is even requested.
        onProgress?.invoke(App.context.getString(R.string.admin_process_load_queque))

        // A fresh StackRestRepo is created for each call; no stack state is kept between loads.
        val result = StackRestRepo().getStackData()
        // Only these three states end the load early; every other state falls through to the
        // null-body check.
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

        // A null body is handled below.
        val stack = result.responseBody
        if (stack == null) {
            onProgress?.invoke(App.context.getString(R.string.admin_process_load_error))
            return@coroutineScope false
        }

        // An empty stack returns false here without the delivery step, whereas loadDataBody still
        // attempts the delivery transfer for an empty stack.
        if (stack.isEmptyData()) {
            onProgress?.invoke(App.context.getString(R.string.admin_process_load_is_empty))
            return@coroutineScope false
        }

        // Collects each started job so that awaitAll can wait on all of them together.
        val jobs = mutableListOf<Deferred<Unit>>()

        // isActive reads this scope's job; once it is cancelled, later blocks start no more jobs.
        if (stack.isGetCategories && isActive) {
            onProgress?.invoke(Utils.getResourcesString(R.string.admin_process_load_categories))
            // The progress message is sent when the job starts, not when it finishes, so messages
            // can come well ahead of the actual loads.
            jobs.add(async { loadCategories(stack, onProgress) })
        }

        if (stack.isGetArts && isActive) {
            onProgress?.invoke(Utils.getResourcesString(R.string.admin_process_load_arts))
            // Arts and art characteristics start as two separate concurrent jobs, both keyed to
            // isClearArts, so neither waits for the other. On the sequential path the
            // characteristics load after the arts.
            jobs.add(async { loadArts(stack, onProgress) })
            jobs.add(async { loadArtChars(stack, onProgress) })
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
            // Shops and partners call their loaders directly instead of going through a private
            // helper; the effect is the same.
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
            // Folder setup runs on this coroutine before the image job starts, so the folders are
            // ready before loadImages begins.
            Core.initFolders()

            onProgress?.invoke(Utils.getResourcesString(R.string.admin_process_load_images))
            jobs.add(async { loadImages(stack, onProgress) })
        }

        // All started loads must finish before the delivery step runs. If any load throws, the
        // others are cancelled and the exception propagates instead of returning.
        jobs.awaitAll()

        // Runs only after every job has completed. Its Boolean is discarded, and reaching this
        // point always returns true.
        setDeviceDeliveriesToStackDocs(onProgress)
        true
    }
    //endregion

    /**
     * Методы по загрузке изменений из стека
     */

    /**
     * Загрузить данные
     */
    suspend fun loadDataBody(
        scope: CoroutineScope, onProgress: ((String) -> Unit)?
    ): Boolean {
        // Считываем очередь стека
        val response = StackRestRepo().getStackData()
        // Same early exits as loadDataAsync, but the loads run in sequence on the caller's
        // dispatcher. scope is used only for the isActive checks before each load.
        if (response.restState == RestState.ERROR_IS_DEMO) {
            onProgress?.invoke(Utils.getResourcesString(R.string.error_not_available_in_demo))
            return false
        } else if (response.restState == RestState.ERROR_CONNECTION || response.restState == RestState.ERROR_WS) {
            onProgress?.invoke(Utils.getResourcesString(R.string.error_connection))
            return false
        }

        // Получаем данные стека
        val stack = response.responseBody
        // Unlike loadDataAsync, this path announces the load mode only after the body has been
        // checked.
        if (stack == null) {
            // Only a null body lands here.
            onProgress?.invoke(App.context.getString(R.string.admin_process_load_error))
            return false
        }

        // Если стек не пуст
        if (!stack.isEmptyData()) {
            // Режим загрузки
            onProgress?.invoke(App.context.getString(R.string.admin_process_load_queque))

            // Справочник категорий
            if (stack.isGetCategories && scope.isActive) categoryLoadRestInteractor.loadData(
                stack.isClearCategories, onProgress
            )
        } else {
            // Если стек пустой, всё равно загружаем заказы на доставку
            onProgress?.invoke(App.context.getString(R.string.admin_process_load_is_empty))

            // For an empty stack, the finished message appears only if the delivery transfer
            // succeeded. The method still returns false either way, so callers cannot tell the two
            // outcomes apart from the result.
            if (setDeviceDeliveriesToStackDocs(onProgress)) {
                onProgress?.invoke(Utils.getResourcesString(R.string.admin_process_load_finished))
            }

            return false
        }

        // Cправочник номенклатуры
        if (stack.isGetArts && scope.isActive) {
            // Arts load first and their characteristics second, in strict order; one isActive
            // check covers both calls.
            artLoadRestInteractor.loadData(stack.isClearArts, onProgress)

            // Справочник характеристик номенклатуры
            artCharLoadRestInteractor.loadData(stack.isClearArts, onProgress)
        }
        // Сложные карточки номенклатуры
        if (stack.isGetComplexArtChars && scope.isActive) complexArtCharLoadRestInteractor.loadData(
            stack.isClearComplexArtChars, onProgress
        )

        // Штрихкоды номенклатуры
        if (stack.isGetBarcodes && scope.isActive) barcodeLoadRestInteractor.loadData(
            stack.isClearBarcodes, onProgress
        )

        // Типы доп. свойств номенклатуры
        if (stack.isGetProperties && scope.isActive) propertyLoadRestInteractor.loadData(
            stack.isClearProperties, onProgress
        )

        // Значения доп. свойств номенклатуры
        if (stack.isGetPropertyValues && scope.isActive) propertyValuesLoadRestInteractor.loadData(
            stack.isClearPropertyValues, onProgress
        )

        // Магазины
        if (stack.isGetShops && scope.isActive) shopLoadRestInteractor.loadData(
            stack.isClearShops, onProgress
        )

        // Контрагенты
        if (stack.isGetPartners && scope.isActive) partnerLoadRestInteractor.loadData(
            stack.isClearPartners, onProgress
        )

        // Цены номенклатуры
        if (stack.isGetPrices && scope.isActive) priceLoadRestInteractor.loadData(
            stack.isClearPrices, onProgress
        )

        // Пользователи
        if (stack.isGetUsers && scope.isActive) userLoadRestInteractor.loadData(
            stack.isClearUsers, onProgress
        )

        // Статусы документов
        if (stack.isGetDocStatuses && scope.isActive) docStatusLoadRestInteractor.loadData(
            stack.isClearDocStatuses, onProgress
        )
        // Статусы оплат
        if (stack.isGetPayStatuses && scope.isActive) payStatusLoadRestInteractor.loadData(
            stack.isClearPayStatuses, onProgress
        )

        // Причины отмены доставки
        if (stack.isGetDeliveryReasonsCancel && scope.isActive) deliveryReasoncancelLoadRestInteractor.loadData(
            stack.isClearDeliveryReasonsCancel, onProgress
        )

        // Фотографии номенклатуры
        if (stack.isGetImages && scope.isActive) {
            // Folders are prepared before the image message and load, the same order as on the
            // async path.
            Core.initFolders()
            onProgress?.invoke(Utils.getResourcesString(R.string.admin_process_load_images))
            artImageLoadRestInteractor.loadData(stack.isClearImages, onProgress)
        }

        // Заказы на доставку
        setDeviceDeliveriesToStackDocs(onProgress)

        // The finished message and true follow the delivery step whatever its outcome. The
        // isActive guards only skip individual loads and do not stop the method from reaching this
        // point.
        onProgress?.invoke(Utils.getResourcesString(R.string.admin_process_load_finished))
        return true
    }

    /**
     * Categories pass their own stack flag, isClearCategories.
     */
    private suspend fun loadCategories(currentStack: Stack, onProgress: ((String) -> Unit)?) {
        // Each private helper below forwards one stack flag to its loader; they exist to serve as
        // async bodies in loadDataAsync.
        categoryLoadRestInteractor.loadData(currentStack.isClearCategories, onProgress)
    }

    private suspend fun loadArts(currentStack: Stack, onProgress: ((String) -> Unit)?) {
        artLoadRestInteractor.loadData(currentStack.isClearArts, onProgress)
    }

    private suspend fun loadArtChars(currentStack: Stack, onProgress: ((String) -> Unit)?) {
        // Reuses isClearArts, matching loadArts, so a clear request for arts also clears art
        // characteristics.
        artCharLoadRestInteractor.loadData(currentStack.isClearArts, onProgress)
    }

    private suspend fun loadComplexArtChars(currentStack: Stack, onProgress: ((String) -> Unit)?) {
        // Forwards isClearComplexArtChars; loadDataAsync starts it as its own job, separate from
        // arts.
        complexArtCharLoadRestInteractor.loadData(currentStack.isClearComplexArtChars, onProgress)
    }

    private suspend fun loadBarcodes(currentStack: Stack, onProgress: ((String) -> Unit)?) {
        // Forwards isClearBarcodes, the barcodes' own flag.
        barcodeLoadRestInteractor.loadData(currentStack.isClearBarcodes, onProgress)
    }

    private suspend fun loadProperties(currentStack: Stack, onProgress: ((String) -> Unit)?) {
        // Forwards isClearProperties for property types.
        propertyLoadRestInteractor.loadData(currentStack.isClearProperties, onProgress)
    }

    private suspend fun loadPropertyValues(currentStack: Stack, onProgress: ((String) -> Unit)?) {
        // Forwards isClearPropertyValues, separate from the property types' flag.
        propertyValuesLoadRestInteractor.loadData(currentStack.isClearPropertyValues, onProgress)
    }

    /**
     * Prices pass their own stack flag, isClearPrices.
     */
    private suspend fun loadPrices(currentStack: Stack, onProgress: ((String) -> Unit)?) {
        priceLoadRestInteractor.loadData(currentStack.isClearPrices, onProgress)
    }

    /**
     * Users pass their own stack flag, isClearUsers.
     */
    private suspend fun loadUsers(currentStack: Stack, onProgress: ((String) -> Unit)?) {
        userLoadRestInteractor.loadData(currentStack.isClearUsers, onProgress)
    }

    /**
     * Document statuses pass isClearDocStatuses.
     */
    private suspend fun loadDocStatuses(currentStack: Stack, onProgress: ((String) -> Unit)?) {
        docStatusLoadRestInteractor.loadData(currentStack.isClearDocStatuses, onProgress)
    }

    /**
     * Pay statuses pass isClearPayStatuses, not the document statuses' flag.
     */
    private suspend fun loadPayStatuses(currentStack: Stack, onProgress: ((String) -> Unit)?) {
        payStatusLoadRestInteractor.loadData(currentStack.isClearPayStatuses, onProgress)
    }

    private suspend fun loadDeliveryReasonsCancel(currentStack: Stack, onProgress: ((String) -> Unit)?) {
        // Forwards isClearDeliveryReasonsCancel to the delivery-cancel-reason loader.
        deliveryReasoncancelLoadRestInteractor.loadData(currentStack.isClearDeliveryReasonsCancel, onProgress)
    }

    private suspend fun loadImages(currentStack: Stack, onProgress: ((String) -> Unit)?) {
        // Called only after Core.initFolders has run in loadDataAsync; forwards isClearImages.
        artImageLoadRestInteractor.loadData(currentStack.isClearImages, onProgress)
    }
}
