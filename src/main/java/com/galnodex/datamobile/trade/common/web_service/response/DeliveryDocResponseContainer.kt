/*
 * Holds the delivery documents, delivery refunds and delivery tasks that Gson reads from one
 * service response, each under its own JSON key.
 */
package com.galnodex.datamobile.trade.common.web_service.response

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.objects.DeliveryTask
import com.galnodex.datamobile.trade.common.web_service.data.DeliveryRefundXMLObject
import com.galnodex.datamobile.trade.common.web_service.data.DeliveryXMLObject

/** WEB Ответ для получения документов поставки. */
class DeliveryDocResponseContainer {
    /** Список поставок. */
    @SerializedName("Deliveries") var deliveries: List<DeliveryXMLObject> = arrayListOf()
    /** Список возвратов поставок. */
    @SerializedName("DeliveryRefunds") var refunds: List<DeliveryRefundXMLObject> = arrayListOf()
    /**
     * Read from the JSON key "DeliveryTask". If the key is missing, the list keeps its empty
     * default, because the class has a no-argument constructor.
     */
    @SerializedName("DeliveryTask") var tasks: List<DeliveryTask> = arrayListOf()
}
