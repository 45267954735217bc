/*
 * Builds and keeps the shared Retrofit service and AtolOnlineApi for the Atol Online server
 * described by an AtolOnlineProfile. The companion holds the shared state: the Retrofit instance,
 * api, a Gson, and the singleton webservice. Both the companion and the class have
 * buildFromBuilder methods that assign api. Reading api while it is null builds everything from
 * the interactor's default profile. Each OkHttp client gets an AtolInterceptor for the token and,
 * when logging is on, a body logger. getResponseBody lets both interceptors read a body without
 * using it up.
 */
package com.galnodex.datamobile.trade.common.atol_online

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.data.AtolOnlineApi
import com.galnodex.datamobile.trade.common.helpers.LogTag
import com.galnodex.datamobile.trade.common.objects.atol_online.model.AtolOnlineProfile
import com.galnodex.datamobile.trade.common.web_service.interceptors.HttpLoggerToFile
import com.galnodex.datamobile.trade.interactors.common.AtolOnlineProfilesInteractor
import java.nio.charset.Charset
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import okio.Buffer
import okio.BufferedSource
import okio.GzipSource
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Creating an instance loads the Atol Online settings first. Callers obtain it through
 * newInstance.
 */
class AtolOnlineWebservice {

    init {
        Settings.readAtolOnlineSettings()
    }

//-------------------------------------------------------------------------------------------------
// STATIC:
//-------------------------------------------------------------------------------------------------

    companion object {

        //=============================================================
        // Constants:
        //=============================================================

        private val onlineAtolServiceType = "possystem"
        private val protocol = "https://"

        /**
         * getApiVersion picks v5 for an FFD 1.2 profile and v4 otherwise.
         */
        private val apiVersion4 = "v4"
        private val apiVersion5 = "v5"
        /**
         * Supplies the default profile used by the lazy api getter.
         */
        val interactor = AtolOnlineProfilesInteractor()

        /**
         * Fallback charset for getResponseBody when the body's content type names none.
         */
        val UTF8: Charset = Charset.forName("UTF-8")

        //-------------------------------------------------------------
        // API
        //-------------------------------------------------------------

        /**
         * Общий экземпляр API. Если его ещё нет, строим по профилю по умолчанию.
         */
        var api: AtolOnlineApi? = null
            get() {
                // buildInstance ends in buildFromBuilder, which assigns api, so field is filled
                // before it is returned. If there is no default profile or it is empty, null is
                // returned and the next read tries again.
                if (field == null) {
                    val defaultProfile = interactor.getDefaultProfile()
                    if (defaultProfile != null && !defaultProfile.isEmpty()) {
                        newInstance().buildInstance(defaultProfile)
                    }
                }
                return field
            }

        //-------------------------------------------------------------
        // Singleton:
        //-------------------------------------------------------------

        private var atolWebservice: AtolOnlineWebservice? = null

        /**
         * Pattern singleton. Вернём созданный ранее или создадим.
         */
        fun newInstance(): AtolOnlineWebservice {

            // Created on the first call, which also runs the settings read in init. Later calls
            // return the same object.
            if (atolWebservice == null) {
                atolWebservice = AtolOnlineWebservice()
            }
            return atolWebservice!!
        }

        //-------------------------------------------------------------
        @Volatile private var instance: Retrofit? = null
        private var gson: Gson? = null

        /**
         * One Gson is created lazily and shared by both interceptors for token and error JSON.
         */
        fun newGsonInstance(): Gson {
            if (gson == null) {
                gson = GsonBuilder().create()
            }
            return gson!!
        }

//-------------------------------------------------------------------------------------------------
// Public:
//-------------------------------------------------------------------------------------------------

        /**
         * Строим WS с указанием профиля подключения
         */
        fun rebuild(profile: AtolOnlineProfile) {
            // An existing Retrofit is copied through newBuilder so its configuration carries over.
            // Otherwise a new builder is used.
            instance = when (instance != null) {
                true -> buildFromBuilder(instance!!.newBuilder(), profile)
                false -> buildFromBuilder(Retrofit.Builder(), profile)
            }
            // The stored token is cleared and saved, so requests carry an empty Token header until
            // AtolInterceptor refreshes it on a missing-token or expired-token 401.
            Settings.ATOL_ONLINE_TOKEN = ""
            Settings.writeAtolOnlineSettings()
        }

        /**
         * Проверить, что текущий baseUrl собран не с пустым адресом сервера
         */
        fun isBaseUrlCorrect(profile: AtolOnlineProfile): Boolean {
            return (instance?.baseUrl()).toString() != "$protocol$onlineAtolServiceType/${getApiVersion(profile)}/"
        }

        /**
         * Клиент для запроса токена: полученный токен сохраняется в настройках
         */
        fun getClientForErrors(): OkHttpClient {
            // This client has only the token-saving interceptor. Token requests therefore bypass
            // AtolInterceptor and the logger.
            return OkHttpClient.Builder().addInterceptor(AtolTokenInterceptor()).build()
        }

//-------------------------------------------------------------------------------------------------
// Private:
//-------------------------------------------------------------------------------------------------

        /**
         * Строим WS с настройками из параметров подключения AtolProfile
         */
        private fun buildFromBuilder(builder: Retrofit.Builder, profile: AtolOnlineProfile): Retrofit {
            // Settings are read again before the client is built.
            Settings.readATOLSettings()

            val retrofit = builder
                .client(getClient(profile))
                .baseUrl(getBaseUrl(profile))
                .addConverterFactory(gsonConverterFactory())
                .build()

            // Assigning through the api property sets its backing field, so the lazy getter
            // returns this service from now on.
            api = retrofit.create(AtolOnlineApi::class.java)

            return retrofit
        }

        /**
         * Создаём экземпляр клиента из настроек в AtolProfile
         */
        private fun getClient(profile: AtolOnlineProfile): OkHttpClient {
            // The interceptor gets the profile's credentials and the same base URL so it can
            // request tokens from the same server.
            val authInterceptor = AtolInterceptor(profile.login, profile.password, getBaseUrl(profile))

            val builder = OkHttpClient.Builder()
                .addInterceptor(authInterceptor)

            // The logger is added after the auth interceptor, so it sees requests that already
            // carry the Token header. That header's value is redacted in the log.
            if (Settings.IS_WRITE_LOG) {
                val logging = HttpLoggingInterceptor(HttpLoggerToFile(LogTag.ATOL_ONLINE))
                logging.level = HttpLoggingInterceptor.Level.BODY
                logging.redactHeader("Token")
                builder.addInterceptor(logging)
            }

            return builder.build()
        }

        /**
         * Создаём экземпляр конвертера
         */
        private fun gsonConverterFactory(): GsonConverterFactory {
            // Uses a fresh Gson rather than the shared one from newGsonInstance.
            return GsonConverterFactory.create(GsonBuilder().create())
        }

//-------------------------------------------------------------------------------------------------
// URL:
//-------------------------------------------------------------------------------------------------

        /** https://<адрес>/possystem/v4/ или v5/ */
        private fun getBaseUrl(profile: AtolOnlineProfile): String {
            return "$protocol${profile.address}/$onlineAtolServiceType/${getApiVersion(profile)}/"
        }

        private fun getApiVersion(profile: AtolOnlineProfile): String {
            return if (profile.isFfd12) apiVersion5 else apiVersion4
        }

//-------------------------------------------------------------------------------------------------
// Other:
//-------------------------------------------------------------------------------------------------

        /**
         * Получить протокол запроса/ответа из тела.
         */
        fun getResponseBody(response: Response): String? {
            val body = response.body ?: return null
            // A length of -1, meaning unknown, passes this check and is read.
            if (body.contentLength() == 0L) return null
            val source: BufferedSource = body.source()
            // Asks the source to buffer the whole body without consuming it.
            source.request(java.lang.Long.MAX_VALUE)
            var buffer = source.buffer
            if ("gzip".equals(response.headers["Content-Encoding"], true)) {
                // The gzip stream is decoded from a clone into a new buffer, so the source's own
                // buffer stays untouched.
                GzipSource(buffer.clone()).use { gzippedResponseBody ->
                    buffer = Buffer()
                    buffer.writeAll(gzippedResponseBody)
                }
            }

            // Make a copy to not affect original response
            return buffer.clone().readString(body.contentType()?.charset(UTF8) ?: UTF8)
        }
    }

    //-------------------------------------------------------------
    // Public
    //-------------------------------------------------------------

    /**
     * Создать общий экземпляр сервиса по профилю подключения.
     */
    fun buildInstance(profile: AtolOnlineProfile) {
        // Sets the companion's shared instance and api. Unlike the companion's rebuild, it leaves
        // the stored token as it is.
        instance = buildFromBuilder(Retrofit.Builder(), profile)
    }

    /**
     * Обновить общий экземпляр сервиса.
     */
    fun rebuild(atolProfile: AtolOnlineProfile) {

        // Same choice of builder as the companion's rebuild, but without clearing the token.
        instance = when (instance != null) {
            true -> buildFromBuilder(instance!!.newBuilder(), atolProfile)
            false -> buildFromBuilder(Retrofit.Builder(), atolProfile)
        }
    }

    //-------------------------------------------------------------
    // Private
    //-------------------------------------------------------------

    private fun gsonConverterFactory(): GsonConverterFactory {
        return GsonConverterFactory.create(
            GsonBuilder().create()
        )
    }

    /**
     * Собрать сервис из параметров Builder'a. Создать общий экземпляр API.
     */
    private fun buildFromBuilder(builder: Retrofit.Builder, profile: AtolOnlineProfile): Retrofit {

        // Unlike the companion version, this one does not read settings before building.
        val retrofit = builder
            .client(getClient(profile))
            .baseUrl(getBaseUrl(profile))
            .addConverterFactory(gsonConverterFactory())
            .build()

        api = retrofit.create(AtolOnlineApi::class.java)
        return retrofit
    }

    /**
     * Собрать клиент из параметров профиля подключения.
     */
    private fun getClient(profile: AtolOnlineProfile): OkHttpClient {

        // Same wiring as the companion's getClient: the auth interceptor comes first, then
        // optional body logging with the Token header redacted.
        val authInterceptor = AtolInterceptor(profile.login, profile.password, getBaseUrl(profile))

        val builder = OkHttpClient.Builder()
            .addInterceptor(authInterceptor)    // Добавление заголовка [token]

        if (Settings.IS_WRITE_LOG) {
            val logging = HttpLoggingInterceptor(HttpLoggerToFile(LogTag.ATOL_ONLINE))
            logging.level = HttpLoggingInterceptor.Level.BODY
            logging.redactHeader("Token")
            builder.addInterceptor(logging)
        }
        return builder.build()
    }
}
