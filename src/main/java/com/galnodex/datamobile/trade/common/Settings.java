/*
 * Loads app-wide settings from several Android SharedPreferences files into public static fields,
 * and writes those fields back to the same files. Each group has a read method that opens its
 * preferences file, keeps the handle in a private static field and copies every stored value, or
 * its fallback, into a static field. The matching write method puts the fields back through that
 * handle and calls apply(). readAll runs every read method in turn and then sets isInit. Because
 * the write methods reuse the handles the reads set, a group's read method has to run before its
 * write method.
 */
package com.galnodex.datamobile.trade.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.galnodex.datamobile.trade.common.devices.kkm.DM_KKM;
import com.galnodex.datamobile.trade.common.devices.pay_terminals.DM_PAY_TERMINAL;
import com.galnodex.datamobile.trade.common.devices.terminals.DMScanners;
import com.galnodex.datamobile.trade.common.helpers.DMEnums;
import com.galnodex.datamobile.trade.common.helpers.Enums;
import com.galnodex.datamobile.trade.common.helpers.Utils;
import com.galnodex.datamobile.trade.common.objects.BaseFilter;
import com.galnodex.datamobile.trade.common.objects.Shop;
import com.galnodex.datamobile.trade.common.objects.User;

/**
 * Every member is static, so all settings are process-wide state shared by every caller; no
 * instance is created or used here.
 */
public class Settings {

    /**
     * Used both as the initial value of IS_WRITE_LOG and as the fallback readSettings passes when
     * the key is absent, so both places agree.
     */
    public static final Boolean DEF_IS_WRITE_LOG = false;

    /**
     * Set to true only by readAll after all its read methods finish; isInit() reports it.
     */
    private static boolean isInit = false;

    /**
     * These starting values hold until readSettings runs, which replaces each one with the stored
     * value or its own fallback literal.
     */
    public static int DELAY_ORDERS_UPDATE = 20;
    public static int DELAY_DELIVERIES_UPDATE = 20;
    public static int DELAY_NETWORK_SYNC = 30;
    public static int DELAY_NETWORK_LOAD_DATA = 6000;
    public static int DELAY_LOCATION_CHECK = 1;
    /**
     * Not read or written by readSettings or writeSettings, so it keeps this initial value unless
     * other code assigns it.
     */
    public static int KKM_NUMBER_OF_CASH_PAY = 0;
    public static int KKM_NUMBER_OF_CARD_PAY = 1;
    public static int KKM_NUMBER_OF_PREPAY = 2;
    public static int KKM_NUMBER_OF_POSTPAY = 3;
    public static int KKM_NUMBER_OF_OTHER_FORM_PAY = 4;
    /**
     * Persisted by writeSettings and restored by readSettings, with fallbacks 1 and 3 matching
     * these initial values.
     */
    public static int KKM_SLIP_QTY = 1;
    public static int KKM_SLIP_INTERVAL = 3;
    /**
     * Restored through TypeOfSale.getById from a stored int (fallback 0) and saved with getId().
     */
    public static Enums.TypeOfSale TYPE_OF_SALE = Enums.TypeOfSale.AMOUNT;
    /**
     * Screen positions for the soft scanner button, one pair per orientation; each falls back to 0
     * when unset.
     */
    public static int SOFT_SCANNER_BUTTON_POS_X_PORTRAIT = 0;
    public static int SOFT_SCANNER_BUTTON_POS_Y_PORTRAIT = 0;
    public static int SOFT_SCANNER_BUTTON_POS_X_LANDSCAPE = 0;
    public static int SOFT_SCANNER_BUTTON_POS_Y_LANDSCAPE = 0;
    public static DMEnums.DMSoftScannerButtonMode SOFT_SCANNER_BTN_MODE = DMEnums.DMSoftScannerButtonMode.CAMERA;
    public static DMEnums.OrientationsValues AppOrientation = DMEnums.OrientationsValues.PORTRAIT;
    public static Enums.SettingsCreateOrderWithFiscalTags TYPE_CREATE_ORDER_WITH_FISCAL_TAGS = Enums.SettingsCreateOrderWithFiscalTags.USUAL;
    public static DMEnums.TypePay ORDER_TYPE_PAY_DEFAULT = DMEnums.TypePay.MIX;
    public static int STACK_SERVICE_LAST_QTY_DOCS = 0;
    /**
     * Loaded from and saved to the "MagicSettings" file, not the main "Settings" file.
     */
    public static int MAGIC_QTY_TRY = 0;
    /**
     * Neither the read nor the write methods touch this field, so it holds this initial value
     * unless other code changes it.
     */
    public static String SERVICE_TYPE = "REST";

    /**
     * Null until readSettings assigns it via getById. writeSettings calls getValue() on this field
     * and the next one, so calling writeSettings before readSettings throws NullPointerException.
     */
    public static Enums.TypeNavigationService DELIVERY_NAVIGATION_SERVICE;
    public static Enums.DeliveriesOrderBy DELIVERIES_ORDER_BY;

    /**
     * Preference key names. Changing one of these strings makes the next read miss the value saved
     * under the old name and fall back to its default.
     */
    private static String KEY_WEBSERVICE_USERNAME = "WEBSERVICE_USERNAME";
    private static String KEY_WEBSERVICE_PASSWORD = "WEBSERVICE_PASSWORD";
    private static String KEY_WEBSERVICE_IP = "WEBSERVICE_IP";
    private static String KEY_WEBSERVICE_PORT = "WEBSERVICE_PORT";
    private static String KEY_CURRENT_SHOP = "CURRENT_SHOP";
    private static String KEY_DELIVERY_DOCS_FILTER = "DELIVERY_DOCS_FILTER";
    private static String KEY_DELAY_ORDERS_UPDATE = "DELAY_ORDERS_UPDATE";
    private static String KEY_DELAY_DELIVERIES_UPDATE = "DELAY_DELIVERIES_UPDATE";
    private static String KEY_DELAY_NETWORK_SYNC = "DELAY_NETWORK_SYNC";
    private static String KEY_DELAY_NETWORK_LOAD_DATA = "DELAY_NETWORK_LOAD_DATA";
    private static String KEY_DELAY_LOCATION_CHECK = "DELAY_LOCATION_CHECK";
    private static String KEY_PAY_TERMINAL_TYPE_DEVICE = "PAY_TERMINAL_TYPE_DEVICE";
    private static String KEY_PAY_TERMINAL_DEVICE = "PAY_TERMINAL_DEVICE";
    private static String KEY_PAY_TERMINAL_DEVICE_MAC = "PAY_TERMINAL_DEVICE_MAC";
    private static String KEY_KKM_TYPE_DEVICE = "KKM_TYPE_DEVICE";
    private static String KEY_KKM_DEVICE = "KKM_DEVICE";
    private static String KEY_KKM_DEVICE_MAC = "KKM_DEVICE_MAC";
    private static String KEY_USE_NO_SLEEP_MODE = "USE_NO_SLEEP_MODE";
    private static String KEY_USE_CAMERA_AS_SCANNER = "USE_CAMERA_AS_SCANNER";
    private static String KEY_USE_EXTERNAL_SCANNER = "USE_EXTERNAL_SCANNER";
    private static String KEY_EXTERNAL_SCANNER_SENSITIVITY = "EXTERNAL_SCANNER_SENSITIVITY";
    private static String KEY_SCANNER_DEVICE = "SCANNER_DEVICE";
    private static String KEY_SCANKEY = "SCANKEY";
    private static String KEY_SELLER_CREATE_ORDERS_ONLINE = "SELLER_CREATE_ORDERS_ONLINE";
    private static String KEY_SELLER_SEND_EACH_ROW_TO_SERVER = "SELLER_SEND_EACH_ROW_TO_SERVER";
    private static String KEY_SELLER_USE_VAN_SELLING = "SELLER_USE_VAN_SELLING";
    private static String KEY_SELLER_DOC_STATUS_AFTER_FINISH_SERVER_ID = "SELLER_DOC_STATUS_AFTER_FINISH_SERVER_ID";
    private static String KEY_SELLER_PAY_STATUS_WITHOUT_PAY_SERVER_ID = "SELLER_PAY_STATUS_WITHOUT_PAY_SERVER_ID";
    private static String KEY_SELLER_NEED_PAYMENT = "SELLER_NEED_PAYMENT";
    private static String KEY_DELIVERY_DOC_STATUS_AFTER_FINISH_SERVER_ID = "DELIVERY_DOC_STATUS_AFTER_FINISH_SERVER_ID";
    private static String KEY_DELIVERY_PAY_STATUS_WITHOUT_PAY_SERVER_ID = "DELIVERY_PAY_STATUS_WITHOUT_PAY_SERVER_ID";
    private static String KEY_DELIVERY_NAVIGATION_SERVICE = "DELIVERY_NAVIGATION_SERVICE";
    private static String KEY_SELLER_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID = "SELLER_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID";
    private static String KEY_DELIVERY_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID = "DELIVERY_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID";
    private static String KEY_DELIVERIES_ORDER_BY = "DELIVERIES_ORDER_BY";
    private static String KEY_SELLER_USE_SALE_BUYER_CARD_ON_ART_SALE = "SELLER_USE_SALE_BUYER_CARD_ON_ART_SALE";
    private static String KEY_KKM_NUMBER_OF_CARD_PAY = "KKM_NUMBER_OF_CARD_PAY";
    private static String KEY_KKM_NUMBER_OF_PREPAY = "KKM_NUMBER_OF_PREPAY";
    private static String KEY_KKM_NUMBER_OF_POSTPAY = "KKM_NUMBER_OF_POSTPAY";
    private static String KEY_KKM_NUMBER_OF_OTHER_FORM_PAY = "KKM_NUMBER_OF_OTHER_FORM_PAY";
    private static String KEY_APP_WAS_INIT = "APP_WAS_INIT";
    private static String KEY_DELIVERY_CAN_OPEN_ART_CARD_FROM_DOC = "DELIVERY_CAN_OPEN_ART_CARD_FROM_DOC";
    private static String KEY_DELIVERY_CAN_CHANGE_OWNER_DOC = "DELIVERY_CAN_CHANGE_OWNER_DOC";
    private static String KEY_DELIVERY_CAN_CANCEL_POSITIONS = "DELIVERY_CAN_CANCEL_POSITIONS";
    private static String KEY_CHECK_RESTS = "CHECK_RESTS";
    private static String KEY_SEND_USER_DATA_TO_KKM = "SEND_USER_DATA_TO_KKM";
    private static String KEY_NEED_PRINT_COPY_CHEQUE = "NEED_PRINT_COPY_CHEQUE";
    private static String KEY_NEED_WRITE_PLACE_OF_BILLING = "NEED_WRITE_PLACE_OF_BILLING";
    private static String KEY_REQUEST_USER_DATA_ON_CHECKOUT = "REQUEST_USER_DATA_ON_CHECKOUT";
    private static String KEY_REQUEST_COMMENT_ON_CHECKOUT = "REQUEST_COMMENT_ON_CHECKOUT";
    private static String KEY_ORDER_ACCEPT_MARKED_ART_WITHOUT_KM = "ORDER_ACCEPT_MARKED_ART_WITHOUT_KM";
    private static String KEY_DELIVERY_ACCEPT_MARKED_ART_WITHOUT_KM = "DELIVERY_ACCEPT_MARKED_ART_WITHOUT_KM";
    private static String KEY_KKM_ATOL_SETTINGS = "KKM_ATOL_SETTINGS";
    private static String KEY_PAY_ATOL_SETTINGS = "PAY_ATOL_SETTINGS";
    private static String KEY_KKM_UNIVERSAL_ATOL_SETTINGS = "KKM_UNIVERSAL_ATOL_SETTINGS";
    private static String KEY_USE_GPS_TRACKER = "USE_GPS_TRACKER";
    private static String KEY_USE_DEMO_DB = "USE_DEMO_DB";
    private static String KEY_ARTS_VIEW_TYPE = "ARTS_VIEW_TYPE";
    private static String KEY_IS_FIRST_LAUNCH = "IS_FIRST_LAUNCH";
    private static String KEY_USE_SERVICE_LOAD_DATA = "USE_SERVICE_LOAD_DATA";
    private static String KEY_MAGIC_NEED_WS = "MAGIC_NEED_WS";
    private static String KEY_MAGIC_QTY_TRY = "MAGIC_QTY_TRY";
    private static String KEY_MAGIC_DATE = "MAGIC_DATE";
    /**
     * These two values are stored under keys that differ from their field names, so renaming the
     * fields does not affect what is already stored.
     */
    private static String KEY_MAGIC_DELIVERY_IS_ACTIVATED = "MAGIC_D_1";
    private static String KEY_MAGIC_SELLER_IS_ACTIVATED = "MAGIC_S_1";
    /**
     * Public so other code can reach these session keys; they name entries in the
     * "SessionSettings" file.
     */
    public static String KEY_LAST_USER = "LAST_USER";
    public static String KEY_LAST_ADMIN_USER = "LAST_ADMIN_USER";
    private static String KEY_PAY_ME_LOGIN = "PAY_ME_LOGIN";
    private static String KEY_PAY_ME_PASSWORD = "PAY_ME_PASSWORD";
    private static String KEY_MPOS_MERCHANT_ID = "MPOS_MERCHANT_ID";
    private static String KEY_CAN2_LOGIN = "CAN2_LOGIN";
    private static String KEY_CAN2_PASSWORD = "CAN2_PASSWORD";
    private static String KEY_TAP2GO_LOGIN = "TAP2GO_LOGIN";
    private static String KEY_TAP2GO_PASSWORD = "TAP2GO_PASSWORD";
    private static String KEY_PAX_IS_WRITE_LOG = "PAX_IS_WRITE_LOG";
    private static String KEY_KKM_SLIP_QTY = "KKM_SLIP_QTY";
    private static String KEY_KKM_SLIP_INTERVAL = "KKM_SLIP_INTERVAL";

    public static String KEY_SOFT_SCANNER_BUTTON_POS_X_PORTRAIT = "SOFT_SCANNER_BUTTON_POS_X_PORTRAIT";
    public static String KEY_SOFT_SCANNER_BUTTON_POS_Y_PORTRAIT = "SOFT_SCANNER_BUTTON_POS_Y_PORTRAIT";
    public static String KEY_SOFT_SCANNER_BUTTON_POS_X_LANDSCAPE = "SOFT_SCANNER_BUTTON_POS_X_LANDSCAPE";
    public static String KEY_SOFT_SCANNER_BUTTON_POS_Y_LANDSCAPE = "SOFT_SCANNER_BUTTON_POS_Y_LANDSCAPE";
    public static String KEY_SOFT_SCANNER_BTN_MODE = "SOFT_SCANNER_BTN_MODE";
    public static String KEY_TYPE_CREATE_ORDER_WITH_FISCAL_TAGS = "TYPE_CREATE_ORDER_WITH_FISCAL_TAGS";

    public static String KEY_ORDER_DEFAULT_TAG_1171 = "ORDER_DEFAULT_TAG_1171";
    public static String KEY_ORDER_DEFAULT_TAG_1057 = "ORDER_DEFAULT_TAG_1057";
    public static String KEY_STACK_SERVICE_LAST_QTY_DOCS = "STACK_SERVICE_LAST_QTY_DOCS";
    public static String KEY_ORDER_TYPE_PAY_DEFAULT = "ORDER_TYPE_PAY_DEFAULT";
    private static String KEY_TYPE_OF_SALE = "TYPE_OF_SALE";
    private static String KEY_ATOL_ONLINE_TOKEN = "ATOL_ONLINE_TOKEN";
    private static String KEY_ATOL_ONLINE_ADDRESS = "ATOL_ONLINE_ADDRESS";
    private static String KEY_ATOL_ONLINE_LOGIN = "ATOL_ONLINE_LOGIN";
    private static String KEY_ATOL_ONLINE_PASSWORD = "ATOL_ONLINE_PASSWORD";
    private static String KEY_ATOL_ONLINE_GROUPCODE = "ATOL_ONLINE_GROUPCODE";
    private static String KEY_ATOL_ONLINE_KKT_INN = "ATOL_ONLINE_KKT_INN";
    private static String KEY_ATOL_ONLINE_DEFAULT_PROFILE_ID = "ATOL_ONLINE_DEFAULT_PROFILE_ID";
    private static String KEY_CURRENT_USING_DB_ON_SERVER = "CURRENT_USING_DB_ON_SERVER";
    private static String KEY_DB_IS_NEED_RELOAD_DOCS_TO_STACK = "DB_IS_NEED_RELOAD_DOCS_TO_STACK";
    /**
     * DEF_LOG_DAY_AMOUNT is the initial value of LOG_DAY_AMOUNT and the readSettings fallback for
     * it.
     */
    public static final int DEF_LOG_DAY_AMOUNT = 3;
    public static final int MIN_LOG_DAY_AMOUNT = 1;
    private static String KEY_IS_WRITE_LOG = "IS_WRITE_LOG";
    private static String KEY_LOG_DAY_AMOUNT = "LOG_DAY_AMOUNT";

    /**
     * Fields with no initializer keep Java defaults (0, false or null) until readSettings fills
     * them.
     */
    public static int WEBSERVICE_PORT;
    public static int SCANKEY;
    public static String SCANNER_DEVICE;
    public static String KKM_DEVICE;
    public static String KKM_DEVICE_MAC;
    public static String KKM_TYPE_DEVICE;
    public static String PAY_TERMINAL_DEVICE;
    public static String PAY_TERMINAL_DEVICE_MAC;
    public static String PAY_TERMINAL_TYPE_DEVICE;

    /**
     * Derived, not stored: readSettings computes KKM from KKM_TYPE_DEVICE and PAY_TERMINAL from
     * PAY_TERMINAL_TYPE_DEVICE. writeSettings saves only the type strings, so after changing a
     * type string these fields change only on the next readSettings.
     */
    public static DMEnums.TypeKKM KKM;
    public static DMEnums.TypePayTerminal PAY_TERMINAL;
    /**
     * Restored from the main file with fallback false and written back by writeSettings.
     */
    public static boolean APP_WAS_INIT;

    public static String WEBSERVICE_USERNAME;
    public static String WEBSERVICE_PASSWORD;
    public static String WEBSERVICE_IP;

    public static boolean SELLER_CREATE_ORDERS_ONLINE;
    public static boolean SELLER_SEND_EACH_ROW_TO_SERVER;
    /**
     * Initial values for code that runs before readSettings; readSettings overwrites both with the
     * stored value or false.
     */
    public static boolean SELLER_USE_VAN_SELLING = false;
    public static boolean SELLER_USE_SALE_BUYER_CARD_ON_ART_SALE = false;
    public static int SELLER_DOC_STATUS_AFTER_FINISH_SERVER_ID;
    public static int SELLER_PAY_STATUS_WITHOUT_PAY_SERVER_ID;
    public static boolean SELLER_NEED_PAYMENT;
    public static int SELLER_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID;

    public static boolean DELIVERY_CAN_OPEN_ART_CARD_FROM_DOC;
    public static boolean DELIVERY_CAN_CHANGE_OWNER_DOC;
    public static boolean DELIVERY_CAN_CANCEL_POSITIONS;
    public static boolean DELIVERY_ACCEPT_MARKED_ART_WITHOUT_KM;

    public static boolean ORDER_ACCEPT_MARKED_ART_WITHOUT_KM;
    public static boolean ORDER_REQUEST_COMMENT_ON_CHECKOUT;
    public static String  ORDER_DEFAULT_TAG_1171;
    public static String  ORDER_DEFAULT_TAG_1057;

    public static int DELIVERY_DOC_STATUS_AFTER_FINISH_SERVER_ID;
    public static int DELIVERY_PAY_STATUS_WITHOUT_PAY_SERVER_ID;
    public static int DELIVERY_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID;
    public static boolean CHECK_RESTS = false;
    public static boolean USE_DEMO_DB = false;
    public static boolean SEND_USER_DATA_TO_KKM;
    public static boolean NEED_PRINT_COPY_CHEQUE;
    public static boolean NEED_WRITE_PLACE_OF_BILLING;
    public static boolean REQUEST_USER_DATA_ON_CHECKOUT;
    public static boolean MAGIC_NEED_WS = false;

    public static boolean MAGIC_DELIVERY_IS_ACTIVATED;
    public static boolean MAGIC_SELLER_IS_ACTIVATED;

    public static boolean PAX_IS_WRITE_LOG;

    /**
     * Derived from SCANNER_DEVICE by readSettings through DMScanners.getVendorScanner. It is not
     * stored itself, so it tracks a new SCANNER_DEVICE only after the next readSettings.
     */
    public static DMScanners.Terminals CurrentVendorScanner = DMScanners.Terminals.UNIVERSAL;

    /**
     * A boxed Boolean. writeSettings passes it to putBoolean, which unboxes it, so assigning null
     * here makes writeSettings throw NullPointerException.
     */
    public static Boolean IS_WRITE_LOG = DEF_IS_WRITE_LOG;
    public static int LOG_DAY_AMOUNT = DEF_LOG_DAY_AMOUNT;

    /**
     * Filled by readMagicServiceSettings. If nothing is stored, it becomes the current date-time
     * string at read time.
     */
    public static String MAGIC_DATE;

    /**
     * Restored by matching a stored title string, not an id; see readSettings and writeSettings.
     */
    public static Enums.ArtsViewType ARTS_VIEW_TYPE;

    /**
     * Both users are kept as Gson JSON in "SessionSettings". They stay null until a non-empty JSON
     * value has been read or assigned.
     */
    public static User LAST_USER;
    public static User LAST_ADMIN_USER;

    public static String TAP2GO_LOGIN;
    public static String TAP2GO_PASSWORD;
    public static String CAN2_LOGIN;
    public static String CAN2_PASSWORD;
    public static String PAY_ME_LOGIN;
    public static String PAY_ME_PASSWORD;
    public static String MPOS_MERCHANT_ID;
    public static boolean USE_EXTERNAL_SCANNER;
    public static boolean USE_NO_SLEEP_MODE;
    public static int EXTERNAL_SCANNER_SENSITIVITY;
    public static boolean USE_CAMERA_AS_SCANNER;

    /**
     * Held as raw strings from the "SettingsAtolKKM" file; this class stores and returns them
     * without parsing.
     */
    public static String KKM_ATOL_SETTINGS;
    public static String PAY_ATOL_SETTINGS;
    public static String KKM_UNIVERSAL_ATOL_SETTINGS;
    public static boolean IS_FIRST_LAUNCH;
    public static boolean USE_GPS_TRACKER;
    public static boolean USE_SERVICE_LOAD_DATA;
    public static String CURRENT_USING_DB_ON_SERVER;
    public static boolean DB_IS_NEED_RELOAD_DOCS_TO_STACK;
    /**
     * Restored from Gson JSON by readSettings. An empty stored value gives a new Shop(), and a
     * parse failure leaves the previous value, which is null on the first read.
     */
    public static Shop CURRENT_SHOP;
    /**
     * Unlike CURRENT_SHOP, an empty stored value leaves this field as it was, so it stays null
     * until a filter has been saved and read back.
     */
    public static BaseFilter DELIVERY_DOCS_FILTER;

    //API AtolOnline
    public static String ATOL_ONLINE_TOKEN = "";
    /**
     * Start as empty strings and 0 so code that reads them before readAtolOnlineSettings gets
     * empty values rather than null.
     */
    public static String ATOL_ONLINE_ADDRESS = "";
    public static String ATOL_ONLINE_LOGIN = "";
    public static String ATOL_ONLINE_PASSWORD = "";
    public static String ATOL_ONLINE_GROUPCODE = "";
    public static String ATOL_ONLINE_KKT_INN = "";
    public static int ATOL_ONLINE_DEFAULT_PROFILE_ID = 0;

    /**
     * Handles for the "Settings", "SettingsAtolKKM", "MagicSettings", "SessionSettings" and
     * "AtolOnlineSettings" files. Each is set by its read method, and the matching write method
     * dereferences it, so each write method throws NullPointerException if its read method has not
     * run yet.
     */
    private static SharedPreferences mPreferences;
    private static SharedPreferences mAtolKKMPreferences;
    private static SharedPreferences mMagicServicePreferences;
    private static SharedPreferences mSessionPreferences;
    private static SharedPreferences atolOnlinePreferences;

    /**
     * Read All Settings
     */
    public static void readAll() {
        // Every group is read from its own file, so changing the order of these calls does not
        // change any loaded value. isInit is set only after all of them have run.
        readMagicServiceSettings();
        readATOLSettings();
        readAtolUniversalSettings();
        readSessionSettings();
        readSettings();
        readAtolOnlineSettings();
        // Opens the "Params" preferences file and hands the handle to Core; this class does not
        // read from it.
        Core.mGuidPreferences = Core.Companion.getContext().getSharedPreferences("Params", Context.MODE_PRIVATE);
        // Set last, so isInit() returns true only once every read above has finished.
        setIsInit(true);
    }

    /**
     * Reads the main "Settings" file. Each getter returns the stored value or the literal fallback
     * given here, and several enum and object fields are derived from stored ints, strings or
     * JSON. It also sets mPreferences, which writeSettings needs.
     */
    public static void readSettings() {
        Context context = Core.Companion.getContext();
        // Keeps the handle so writeSettings can edit the same file later.
        mPreferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        WEBSERVICE_USERNAME = mPreferences.getString(KEY_WEBSERVICE_USERNAME, "admin");
        WEBSERVICE_PASSWORD = mPreferences.getString(KEY_WEBSERVICE_PASSWORD, "123321");
        WEBSERVICE_IP = mPreferences.getString(KEY_WEBSERVICE_IP, "192.168.1.1");
        SCANNER_DEVICE = mPreferences.getString(KEY_SCANNER_DEVICE, "Universal");
        KKM_DEVICE = mPreferences.getString(KEY_KKM_DEVICE, "");
        KKM_DEVICE_MAC = mPreferences.getString(KEY_KKM_DEVICE_MAC, "");
        KKM_TYPE_DEVICE = mPreferences.getString(KEY_KKM_TYPE_DEVICE, "Эмулятор");
        // Looked up from the stored type string; for example, with nothing stored the fallback
        // string is passed to DM_KKM.getTypeKKM and its result becomes KKM.
        KKM = DM_KKM.getTypeKKM(KKM_TYPE_DEVICE);
        PAY_TERMINAL_DEVICE = mPreferences.getString(KEY_PAY_TERMINAL_DEVICE, "");
        PAY_TERMINAL_DEVICE_MAC = mPreferences.getString(KEY_PAY_TERMINAL_DEVICE_MAC, "");
        PAY_TERMINAL_TYPE_DEVICE = mPreferences.getString(KEY_PAY_TERMINAL_TYPE_DEVICE, "Нет");
        // The same pattern for the payment terminal: the stored or fallback type string goes
        // through DM_PAY_TERMINAL.getTypePayTerminal.
        PAY_TERMINAL = DM_PAY_TERMINAL.getTypePayTerminal(PAY_TERMINAL_TYPE_DEVICE);
        WEBSERVICE_PORT = mPreferences.getInt(KEY_WEBSERVICE_PORT, 9000);
        SCANKEY = mPreferences.getInt(KEY_SCANKEY, 0);
        KKM_NUMBER_OF_CARD_PAY = mPreferences.getInt(KEY_KKM_NUMBER_OF_CARD_PAY, 1);
        KKM_NUMBER_OF_PREPAY = mPreferences.getInt(KEY_KKM_NUMBER_OF_PREPAY, 2);
        KKM_NUMBER_OF_POSTPAY = mPreferences.getInt(KEY_KKM_NUMBER_OF_POSTPAY, 3);
        KKM_NUMBER_OF_OTHER_FORM_PAY = mPreferences.getInt(KEY_KKM_NUMBER_OF_OTHER_FORM_PAY, 4);
        DELAY_ORDERS_UPDATE = mPreferences.getInt(KEY_DELAY_ORDERS_UPDATE, 20);
        DELAY_NETWORK_SYNC = mPreferences.getInt(KEY_DELAY_NETWORK_SYNC, 30);
        DELAY_NETWORK_LOAD_DATA = mPreferences.getInt(KEY_DELAY_NETWORK_LOAD_DATA, 6000);
        DELAY_DELIVERIES_UPDATE = mPreferences.getInt(KEY_DELAY_DELIVERIES_UPDATE, 20);
        // Falls back to 0 when the key is absent, which replaces the initial field value of 1.
        DELAY_LOCATION_CHECK = mPreferences.getInt(KEY_DELAY_LOCATION_CHECK, 0);
        EXTERNAL_SCANNER_SENSITIVITY = mPreferences.getInt(KEY_EXTERNAL_SCANNER_SENSITIVITY, 40);
        SELLER_DOC_STATUS_AFTER_FINISH_SERVER_ID = mPreferences.getInt(KEY_SELLER_DOC_STATUS_AFTER_FINISH_SERVER_ID, 0);
        DELIVERY_DOC_STATUS_AFTER_FINISH_SERVER_ID = mPreferences.getInt(KEY_DELIVERY_DOC_STATUS_AFTER_FINISH_SERVER_ID, 0);
        DELIVERY_PAY_STATUS_WITHOUT_PAY_SERVER_ID = mPreferences.getInt(KEY_DELIVERY_PAY_STATUS_WITHOUT_PAY_SERVER_ID, 0);
        SELLER_PAY_STATUS_WITHOUT_PAY_SERVER_ID = mPreferences.getInt(KEY_SELLER_PAY_STATUS_WITHOUT_PAY_SERVER_ID, 0);
        // Enum settings are stored as ints and turned back into constants by getById, with 0 as
        // the fallback id; writeSettings stores getValue() for these two.
        DELIVERY_NAVIGATION_SERVICE = Enums.TypeNavigationService.Companion.getById(mPreferences.getInt(KEY_DELIVERY_NAVIGATION_SERVICE, 0));
        DELIVERIES_ORDER_BY = Enums.DeliveriesOrderBy.Companion.getById(mPreferences.getInt(KEY_DELIVERIES_ORDER_BY, 0));
        DELIVERY_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID = mPreferences.getInt(KEY_DELIVERY_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID, 0);
        SELLER_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID = mPreferences.getInt(KEY_SELLER_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID, 0);
        KKM_SLIP_QTY = mPreferences.getInt(KEY_KKM_SLIP_QTY, 1);
        KKM_SLIP_INTERVAL = mPreferences.getInt(KEY_KKM_SLIP_INTERVAL, 3);

        STACK_SERVICE_LAST_QTY_DOCS = mPreferences.getInt(KEY_STACK_SERVICE_LAST_QTY_DOCS, 0);

        // Booleans default to false unless a fallback of true is given, as on the seller lines
        // below.
        APP_WAS_INIT = mPreferences.getBoolean(KEY_APP_WAS_INIT, false);
        USE_EXTERNAL_SCANNER = mPreferences.getBoolean(KEY_USE_EXTERNAL_SCANNER, false);
        USE_NO_SLEEP_MODE = mPreferences.getBoolean(KEY_USE_NO_SLEEP_MODE, false);
        USE_CAMERA_AS_SCANNER = mPreferences.getBoolean(KEY_USE_CAMERA_AS_SCANNER, false);
        // With nothing stored, orders are created online and each row is sent to the server,
        // because both fallbacks are true.
        SELLER_CREATE_ORDERS_ONLINE = mPreferences.getBoolean(KEY_SELLER_CREATE_ORDERS_ONLINE, true);
        SELLER_SEND_EACH_ROW_TO_SERVER = mPreferences.getBoolean(KEY_SELLER_SEND_EACH_ROW_TO_SERVER, true);
        SELLER_USE_VAN_SELLING = mPreferences.getBoolean(KEY_SELLER_USE_VAN_SELLING, false);
        SELLER_USE_SALE_BUYER_CARD_ON_ART_SALE = mPreferences.getBoolean(KEY_SELLER_USE_SALE_BUYER_CARD_ON_ART_SALE, false);
        SELLER_NEED_PAYMENT = mPreferences.getBoolean(KEY_SELLER_NEED_PAYMENT, true);
        CHECK_RESTS = mPreferences.getBoolean(KEY_CHECK_RESTS, false);
        USE_DEMO_DB = mPreferences.getBoolean(KEY_USE_DEMO_DB, false);
        // The stored value is a title string. With nothing stored, the fallback is TILE's title
        // for this context, and getByTitle maps that title back to a constant.
        ARTS_VIEW_TYPE = Enums.ArtsViewType.Companion
                .getByTitle(context, mPreferences.getString(KEY_ARTS_VIEW_TYPE, Enums.ArtsViewType.TILE.toTitleString(context)));
        IS_FIRST_LAUNCH = mPreferences.getBoolean(KEY_IS_FIRST_LAUNCH, true);
        USE_GPS_TRACKER = mPreferences.getBoolean(KEY_USE_GPS_TRACKER, false);
        USE_SERVICE_LOAD_DATA = mPreferences.getBoolean(KEY_USE_SERVICE_LOAD_DATA, false);

        SEND_USER_DATA_TO_KKM = mPreferences.getBoolean(KEY_SEND_USER_DATA_TO_KKM, true);
        NEED_PRINT_COPY_CHEQUE = mPreferences.getBoolean(KEY_NEED_PRINT_COPY_CHEQUE, false);
        NEED_WRITE_PLACE_OF_BILLING = mPreferences.getBoolean(KEY_NEED_WRITE_PLACE_OF_BILLING, false);
        ORDER_REQUEST_COMMENT_ON_CHECKOUT = mPreferences.getBoolean(KEY_REQUEST_COMMENT_ON_CHECKOUT, false);

        ORDER_ACCEPT_MARKED_ART_WITHOUT_KM = mPreferences.getBoolean(KEY_ORDER_ACCEPT_MARKED_ART_WITHOUT_KM, false);
        DELIVERY_ACCEPT_MARKED_ART_WITHOUT_KM = mPreferences.getBoolean(KEY_DELIVERY_ACCEPT_MARKED_ART_WITHOUT_KM, false);

        DELIVERY_CAN_OPEN_ART_CARD_FROM_DOC = mPreferences.getBoolean(KEY_DELIVERY_CAN_OPEN_ART_CARD_FROM_DOC, true);
        DELIVERY_CAN_CANCEL_POSITIONS = mPreferences.getBoolean(KEY_DELIVERY_CAN_CANCEL_POSITIONS, true);
        DELIVERY_CAN_CHANGE_OWNER_DOC = mPreferences.getBoolean(KEY_DELIVERY_CAN_CHANGE_OWNER_DOC, true);

        SOFT_SCANNER_BUTTON_POS_X_PORTRAIT = mPreferences.getInt(KEY_SOFT_SCANNER_BUTTON_POS_X_PORTRAIT, 0);
        SOFT_SCANNER_BUTTON_POS_Y_PORTRAIT = mPreferences.getInt(KEY_SOFT_SCANNER_BUTTON_POS_Y_PORTRAIT, 0);
        SOFT_SCANNER_BUTTON_POS_X_LANDSCAPE = mPreferences.getInt(KEY_SOFT_SCANNER_BUTTON_POS_X_LANDSCAPE, 0);
        SOFT_SCANNER_BUTTON_POS_Y_LANDSCAPE = mPreferences.getInt(KEY_SOFT_SCANNER_BUTTON_POS_Y_LANDSCAPE, 0);

        // The stored int is used directly as an index into values(), so a stored number outside 0
        // to values().length-1 throws ArrayIndexOutOfBoundsException. With nothing stored, index 2
        // picks the third constant.
        ORDER_TYPE_PAY_DEFAULT = DMEnums.TypePay.values()[mPreferences.getInt(KEY_ORDER_TYPE_PAY_DEFAULT, 2)];

        // Mapped by fromId from the stored int, with 0 as the fallback id; writeSettings saves
        // getValue().
        SOFT_SCANNER_BTN_MODE = DMEnums.DMSoftScannerButtonMode.fromId(mPreferences.getInt(KEY_SOFT_SCANNER_BTN_MODE, 0));

        // Restored by getById with fallback id 0 and saved by writeSettings through getValue().
        TYPE_CREATE_ORDER_WITH_FISCAL_TAGS =
                Enums.SettingsCreateOrderWithFiscalTags.Companion.getById(mPreferences.getInt(KEY_TYPE_CREATE_ORDER_WITH_FISCAL_TAGS, 0));

        ORDER_DEFAULT_TAG_1057 = mPreferences.getString(KEY_ORDER_DEFAULT_TAG_1057, "");
        ORDER_DEFAULT_TAG_1171 = mPreferences.getString(KEY_ORDER_DEFAULT_TAG_1171, "");

        PAY_ME_LOGIN = mPreferences.getString(KEY_PAY_ME_LOGIN, "");
        PAY_ME_PASSWORD = mPreferences.getString(KEY_PAY_ME_PASSWORD, "");

        CAN2_LOGIN = mPreferences.getString(KEY_CAN2_LOGIN, "");
        CAN2_PASSWORD = mPreferences.getString(KEY_CAN2_PASSWORD, "");
        TAP2GO_LOGIN = mPreferences.getString(KEY_TAP2GO_LOGIN, "");
        TAP2GO_PASSWORD = mPreferences.getString(KEY_TAP2GO_PASSWORD, "");

        MPOS_MERCHANT_ID = mPreferences.getString(KEY_MPOS_MERCHANT_ID, "");

        // TypeOfSale is restored by getById and saved by writeSettings through getId().
        TYPE_OF_SALE = Enums.TypeOfSale.Companion.getById(mPreferences.getInt(KEY_TYPE_OF_SALE, 0));

        PAX_IS_WRITE_LOG = mPreferences.getBoolean(KEY_PAX_IS_WRITE_LOG, false);

        REQUEST_USER_DATA_ON_CHECKOUT = mPreferences.getBoolean(KEY_REQUEST_USER_DATA_ON_CHECKOUT, false);

        // The try block means a malformed stored shop JSON does not stop the remaining settings
        // below from loading; the exception is only printed.
        try {
            String shopJSON = mPreferences.getString(KEY_CURRENT_SHOP, "");
            // Null or empty JSON gives a fresh Shop, so CURRENT_SHOP is non-null after a run that
            // reaches this branch.
            if (!Utils.nullOrEmpty(shopJSON)) {
                CURRENT_SHOP = new Gson().fromJson(shopJSON, Shop.class);
            } else {
                CURRENT_SHOP = new Shop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Same guard as the shop block, except empty JSON leaves DELIVERY_DOCS_FILTER unchanged
        // rather than creating a default filter.
        try {
            String filterJSON = mPreferences.getString(KEY_DELIVERY_DOCS_FILTER, "");
            if (!Utils.nullOrEmpty(filterJSON)) {
                DELIVERY_DOCS_FILTER = new Gson().fromJson(filterJSON, BaseFilter.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Has to run after SCANNER_DEVICE is read above, because the vendor scanner is derived
        // from that string.
        CurrentVendorScanner = DMScanners.getVendorScanner(SCANNER_DEVICE);

        CURRENT_USING_DB_ON_SERVER = mPreferences.getString(KEY_CURRENT_USING_DB_ON_SERVER, "");
        // Fallback true: with nothing stored, this flag reads as needing a reload.
        DB_IS_NEED_RELOAD_DOCS_TO_STACK = mPreferences.getBoolean(KEY_DB_IS_NEED_RELOAD_DOCS_TO_STACK, true);

        // The shared DEF_ constants serve as fallbacks, so a missing key gives the same values the
        // fields started with.
        IS_WRITE_LOG = mPreferences.getBoolean(KEY_IS_WRITE_LOG, DEF_IS_WRITE_LOG);
        LOG_DAY_AMOUNT = mPreferences.getInt(KEY_LOG_DAY_AMOUNT, DEF_LOG_DAY_AMOUNT);
    }

    /**
     * Writes the main settings group back through mPreferences, which readSettings must have set
     * first. The enum fields used with getValue() and ARTS_VIEW_TYPE must be non-null. All puts go
     * into one editor and are applied together at the end.
     */
    public static void writeSettings() {
        Context context = Core.Companion.getContext();
        // One editor collects every change so they are applied as a single batch by apply() below.
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(KEY_WEBSERVICE_USERNAME, WEBSERVICE_USERNAME);
        editor.putString(KEY_WEBSERVICE_PASSWORD, WEBSERVICE_PASSWORD);
        editor.putString(KEY_WEBSERVICE_IP, WEBSERVICE_IP);
        editor.putString(KEY_SCANNER_DEVICE, SCANNER_DEVICE);
        editor.putString(KEY_KKM_DEVICE, KKM_DEVICE);
        editor.putString(KEY_KKM_DEVICE_MAC, KKM_DEVICE_MAC);
        editor.putString(KEY_KKM_TYPE_DEVICE, KKM_TYPE_DEVICE);
        editor.putString(KEY_PAY_ME_LOGIN, PAY_ME_LOGIN);
        editor.putString(KEY_PAY_ME_PASSWORD, PAY_ME_PASSWORD);
        editor.putString(KEY_MPOS_MERCHANT_ID, MPOS_MERCHANT_ID);
        editor.putString(KEY_CAN2_LOGIN, CAN2_LOGIN);
        editor.putString(KEY_CAN2_PASSWORD, CAN2_PASSWORD);
        editor.putString(KEY_TAP2GO_LOGIN, TAP2GO_LOGIN);
        editor.putString(KEY_TAP2GO_PASSWORD, TAP2GO_PASSWORD);
        editor.putBoolean(KEY_PAX_IS_WRITE_LOG, PAX_IS_WRITE_LOG);
        editor.putString(KEY_PAY_TERMINAL_DEVICE, PAY_TERMINAL_DEVICE);
        editor.putString(KEY_PAY_TERMINAL_DEVICE_MAC, PAY_TERMINAL_DEVICE_MAC);
        editor.putString(KEY_PAY_TERMINAL_TYPE_DEVICE, PAY_TERMINAL_TYPE_DEVICE);
        editor.putString(KEY_ORDER_DEFAULT_TAG_1057, ORDER_DEFAULT_TAG_1057);
        editor.putString(KEY_ORDER_DEFAULT_TAG_1171, ORDER_DEFAULT_TAG_1171);
        editor.putInt(KEY_WEBSERVICE_PORT, WEBSERVICE_PORT);
        editor.putInt(KEY_SCANKEY, SCANKEY);
        editor.putInt(KEY_DELAY_LOCATION_CHECK, DELAY_LOCATION_CHECK);
        editor.putInt(KEY_DELAY_NETWORK_SYNC, DELAY_NETWORK_SYNC);
        editor.putInt(KEY_DELAY_NETWORK_LOAD_DATA, DELAY_NETWORK_LOAD_DATA);
        editor.putInt(KEY_DELAY_ORDERS_UPDATE, DELAY_ORDERS_UPDATE);
        // Stores at least 1 for the deliveries delay: for example 0 or -5 is saved as 1 and 20 as
        // 20. The next line clamps the in-memory field the same way, so field and stored value
        // match.
        editor.putInt(KEY_DELAY_DELIVERIES_UPDATE, DELAY_DELIVERIES_UPDATE > 0 ? DELAY_DELIVERIES_UPDATE : 1);
        if (DELAY_DELIVERIES_UPDATE <= 0) DELAY_DELIVERIES_UPDATE = 1;
        editor.putInt(KEY_SELLER_DOC_STATUS_AFTER_FINISH_SERVER_ID, SELLER_DOC_STATUS_AFTER_FINISH_SERVER_ID);
        editor.putInt(KEY_DELIVERY_DOC_STATUS_AFTER_FINISH_SERVER_ID, DELIVERY_DOC_STATUS_AFTER_FINISH_SERVER_ID);
        editor.putInt(KEY_DELIVERY_PAY_STATUS_WITHOUT_PAY_SERVER_ID, DELIVERY_PAY_STATUS_WITHOUT_PAY_SERVER_ID);
        editor.putInt(KEY_SELLER_PAY_STATUS_WITHOUT_PAY_SERVER_ID, SELLER_PAY_STATUS_WITHOUT_PAY_SERVER_ID);
        // getValue() gives the int that readSettings passes back to getById.
        editor.putInt(KEY_DELIVERY_NAVIGATION_SERVICE, DELIVERY_NAVIGATION_SERVICE.getValue());
        editor.putInt(KEY_DELIVERIES_ORDER_BY, DELIVERIES_ORDER_BY.getValue());
        editor.putInt(KEY_SELLER_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID, SELLER_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID);
        editor.putInt(KEY_DELIVERY_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID, DELIVERY_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID);
        editor.putInt(KEY_KKM_NUMBER_OF_CARD_PAY, KKM_NUMBER_OF_CARD_PAY);
        editor.putInt(KEY_KKM_NUMBER_OF_PREPAY, KKM_NUMBER_OF_PREPAY);
        editor.putInt(KEY_KKM_NUMBER_OF_POSTPAY, KKM_NUMBER_OF_POSTPAY);
        editor.putInt(KEY_KKM_NUMBER_OF_OTHER_FORM_PAY, KKM_NUMBER_OF_OTHER_FORM_PAY);
        // Saved through getValue(), while readSettings uses the stored int as an index into
        // values().
        editor.putInt(KEY_ORDER_TYPE_PAY_DEFAULT, ORDER_TYPE_PAY_DEFAULT.getValue());
        editor.putInt(KEY_KKM_SLIP_QTY, KKM_SLIP_QTY);
        editor.putInt(KEY_KKM_SLIP_INTERVAL, KKM_SLIP_INTERVAL);
        editor.putInt(KEY_SOFT_SCANNER_BUTTON_POS_X_PORTRAIT, SOFT_SCANNER_BUTTON_POS_X_PORTRAIT);
        editor.putInt(KEY_SOFT_SCANNER_BUTTON_POS_Y_PORTRAIT, SOFT_SCANNER_BUTTON_POS_Y_PORTRAIT);
        editor.putInt(KEY_SOFT_SCANNER_BUTTON_POS_X_LANDSCAPE, SOFT_SCANNER_BUTTON_POS_X_LANDSCAPE);
        editor.putInt(KEY_SOFT_SCANNER_BUTTON_POS_Y_LANDSCAPE, SOFT_SCANNER_BUTTON_POS_Y_LANDSCAPE);
        editor.putBoolean(KEY_USE_CAMERA_AS_SCANNER, USE_CAMERA_AS_SCANNER);
        editor.putInt(KEY_SOFT_SCANNER_BTN_MODE, SOFT_SCANNER_BTN_MODE.getValue());
        editor.putBoolean(KEY_USE_EXTERNAL_SCANNER, USE_EXTERNAL_SCANNER);
        editor.putInt(KEY_EXTERNAL_SCANNER_SENSITIVITY, EXTERNAL_SCANNER_SENSITIVITY);
        editor.putInt(KEY_TYPE_CREATE_ORDER_WITH_FISCAL_TAGS, TYPE_CREATE_ORDER_WITH_FISCAL_TAGS.getValue());
        editor.putInt(KEY_STACK_SERVICE_LAST_QTY_DOCS, STACK_SERVICE_LAST_QTY_DOCS);
        // Stored through getId(), which readSettings passes back to TypeOfSale.getById.
        editor.putInt(KEY_TYPE_OF_SALE, TYPE_OF_SALE.getId());
        editor.putBoolean(KEY_USE_NO_SLEEP_MODE, USE_NO_SLEEP_MODE);
        editor.putBoolean(KEY_SELLER_CREATE_ORDERS_ONLINE, SELLER_CREATE_ORDERS_ONLINE);
        editor.putBoolean(KEY_SELLER_SEND_EACH_ROW_TO_SERVER, SELLER_SEND_EACH_ROW_TO_SERVER);
        editor.putBoolean(KEY_SELLER_USE_VAN_SELLING, SELLER_USE_VAN_SELLING);
        editor.putBoolean(KEY_SELLER_USE_SALE_BUYER_CARD_ON_ART_SALE, SELLER_USE_SALE_BUYER_CARD_ON_ART_SALE);
        editor.putBoolean(KEY_SELLER_NEED_PAYMENT, SELLER_NEED_PAYMENT);
        editor.putBoolean(KEY_APP_WAS_INIT, APP_WAS_INIT);
        editor.putBoolean(KEY_CHECK_RESTS, CHECK_RESTS);
        editor.putBoolean(KEY_USE_DEMO_DB, USE_DEMO_DB);
        // Saved as a title string produced for the current context, which readSettings matches
        // with getByTitle using the context it has then.
        editor.putString(KEY_ARTS_VIEW_TYPE, ARTS_VIEW_TYPE.toTitleString(context));
        editor.putBoolean(KEY_IS_FIRST_LAUNCH, IS_FIRST_LAUNCH);
        editor.putBoolean(KEY_USE_GPS_TRACKER, USE_GPS_TRACKER);
        editor.putBoolean(KEY_USE_SERVICE_LOAD_DATA, USE_SERVICE_LOAD_DATA);
        editor.putBoolean(KEY_REQUEST_USER_DATA_ON_CHECKOUT, REQUEST_USER_DATA_ON_CHECKOUT);
        editor.putBoolean(KEY_REQUEST_COMMENT_ON_CHECKOUT, ORDER_REQUEST_COMMENT_ON_CHECKOUT);
        editor.putBoolean(KEY_ORDER_ACCEPT_MARKED_ART_WITHOUT_KM, ORDER_ACCEPT_MARKED_ART_WITHOUT_KM);
        editor.putBoolean(KEY_DELIVERY_ACCEPT_MARKED_ART_WITHOUT_KM, DELIVERY_ACCEPT_MARKED_ART_WITHOUT_KM);
        editor.putBoolean(KEY_SEND_USER_DATA_TO_KKM, SEND_USER_DATA_TO_KKM);
        editor.putBoolean(KEY_NEED_PRINT_COPY_CHEQUE, NEED_PRINT_COPY_CHEQUE);
        editor.putBoolean(KEY_NEED_WRITE_PLACE_OF_BILLING, NEED_WRITE_PLACE_OF_BILLING);
        editor.putBoolean(KEY_DELIVERY_CAN_OPEN_ART_CARD_FROM_DOC, DELIVERY_CAN_OPEN_ART_CARD_FROM_DOC);
        editor.putBoolean(KEY_DELIVERY_CAN_CANCEL_POSITIONS, DELIVERY_CAN_CANCEL_POSITIONS);
        editor.putBoolean(KEY_DELIVERY_CAN_CHANGE_OWNER_DOC, DELIVERY_CAN_CHANGE_OWNER_DOC);
        editor.putString(KEY_CURRENT_USING_DB_ON_SERVER, CURRENT_USING_DB_ON_SERVER);
        editor.putBoolean(KEY_DB_IS_NEED_RELOAD_DOCS_TO_STACK, DB_IS_NEED_RELOAD_DOCS_TO_STACK);

        try {
            // A null shop is stored as an empty string, and readSettings turns an empty string
            // into a new Shop(). A Gson failure is printed and leaves the previous stored value in
            // place.
            editor.putString(KEY_CURRENT_SHOP, (CURRENT_SHOP != null) ? new Gson().toJson(CURRENT_SHOP) : "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null filter is stored as an empty string, which readSettings treats as "leave the
        // field unchanged".
        try {
            if (DELIVERY_DOCS_FILTER != null) {
                editor.putString(KEY_DELIVERY_DOCS_FILTER, new Gson().toJson(DELIVERY_DOCS_FILTER));
            } else {
                editor.putString(KEY_DELIVERY_DOCS_FILTER, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // IS_WRITE_LOG is unboxed here, so it must be non-null.
        editor.putBoolean(KEY_IS_WRITE_LOG, IS_WRITE_LOG);
        editor.putInt(KEY_LOG_DAY_AMOUNT, LOG_DAY_AMOUNT);

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so this method returns without waiting for storage.
        editor.apply();
    }

    /**
     * Reads the "MagicSettings" group into its fields and keeps the handle for
     * writeMagicServiceSettings.
     */
    public static void readMagicServiceSettings() {
        Context context = Core.Companion.getContext();
        mMagicServicePreferences = context.getSharedPreferences("MagicSettings", Context.MODE_PRIVATE);
        MAGIC_NEED_WS = mMagicServicePreferences.getBoolean(KEY_MAGIC_NEED_WS, false);
        MAGIC_QTY_TRY = mMagicServicePreferences.getInt(KEY_MAGIC_QTY_TRY, 0);
        // Uses the current date-time as the fallback, so on a first run with nothing stored each
        // read yields a fresh timestamp until writeMagicServiceSettings saves one.
        MAGIC_DATE = mMagicServicePreferences.getString(KEY_MAGIC_DATE, Utils.getCurrentDateTime());
        // Both activation flags read as true when their keys are absent.
        MAGIC_DELIVERY_IS_ACTIVATED = mMagicServicePreferences.getBoolean(KEY_MAGIC_DELIVERY_IS_ACTIVATED, true);
        MAGIC_SELLER_IS_ACTIVATED = mMagicServicePreferences.getBoolean(KEY_MAGIC_SELLER_IS_ACTIVATED, true);
    }

    /**
     * Uses the handle from readMagicServiceSettings, so that read must come first. All five magic
     * values are written back and applied together.
     */
    public static void writeMagicServiceSettings() {
        SharedPreferences.Editor editor = mMagicServicePreferences.edit();
        editor.putBoolean(KEY_MAGIC_NEED_WS, MAGIC_NEED_WS);
        editor.putBoolean(KEY_MAGIC_DELIVERY_IS_ACTIVATED, MAGIC_DELIVERY_IS_ACTIVATED);
        editor.putBoolean(KEY_MAGIC_SELLER_IS_ACTIVATED, MAGIC_SELLER_IS_ACTIVATED);
        editor.putInt(KEY_MAGIC_QTY_TRY, MAGIC_QTY_TRY);
        editor.putString(KEY_MAGIC_DATE, MAGIC_DATE);
        editor.apply();
    }

    /**
     * Opens the "SettingsAtolKKM" file and loads the two device setting strings, each falling back
     * to an empty string.
     */
    public static void readATOLSettings() {
        Context context = Core.Companion.getContext();
        mAtolKKMPreferences = context.getSharedPreferences("SettingsAtolKKM", Context.MODE_PRIVATE);
        KKM_ATOL_SETTINGS = mAtolKKMPreferences.getString(KEY_KKM_ATOL_SETTINGS, "");
        PAY_ATOL_SETTINGS = mAtolKKMPreferences.getString(KEY_PAY_ATOL_SETTINGS, "");
    }

    /**
     * Writes the two strings back through the shared handle, which readATOLSettings or
     * readAtolUniversalSettings must have set.
     */
    public static void writeATOLSettings() {
        SharedPreferences.Editor editor = mAtolKKMPreferences.edit();
        editor.putString(KEY_KKM_ATOL_SETTINGS, KKM_ATOL_SETTINGS);
        editor.putString(KEY_PAY_ATOL_SETTINGS, PAY_ATOL_SETTINGS);
        editor.apply();
    }

    /**
     * Writes to the same "SettingsAtolKKM" file as writeATOLSettings, through the same handle, but
     * touches only the universal key.
     */
    public static void writeAtolUniversalSettings() {
        SharedPreferences.Editor editor = mAtolKKMPreferences.edit();
        editor.putString(KEY_KKM_UNIVERSAL_ATOL_SETTINGS, KKM_UNIVERSAL_ATOL_SETTINGS);
        editor.apply();
    }

    /**
     * Reopens the same file as readATOLSettings and reassigns the shared handle. Either read is
     * enough to prepare both write methods.
     */
    public static void readAtolUniversalSettings() {
        Context context = Core.Companion.getContext();
        mAtolKKMPreferences = context.getSharedPreferences("SettingsAtolKKM", Context.MODE_PRIVATE);
        KKM_UNIVERSAL_ATOL_SETTINGS = mAtolKKMPreferences.getString(KEY_KKM_UNIVERSAL_ATOL_SETTINGS, "");
    }

    /**
     * Restores the last user and last admin user from Gson JSON in "SessionSettings". Errors from
     * opening or parsing are printed and leave both fields as they were.
     */
    public static void readSessionSettings() {
        try {
            mSessionPreferences = Core.Companion.getContext()
                    .getSharedPreferences("SessionSettings", Context.MODE_PRIVATE);

            String userJSON = mSessionPreferences.getString(KEY_LAST_USER, "");
            String adminUserJSON = mSessionPreferences.getString(KEY_LAST_ADMIN_USER, "");

            Gson gson = new Gson();
            // An empty stored string leaves LAST_USER unchanged, so a value assigned earlier in
            // the process survives this read.
            if (!Utils.nullOrEmpty(userJSON)) {
                LAST_USER = gson.fromJson(userJSON, User.class);
            }
            if (!Utils.nullOrEmpty(adminUserJSON)) {
                LAST_ADMIN_USER = gson.fromJson(adminUserJSON, User.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs the handle set by readSessionSettings. A failure, including a missing handle, is
     * printed and nothing is applied.
     */
    public static void writeSessionSettings() {
        try {
            SharedPreferences.Editor editor = mSessionPreferences.edit();
            Gson gson = new Gson();
            // A null user is skipped rather than cleared, so whatever JSON is already stored under
            // that key remains and comes back on the next read.
            if (LAST_USER != null) {
                editor.putString(KEY_LAST_USER, gson.toJson(LAST_USER));
            }
            if (LAST_ADMIN_USER != null) {
                editor.putString(KEY_LAST_ADMIN_USER, gson.toJson(LAST_ADMIN_USER));
            }
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the "AtolOnlineSettings" group; each string falls back to empty and the profile id to
     * 0.
     */
    public static void readAtolOnlineSettings() {
        atolOnlinePreferences = Core.Companion.getContext()
                .getSharedPreferences("AtolOnlineSettings", Context.MODE_PRIVATE);

        ATOL_ONLINE_TOKEN = atolOnlinePreferences.getString(KEY_ATOL_ONLINE_TOKEN, "");
        ATOL_ONLINE_ADDRESS = atolOnlinePreferences.getString(KEY_ATOL_ONLINE_ADDRESS, "");
        ATOL_ONLINE_LOGIN = atolOnlinePreferences.getString(KEY_ATOL_ONLINE_LOGIN, "");
        ATOL_ONLINE_PASSWORD = atolOnlinePreferences.getString(KEY_ATOL_ONLINE_PASSWORD, "");
        ATOL_ONLINE_GROUPCODE = atolOnlinePreferences.getString(KEY_ATOL_ONLINE_GROUPCODE, "");
        ATOL_ONLINE_KKT_INN = atolOnlinePreferences.getString(KEY_ATOL_ONLINE_KKT_INN, "");
        ATOL_ONLINE_DEFAULT_PROFILE_ID = atolOnlinePreferences.getInt(KEY_ATOL_ONLINE_DEFAULT_PROFILE_ID, 0);
    }

    /**
     * Uses the handle from readAtolOnlineSettings, so that read must run first.
     */
    public static void writeAtolOnlineSettings() {
        SharedPreferences.Editor atoEditor = atolOnlinePreferences.edit();
        // When the token is null, its key is left as stored; the other fields are written
        // unconditionally.
        if (ATOL_ONLINE_TOKEN != null)
            atoEditor.putString(KEY_ATOL_ONLINE_TOKEN, ATOL_ONLINE_TOKEN);
        atoEditor.putString(KEY_ATOL_ONLINE_ADDRESS, ATOL_ONLINE_ADDRESS);
        atoEditor.putString(KEY_ATOL_ONLINE_LOGIN, ATOL_ONLINE_LOGIN);
        atoEditor.putString(KEY_ATOL_ONLINE_PASSWORD, ATOL_ONLINE_PASSWORD);
        atoEditor.putString(KEY_ATOL_ONLINE_GROUPCODE, ATOL_ONLINE_GROUPCODE);
        atoEditor.putString(KEY_ATOL_ONLINE_KKT_INN, ATOL_ONLINE_KKT_INN);
        atoEditor.putInt(KEY_ATOL_ONLINE_DEFAULT_PROFILE_ID, ATOL_ONLINE_DEFAULT_PROFILE_ID);
        atoEditor.apply();
    }

    /**
     * Reports whether readAll has completed; the individual read methods do not change this flag.
     */
    public static boolean isInit() {
        return isInit;
    }

    /**
     * Lets other code set or clear the flag directly; readAll sets it to true after its reads.
     */
    public static void setIsInit(boolean _isInit) {
        isInit = _isInit;
    }
}
