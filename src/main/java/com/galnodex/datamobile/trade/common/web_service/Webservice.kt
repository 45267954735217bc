/*
 * Builds the Retrofit client that every server request goes through and keeps its generated Api in
 * the companion. On the first getRetrofitApi() call, a Webservice builds a Retrofit instance from
 * Settings. It uses an OkHttp client with authorization and exchange interceptors plus optional
 * body logging, and a Gson converter with custom per-type adapters. As a side effect,
 * buildFromBuilder stores the created Api in the shared companion field. When no server address is
 * configured, that field stays unset and callers get an Api whose every call fails with an
 * IOException.
 */
package com.galnodex.datamobile.trade.common.web_service

import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.LogTag
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.ComplexArtChar
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DeliveryDetailsBarcode
import com.galnodex.datamobile.trade.common.objects.DeliveryPayment
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.DeliveryRefundPayment
import com.galnodex.datamobile.trade.common.objects.Report
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryRefundDetail
import com.galnodex.datamobile.trade.common.web_service.api.Api
import com.galnodex.datamobile.trade.common.web_service.data.DeliveryRefundXMLObject
import com.galnodex.datamobile.trade.common.web_service.data.DeliveryXMLObject
import com.galnodex.datamobile.trade.common.web_service.gson.deserialize.ComplexArtCharDeserializer
import com.galnodex.datamobile.trade.common.web_service.gson.deserialize.NdsDeserializer
import com.galnodex.datamobile.trade.common.web_service.gson.deserialize.SubjectTypeDeserializer
import com.galnodex.datamobile.trade.common.web_service.gson.deserialize.delivery.CheckDeliveryDeviceDeserializer
import com.galnodex.datamobile.trade.common.web_service.gson.deserialize.delivery.DeliveryDeserializer
import com.galnodex.datamobile.trade.common.web_service.gson.deserialize.delivery.DeliveryDetailBarcodesDeserializer
import com.galnodex.datamobile.trade.common.web_service.gson.deserialize.delivery.DeliveryDetailDeserializer
import com.galnodex.datamobile.trade.common.web_service.gson.deserialize.delivery.DeliveryPaymentsDeserializer
import com.galnodex.datamobile.trade.common.web_service.gson.deserialize.delivery.DeliveryXMLObjectDeseializer
import com.galnodex.datamobile.trade.common.web_service.gson.deserialize.refund.DeliveryDetailRefundDeserializer
import com.galnodex.datamobile.trade.common.web_service.gson.deserialize.refund.DeliveryRefundDeserializer
import com.galnodex.datamobile.trade.common.web_service.gson.deserialize.refund.DeliveryRefundPaymentDeserializer
import com.galnodex.datamobile.trade.common.web_service.gson.deserialize.refund.DeliveryRefundXMLDeserializer
import com.galnodex.datamobile.trade.common.web_service.gson.serialize.ArtCharRequestSerializer
import com.galnodex.datamobile.trade.common.web_service.gson.serialize.CommonRequestSerializer
import com.galnodex.datamobile.trade.common.web_service.gson.serialize.GPSStackBodyRequestSerializer
import com.galnodex.datamobile.trade.common.web_service.gson.serialize.ReportSerializer
import com.galnodex.datamobile.trade.common.web_service.gson.serialize.delivery_refund.DeliveryRefundPaymentRequestBodySerializer
import com.galnodex.datamobile.trade.common.web_service.gson.serialize.delivery_request.DeliveryDetailRequestSerializer
import com.galnodex.datamobile.trade.common.web_service.gson.serialize.delivery_request.DeliveryPaymentRequestSerializer
import com.galnodex.datamobile.trade.common.web_service.gson.serialize.delivery_request.DeliveryPrepaymentRequestSerializer
import com.galnodex.datamobile.trade.common.web_service.gson.serialize.delivery_request.DeliveryRequestBodySerializer
import com.galnodex.datamobile.trade.common.web_service.gson.serialize.delivery_request.DeliveryTaskRequestBodySerializer
import com.galnodex.datamobile.trade.common.web_service.gson.serialize.order_refund_request.OrderRefundPaymentSerializer
import com.galnodex.datamobile.trade.common.web_service.gson.serialize.order_request.AddOrderDetailRequestBodySerializer
import com.galnodex.datamobile.trade.common.web_service.gson.serialize.order_request.OrderComplexityRequestBodySerializer
import com.galnodex.datamobile.trade.common.web_service.gson.serialize.order_request.OrderDetailRequestBodySerializer
import com.galnodex.datamobile.trade.common.web_service.gson.serialize.order_request.OrderPaymentRequestBodySerializer
import com.galnodex.datamobile.trade.common.web_service.gson.serialize.order_request.OrderRequestBodySerializer
import com.galnodex.datamobile.trade.common.web_service.interceptors.AuthorizationInterceptor
import com.galnodex.datamobile.trade.common.web_service.interceptors.ExchangeInterceptor
import com.galnodex.datamobile.trade.common.web_service.interceptors.HttpLoggerToFile
import com.galnodex.datamobile.trade.common.web_service.requests.ArtCharRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.CommonRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.OrderComplexDetailRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.DeliveryRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.detail.DeliveryDetailRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.payment.DeliveryPaymentRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery.payment.DeliveryPrepaymentRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.delivery_refund.payment.DeliveryRefundPaymentRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.gps.GPSStackRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.OrderRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.detail.AddOrderDetailRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.detail.OrderDetailRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order.payment.OrderPaymentRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.order_refund.payment.OrderRefundPaymentRequestBody
import com.galnodex.datamobile.trade.common.web_service.requests.new_request.task.DeliveryTaskRequestBody

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException

/**
 * The private constructor means instances come only from newInstance() in the companion.
 */
class Webservice private constructor() {
    companion object {
        /**
         * This field is null and is never assigned anywhere in this class.
         */
        private val webService: Webservice? = null
        /**
         * Shared across every Webservice object and set only inside buildFromBuilder. Once set, it
         * is never cleared, even if a later rebuild finds the address missing.
         */
        private lateinit var api: Api


        /**
         * Tries a real build first. The resulting Api stays cached, so later calls skip the build
         * until Settings change and rebuild() is called.
         */
        fun getRetrofitApi(): Api {
            // isInitialized is the only way to tell whether buildFromBuilder has succeeded, since
            // a failed build leaves api untouched rather than null.
            if (this::api.isInitialized.not()) {
                // The Webservice object created here is discarded. Only the Api that
                // buildFromBuilder writes into the companion survives.
                newInstance().buildInstance()
            }
            // Without a server address no api is built: its requests then fail as an unreachable server's do
            return if (this::api.isInitialized) api else newInstance().unreachableApi()
        }

        /** Property form of getRetrofitApi(), as most callers read it. */
        val retrofitApi: Api @JvmName("retrofitApi") get() = getRetrofitApi()

        /**
         * Because webService is always null, each call constructs a fresh Webservice whose
         * instance starts out null.
         */
        fun newInstance(): Webservice = webService ?: Webservice()
    }

    /**
     * The Retrofit built most recently by this object. It is null before buildInstance() or
     * rebuild(), and null when Settings lack an address or port.
     */
    private var instance: Retrofit? = null

    /**
     * Re-reads Settings and, when they are complete, replaces the shared api as well as this
     * object's instance.
     */
    fun buildInstance() {
        instance = buildFromBuilder(Retrofit.Builder())
    }

    /**
     * Starts from a copy of the existing Retrofit configuration when there is one, or from an
     * empty builder otherwise. If Settings are now incomplete, both attempts return null, so
     * instance becomes null while the companion api keeps its old value.
     */
    fun rebuild(){
        instance = instance?.newBuilder()?.let { buildFromBuilder(it) }
            ?: buildFromBuilder(Retrofit.Builder())
    }

    /**
     * Every call creates a new converter with new adapter instances. Both the real and the
     * unreachable Api use the same mappings.
     */
    private fun gson(): GsonConverterFactory{
        // Gson's registerTypeAdapter matches exactly the registered class, so a subclass of any of
        // these types falls back to default reflection-based handling. Request body types listed
        // here are written by custom serializers, and response types, including the NDS, GUIDState
        // and SubjectType enums, are read by custom deserializers.
        return GsonConverterFactory.create(
            GsonBuilder()
                //region Retrofit Serialize
                .registerTypeAdapter(ArtCharRequestBody::class.java, ArtCharRequestSerializer())
                .registerTypeAdapter(DeliveryDetailRequestBody::class.java, DeliveryDetailRequestSerializer())
                .registerTypeAdapter(DeliveryRequestBody::class.java, DeliveryRequestBodySerializer())
                .registerTypeAdapter(DeliveryPaymentRequestBody::class.java, DeliveryPaymentRequestSerializer())
                .registerTypeAdapter(DeliveryRefundPaymentRequestBody::class.java, DeliveryRefundPaymentRequestBodySerializer())
                .registerTypeAdapter(DeliveryPrepaymentRequestBody::class.java, DeliveryPrepaymentRequestSerializer())
                .registerTypeAdapter(DeliveryTaskRequestBody::class.java, DeliveryTaskRequestBodySerializer())
                .registerTypeAdapter(Report::class.java, ReportSerializer())
                .registerTypeAdapter(GPSStackRequestBody::class.java, GPSStackBodyRequestSerializer())
                .registerTypeAdapter(OrderComplexDetailRequestBody::class.java, OrderComplexityRequestBodySerializer())
                .registerTypeAdapter(OrderDetailRequestBody::class.java, OrderDetailRequestBodySerializer())
                .registerTypeAdapter(OrderRequestBody::class.java, OrderRequestBodySerializer())
                .registerTypeAdapter(OrderPaymentRequestBody::class.java, OrderPaymentRequestBodySerializer())
                .registerTypeAdapter(OrderRefundPaymentRequestBody::class.java, OrderRefundPaymentSerializer())
                .registerTypeAdapter(AddOrderDetailRequestBody::class.java, AddOrderDetailRequestBodySerializer())
                //endregion
                //region Retrofit Deserialize
                .registerTypeAdapter(DeliveryXMLObject::class.java, DeliveryXMLObjectDeseializer())
                .registerTypeAdapter(DeliveryRefundXMLObject::class.java, DeliveryRefundXMLDeserializer())
                .registerTypeAdapter(Delivery::class.java, DeliveryDeserializer())
                .registerTypeAdapter(DeliveryRefund::class.java, DeliveryRefundDeserializer())
                .registerTypeAdapter(DeliveryRefundDetail::class.java, DeliveryDetailRefundDeserializer())
                .registerTypeAdapter(DeliveryRefundPayment::class.java, DeliveryRefundPaymentDeserializer())
                .registerTypeAdapter(DeliveryPayment::class.java, DeliveryPaymentsDeserializer())
                .registerTypeAdapter(DeliveryDetail::class.java, DeliveryDetailDeserializer())
                .registerTypeAdapter(DeliveryDetailsBarcode::class.java, DeliveryDetailBarcodesDeserializer())
                .registerTypeAdapter(CommonRequestBody::class.java, CommonRequestSerializer())
                .registerTypeAdapter(DMEnums.NDS::class.java, NdsDeserializer())
                .registerTypeAdapter(DMEnums.GUIDState::class.java, CheckDeliveryDeviceDeserializer())
                .registerTypeAdapter(DMEnums.SubjectType::class.java, SubjectTypeDeserializer())
                .registerTypeAdapter(ComplexArtChar::class.java, ComplexArtCharDeserializer())
                //endregion
                .create()
        )
    }

    /**
     * Returns null without touching api when the address is incomplete. Otherwise it builds the
     * Retrofit instance and creates the Api from it.
     */
    private fun buildFromBuilder(builder: Retrofit.Builder):Retrofit? {
        if(Settings.WEBSERVICE_IP == "" || Settings.WEBSERVICE_PORT == 0) return null
        // Client, converter and call adapter are all fixed at build time. Changes to Settings such
        // as IS_WRITE_LOG take effect only after rebuild().
        val instance = builder
            .client(getClient())
            .baseUrl("http://${Settings.WEBSERVICE_IP}:${Settings.WEBSERVICE_PORT}")
            .addConverterFactory(gson())
            .addCallAdapterFactory(CoroutineCallAdapterFactory.invoke())
            .build()
        // This assignment is what getRetrofitApi() checks for. It happens only after build()
        // succeeds, so an exception from the builder leaves the previous api in place.
        api = instance.create(Api::class.java)
        return instance
    }

    /**
     * The call factory throws for every request, so a call from this Api fails with an IOException
     * carrying the localized "server not available" text. Through the coroutine adapter, that
     * failure surfaces when the Deferred is awaited. The localhost base URL only satisfies the
     * builder and is never contacted.
     */
    private fun unreachableApi(): Api = Retrofit.Builder()
        .callFactory { throw IOException(Utils.getResourcesString(R.string.res_error_server_not_aviable)) }
        .baseUrl("http://localhost")
        .addConverterFactory(gson())
        .addCallAdapterFactory(CoroutineCallAdapterFactory.invoke())
        .build().create(Api::class.java)

    /**
     * A new OkHttpClient is built on each Retrofit build, so clients are not shared between
     * rebuilds.
     */
    private fun getClient(): OkHttpClient {
        // OkHttp runs application interceptors in the order they are added, so authorization runs
        // before exchange, and both see the request before any logging does.
        val client = OkHttpClient.Builder().addInterceptor(AuthorizationInterceptor()).addInterceptor(ExchangeInterceptor())
        // The flag is read once here. Turning logging on or off later requires rebuilding the
        // Retrofit instance.
        if (Settings.IS_WRITE_LOG) {
            // Added last, so the logged request already reflects any changes made by the two
            // earlier interceptors. BODY level writes headers and full request and response bodies
            // through HttpLoggerToFile under the web service tag.
            client.addInterceptor(HttpLoggingInterceptor(HttpLoggerToFile(LogTag.WEB_SERVICE)).apply {
                level = HttpLoggingInterceptor.Level.BODY
            })
        }
        // The built client carries the two fixed interceptors and, when IS_WRITE_LOG is set, the
        // logger.
        return client.build()
    }
}
