/*
 * Moves device settings between the global Settings store and an encrypted, semicolon-separated
 * text carried in a QR code. getQRString writes Settings fields in a fixed order, and encryptText
 * turns that text into the AES and Base64 payload. The reverse path starts at readFromString or
 * readFromUri, which run AsyncDataLoader off the UI thread. That task decodes the image or text,
 * decrypts it and parses the fields into a fresh instance with fromString, checking status IDs
 * against the local database. It can optionally download a database, then applies everything to
 * Settings with setConfiguration and reports the outcome to the listener.
 */
package com.galnodex.datamobile.trade.common.helpers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.Core;
import com.galnodex.datamobile.trade.common.Settings;
import com.galnodex.datamobile.trade.common.devices.pay_terminals.DM_PAY_TERMINAL;
import com.galnodex.datamobile.trade.common.elements.dialogs.DMWaitDialog;
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnQRConfigurationReaderListener;
import com.galnodex.datamobile.trade.common.services.FiscalPrintService;
import com.galnodex.datamobile.trade.common.services.SyncService;
import com.galnodex.datamobile.trade.forms.common.DMPhotoScanner;
import com.galnodex.datamobile.trade.interactors.common.QRDeviceConfigurationInteractor;

import java.io.File;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Настройка устройства по сканированию QR кода.
 */
public class QRDeviceConfiguration {
    /**
     * Notified from AsyncDataLoader.onPostExecute; set it before calling readFromString or
     * readFromUri, or the outcome is dropped.
     */
    OnQRConfigurationReaderListener mOnQRConfigurationReaderListener;

    /**
     * Source of the local-database lookups behind the status checks in fromString and the shop
     * lookup in setConfiguration.
     */
    private QRDeviceConfigurationInteractor interactor = new QRDeviceConfigurationInteractor();

    // Настройки БД.
    public String DB_SHARED_LINK; // Ссылка для скачивания базы данных на устройство
    /**
     * Every field here is filled by fromString and copied into Settings by setConfiguration; the
     * initial values matter only for fields that fromString reads conditionally at the end of the
     * string.
     */
    public String WEBSERVICE_USERNAME; // Имя пользователя веб сервиса для подключения
    public String WEBSERVICE_PASSWORD; // Пароль пользователя веб сервиса для подключения
    public String WEBSERVICE_IP; // IP по которому доступен веб сервис
    public int WEBSERVICE_PORT;	// Порт по которому доступен веб сервис
    // Прочие настройки.
    public int DELAY_DELIVERIES_UPDATE = 20; // Задержка для обновления заказов на доставку
    public int DELAY_NETWORK_SYNC = 30; // Задержка для сетевой синхронизации
    public int DELAY_LOCATION_CHECK = 0; // Задержка для проверки местоположения
    public int DELAY_NETWORK_LOAD_DATA = 0; // Задержка для автоматической загрузки данных из сети

    public String SCANNER_DEVICE;
    /**
     * Kept whenever the parsed string has no usable value at position 18.
     */
    public Enums.TypeNavigationService DELIVERY_NAVIGATION_SERVICE = Enums.TypeNavigationService.YANDEX_MAPS; // Сервис навигации по умолчанию
    public Enums.DeliveriesOrderBy DELIVERIES_ORDER_BY = Enums.DeliveriesOrderBy.PRIORITY; // Порядок сортировки строк заказов на доставку

    // Статусы
    public int SELLER_DOC_STATUS_AFTER_FINISH_SERVER_ID; // ServerID статуса документа после завершения (магазин)
    public int DELIVERY_DOC_STATUS_AFTER_FINISH_SERVER_ID; // ServerID статуса документа после завершения (доставка)

    public int SELLER_PAY_STATUS_WITHOUT_PAY_SERVER_ID; // ServerID статуса без оплаты (магазин)
    public int DELIVERY_PAY_STATUS_WITHOUT_PAY_SERVER_ID; // ServerID статуса без оплаты (доставка)
    public int SELLER_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID; // ServerID статуса успешной оплаты (магазин)
    public int DELIVERY_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID; // ServerID статуса успешной оплаты (доставка)

    // Текущий магазин
    public int CURRENT_SHOP_SERVER_ID = 0; // Текущий магазин по ServerID

    public int SCANKEY = 0;

    // Настройки магазина по умолчанию.
    public boolean SELLER_NEED_PAYMENT; // Необходимость оплаты (магазин)
    public boolean SELLER_USE_SALE_BUYER_CARD_ON_ART_SALE; // Скидка по карте покупателя при продаже артикула

    public boolean CHECK_RESTS;  // Проверка остатков
    public boolean USE_GPS_TRACKER; // Использовать слежение за местоположением

    public boolean USE_SERVICE_LOAD_DATA; // Использовать фоновую загрузку данных
    public boolean SEND_USER_DATA_TO_KKM; // Передавать данные клиента в кассу
    public boolean REQUEST_USER_DATA_ON_CHECKOUT; // При оформлении запрашивать данные покупателя

    public boolean DELIVERY_CAN_OPEN_ART_CARD_FROM_DOC; // Разрешить открывать карточку артикула из документа

    // Различные настройки
    public boolean USE_NO_SLEEP_MODE; // Не давать устройству засыпать
    public boolean USE_CAMERA_AS_SCANNER; // Использовать камеру как сканер

    // Эквайринговый терминал
    public String PAY_DEVICE_TYPE; // код эквайрингового терминала DM_PAY_TERMINAL
    public String PAY_DEVICE_MAC; // MAC адрес эквайрингового терминала
    public String PAY_DEVICE_NAME; // Имя эквайрингового терминала
    public String PAY_ME_LOGIN; // Логин PayMe
    public String PAY_ME_PASSWORD; // Пароль PayMe
    public String MPOS_MERCHANT_ID; // Идентификатор продавца MPOS

    public String KKM_DEVICE; // Кассовый аппарат. Наименование
    public String KKM_DEVICE_MAC; // Кассовый аппарат. MAC адрес
    public String KKM_TYPE_DEVICE; // Кассовый аппарат. Тип
    public int KKM_NUMBER_OF_CARD_PAY; // Номер оплаты картой в кассовом аппарате
    public String CAN2_LOGIN; // CAN2 Login
    public String CAN2_PASSWORD; // CAN2 Pass
    public int KKM_NUMBER_OF_PREPAY = 2; // Номер предоплаты в кассовом аппарате
    public int KKM_NUMBER_OF_POSTPAY = 3; // Номер постоплаты в кассовом аппарате
    public int KKM_NUMBER_OF_OTHER_FORM_PAY = 4; // Номер иной формы оплаты в кассовом аппарате

    // Настройки фискальных чеков
    public boolean NEED_PRINT_COPY_CHEQUE; // Печатать копию чека
    public boolean NEED_WRITE_PLACE_OF_BILLING; // Печатать место осуществления расчета
    public boolean ORDER_REQUEST_COMMENT; // Запрашивать комментарий при оформлении заказа
    public boolean DELIVERY_CAN_CHANGE_OWNER_DOC; // Разрешить изменять ответственного по заказу
    public boolean DELIVERY_CAN_CANCEL_POSITIONS; // Разрешить отменять выбранные строки доставки

    public int KKM_SLIP_QTY = 1; // Количество слип-чеков
    public int KKM_SLIP_INTERVAL = 3; // Интервал печати слип-чеков

    public int TYPE_CREATE_ORDER_WITH_FISCAL_TAGS = 0; // Режим создания заказа с фискальными тегами

    public String ORDER_DEFAULT_TAG_1057; // Значение тега 1057 по умолчанию
    public String ORDER_DEFAULT_TAG_1171; // Значение тега 1171 по умолчанию

    /**
     * Stays MIX when the parsed string has 55 or fewer elements, because index 54 is read only
     * inside the length guard in fromString.
     */
    public DMEnums.TypePay ORDER_DEFAULT_TYPE_PAY = DMEnums.TypePay.MIX; // Тип оплаты по умолчанию

    // Режим торговли.
    private int TYPE_OF_SALE; // Способ ведения розничной торговли

    // Настройки работы с маркированной продукцией
    private boolean ORDER_ACCEPT_MARKED_ART_WITHOUT_KM; // Можно ли принимать в заказы по коду артикула маркированные товары без проверки кодов маркировки
    private boolean DELIVERY_ACCEPT_MARKED_ART_WITHOUT_KM; // Можно ли принимать в доставках по коду артикула маркированные товары без проверки кодов маркировки

    // Внешний сканер
    private boolean USE_EXTERNAL_SCANNER; // Использовать внешний сканер
    private int EXTERNAL_SCANNER_SENSITIVITY; // Чувствительность внешнего сканера

    /**
     * QR ключ шифрования строки настройки
     */
    public static byte[] keyQRConfiguration = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Метод запуска сканирования QR кода
     * @param activity активити для запуска сканирования
     */
    public static void startScan(Activity activity) {
        // The scanner screen is started for a result, so the activity receives the scan in
        // onActivityResult under the request code from Core.
        Intent intent = new Intent(activity, DMPhotoScanner.class);
        activity.startActivityForResult(intent, Core.Companion.getACTIVITY_FOR_RESULT_QR_CONFIGURATION());
    }

    /**
     * Чтение конфигурации из строки
     * @param qrData данные
     */
    public void readFromString(String qrData) {
        // Returns at once; parsing, applying and the listener callback all happen later in the
        // task.
        DMAsyncLoader.newInstance().startTask(new AsyncDataLoader(qrData));
    }

    /**
     * Чтение конфигурации с помощью изображения
     * @param imageUri Uri изображения
     */
    public void readFromUri(Uri imageUri) {
        // Same as readFromString, but the task first has to find and decode a QR code in the
        // image.
        DMAsyncLoader.newInstance().startTask(new AsyncDataLoader(imageUri));
    }

    /**
     * Получить данные конфигурации для QR.
     * @return строка с данными для QR
     */
    public String getQRString() {
        // The leading ";" leaves element 0 empty, so the username lands at index 1 and every later
        // value sits at the index fromString reads. Element 0 is where fromString looks for a
        // database link, and this string always leaves it empty. The two bare ";" near the end
        // fill indices 56 and 57, which fromString skips, so the type of sale stays at 58. The
        // result is plain text; encryptText produces the form that decryptText expects.
        return  new StringBuilder(";")
                .append(Settings.WEBSERVICE_USERNAME).append(";")
                .append(Settings.WEBSERVICE_PASSWORD).append(";")
                .append(Settings.WEBSERVICE_IP).append(";")
                .append(getScannerCodeByName(Settings.SCANNER_DEVICE)).append(";")
                .append(Settings.WEBSERVICE_PORT).append(";")
                .append(Settings.DELAY_DELIVERIES_UPDATE).append(";")
                .append(Settings.DELAY_NETWORK_SYNC).append(";")
                .append(Settings.DELAY_LOCATION_CHECK).append(";")
                .append(Settings.SELLER_DOC_STATUS_AFTER_FINISH_SERVER_ID).append(";")
                .append(Settings.DELIVERY_DOC_STATUS_AFTER_FINISH_SERVER_ID).append(";")
                .append(Settings.SELLER_PAY_STATUS_WITHOUT_PAY_SERVER_ID).append(";")
                .append(Settings.DELIVERY_PAY_STATUS_WITHOUT_PAY_SERVER_ID).append(";")
                .append(Settings.SELLER_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID).append(";")
                .append(Settings.DELIVERY_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID).append(";")
                .append(Settings.KKM_NUMBER_OF_CARD_PAY).append(";")
                .append((Settings.CURRENT_SHOP != null) ? Settings.CURRENT_SHOP.getServerID(): 0).append(";")
                .append(Settings.SCANKEY).append(";")
                .append(Settings.DELIVERY_NAVIGATION_SERVICE.getValue()).append(";")
                .append(Settings.DELIVERIES_ORDER_BY.getValue()).append(";")
                .append(Settings.USE_NO_SLEEP_MODE).append(";")
                .append(Settings.USE_CAMERA_AS_SCANNER).append(";")
                .append(Settings.SELLER_NEED_PAYMENT).append(";")
                .append(Settings.SELLER_USE_SALE_BUYER_CARD_ON_ART_SALE).append(";")
                .append(Settings.CHECK_RESTS).append(";")
                .append(Settings.USE_GPS_TRACKER).append(";")
                .append(Settings.USE_SERVICE_LOAD_DATA).append(";")
                .append(Settings.DELAY_NETWORK_LOAD_DATA).append(";")
                .append(Settings.PAY_TERMINAL_TYPE_DEVICE).append(";")
                .append(Settings.PAY_TERMINAL_DEVICE_MAC).append(";")
                .append(Settings.PAY_TERMINAL_DEVICE).append(";")
                .append(Settings.PAY_ME_LOGIN).append(";")
                .append(Settings.PAY_ME_PASSWORD).append(";")
                .append(Settings.MPOS_MERCHANT_ID).append(";")
                .append(Settings.SEND_USER_DATA_TO_KKM).append(";")
                .append(Settings.REQUEST_USER_DATA_ON_CHECKOUT).append(";")
                .append(Settings.DELIVERY_CAN_OPEN_ART_CARD_FROM_DOC).append(";")
                .append(Settings.KKM_DEVICE).append(";")
                .append(Settings.KKM_DEVICE_MAC).append(";")
                .append(Settings.KKM_TYPE_DEVICE).append(";")
                .append(Settings.CAN2_LOGIN).append(";")
                .append(Settings.CAN2_PASSWORD).append(";")
                .append(Settings.KKM_NUMBER_OF_PREPAY).append(";")
                .append(Settings.KKM_NUMBER_OF_POSTPAY).append(";")
                .append(Settings.KKM_NUMBER_OF_OTHER_FORM_PAY).append(";")
                .append(Settings.NEED_PRINT_COPY_CHEQUE).append(";")
                .append(Settings.NEED_WRITE_PLACE_OF_BILLING).append(";")
                .append(Settings.TYPE_CREATE_ORDER_WITH_FISCAL_TAGS.getValue()).append(";")
                .append(Settings.ORDER_DEFAULT_TAG_1057).append(";")
                .append(Settings.ORDER_DEFAULT_TAG_1171).append(";")
                .append(Settings.DELIVERY_CAN_CHANGE_OWNER_DOC).append(";")
                .append(Settings.DELIVERY_CAN_CANCEL_POSITIONS).append(";")
                .append(Settings.KKM_SLIP_QTY).append(";")
                .append(Settings.KKM_SLIP_INTERVAL).append(";")
                .append(Settings.ORDER_TYPE_PAY_DEFAULT.getValue()).append(";")
                .append(Settings.ORDER_REQUEST_COMMENT_ON_CHECKOUT).append(";")
                .append(";")
                .append(";")
                .append(Settings.TYPE_OF_SALE.getId()).append(";")
                .append(Settings.DELIVERY_ACCEPT_MARKED_ART_WITHOUT_KM).append(";")
                .append(Settings.ORDER_ACCEPT_MARKED_ART_WITHOUT_KM).append(";")
                .append(Settings.USE_EXTERNAL_SCANNER).append(";")
                .append(Settings.EXTERNAL_SCANNER_SENSITIVITY).append(";")
                .toString();
    }

    /**
     * Прочитать данные из строки
     * @param paramsString строка с данными
     * @throws Exception сообщение об ошибке
     */
    public void fromString(String paramsString) throws Exception {
        // String.split keeps the leading empty element but drops trailing empty ones, so the array
        // length counts only up to the last non-empty field; the length guards at the end rely on
        // this.
        String[] aParams = paramsString.split(";");

        // A non-empty link here makes AsyncDataLoader download and install a database before the
        // settings are applied.
        DB_SHARED_LINK = getValueFromArray(aParams, 0);
        WEBSERVICE_USERNAME = getValueFromArray(aParams, 1);
        WEBSERVICE_PASSWORD = getValueFromArray(aParams, 2);
        WEBSERVICE_IP = getValueFromArray(aParams, 3);
        // Index 4 holds a numeric scanner code that is turned back into a name; "7" gives
        // "MobileBase", and a missing value or "0" gives "Universal".
        SCANNER_DEVICE = getScannerTypeDeviceByValue(getValueFromArray(aParams, 4));
        WEBSERVICE_PORT = Utils.stringToInt(getValueFromArray(aParams, 5));

        DELAY_DELIVERIES_UPDATE = Utils.stringToInt(getValueFromArray(aParams, 6));
        DELAY_NETWORK_SYNC = Utils.stringToInt(getValueFromArray(aParams, 7));
        DELAY_LOCATION_CHECK = Utils.stringToInt(getValueFromArray(aParams, 8));

        // A zero ID is accepted without a lookup. An ID not found locally throws
        // EntityNotFoundException and ends the whole parse; nothing has reached Settings yet,
        // because only setConfiguration writes there.
        SELLER_DOC_STATUS_AFTER_FINISH_SERVER_ID = checkDocStatusId(Utils.stringToInt(getValueFromArray(aParams, 9)));
        DELIVERY_DOC_STATUS_AFTER_FINISH_SERVER_ID = checkDocStatusId(Utils.stringToInt(getValueFromArray(aParams, 10)));
        SELLER_PAY_STATUS_WITHOUT_PAY_SERVER_ID = checkPayStatusId(Utils.stringToInt(getValueFromArray(aParams, 11)));
        DELIVERY_PAY_STATUS_WITHOUT_PAY_SERVER_ID = checkPayStatusId(Utils.stringToInt(getValueFromArray(aParams, 12)));
        SELLER_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID = checkPayStatusId(Utils.stringToInt(getValueFromArray(aParams, 13)));
        DELIVERY_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID = checkPayStatusId(Utils.stringToInt(getValueFromArray(aParams, 14)));

        KKM_NUMBER_OF_CARD_PAY = Utils.stringToInt(getValueFromArray(aParams, 15));

        // Only the ID is stored here; setConfiguration looks up the shop object later.
        CURRENT_SHOP_SERVER_ID = Utils.stringToInt(getValueFromArray(aParams, 16));
        SCANKEY = Utils.stringToInt(getValueFromArray(aParams, 17));

        // The navigation service is chosen by its ID value.
        DELIVERY_NAVIGATION_SERVICE = Enums.TypeNavigationService.Companion.getById(Utils.stringToInt(getValueFromArray(aParams, 18)));
        // The number is used directly as an ordinal, so "0" picks the first constant. An
        // out-of-range number throws, and parseFromString reports it as the generic read error.
        DELIVERIES_ORDER_BY = Enums.DeliveriesOrderBy.values()[Utils.stringToInt(getValueFromArray(aParams, 19))];
        USE_NO_SLEEP_MODE = Utils.stringToBoolean(getValueFromArray(aParams, 20));
        USE_CAMERA_AS_SCANNER = Utils.stringToBoolean(getValueFromArray(aParams, 21));

        SELLER_NEED_PAYMENT = Utils.stringToBoolean(getValueFromArray(aParams, 22));
        SELLER_USE_SALE_BUYER_CARD_ON_ART_SALE = Utils.stringToBoolean(getValueFromArray(aParams, 23));
        CHECK_RESTS = Utils.stringToBoolean(getValueFromArray(aParams, 24));

        USE_GPS_TRACKER = Utils.stringToBoolean(getValueFromArray(aParams, 25));
        USE_SERVICE_LOAD_DATA = Utils.stringToBoolean(getValueFromArray(aParams, 26));
        DELAY_NETWORK_LOAD_DATA = Utils.stringToInt(getValueFromArray(aParams, 27));

        // The payment terminal type, MAC address and name are kept as raw strings;
        // setConfiguration derives the terminal object from the type.
        PAY_DEVICE_TYPE = getValueFromArray(aParams, 28);
        PAY_DEVICE_MAC = getValueFromArray(aParams, 29);
        PAY_DEVICE_NAME = getValueFromArray(aParams, 30);
        PAY_ME_LOGIN = getValueFromArray(aParams, 31);
        PAY_ME_PASSWORD = getValueFromArray(aParams, 32);
        MPOS_MERCHANT_ID = getValueFromArray(aParams, 33);

        SEND_USER_DATA_TO_KKM = Utils.stringToBoolean(getValueFromArray(aParams, 34));
        REQUEST_USER_DATA_ON_CHECKOUT = Utils.stringToBoolean(getValueFromArray(aParams, 35));

        DELIVERY_CAN_OPEN_ART_CARD_FROM_DOC = Utils.stringToBoolean(getValueFromArray(aParams, 36));

        KKM_DEVICE = getValueFromArray(aParams, 37);
        KKM_DEVICE_MAC = getValueFromArray(aParams, 38);
        KKM_TYPE_DEVICE = getValueFromArray(aParams, 39);
        CAN2_LOGIN = getValueFromArray(aParams, 40);
        CAN2_PASSWORD = getValueFromArray(aParams, 41);
        KKM_NUMBER_OF_PREPAY = Utils.stringToInt(getValueFromArray(aParams, 42));
        KKM_NUMBER_OF_POSTPAY = Utils.stringToInt(getValueFromArray(aParams, 43));
        KKM_NUMBER_OF_OTHER_FORM_PAY = Utils.stringToInt(getValueFromArray(aParams, 44));
        NEED_PRINT_COPY_CHEQUE = Utils.stringToBoolean(getValueFromArray(aParams, 45));
        NEED_WRITE_PLACE_OF_BILLING = Utils.stringToBoolean(getValueFromArray(aParams, 46));
        // Stored as an int and converted to the Settings enum by getById in setConfiguration.
        TYPE_CREATE_ORDER_WITH_FISCAL_TAGS = Utils.stringToInt(getValueFromArray(aParams, 47));

        ORDER_DEFAULT_TAG_1057 = getValueFromArray(aParams, 48);
        ORDER_DEFAULT_TAG_1171 = getValueFromArray(aParams, 49);

        DELIVERY_CAN_CHANGE_OWNER_DOC = Utils.stringToBoolean(getValueFromArray(aParams, 50));
        DELIVERY_CAN_CANCEL_POSITIONS = Utils.stringToBoolean(getValueFromArray(aParams, 51));

        KKM_SLIP_QTY = Utils.stringToInt(getValueFromArray(aParams, 52));
        KKM_SLIP_INTERVAL = Utils.stringToInt(getValueFromArray(aParams, 53));

        // A length above 55 means index 55 exists. A shorter string, for example one ending at
        // index 53, keeps the default payment type and the comment flag.
        if(aParams.length > 55){
            ORDER_DEFAULT_TYPE_PAY = DMEnums.TypePay.getByIdSeller(Utils.stringToInt(getValueFromArray(aParams, 54)));
            ORDER_REQUEST_COMMENT = Utils.stringToBoolean(getValueFromArray(aParams, 55));
        }
        // Index 58 is read directly; indices 56 and 57 carry no setting.
        if(aParams.length > 58){
            TYPE_OF_SALE = Utils.stringToInt(getValueFromArray(aParams, 58));
        }
        // These four values are read only together: a string that ends at index 61 leaves all four
        // at their defaults.
        if(aParams.length > 62){
            DELIVERY_ACCEPT_MARKED_ART_WITHOUT_KM = Utils.stringToBoolean(getValueFromArray(aParams, 59));
            ORDER_ACCEPT_MARKED_ART_WITHOUT_KM = Utils.stringToBoolean(getValueFromArray(aParams, 60));
            USE_EXTERNAL_SCANNER = Utils.stringToBoolean(getValueFromArray(aParams, 61));
            EXTERNAL_SCANNER_SENSITIVITY = Utils.stringToInt(getValueFromArray(aParams, 62));
        }
    }


    /**
     * Проверка статуса по ID сервера
     * @param servID ID статуса в БД сервера
     * @throws EntityNotFoundException
     */
    private int checkDocStatusId(int servID) throws EntityNotFoundException {
        // Zero means no status is configured and skips the database check.
        if(servID != 0) {
            // The lookup runs against the database that is in place before any download from the
            // payload.
            if (interactor.getDocStatusByServerId(servID) == null){
                throw new EntityNotFoundException("Не найден статус документа с ServerID=" + servID);
            }
        }
        return servID;
    }


    /**
     * Проверка статуса по ID сервера
     * @param servID ID статуса в БД сервера
     * @throws EntityNotFoundException
     */
    private int checkPayStatusId(int servID) throws EntityNotFoundException {
        // Same rule as checkDocStatusId, applied to payment statuses.
        if(servID != 0) {
            if (interactor.getPayStatusByServerId(servID) == null){
                throw new EntityNotFoundException("Не найден статус оплаты с ServerID=" + servID);
            }
        }
        return servID;
    }

    /**
     * Получить значение из массива или пустую строку, если позиции нет. Значение -1 заменяется на 0.
     * @param array массив
     * @param position позиция в массиве
     * @return данные позиции массива
     */
    private String getValueFromArray(String[] array, int position) throws Exception {
        // The result is never null, so callers can pass it to switch and the parsers directly. A
        // missing position yields "".
        String result = "";
        // A null array or a position past its end gives "" rather than an exception; this is what
        // lets shorter strings parse.
        if((array != null) && (position >= 0) && (array.length > position)) {
            // Newline characters are stripped from the value before the "-1" comparison.
            result = array[position].replace("\n", "");
            // Only the exact text "-1" is mapped: "-1" becomes "0", while "-10" and " -1" pass
            // through unchanged.
            return result.equals("-1") ? "0": result;    
        }
        return result;
    }

    /**
     * Расшифровка данных считанных из QR
     * @param value данные
     * @return расшифрованные данные
     */
    private String decryptText(String value) {
        // Returns null on any failure, such as bad Base64, a wrong key or bad padding. fromString
        // then fails on split, and the user sees the generic read error.
        String result = null;
        try {
            // Decryption uses the same static key and the same "AES" transformation as
            // encryptText, so both must stay in step for codes to round-trip.
            SecretKeySpec sks = new SecretKeySpec(keyQRConfiguration, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, sks);
            byte[] decrypted = cipher.doFinal(Base64.decode(value, Base64.DEFAULT));
            // Both directions use the platform default charset, here and in getBytes in
            // encryptText.
            result = new String(decrypted);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Шифрование данных для QR
     * @param value данные
     * @return зашифрованные данные
     */
    public String encryptText(String value) {
        // Inverse of decryptText; it returns null if encryption throws.
        String result = null;
        try {
            SecretKeySpec sks = new SecretKeySpec(keyQRConfiguration, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, sks);
            byte[] encrypted = cipher.doFinal(value.getBytes());
            // Base64.DEFAULT output contains line breaks, which Base64.decode in decryptText
            // accepts.
            result = new String(Base64.encode(encrypted, Base64.DEFAULT));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Tells AsyncDataLoader which of the two parse paths to run.
     */
    enum ParseType {STRING, URI};
    /**
     * Класс-таск для асинхронной загрузки данных с QR кода.
     */
    class AsyncDataLoader extends DMAsyncTask<Boolean> {
        /**
         * Each constructor overwrites this default with the kind of input it received.
         */
        ParseType mParseType = ParseType.STRING;
        Uri mBarcodeUri;
        String mBarcodeValue;
        /**
         * Holds the message of the exception caught in doInBackground and is passed to the
         * listener on failure.
         */
        String mError = "";

        /**
         * Конструктор
         * @param barcodeUri Uri считанной фотографии штрихкода
         */
        public AsyncDataLoader(Uri barcodeUri) {
            // The task is bound to whatever activity Core reports as current, not to the activity
            // that started the scan.
            super(Core.Companion.getCurrentActivity());
            mBarcodeUri = barcodeUri;
            mParseType = ParseType.URI;
        }
        /**
         * Конструктор
         * @param barcodeValue значение считанного штрихкода
         */
        public AsyncDataLoader(String barcodeValue) {
            super(Core.Companion.getCurrentActivity());
            mBarcodeValue = barcodeValue;
            mParseType = ParseType.STRING;
        }

        @Override
        protected void onPreExecute() {
            // Shows a spinner while the background work runs; super.onPreExecute is called after
            // it.
            showWaitProgressDialog(
                    DMWaitDialog.Companion.newInstanceSpinner(null, Utils.getResourcesString(R.string.res_settings_state_reading_qr_configuration), null),
                    "ConfigurationAsyncDataLoader");
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Object... args) {
            try {
                // Parsing fills a new instance, so a failed parse leaves this object's fields
                // untouched. onPostExecute still reports through the outer instance's listener.
                QRDeviceConfiguration qrDeviceConfiguration = new QRDeviceConfiguration();
                // Проверяем по типу входящего параметра.
                if(mParseType == ParseType.STRING) {
                	// parseFromString either returns true or throws, so failures normally reach
                	// the catch below with a message.
                	if(!qrDeviceConfiguration.parseFromString(mBarcodeValue)){
                        return false;
                	}
                } else if(mParseType == ParseType.URI){
                	// parseFromUri likewise returns only true or throws.
                	if(!qrDeviceConfiguration.parseFromUri(mBarcodeUri)){
						return false;
                	}
                } else {
                	return false;
                }

                // Если есть ссылка на скачивание базы данных
                if(!Utils.nullOrEmpty(qrDeviceConfiguration.DB_SHARED_LINK)) {
                    // The file is downloaded to a temporary path first and copied over the
                    // database only after it arrives.
                    File downloadedFile = Utils.downloadFileFromUrl(qrDeviceConfiguration.DB_SHARED_LINK,
                            Core.Companion.getFOLDER_DM_TEMP() + "/temp_downloaded_database.db");
                    // A null download skips the database step without error, and the parsed
                    // settings are still applied.
                    if (downloadedFile != null) {
                        // Копируем файл в папку БД
                        if(!Utils.copyFile(downloadedFile.getPath(), Core.Companion.getDbPath())) {
                            throw new Exception("Не удалось скопировать базу");
                        }
                        // Once the database is replaced, the demo flag is cleared and saved before
                        // SQLiteDB.getInstance is called.
                        Settings.USE_DEMO_DB = false;
                        Settings.writeSettings();
                        SQLiteDB.getInstance();
                    }
                }
                // Runs after any database copy, so the shop lookup inside setConfiguration reads
                // from the copied file.
                qrDeviceConfiguration.setConfiguration();

                // Reloads every setting after setConfiguration has written the new values.
                Settings.readAll();
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                // An exception without a message leaves mError null.
                mError = ex.getMessage();
                return false;
            }
        }

        /**
         * Метод, вызываемый после выполнения метода doInBackground.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            // The base class runs first; the listener is called afterwards.
            super.onPostExecute(result);
            // Without a listener the result, including any error text, is discarded.
            if(mOnQRConfigurationReaderListener != null){
                if(result) {
                    mOnQRConfigurationReaderListener.onReadConfigurationSuccess();
                } else {
                    mOnQRConfigurationReaderListener.onReadConfigurationError(mError);
                }
            }
        }
    }
    
    /**
     * Чтение конфигурации из строки
     * @param qrData данные
     */
    private boolean parseFromString(String qrData) throws Exception {
        // Decryption and field parsing run in order. Parse errors are split into two kinds so that
        // a missing-status message reaches the user unchanged.
        try {
            fromString(decryptText(qrData));
            return true;
        } catch (EntityNotFoundException e1) {
            e1.printStackTrace();
            throw new Exception(e1.getMessage());
        } catch (Exception e2) {
            e2.printStackTrace();
        	throw new Exception("Не удалось прочитать штрихкод");
        }
    }

    /**
     * Чтение конфигурации с помощью изображения
     * @param imageUri Uri изображения
     */
    public boolean parseFromUri(Uri imageUri) throws Exception {
        try {
            // The image is loaded through the content resolver of the application context from
            // Core.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(Core.Companion.getContext().getContentResolver(), imageUri);
            // One int per pixel; a 640 by 480 image needs 307200 entries.
            int[] intArray = new int[bitmap.getWidth() * bitmap.getHeight()];
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // The stride equals the width, so the rows are packed one after another in the array.
            bitmap.getPixels(intArray, 0, width, 0, 0, width, height);
            // The pixels are already copied into the array, so the bitmap can be freed before
            // decoding.
            bitmap.recycle();

            LuminanceSource source = new RGBLuminanceSource(width, height, intArray);
            BinaryBitmap bitmapQR = new BinaryBitmap(new HybridBinarizer(source));
            QRCodeReader reader = new QRCodeReader();
            // decode throws when no QR code is found, which lands in the catch below.
            Result result = reader.decode(bitmapQR);

            // The image carries the same encrypted text as the string path, so it goes through the
            // same decrypt and parse steps.
            return parseFromString(result.getText());
        } catch(Exception e) {
        	e.printStackTrace();
            throw new Exception("Не удалось прочитать штрихкод");
        }
    }

    /**
     * Установить данную конфигурацию в глобальные настройки.
     */
    public void setConfiguration() {
    	// Copies this object's parsed fields into the global Settings. Nothing is persisted until
    	// writeSettings at the end.
    	Settings.WEBSERVICE_USERNAME = WEBSERVICE_USERNAME;
        Settings.WEBSERVICE_PASSWORD = WEBSERVICE_PASSWORD;
    	Settings.WEBSERVICE_IP = WEBSERVICE_IP;
        Settings.SCANNER_DEVICE = SCANNER_DEVICE;
    	Settings.WEBSERVICE_PORT = WEBSERVICE_PORT;

        Settings.DELAY_DELIVERIES_UPDATE = DELAY_DELIVERIES_UPDATE;
        Settings.DELAY_NETWORK_SYNC = DELAY_NETWORK_SYNC;
        Settings.DELAY_LOCATION_CHECK = DELAY_LOCATION_CHECK;

        Settings.SELLER_DOC_STATUS_AFTER_FINISH_SERVER_ID = SELLER_DOC_STATUS_AFTER_FINISH_SERVER_ID;
    	Settings.DELIVERY_DOC_STATUS_AFTER_FINISH_SERVER_ID = DELIVERY_DOC_STATUS_AFTER_FINISH_SERVER_ID;
        Settings.SELLER_PAY_STATUS_WITHOUT_PAY_SERVER_ID = SELLER_PAY_STATUS_WITHOUT_PAY_SERVER_ID;
    	Settings.DELIVERY_PAY_STATUS_WITHOUT_PAY_SERVER_ID = DELIVERY_PAY_STATUS_WITHOUT_PAY_SERVER_ID;
        Settings.SELLER_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID = SELLER_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID;
    	Settings.DELIVERY_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID = DELIVERY_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID;

        Settings.KKM_NUMBER_OF_CARD_PAY = KKM_NUMBER_OF_CARD_PAY;
        // The shop object is looked up by the server ID stored during parsing.
        Settings.CURRENT_SHOP = interactor.getShopByServerId(CURRENT_SHOP_SERVER_ID);
    	Settings.SCANKEY = SCANKEY;
        Settings.DELIVERY_NAVIGATION_SERVICE = DELIVERY_NAVIGATION_SERVICE;
        Settings.DELIVERIES_ORDER_BY = DELIVERIES_ORDER_BY;
        Settings.USE_NO_SLEEP_MODE = USE_NO_SLEEP_MODE;
        Settings.USE_CAMERA_AS_SCANNER = USE_CAMERA_AS_SCANNER;

        Settings.SELLER_NEED_PAYMENT = SELLER_NEED_PAYMENT;
        Settings.SELLER_USE_SALE_BUYER_CARD_ON_ART_SALE = SELLER_USE_SALE_BUYER_CARD_ON_ART_SALE;
        Settings.CHECK_RESTS = CHECK_RESTS;

        Settings.USE_GPS_TRACKER = USE_GPS_TRACKER;
        Settings.USE_SERVICE_LOAD_DATA = USE_SERVICE_LOAD_DATA;
        Settings.DELAY_NETWORK_LOAD_DATA = DELAY_NETWORK_LOAD_DATA;

        Settings.REQUEST_USER_DATA_ON_CHECKOUT = REQUEST_USER_DATA_ON_CHECKOUT;
        Settings.SEND_USER_DATA_TO_KKM = SEND_USER_DATA_TO_KKM;

        Settings.DELIVERY_CAN_OPEN_ART_CARD_FROM_DOC = DELIVERY_CAN_OPEN_ART_CARD_FROM_DOC;

        Settings.PAY_TERMINAL_TYPE_DEVICE = PAY_DEVICE_TYPE;
        // Derived from the type string assigned on the line above, so the two assignments must
        // stay in this order.
        Settings.PAY_TERMINAL = DM_PAY_TERMINAL.getTypePayTerminal(Settings.PAY_TERMINAL_TYPE_DEVICE);
        Settings.PAY_ME_LOGIN = PAY_ME_LOGIN;
        Settings.PAY_ME_PASSWORD = PAY_ME_PASSWORD;
        Settings.PAY_TERMINAL_DEVICE = PAY_DEVICE_NAME;
        Settings.PAY_TERMINAL_DEVICE_MAC = PAY_DEVICE_MAC;
        Settings.MPOS_MERCHANT_ID = MPOS_MERCHANT_ID;

        Settings.KKM_DEVICE = KKM_DEVICE;
        Settings.KKM_DEVICE_MAC = KKM_DEVICE_MAC;
        Settings.KKM_TYPE_DEVICE = KKM_TYPE_DEVICE;
        Settings.KKM_NUMBER_OF_CARD_PAY = KKM_NUMBER_OF_CARD_PAY;
        Settings.CAN2_LOGIN = CAN2_LOGIN;
        Settings.CAN2_PASSWORD = CAN2_PASSWORD;

        Settings.KKM_NUMBER_OF_PREPAY = KKM_NUMBER_OF_PREPAY;
        Settings.KKM_NUMBER_OF_POSTPAY = KKM_NUMBER_OF_POSTPAY;
        Settings.KKM_NUMBER_OF_OTHER_FORM_PAY = KKM_NUMBER_OF_OTHER_FORM_PAY;
        Settings.NEED_PRINT_COPY_CHEQUE = NEED_PRINT_COPY_CHEQUE;
        Settings.NEED_WRITE_PLACE_OF_BILLING = NEED_WRITE_PLACE_OF_BILLING;

        // The int read at index 47 is converted to the enum that Settings holds.
        Settings.TYPE_CREATE_ORDER_WITH_FISCAL_TAGS = Enums.SettingsCreateOrderWithFiscalTags.Companion.getById(TYPE_CREATE_ORDER_WITH_FISCAL_TAGS);
        Settings.ORDER_DEFAULT_TAG_1057 = ORDER_DEFAULT_TAG_1057;
        Settings.ORDER_DEFAULT_TAG_1171 = ORDER_DEFAULT_TAG_1171;

        Settings.DELIVERY_CAN_CHANGE_OWNER_DOC = DELIVERY_CAN_CHANGE_OWNER_DOC;

        Settings.DELIVERY_CAN_CANCEL_POSITIONS = DELIVERY_CAN_CANCEL_POSITIONS;

        Settings.KKM_SLIP_QTY = KKM_SLIP_QTY;
        Settings.KKM_SLIP_INTERVAL = KKM_SLIP_INTERVAL;

        Settings.ORDER_REQUEST_COMMENT_ON_CHECKOUT = ORDER_REQUEST_COMMENT;
        Settings.ORDER_TYPE_PAY_DEFAULT = ORDER_DEFAULT_TYPE_PAY;

        // Same int-to-enum conversion for the type of sale read at index 58.
        Settings.TYPE_OF_SALE = Enums.TypeOfSale.Companion.getById(TYPE_OF_SALE);

        Settings.DELIVERY_ACCEPT_MARKED_ART_WITHOUT_KM = DELIVERY_ACCEPT_MARKED_ART_WITHOUT_KM;
        Settings.ORDER_ACCEPT_MARKED_ART_WITHOUT_KM = ORDER_ACCEPT_MARKED_ART_WITHOUT_KM;

        // Поддержка внешних сканеров.
        Settings.USE_EXTERNAL_SCANNER = USE_EXTERNAL_SCANNER;
        Settings.EXTERNAL_SCANNER_SENSITIVITY = EXTERNAL_SCANNER_SENSITIVITY;

        // Persists all assignments at once; the service restarts below run after the values are
        // saved.
        Settings.writeSettings();

        // The sync service is restarted only when background data loading is enabled, so it picks
        // up the new settings.
        if(Settings.USE_SERVICE_LOAD_DATA) {
            SyncService.Companion.restart();
        }

        // If the fiscal print service is connected, it is asked to reconnect after the new
        // cash-register fields are saved.
        if(FiscalPrintService.Companion.isConnected()){
            FiscalPrintService.Companion.startReconnectFromKKM();
        }
    }


    /**
     * Получить название типа сканера по коду.
     * @param scannerCode код сканера.
     * @return название сканера.
     */
    private static String getScannerTypeDeviceByValue(String scannerCode) {
        // getValueFromArray never returns null, so this switch receives "" for a missing field,
        // and that falls to "Universal", as do "0" and any unknown code.
        switch (scannerCode){
            case "1": return "Honeywell";
            case "2": return "Honeywell 70e";
            case "3": return "Motorola";
            case "4": return "Motorola ET1";
            case "5": return "PointMobile";
            case "6": return "Smart.Droid";
            case "7": return "MobileBase";
            case "8": return "DataLogic";
            case "9": return "Reckon";
            case "10": return "Cipher";
            case "11": return "iData";
            case "12": return "Cruiser";
            case "13": return "MPTIC";
            case "14": return "Urovo";
            case "15": return "Urovo (Broadcast)";
            case "16": return "SpeedData";
            case "17": return "PAX A77";
            case "18": return "SmartLite";
            case "19": return "SmartSlim";
            case "20": return "Mindeo";
            case "21": return "Chainway";
            default: return "Universal";
        }
    }

    /**
     * Получить код сканера по названию.
     * @param scannerName название сканера.
     * @return код сканера.
     */
    private static String getScannerCodeByName(String scannerName) {
        // Reverse of getScannerTypeDeviceByValue for the listed names: each name maps to the code
        // that turns back into the same name, and "Universal" maps to "0".
        switch (scannerName){
            case "Universal": return "0";
            case "Honeywell": return "1";
            case "Honeywell 70e": return "2";
            case "Motorola": return "3";
            case "Motorola ET1": return "4";
            case "PointMobile": return "5";
            case "Smart.Droid": return "6";
            case "MobileBase": return "7";
            case "DataLogic": return "8";
            case "Reckon": return "9";
            case "Cipher": return "10";
            case "iData": return "11";
            case "Cruiser": return "12";
            case "MPTIC": return "13";
            case "Urovo": return "14";
            case "Urovo (Broadcast)": return "15";
            case "SpeedData": return "16";
            case "PAX A77": return "17";
            case "SmartLite": return "18";
            case "SmartSlim": return "19";
            case "Mindeo": return "20";
            case "Chainway": return "21";
            default: return "Universal";
        }
    }

    /**
     * Returns the listener that AsyncDataLoader notifies.
     */
    public OnQRConfigurationReaderListener getOnQRConfigurationReaderListener() {
        return mOnQRConfigurationReaderListener;
    }

    /**
     * Set this before readFromString or readFromUri so the callback has a target.
     */
    public void setOnQRConfigurationReaderListener(OnQRConfigurationReaderListener onQRConfigurationReaderListener) {
        mOnQRConfigurationReaderListener = onQRConfigurationReaderListener;
    }

    /**
     * Thrown by the status checks and singled out in parseFromString so its message reaches the
     * user.
     */
    private class EntityNotFoundException extends Exception {
        EntityNotFoundException(String message){super(message);}
    }
}
