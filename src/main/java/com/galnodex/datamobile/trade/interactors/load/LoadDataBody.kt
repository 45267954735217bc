package com.galnodex.datamobile.trade.interactors.load

import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Stack
import com.galnodex.datamobile.trade.common.web_service.response.RestState
import com.galnodex.datamobile.trade.repositories.rest.StackRestRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/**
 * Методы по загрузке изменений из стека
 */

/**
 * Загрузить данные
 */
suspend fun LoadInteractor.loadDataBody(
    scope: CoroutineScope, onProgress: ((String) -> Unit)?
): Boolean {
    // Считываем очередь стека
    val response = StackRestRepo().getStackData()
    // Demo mode and connection errors end the load before the body is read. Any other error state
    // falls through to the null check below.
    if (response.restState == RestState.ERROR_IS_DEMO) {
        onProgress?.invoke(Utils.getResourcesString(R.string.error_not_available_in_demo))
        return false
    } else if (response.restState == RestState.ERROR_CONNECTION || response.restState == RestState.ERROR_WS) {
        onProgress?.invoke(Utils.getResourcesString(R.string.error_connection))
        return false
    }

    // Получаем данные стека
    val stack = response.responseBody as Stack?
    if (stack == null) {
        // Only a null body lands here. A non-null body of another type makes the `as Stack?` cast
        // above throw instead.
        onProgress?.invoke(App.context.getString(R.string.admin_process_load_error))
        return false
    }

    // Если стек не пуст
    if (!stack.isEmptyData()) {
        // Режим загрузки
        onProgress?.invoke(App.context.getString(R.string.admin_process_load_queque))

        // Справочник категорий
        if (stack.isGetCategories() && scope.isActive) categoryLoadRestInteractor.loadData(
            stack.isClearCategories(), onProgress
        )
    } else {
        // Если стек пустой, всё равно загружаем заказы на доставку
        onProgress?.invoke(App.context.getString(R.string.admin_process_load_is_empty))

        // The finished message appears only when the delivery load reports success.
        if (setDeviceDeliveriesToStackDocs(onProgress)) {
            onProgress?.invoke(Utils.getResourcesString(R.string.admin_process_load_finished))
        }

        // An empty stack always returns false, even after deliveries load, so callers cannot use
        // false alone to mean failure.
        return false
    }

    // Cправочник номенклатуры
    if (stack.isGetArts() && scope.isActive) {
        // Nomenclature and its characteristics share the isClearArts flag. One isActive check
        // covers both, so characteristics still load if cancellation arrives between them.
        artLoadRestInteractor.loadData(stack.isClearArts(), onProgress)

        // Справочник характеристик номенклатуры
        artCharLoadRestInteractor.loadData(stack.isClearArts(), onProgress)
    }
    // Сложные карточки номенклатуры
    if (stack.isGetComplexArtChars() && scope.isActive) complexArtCharLoadRestInteractor.loadData(
        stack.isClearComplexArtChars(), onProgress
    )

    // Штрихкоды номенклатуры
    if (stack.isGetBarcodes() && scope.isActive) barcodeLoadRestInteractor.loadData(
        stack.isClearBarcodes(), onProgress
    )

    // Типы доп. свойств номенклатуры
    if (stack.isGetProperties() && scope.isActive) propertyLoadRestInteractor.loadData(
        stack.isClearProperties(), onProgress
    )

    // Значения доп. свойств номенклатуры
    if (stack.isGetPropertyValues() && scope.isActive) propertyValuesLoadRestInteractor.loadData(
        stack.isClearPropertyValues(), onProgress
    )

    // Магазины
    if (stack.isGetShops() && scope.isActive) shopLoadRestInteractor.loadData(
        stack.isClearShops(), onProgress
    )

    // Контрагенты
    if (stack.isGetPartners() && scope.isActive) partnerLoadRestInteractor.loadData(
        stack.isClearPartners(), onProgress
    )

    // Цены номенклатуры
    if (stack.isGetPrices() && scope.isActive) priceLoadRestInteractor.loadData(
        stack.isClearPrices(), onProgress
    )

    // Пользователи
    if (stack.isGetUsers() && scope.isActive) userLoadRestInteractor.loadData(
        stack.isClearUsers(), onProgress
    )

    // Статусы документов
    if (stack.isGetDocStatuses() && scope.isActive) docStatusLoadRestInteractor.loadData(
        stack.isClearDocStatuses(), onProgress
    )
    // Статусы оплат
    if (stack.isGetPayStatuses() && scope.isActive) payStatusLoadRestInteractor.loadData(
        stack.isClearDocStatuses(), onProgress
    )

    // Причины отмены доставки
    if (stack.isGetDeliveryReasonsCancel() && scope.isActive) deliveryReasoncancelLoadRestInteractor.loadData(
        stack.isClearDeliveryReasonsCancel(), onProgress
    )

    // Фотографии номенклатуры
    if (stack.isGetImages() && scope.isActive) {
        // Folders are prepared only when images are requested, right before the image loader runs.
        Core.initFolders()
        onProgress?.invoke(Utils.getResourcesString(R.string.admin_process_load_images))
        artImageLoadRestInteractor.loadData(stack.isClearImages(), onProgress)
    }

    // Заказы на доставку
    setDeviceDeliveriesToStackDocs(onProgress)

    // This is reached even if the scope was cancelled midway. Skipped sections still yield true,
    // and deliveries load without an isActive check.
    onProgress?.invoke(Utils.getResourcesString(R.string.admin_process_load_finished))
    return true
}
