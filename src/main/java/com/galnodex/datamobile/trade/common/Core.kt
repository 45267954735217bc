/*
 * Holds the app's shared state and startup logic in one companion object: the current activity,
 * view and scanner, the logged-in users, the per-module licence GUIDs, the working mode, folder
 * paths, and the keys and request codes that screens pass to each other. initialization runs the
 * startup sequence once, in this order: device ID, settings, stored GUIDs, database, folders,
 * background services that are not already running, then the web services. The device ID comes
 * from ANDROID_ID on API 29+, from the IMEI on API 26–28, and otherwise from the serial number
 * plus a Bluetooth or Wi-Fi MAC. Licence-check replies are parsed from key=value lines, and
 * onDeviceChecked then updates module activation, GUIDs and the recorded server database, and
 * shows dialogs over currentActivity.
 */
package com.galnodex.datamobile.trade.common

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import android.view.View
import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.devices.terminals.BaseScanner
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.LogManager
import com.galnodex.datamobile.trade.common.helpers.LogTag
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.GUIDResponse
import com.galnodex.datamobile.trade.common.objects.User
import com.galnodex.datamobile.trade.common.services.FiscalPrintService
import com.galnodex.datamobile.trade.common.services.LoadDataService
import com.galnodex.datamobile.trade.common.services.MagicService
import com.galnodex.datamobile.trade.common.services.StackDocsListenerService
import com.galnodex.datamobile.trade.common.services.SyncService
import com.galnodex.datamobile.trade.common.services.TrackService
import com.galnodex.datamobile.trade.common.utils.FileUtils
import com.galnodex.datamobile.trade.dialogs.DatabaseChangedDialog
import com.galnodex.datamobile.trade.dialogs.LicenceDeactivatedDialog
import com.galnodex.datamobile.trade.dialogs.NeedWebServiceDialog
import com.galnodex.datamobile.trade.dialogs.WrongVersionDialog
import com.galnodex.datamobile.trade.forms.common.LoginActivity
import com.galnodex.datamobile.trade.interactors.MigrateLegacyToScopedLocalStorageUseCase
import com.galnodex.datamobile.trade.interactors.common.AtolOnlineProfilesInteractor
import com.galnodex.datamobile.trade.repositories.file.LocalStorageRepository
import com.galnodex.datamobile.trade.repositories.file.LocalStorageRepositoryProvider
import java.io.File
import java.io.FileOutputStream
import java.net.NetworkInterface
import java.util.Collections
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

@Suppress("unused")
class Core {
    /**
     * The companion is itself a CoroutineScope on Dispatchers.IO with a SupervisorJob, so
     * coroutines launched from Core run off the main thread and a failing child does not cancel
     * its siblings.
     */
    companion object : CoroutineScope {

        /**
         * Assigned only by readDeviceGuids; calling writeDeviceGuids before that throws
         * UninitializedPropertyAccessException.
         */
        internal lateinit var mGuidPreferences: SharedPreferences

        // props
        override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

        /**
         * Shared scanner instance; Java code sets it through setScanner.
         */
        var Scanner: BaseScanner? = null

        /**
         * Host for every dialog shown here and the target of closeCurrentActivity; when it is
         * null, onInvalidGUID, onDBChangedOnServer and onNeedWS show nothing.
         */
        var currentActivity: DMBaseFragmentActivity? = null
        var currentView: View? = null

        /**
         * These start empty, are loaded by readDeviceGuids, are changed by onModuleNotActivated
         * and onModuleGuidSended, and are stored only when writeDeviceGuids runs.
         */
        var deliveryGUID: String? = ""
        var sellerGUID: String? = ""
        var buyerGUID: String? = ""
        /**
         * Chooses which user cashierName reports; ADMIN also suppresses the licence and
         * web-service dialogs.
         */
        var currentMode: DMEnums.TradeMode = DMEnums.TradeMode.ADMIN

        /**
         * Reads lazily: while the cached admin user is null, every access rereads the session
         * settings. Assigning a user writes the session settings at once.
         */
        @JvmStatic
        var currentAdminUser: User?
            get() {
                if (Settings.LAST_ADMIN_USER == null) {
                    Settings.readSessionSettings()
                }

                return Settings.LAST_ADMIN_USER
            }

            set(mCurrentAdminUser) {
                Settings.LAST_ADMIN_USER = mCurrentAdminUser
                Settings.writeSessionSettings()
            }

        /**
         * Works like currentAdminUser but uses the LAST_USER slot, which setCurrentDeliveryUser
         * also writes.
         */
        var currentUser: User?
            get() {
                if (Settings.LAST_USER == null) {
                    Settings.readSessionSettings()
                }

                return Settings.LAST_USER
            }

            set(mCurrentSellerUser) {
                Settings.LAST_USER = mCurrentSellerUser
                Settings.writeSessionSettings()
            }

        /**
         * Application context used by every system-service, asset and preferences call in this
         * object.
         */
        val context: Context
            get() = App.getContext()

        /** Путь к файлу хранилища БД */
        val dbPath: String
            get() = context.getDatabasePath("dmtrade.db").path

        // Текущий идентификатор устройства, инициализация текущего ID
        var deviceID: String = "DEFAULT_ID"
            get() {
                // An empty or placeholder value triggers generation on read. The error marker "!!!
                // ID_ERROR !!!" is neither, so once generateDeviceID returns it, it stays until
                // deviceID is assigned again.
                if (Utils.nullOrEmpty(field) || field == "DEFAULT_ID") {
                    field = generateDeviceID()
                }

                return field
            }
            set(value) {
                field = value
            }

        // Java-style accessor names still called from Kotlin code. Their JVM names differ from the
        // property accessors, which Java code keeps using.
        val DeviceID: String @JvmName("deviceIDAlias") get() = deviceID
        @JvmName("getDeviceIDAlias") fun getDeviceID(): String = deviceID
        @JvmName("getContextAlias") fun getContext(): Context = context
        @JvmName("setCurrentViewAlias") fun setCurrentView(view: View?) { currentView = view }
        @JvmName("getCurrentUserAlias") fun getCurrentUser(): User? = currentUser
        @JvmName("getCurrentAdminUserAlias") fun getCurrentAdminUser(): User? = currentAdminUser
        @JvmName("setCurrentAdminUserAlias") fun setCurrentAdminUser(user: User?) { currentAdminUser = user }
        @JvmName("getCashierNameAlias") fun getCashierName(): String? = cashierName
        @JvmName("setScannerAlias") fun setScanner(scanner: BaseScanner?) { Scanner = scanner }
        @JvmName("isDeliveryIsActivatedAlias") fun isDeliveryIsActivated(): Boolean = isDeliveryIsActivated
        @JvmName("isSellerIsActivatedAlias") fun isSellerIsActivated(): Boolean = isSellerIsActivated

        /**
         * Backed by a Settings field. Every assignment persists the magic-service settings, even
         * when the value does not change.
         */
        var isDeliveryIsActivated: Boolean
            get() = Settings.MAGIC_DELIVERY_IS_ACTIVATED
            set(isActivated) {
                Settings.MAGIC_DELIVERY_IS_ACTIVATED = isActivated
                Settings.writeMagicServiceSettings()
            }

        /**
         * Same pattern as isDeliveryIsActivated, for the seller module.
         */
        var isSellerIsActivated: Boolean
            get() = Settings.MAGIC_SELLER_IS_ACTIVATED
            set(isActivated) {
                Settings.MAGIC_SELLER_IS_ACTIVATED = isActivated
                Settings.writeMagicServiceSettings()
            }

        /** Ключи для всех форм  */
        var BUNDLE_SHOW_TOOLBAR_MENU_BTN: String = "ShowToolbarMenuBtn"
        /**
         * These keys are matched by string on both the writing and the reading side of a Bundle.
         * Changing a value breaks any intent or saved state that still carries the old key.
         */
        var BUNDLE_ART_CATEGORY: String = "Category"
        var BUNDLE_ART_CHAR_SERVER_ID: String = "ArtCharServerID"
        var BUNDLE_ART_SERVER_ID: String = "ArtServerID"
        var BUNDLE_IS_TWO_PANE: String = "isTwoPane"
        var BUNDLE_VIEW_ARTS_TYPE: String = "ViewArtsType"
        var BUNDLE_COMPLEX_ARTCHAR_PARENT_ID: String = "ComplexArtCharParentID"
        var BUNDLE_ORDER_DETAIL_ID: String = "OrderDetailID"
        var BUNDLE_ORDER_REFUND_DETAIL_ID: String = "OrderRefundDetailID"
        var BUNDLE_ORDER_REFUND_ID: String = "OrderRefundID"
        var BUNDLE_VIEW_ARTS_MODE: String = "ViewArtsMode"
        var BUNDLE_DIALOG_MAX_LINES: String = "DIALOG_MAX_LINES"
        var BUNDLE_DELIVERY_NUMBER: String = "DeliveryNumber"

        /**
         * Holds the same string as INTENT_DELIVERY_SERVER_ID, and BUNDLE_DELIVERY_NUMBER matches
         * INTENT_DELIVERY_NUMBER, so either name reads the same extra.
         */
        var BUNDLE_DELIVERY_SERVER_ID: String = "DeliveryOrderServerID"
        var BUNDLE_ORDER_CHOICE_PARTNER: String = "OrderChoicePartner"
        var BUNDLE_DELIVERY_DETAIL_ID: String = "DeliveryDetailID"
        var BUNDLE_DELIVERY_DETAIL_SERVER_ID: String = "DeliveryDetailServerID"
        var BUNDLE_CANCELLED_DELIVERY_DETAIL_ID: String = "CancelledDeliveryDetailID"
        var BUNDLE_INNER_DELIVERY_DETAIL_ID: String = "InnerDeliveryDetailID"
        var BUNDLE_DELIVERY_REFUND_DETAIL_ID: String = "DeliveryRefundDetailID"
        var BUNDLE_DELIVERY_REFUND_ID: String = "DeliveryRefundID"
        var BUNDLE_DELIVERY_ID: String = "DeliveryID"
        var BUNDLE_MARKED_BARCODE: String = "MarkedBarcode"

        /** При использовании маркировки */
        var BUNDLE_MARKED_ART_CHAR: String = "CurrentArtChar"
        var BUNDLE_DELIVERY_DETAIL_QTY: String = "DeliveryDetailQty"
        var BUNDLE_DELIVERY__DETAIL_CANCEL_COMMENT: String = "DeliveryDetailCancelComment"
        var BUNDLE_DELIVERY__DETAIL_CANCEL_REASON: String = "DeliveryDetailCancelReason"
        var BUNDLE_ATOL_ONLINE_MODE: String = "AtolOnlineMode"
        var BUNDLE_ATOL_ONLINE_PROFILE_NAME: String = "AtolOnlineProfileName"
        var BUNDLE_ATOL_ONLINE_PROFILE_ID: String = "AtolOnlineProfileID"
        var BUNDLE_WELCOME_PAGE_TITLE_ID: String = "WelcomePageTitleID"
        var BUNDLE_WELCOME_PAGE_MESSAGE_ID: String = "WelcomePageMessageID"
        var BUNDLE_WELCOME_PAGE_IMAGE_ID: String = "WelcomePageImageID"
        var BUNDLE_DOC_ACTIVITY_CHOICE_ART_REFUND: String = "DocActivityChoiceArtForRefund"
        val BUNDLE_DELIVERY_REFUND_DETAILS_BARCODE: String =
            "BundleDeliveryRefundDetailsBarcode"
        val BUNDLE_ORDER_REFUND_DETAILS_BARCODE: String = "BundleOrderRefundDetailsBarcode"
        /**
         * Intent extra names. The INTENT_FORCE_CLOSE_* keys are meant as the extra argument of
         * closeCurrentActivity.
         */
        val INTENT_CLOSED_BY_INVALID_GUID: String = "ClosedByInvalidGUID"
        val INTENT_IMAGE_PATH: String = "ImagePath"
        val INTENT_ART_CHAR_OBJECT: String = "ArtCharObject"
        val INTENT_PARTNER_OBJECT: String = "PartnerObject"
        val INTENT_CURRENT_MODE: String = "CurrentMode"
        val INTENT_COUNT_ART_CHAR: String = "CountOfArtChar"
        val INTENT_COMPLEX_ART_CHAR: String = "ComplexArtChar"
        val INTENT_PARENT_COMPLEX_ART_CHAR_SERVER_ID: String =
            "ParentComplexArtCharServerID"
        val INTENT_COMPLEX_ART_CHAR_SERVER_ID: String = "ComplexArtCharServerID"
        val INTENT_ORDER_ROW_ID: String = "OrderRowID"
        val INTENT_ORDER_SERVER_ID: String = "OrderServerID"
        val INTENT_DOC_TABLE: String = "DocType"
        val INTENT_ORDER_WAS_FINISHED: String = "OrderWasFinished"
        val INTENT_ORDER_REFUND_WAS_FINISHED: String = "OrderRefundWasFinished"
        val INTENT_ORDER_MODE: String = "OrderMode"
        val INTENT_DELIVERY_SERVER_ID: String = "DeliveryOrderServerID"
        val INTENT_DELIVERY_NUMBER: String = "DeliveryNumber"
        val INTENT_DELIVERY_WAS_FINISHED: String = "DeliveryWasFinished"
        val INTENT_DELIVERY_MODE: String = "DeliveryMode"
        val INTENT_DELIVERY_REFUND_SERVER_ID: String = "DeliveryRefundServerID"
        val INTENT_DELIVERY_ROW_ID: String = "DeliveryRowID"
        val INTENT_DELIVERY_REFUND_ROW_ID: String = "DeliveryRefundRowID"
        val INTENT_DELIVERY_REFUND_MODE: String = "DeliveryRefundMode"
        val INTENT_DELIVERY_REFUND_WAS_FINISHED: String =
            "DeliveryRefundWasFinished"
        val INTENT_PHOTOSCANNER_BARCODE: String = "PhotoScanner_Barcode"
        val INTENT_DOC_REFUND_CHOICES_ART: String = "INTENT_DOC_REFUND_CHOICES_ART"
        val INTENT_FORCE_CLOSE_BY_INVALID_GUID: String = "ForceCloseByInvalidGuid"
        val INTENT_FORCE_CLOSE_BY_DISABLED_GPS: String = "ForceCloseByDisabledGPS"
        val INTENT_FORCE_CLOSE_NEED_WS: String = "ForceCloseByNeedWS"
        val INTENT_DELIVERY_REFUND_DETAILS_BARCODE: String =
            "IntentDeliveryRefundDetailsBarcode"
        val INTENT_ORDER_REFUND_DETAILS_BARCODE: String = "IntentOrderRefundDetailsBarcode"

        /** Ключи для DeliveryTask  */
        var INTENT_DELIVERY_TASK_SERVER_ID: String = "DeliveryTaskRowID"
        var INTENT_DELIVERY_TASK_MODE: String = "DeliveryTaskMode"

        var BUNDLE_DELIVERY_GALLERY_PATH: String = "DeliveryGalleryPath"
        var BUNDLE_DELIVERY_GALLERY_TITLE: String = "DeliveryGalleryTitle"

        var INTENT_ORDER_REFUND_ROW_ID: String = "OrderRefundRowID"
        var INTENT_ORDER_REFUND_MODE: String = "OrderRefundMode"
        var INTENT_DOC_REFUND_MODE: String = "DocRefundMode"
        var INTENT_DOC_DELIVERY_SELECTED_ARTS_FOR_REFUND: String =
            "DocDeliverySelectedArtsForRefund"
        var INTENT_DOC_SELLER_SELECTED_ARTS_FOR_REFUND: String =
            "DocSellerSelectedArtsForRefund"

        var INTENT_PAX_MODE: String = "PaxMode"
        /**
         * Request codes for activity results; a result is routed by comparing these numbers.
         */
        val ACTIVITY_FOR_RESULT_CHOICE_ART_CHAR: Int = 1000
        val ACTIVITY_FOR_RESULT_OPEN_ORDER: Int = 1001

        val ACTIVITY_FOR_RESULT_OPEN_DELIVERY: Int = 1002
        var ACTIVITY_FOR_RESULT_PHOTOSCANNER: Int = 1003
        var ACTIVITY_FOR_RESULT_PHOTOSCANNER_BUYER_CARD: Int =
            1004

        var ACTIVITY_FOR_RESULT_PHOTOSCANNER_BARCODE: Int = 1004
        var ACTIVITY_FOR_RESULT_OPEN_DELIVERY_REFUND: Int = 1005
        var ACTIVITY_FOR_RESULT_OPEN_DOC_REFUND_CHOICE_ART: Int =
            1006

        var ACTIVITY_FOR_RESULT_DELIVERY_TAKE_PHOTO: Int = 1007
        var ACTIVITY_FOR_RESULT_ATOL_KKM_SETTINGS: Int = 1008
        var ACTIVITY_FOR_RESULT_ADMIN_MAIN_ACTIVITY: Int = 1009
        var ACTIVITY_FOR_RESULT_MAIN_ACTIVITY: Int = 1011
        var ACTIVITY_FOR_RESULT_QR_CONFIGURATION: Int = 1012
        var ACTIVITY_FOR_RESULT_QR_IMAGE: Int = 1013
        var ACTIVITY_FOR_RESULT_OPEN_DELIVERY_TASK: Int = 1014
        var ACTIVITY_FOR_RESULT_DELIVERY_REFUND_TAKE_PHOTO: Int =
            1015

        var ACTIVITY_FOR_RESULT_DELIVERY_TASK_TAKE_PHOTO: Int =
            1016

        var ACTIVITY_FOR_RESULT_ATOL_PAY_SETTINGS: Int = 1017
        var ACTIVITY_FOR_RESULT_CHOICE_PARTNER: Int = 1018
        var ACTIVITY_FOR_RESULT_OPEN_ORDER_REFUND: Int = 1019
        var ACTIVITY_FOR_RESULT_GPS_SETTINGS: Int = 1020
        var ACTIVITY_FOR_RESULT_CHOICE_COMPLEX_ART_CHAR: Int =
            1021

        /**
         * Server state strings, compared exactly (case-sensitive) in parseWSGUIDResponse and
         * onDeviceChecked.
         */
        private val STATE_ERROR_MODULE_NOT_ACTIVATED: String =
            "ERROR_MODULE_NOT_ACTIVATED"
        private val STATE_ERROR_GUID_NOT_VALID: String = "ERROR_GUID_NOT_VALID"
        private val STATE_ERROR: String = "ERROR"
        private val STATE_OK_GUID_SENDED: String = "OK_GUID_SENDED"
        private val STATE_OK_GUID_CORRECT: String = "OK_GUID_CORRECT"

        /**
         * Writes the same LAST_USER slot as the currentUser setter but accepts only a non-null
         * user.
         */
        fun setCurrentDeliveryUser(mCurrentDeliveryUser: User) {
            Settings.LAST_USER = mCurrentDeliveryUser
            Settings.writeSessionSettings()
        }

        @JvmOverloads
        suspend fun initialization(initTrack: Boolean = true) {
            // Regenerates the ID on every startup, overwriting any value assigned earlier.
            deviceID = generateDeviceID()

            Settings.readAll()

            readDeviceGuids()

            SQLiteDB.getInstance()

            initFolders()

            // Must run before initServices: the map marks services that are already running as
            // false, so they are not initialised twice.
            val serviceMap = findService()

            App.webservice.buildInstance()

            initServices(serviceMap, initTrack)

            // The Atol web service is built only when a non-null, non-empty default profile
            // exists; otherwise it is left unbuilt.
            val defaultProfile = AtolOnlineProfilesInteractor().getDefaultProfile()

            if (defaultProfile != null && !defaultProfile.isEmpty()) {
                App.atolOnlineWebservice.buildInstance(defaultProfile)
            }
        }

        /**
         * Each service is initialised only when its map entry is exactly true. A missing key gives
         * null and is skipped. TrackService additionally needs initTrack.
         */
        private fun initServices(serviceMap: HashMap<String, Boolean>, initTrack: Boolean) {
            if (serviceMap[SyncService::class.java.name] == true)
                SyncService.init()
            if (serviceMap[MagicService::class.java.name] == true)
                MagicService.init()
            if (serviceMap[StackDocsListenerService::class.java.name] == true)
                StackDocsListenerService.init()
            if (serviceMap[TrackService::class.java.name] == true && initTrack)
                App.getTrackService().init(context)
            if (serviceMap[LoadDataService::class.java.name] == true)
                LoadDataService.init()
            if (serviceMap[FiscalPrintService::class.java.name] == true)
                FiscalPrintService.init()
        }

        /**
         * Starts with all six services marked true, then flips to false each one found among up to
         * 100 running services. Example: if SyncService is running, its entry becomes false and
         * SyncService.init is skipped. From API 26 on, getRunningServices returns only the
         * caller's own services. If the ActivityManager is unavailable, all entries stay true.
         */
        private fun findService(): HashMap<String, Boolean> {
            val serviceMap = HashMap<String, Boolean>()

            serviceMap[SyncService::class.java.name] = true
            serviceMap[MagicService::class.java.name] = true
            serviceMap[StackDocsListenerService::class.java.name] = true
            serviceMap[TrackService::class.java.name] = true
            serviceMap[LoadDataService::class.java.name] = true
            serviceMap[FiscalPrintService::class.java.name] = true

            val activityManager: ActivityManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
                    ?: return serviceMap

            for (info in activityManager.getRunningServices(100)) {
                // Matching uses the fully qualified class name, the same key the map was filled
                // with.
                if (serviceMap.containsKey(info.service.className)) {
                    serviceMap[info.service.className] = false
                }
            }
            return serviceMap
        }

        /**
         * Runs the legacy-to-scoped storage migration first when it is needed, so rootPath points
         * at the migrated location. Only then are paths derived and folders created. checkNoMedia
         * and checkSounds rely on those folders existing.
         */
        suspend fun initFolders() {
            val lsr = LocalStorageRepositoryProvider.provide(context);
            if (LocalStorageRepository.isNeedMigrateToScoped(lsr)) {
                val mltslsuc = MigrateLegacyToScopedLocalStorageUseCase(context)
                mltslsuc.run(MigrateLegacyToScopedLocalStorageUseCase.Params())
            }
            initFolders(lsr.rootPath())
            checkNoMedia()
            checkSounds()
        }

        /**
         * Every path is derived from rootPath. For example, "/r" gives "/r/Logs",
         * "/r/Resources/Photos/Delivery" and "/r/Resources/Pictures/Arts". The QR path sits under
         * Pictures, not under Photos.
         */
        private fun initFolders(rootPath: String) {
            FOLDER_DM_ROOT = rootPath
            FOLDER_DM_LOGS = FOLDER_DM_ROOT + "/Logs"
            FOLDER_DM_TEMP = FOLDER_DM_ROOT + "/Temp"
            FOLDER_DM_DATABASE = FOLDER_DM_ROOT + "/DataBase"
            FOLDER_DM_RESOURCES = FOLDER_DM_ROOT + "/Resources"
            FOLDER_DM_RESOURCES_PICTURES = FOLDER_DM_RESOURCES + "/Pictures"
            FOLDER_DM_RESOURCES_SOUNDS = FOLDER_DM_RESOURCES + "/Sounds"
            FOLDER_DM_RESOURCES_PHOTOS = FOLDER_DM_RESOURCES + "/Photos"
            FOLDER_DM_RESOURCES_PHOTOS_DELIVERY = FOLDER_DM_RESOURCES_PHOTOS + "/Delivery"
            FOLDER_DM_RESOURCES_PHOTOS_DELIVERY_REFUND = FOLDER_DM_RESOURCES_PHOTOS + "/DeliveryRefund"
            FOLDER_DM_RESOURCES_PHOTOS_DELIVERY_TASK = FOLDER_DM_RESOURCES_PHOTOS + "/DeliveryTask"
            FOLDER_DM_RESOURCES_PHOTOS_QR = FOLDER_DM_RESOURCES_PICTURES + "/QR"
            FOLDER_DM_RESOURCES_PHOTOS_ORDER = FOLDER_DM_RESOURCES_PHOTOS + "/Order"
            FOLDER_DM_RESOURCES_PHOTOS_ORDER_REFUND = FOLDER_DM_RESOURCES_PHOTOS + "/OrderRefund"
            FOLDER_DM_RESOURCES_PICTURES_ARTS = FOLDER_DM_RESOURCES_PICTURES + "/Arts"
            checkFolders()
        }

        /**
         * Each parent folder is created before its children, for example Photos before
         * Photos/Delivery and Pictures before Pictures/Arts.
         */
        private fun checkFolders() {
            Utils.createFolder(FOLDER_DM_ROOT)
            Utils.createFolder(FOLDER_DM_LOGS)
            Utils.createFolder(FOLDER_DM_TEMP)
            Utils.createFolder(FOLDER_DM_DATABASE)
            Utils.createFolder(FOLDER_DM_RESOURCES)
            Utils.createFolder(FOLDER_DM_RESOURCES_PHOTOS)
            Utils.createFolder(FOLDER_DM_RESOURCES_PHOTOS_DELIVERY)
            Utils.createFolder(FOLDER_DM_RESOURCES_PHOTOS_DELIVERY_REFUND)
            Utils.createFolder(FOLDER_DM_RESOURCES_PHOTOS_DELIVERY_TASK)
            Utils.createFolder(FOLDER_DM_RESOURCES_PHOTOS_ORDER_REFUND)
            Utils.createFolder(FOLDER_DM_RESOURCES_PHOTOS_ORDER)
            Utils.createFolder(FOLDER_DM_RESOURCES_PICTURES)
            Utils.createFolder(FOLDER_DM_RESOURCES_SOUNDS)
            Utils.createFolder(FOLDER_DM_RESOURCES_PICTURES_ARTS)
        }

        /**
         * Copies each file from the Sounds asset folder into the sounds folder, but only when no
         * file of that name exists there yet. A changed asset with an existing name is therefore
         * not copied again.
         */
        fun checkSounds() {
            try {
                val assetManager = context.assets
                // A null listing ends the method without copying anything.
                val files = assetManager.list("Sounds") ?: return
                for (fileName in files) {
                    if (!File(FOLDER_DM_RESOURCES_SOUNDS + "/" + fileName).exists()) {
                        assetManager.open("Sounds/$fileName").use { inStream ->
                            FileOutputStream(FOLDER_DM_RESOURCES_SOUNDS + "/" + fileName).use { outStream ->
                                val buffer = ByteArray(1024)
                                var read: Int
                                // Copies in 1 KB chunks until read returns -1 at end of stream.
                                while (inStream.read(buffer).also { read = it } != -1) {
                                    outStream.write(buffer, 0, read)
                                }
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
                // Any exception stops the loop, so files after the failing one are not copied on
                // this call.
                ex.printStackTrace()
            }
        }

        /**
         * The .nomedia file goes into Resources itself, so it also covers the Photos and Pictures
         * folders beneath it. A failure here is only printed.
         */
        private fun checkNoMedia() {
            try {
                // Чтобы в главном меню медиа-дня\телефона не маячили фоточки из приложения
                val file = File(FOLDER_DM_RESOURCES, ".nomedia")

                if (!file.exists())
                    file.createNewFile()

            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        /** Библиотечные методы  */
        fun parseWSGUIDResponse(text: String): GUIDResponse? {
            // Reads lines of the form KEY=VALUE. Example:
            // "STATE=OK_GUID_SENDED\nGUID=ab12\nMESSAGE=hi" gives state OK_GUID_SENDED, guidState
            // OK_GETTING_NEW, guid "ab12" and message "hi". Unknown keys are ignored, a repeated
            // key keeps its last value, and null or empty text returns null. An exception while
            // parsing is printed and also returns null.
            try {
                val newResponse = GUIDResponse()
                if (Utils.nullOrEmpty(text))
                    return null

                val paramsData = text.split("\n").dropLastWhile { it.isEmpty() }.toTypedArray()
                for (param in paramsData) {
                    // Only the text before a second "=" is kept, so "GUID=a=b" yields "a". "KEY="
                    // splits to one element and the line is skipped.
                    val keyValue = param.split("=").dropLastWhile { it.isEmpty() }.toTypedArray()
                    if (keyValue.size >= 2) {
                        val paramKey = keyValue[0]
                        val paramValue = keyValue[1]
                        if (Utils.nullOrEmpty(paramKey) || Utils.nullOrEmpty(paramValue))
                            continue

                        when (paramKey) {
                            "STATE" -> {
                                newResponse.state = paramValue
                                // Both GUID_NOT_VALID and MODULE_NOT_ACTIVATED map to
                                // ERROR_NOT_VALID_DELETE_ALL; any unrecognised state maps to
                                // ERROR.
                                newResponse.guidState = when (paramValue) {
                                    STATE_ERROR -> DMEnums.GUIDState.ERROR
                                    STATE_ERROR_GUID_NOT_VALID -> DMEnums.GUIDState.ERROR_NOT_VALID_DELETE_ALL
                                    STATE_ERROR_MODULE_NOT_ACTIVATED -> DMEnums.GUIDState.ERROR_NOT_VALID_DELETE_ALL
                                    STATE_OK_GUID_CORRECT -> DMEnums.GUIDState.OK
                                    STATE_OK_GUID_SENDED -> DMEnums.GUIDState.OK_GETTING_NEW
                                    else -> DMEnums.GUIDState.ERROR
                                }
                            }
                            "MESSAGE" -> newResponse.message = paramValue
                            "GUID" -> newResponse.guid = paramValue
                        }
                    }
                }

                return newResponse
            } catch (ex: Exception) {
                ex.printStackTrace()
                return null
            }
        }

        /**
         * Must run before writeDeviceGuids because it assigns mGuidPreferences. A missing key
         * loads as "".
         */
        fun readDeviceGuids() {
            mGuidPreferences = context.getSharedPreferences("Params", Context.MODE_PRIVATE)
            val sharedPreferencesGUID = mGuidPreferences
            deliveryGUID = sharedPreferencesGUID.getString("g_delivery", "")
            sellerGUID = sharedPreferencesGUID.getString("g_seller", "")
            buyerGUID = sharedPreferencesGUID.getString("g_buyer", "")
        }

        /**
         * apply() writes asynchronously. A null GUID passed to putString removes that key, so the
         * next readDeviceGuids loads it as "".
         */
        fun writeDeviceGuids() {
            val sharedPreferencesGUID = mGuidPreferences.edit()
            sharedPreferencesGUID.putString("g_delivery", deliveryGUID)
            sharedPreferencesGUID.putString("g_seller", sellerGUID)
            sharedPreferencesGUID.putString("g_buyer", buyerGUID)
            sharedPreferencesGUID.apply()
        }

        /**
         * API 29+ returns "AQ" plus ANDROID_ID in upper case. API 26–28 returns the imei value
         * when it is non-empty. Every other case uses the MAC route: the serial number plus the
         * MAC without colons, split from the end into 3-character groups that are joined in
         * reverse group order; leading leftover characters are dropped. Example: "ABCDEFGH" gives
         * "FGH", then "CDE", stops at i = 2, and the result is "FGHCDE".
         */
        fun generateDeviceID(): String {
            try {
                var newDeviceId: String
                if (Build.VERSION.SDK_INT >= 29) {
                    // A null ANDROID_ID throws on uppercase and ends in the error marker.
                    newDeviceId = android.provider.Settings.Secure.getString(context.contentResolver, android.provider.Settings.Secure.ANDROID_ID)
                    newDeviceId = newDeviceId.uppercase(Locale.getDefault())
                    return "AQ$newDeviceId"
                } else if (Build.VERSION.SDK_INT >= 26) {
                    newDeviceId = imei ?: ""
                    if (!Utils.nullOrEmpty(newDeviceId))
                        return newDeviceId
                }

                // MAC-адрес Bluetooth или Wi-Fi, иначе IMEI
                var mac = bluetoothMac
                if (Utils.nullOrEmpty(mac)) {
                    mac = wifiMac
                }
                if (Utils.nullOrEmpty(mac)) {
                    newDeviceId = imei!!
                } else {
                    val shortenedID: String = androidID + mac!!.replace(Regex(":"), "")
                    newDeviceId = ""
                    var i = shortenedID.length
                    while (i >= 3) {
                        newDeviceId += shortenedID.substring(i - 3, i)
                        i -= 3
                    }

                    newDeviceId = newDeviceId.uppercase(Locale.getDefault())
                }

                return newDeviceId
            } catch (ex: Exception) {
                // Any failure shows a toast (asynchronously) and returns a fixed marker instead of
                // an ID.
                Utils.showToastAsync(Utils.getResourcesString(R.string.res_license_id_generate_fail))
                return "!!! ID_ERROR !!!"
            }
        }

        /**
         * Works in stages, and each stage runs only if no earlier one threw: read the adapter
         * address, strip colons, then replace an address that starts or ends with "000" with the
         * "bluetooth_address" secure setting. A failure in getting the adapter, including a device
         * without one (null cannot be held in the non-null local), returns null at once.
         */
        val bluetoothMac: String?
            get() {
                var mac: String? = null
                val mBtAdapter: BluetoothAdapter

                try {
                    mBtAdapter = BluetoothAdapter.getDefaultAdapter()
                } catch (ex: Exception) {
                    return mac
                }

                var err: Exception? = null
                try {
                    if (mBtAdapter != null) {
                        mac = mBtAdapter.address
                    }
                } catch (ex: Exception) {
                    err = ex
                }

                try {
                    if (err == null) {
                        if (mac != null) {
                            mac = mac.replace(":".toRegex(), "")
                        }
                    }
                } catch (ex: Exception) {
                    err = ex
                }

                try {
                    if (err == null) {
                        // The colons are already stripped, so "000" is tested on the compact form.
                        // A value from the secure setting may still contain colons; they are
                        // removed at the end.
                        if (mac != null && (mac.endsWith("000") || mac.startsWith("000"))) {
                            mac = android.provider.Settings.Secure.getString(context.applicationContext.contentResolver, "bluetooth_address")
                        }
                    }
                } catch (ex: Exception) {
                    err = ex
                }

                try {
                    // When any earlier step threw, the adapter is switched on, read, and then
                    // disabled again only if it was off before this call.
                    if (err != null) {
                        err.printStackTrace()
                        val wasEnabled = mBtAdapter.isEnabled
                        if (!wasEnabled) {
                            mBtAdapter.enable()
                        }

                        // Waits up to 10 s for the adapter to come on; it may never do so.
                        var tries = 0
                        // With tries++ < 100 this polls at most 100 times at 100 ms, blocking the
                        // calling thread.
                        while (!mBtAdapter.isEnabled && tries++ < 100) {
                            Thread.sleep(100)
                        }

                        if (mBtAdapter.isEnabled) {
                            val macAddr = mBtAdapter.address
                            mac = macAddr?.replace(":".toRegex(), "")
                        }

                        // The adapter is switched off again only when this call switched it on.
                        if (!wasEnabled) {
                            mBtAdapter.disable()
                        }
                    }
                } catch (ex: Exception) {
                    // Any failure in the recovery stage returns null, even if an address was read
                    // earlier.
                    return null
                }

                if (mac != null) {
                    mac = mac.replace(":".toRegex(), "")
                }

                return mac
            }

        /**
         * Switches Wi-Fi on if it is off, waits up to about 10 s, and leaves it on afterwards. An
         * address that starts or ends with "000" is replaced by alternativeWifiMac. Any exception,
         * including a null address hitting !!, gives null.
         */
        val wifiMac: String?
            get() {
                var mac: String? = null

                try {
                    val wifiMan = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                    if (!wifiMan.isWifiEnabled) {
                        wifiMan.isWifiEnabled = true
                    }

                    // Waits up to 10 s for Wi-Fi to come on; it may never do so.
                    var tries = 0
                    while (!wifiMan.isWifiEnabled && tries++ < 100) {
                        Thread.sleep(100)
                    }

                    if (wifiMan.isWifiEnabled) {
                        mac = wifiMan.connectionInfo.macAddress
                        mac = mac!!.replace(":".toRegex(), "")
                        if (mac.endsWith("000") || mac.startsWith("000")) {
                            mac = alternativeWifiMac
                        }
                    }
                } catch (ex: Exception) {
                }

                if (mac != null) {
                    mac = mac.replace(":".toRegex(), "")
                }

                return mac
            }

        /**
         * Scans network interfaces for one named wlan0, ignoring case. Its bytes are formatted as
         * "0A:1B:", the trailing colon is removed, and then all colons are stripped, giving
         * "0A1B". No wlan0, no hardware address, or any exception returns null.
         */
        val alternativeWifiMac: String?
            @Throws(Exception::class)
            get() {
                try {
                    //alternative retrieving of mac
                    var mac: String? = null
                    val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
                    for (intf in interfaces) {
                        if (!intf.name.equals("wlan0", ignoreCase = true)) continue

                        val mac_bytes = intf.hardwareAddress ?: return null

                        val buf = StringBuilder()
                        for (aMac_bytes in mac_bytes) {
                            buf.append(String.format("%02X:", aMac_bytes))
                        }

                        if (buf.isNotEmpty()) {
                            buf.deleteCharAt(buf.length - 1)
                        }

                        mac = buf.toString()
                    }

                    if (mac != null) {
                        mac = mac.replace(":".toRegex(), "")
                    }

                    return mac
                } catch (ex: Exception) {
                    return null
                }
            }

        /**
         * Reads the ro.serialno system property through reflection. If any reflective step throws,
         * the fixed default string is returned instead.
         */
        val androidID: String
            @SuppressLint("PrivateApi")
            @Throws(Exception::class)
            get() {
                var result: String
                result = "9A8G7T2C"
                try {
                    val c = Class.forName("android.os.SystemProperties")
                    val get = c.getMethod("get", String::class.java)
                    result = get.invoke(c, "ro.serialno") as String
                } catch (ex: Exception) {
                }
                return result
            }

        /**
         * Prefixes "IM" to the telephony device ID and upper-cases the result. Any exception, such
         * as a missing phone-state permission, is printed and gives null.
         */
        val imei: String?
            @Throws(Exception::class)
            get() {
                try {
                    @SuppressLint("MissingPermission") val telephonyManager: TelephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

                    return "IM${telephonyManager.deviceId}".uppercase(Locale.getDefault())
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    return null
                }
            }

        /**
         * Returns the name of the admin user in ADMIN mode and of the current user in USER mode;
         * null when that user is null.
         */
        val cashierName: String?
            get() {
                return when (currentMode) {
                    DMEnums.TradeMode.ADMIN -> currentAdminUser
                    DMEnums.TradeMode.USER -> currentUser
                }?.getName()
            }

        /**
         * Shows the wrong-version dialog over currentActivity under a fixed tag, with
         * WrongVersionOkCallback handling its button.
         */
        fun onWrongVersion() {
            val dialog = WrongVersionDialog.newInstance()
            dialog.setOneButtonCallback(WrongVersionOkCallback())
            dialog.showIfNeeded(currentActivity?.supportFragmentManager, "WrongVersionDialog")
        }

        /**
         * Shows the licence dialog only when an activity is shown, it is not the login screen, the
         * mode is not ADMIN, and the demo database is off.
         */
        fun onInvalidGUID(isDelivery: Boolean, isSeller: Boolean) {
            if ((Core.currentActivity != null) && Core.currentActivity !is LoginActivity) {
                if (Core.currentMode != DMEnums.TradeMode.ADMIN && !Settings.USE_DEMO_DB) {

                    val dialog = LicenceDeactivatedDialog.newInstance(isDelivery, isSeller)
                    dialog.setOneButtonCallback(LicenceDeactivatedOkCallback())
                    dialog.showIfNeeded(Core.currentActivity?.supportFragmentManager, "LicenceDeactivatedDialog")
                }
            }
        }

        /**
         * Unlike the other dialogs, this one also shows on the login screen and in ADMIN mode;
         * only the demo database suppresses it. The dismiss callback receives the new database
         * name.
         */
        fun onDBChangedOnServer(database: String) {
            if (Core.currentActivity != null) {
                if (!Settings.USE_DEMO_DB) {

                    val dialog = DatabaseChangedDialog.newInstance()
                    dialog.setTwoButtonsCallback(DatabaseChangedYesNoCallback())
                    dialog.setDismissCallback(DatabaseChangedDismissCallback(database))
                    dialog.showIfNeeded(Core.currentActivity?.supportFragmentManager, "DatabaseChangedDialog")
                }
            }
        }

        /**
         * Uses the same conditions as onInvalidGUID before showing the web-service dialog.
         */
        fun onNeedWS() {
            if ((Core.currentActivity != null) && Core.currentActivity !is LoginActivity) {
                if (Core.currentMode != DMEnums.TradeMode.ADMIN && !Settings.USE_DEMO_DB) {

                    val dialog = NeedWebServiceDialog.newInstance()
                    dialog.setOneButtonCallback(NeedWebServiceOkCallback())
                    dialog.showIfNeeded(Core.currentActivity?.supportFragmentManager, "NeedWebServiceDialog")
                }
            }
        }

        /**
         * ERROR and ERROR_GUID_NOT_VALID states take no action here.
         * The first flag is the delivery module, the second the seller module (the names are the
         * ones the delivery check passes them by).
         */
        fun onDeviceChecked(success: Boolean, isDeliverySeller: Boolean, state: String, guid: String?, database: String?) {
            // Any other state string is ignored.
            when (state) {
                STATE_OK_GUID_CORRECT -> onModuleGuidCorrect(success, isDeliverySeller, database)
                STATE_OK_GUID_SENDED -> onModuleGuidSended(success, isDeliverySeller, guid, database)
                STATE_ERROR_MODULE_NOT_ACTIVATED -> onModuleNotActivated(success, isDeliverySeller)
            }
        }

        /**
         * When both flags are true, only the delivery module is handled. The licence dialog
         * appears only if the module was still marked active, and the check comes before the flag
         * is cleared, so a repeated report does not show it again. Either way, the GUIDs are saved
         * and documents are flagged for reloading to the stack.
         */
        fun onModuleNotActivated(isDelivery: Boolean, isSeller: Boolean) {
            if (!isDelivery && !isSeller)
                return

            if (isDelivery) {
                deliveryGUID = ""
                if (isDeliveryIsActivated) {
                    onInvalidGUID(true, false)
                }
                isDeliveryIsActivated = false
            } else if (isSeller) {
                sellerGUID = ""
                if (isSellerIsActivated) {
                    onInvalidGUID(false, true)
                }
                isSellerIsActivated = false
            }

            writeDeviceGuids()
            Settings.DB_IS_NEED_RELOAD_DOCS_TO_STACK = true
            Settings.writeSettings()
        }

        /**
         * Stores the new GUID and marks the module active, with delivery taking precedence. A
         * server database name is recorded silently whenever it differs, without the change dialog
         * that onModuleGuidCorrect shows.
         */
        fun onModuleGuidSended(isDelivery: Boolean, isSeller: Boolean, guid: String?, database: String?) {
            if (!isDelivery && !isSeller)
                return

            if (isDelivery) {
                deliveryGUID = guid
                isDeliveryIsActivated = true
            } else if (isSeller) {
                sellerGUID = guid
                isSellerIsActivated = true
            }

            writeDeviceGuids()

            if (!Utils.nullOrEmpty(database)) {
                if (Settings.CURRENT_USING_DB_ON_SERVER != database) {
                    Settings.CURRENT_USING_DB_ON_SERVER = database
                    Settings.writeSettings()
                }
            }
        }

        /**
         * The first database name the server reports is stored silently. A different name later is
         * logged and raised through onDBChangedOnServer, and the stored name is not changed here.
         * Example: stored "A", server reports "B" → a warning is logged, the dialog opens, and "A"
         * remains stored.
         */
        fun onModuleGuidCorrect(isDelivery: Boolean, isSeller: Boolean, database: String?) {
            if (!isDelivery && !isSeller)
                return

            if (isDelivery) {
                isDeliveryIsActivated = true
            } else if (isSeller) {
                isSellerIsActivated = true
            }

            if (!Utils.nullOrEmpty(database) && Settings.CURRENT_USING_DB_ON_SERVER != database) {
                if (Utils.nullOrEmpty(Settings.CURRENT_USING_DB_ON_SERVER)) {
                    Settings.CURRENT_USING_DB_ON_SERVER = database
                    Settings.writeSettings()
                } else {
                    LogManager.writeLogIfNeed(LogTag.APP, "WARNING: Changed database on server from [" +
                            Settings.CURRENT_USING_DB_ON_SERVER +
                            "] to [" + database + "]")

                    onDBChangedOnServer(database!!)
                }
            }
        }

        /**
         * Removes the downloaded article pictures, recreates the database, and flags documents for
         * reloading to the stack on the next pass.
         */
        fun deleteDb() {
            FileUtils.deleteRecursively(FOLDER_DM_RESOURCES_PICTURES_ARTS)
            SQLiteDB.deleteDbAndCreateNew()
            Settings.DB_IS_NEED_RELOAD_DOCS_TO_STACK = true
            Settings.writeSettings()
        }

        /**
         * Finishes the current activity with RESULT_CANCELED and a true boolean extra under the
         * given key, so the parent can tell why it closed. With no current activity, nothing
         * happens.
         */
        fun closeCurrentActivity(extra: String) {
            val resultIntent = Intent()
            resultIntent.putExtra(extra, true)
            Core.currentActivity?.setResult(Activity.RESULT_CANCELED, resultIntent)
            Core.currentActivity?.finish()
        }

        // region Public fields
        /** Папка пользовательских данных  */
        var FOLDER_DM_ROOT: String? = null

        /** Папка логов  */
        var FOLDER_DM_LOGS: String? = null

        /** Папка для временных файлов  */
        var FOLDER_DM_TEMP: String? = null

        /** Папка для базы данных  */
        var FOLDER_DM_DATABASE: String? = null

        /** Папка ресурсов  */
        var FOLDER_DM_RESOURCES: String? = null

        /** Папка ресурсов: изображения  */
        var FOLDER_DM_RESOURCES_PICTURES: String? = null

        /** Папка ресурсов: звуки  */
        var FOLDER_DM_RESOURCES_SOUNDS: String? = null

        /** Папка ресурсов: фотографии  */
        var FOLDER_DM_RESOURCES_PHOTOS: String? = null

        /** Папка ресурсов: фотографии Доставок  */
        var FOLDER_DM_RESOURCES_PHOTOS_DELIVERY: String? = null

        /** Папка ресурсов: фотографии ПартНакладных  */
        var FOLDER_DM_RESOURCES_PHOTOS_DELIVERY_REFUND: String? = null

        /** Папка ресурсов: картинки QR-коа  */
        var FOLDER_DM_RESOURCES_PHOTOS_QR: String? = null

        /** Папка ресурсов: фотографии Заказов  */
        var FOLDER_DM_RESOURCES_PHOTOS_ORDER: String? = null

        /** Папка ресурсов: фотографии ПартПоступлений  */
        var FOLDER_DM_RESOURCES_PHOTOS_ORDER_REFUND: String? = null

        /** Папка ресурсов: фотографии СборовЗадания (Заданий на Перемещение)  */
        var FOLDER_DM_RESOURCES_PHOTOS_DELIVERY_TASK: String? = null

        /** Папка ресурсов: изображения номенклатуры  */
        var FOLDER_DM_RESOURCES_PICTURES_ARTS: String? = null
        // endregion Public fields
    }
}
