/*
 * Groups the app's fixed value sets as nested enums, most of them carrying an integer id for
 * storage or exchange, plus static lookups that turn ids, display text or service values back into
 * constants. The lookups differ on unknown input: ClientNotificationType.getById,
 * SoundType.findByCode and AtolOnlineEnvironment.getById return null, while
 * DMSoftScannerButtonMode, OrientationsValues, TypePay and DocRefundMode fall back to a default
 * constant. TypePay keeps two numberings, the general one in its ids and a seller one without
 * PREPAY, with converters between them. The AtolOnline enums hold fixed test profiles and classify
 * a given profile as production, test or user-defined.
 */
package com.galnodex.datamobile.trade.common.helpers;

import android.content.Context;
import android.content.pm.ActivityInfo;

import com.google.gson.annotations.SerializedName;
import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.objects.atol_online.model.AtolOnlineProfile;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class DMEnums {

    //region SubjectType enum
    public enum SubjectType {
        /**
         * getValue exposes the id, not the ordinal; for ART 0 and SERVICE 1 the two happen to
         * coincide.
         */
        ART(0),             // Товар
        SERVICE(1);         // Услуга

        private final int id;
        SubjectType(int id) {
            this.id = id;
        }

        public int getValue() { return id; }
    }
    //endregion

    //region NDS enum
    public enum NDS {
        /**
         * Gson reads and writes each constant under its annotated name, so a JSON value of "10"
         * becomes VALUE_10 and VALUE_NO is written as the string "null".
         */
        @SerializedName("null")VALUE_NO,
        @SerializedName("0")VALUE_0,
        @SerializedName("10")VALUE_10,
        @SerializedName("18")VALUE_18,
        @SerializedName("20")VALUE_20;

        public static NDS doubleToNDS(double nds)
        {
            // Matches by exact double equality, so 10.0 gives VALUE_10 while 9.99 or 12 give
            // VALUE_NO; the rate must already be one of the whole percentages listed.
            if (nds == 0)
                return VALUE_0;
            else if (nds == 10)
                return VALUE_10;
            else if (nds == 18)
                return VALUE_18;
            else if (nds == 20)
                return VALUE_20;

            return VALUE_NO;
        }

        /**
         * VALUE_NO and a null argument both give -1, so callers must treat -1 as "no rate" rather
         * than a percentage.
         */
        public static int ndsToInt(NDS nds)
        {
            if (nds == VALUE_0)
                return 0;
            else if (nds == VALUE_10)
                return 10;
            else if (nds == VALUE_18)
                return 18;
            else if (nds == VALUE_20)
                return 20;

            return -1;
        }

    }
    //endregion

    //region ClientNotificationType enum
    public enum ClientNotificationType {

        /**
         * getById searches these ids, while getByStringValue goes through the constant names NOT,
         * SMS and EMAIL by way of convertValue.
         */
        NOT(0),
        SMS(1),
        EMAIL(2);

        private final int id;
        ClientNotificationType(int id) {
            this.id = id;
        }

        //region Project converters only
        public static String convertValue(String localized) {
            switch (localized) {
                case "SMS":
                    return "SMS";
                case "E-mail":
                    return "EMAIL";
                default:
                    return "NOT";
            }
        }

        /**
         * Inverse of convertValue: "EMAIL" gives "E-mail", so "E-mail" survives a round trip. Any
         * name other than SMS or EMAIL, including "NOT", gives the Russian no-notification text.
         */
        public static String reverseConvertValue(String nameEn) {
            switch (nameEn) {
                case "SMS":
                    return "SMS";
                case "EMAIL":
                    return "E-mail";
                default:
                    return "Не уведомлять";
            }
        }
        //endregion

        public int getValue() { return id; }

        /**
         * Expects display text, not a constant name. convertValue only returns one of the three
         * constant names, so every non-null input finds a match and unknown text yields NOT rather
         * than null; passing "EMAIL" itself also yields NOT.
         */
        public static ClientNotificationType getByStringValue(String value) {
            ClientNotificationType result = null;
            for(ClientNotificationType id: values())
                if ( id.toString().equals(ClientNotificationType.convertValue(value))) {
                    result = id;
                    break;
                }
            return result;
        }

        /**
         * Linear search on the id field. Ids outside 0 to 2 return null, so callers must handle a
         * missing constant.
         */
        public static ClientNotificationType getById(int id) {
            ClientNotificationType result = null;
            for(ClientNotificationType id2: values())
                if ( id2.getValue() == id) {
                    result = id2;
                    break;
                }
            return result;
        }
    }
    //endregion

    //region TypeCreateOrderWithFiscalTags enum
    public enum TypeCreateOrderWithFiscalTags {
        USUALL(0),
        AGENT(1);

        private final int id;

        TypeCreateOrderWithFiscalTags(int id) {
            this.id = id;
        }

        public int getValue() {
            return id;
        }
    }
    //endregion

    //region SoundType enum
    public enum SoundType {
        /**
         * Ids are grouped by category: 10 and 11 are SUCCESS, 20 to 23 NOTIFY, and 30 to 33 ERROR.
         * Error, ScannerError and Exception_1C share the same default sound file.
         */
        ScannerOk(10, "Успешный разбор штрихкода", "barcodeok.mp3", SoundCategory.SUCCESS),
        SuccessScan(11, "Успешное сканирование товара", "successscan.mp3", SoundCategory.SUCCESS),

        NewDocs(20, "Получение новых документы", "newdocs.mp3", SoundCategory.NOTIFY),
        DeleteDocs(21, "Удаление документов", "deletedocs.mp3", SoundCategory.NOTIFY),
        MultiDocNewRows(22, "Новые строки документов в групповой работе", "MultiDocNewRows.mp3", SoundCategory.NOTIFY),
        EgaisPart(23, "Партионный товар ЕГАИС", "EgaisPart.mp3", SoundCategory.NOTIFY),
        Error(30, "Ошибка", "barcoderror.mp3", SoundCategory.ERROR),
        UnknownBC(31, "Неизвестный штрихкод", "UnknownBarcode.mp3", SoundCategory.ERROR),
        ScannerError(32, "Ошибка сканера", "barcoderror.mp3", SoundCategory.ERROR),
        Exception_1C(33, "Исключение из 1\u0421", "barcoderror.mp3", SoundCategory.ERROR);

        //region Public properties
        public final int id;
        public final String typeName;
        public final String defaultFileName;
        public final SoundCategory category;
        //endregion

        //region Constructor
        SoundType(int id, String typeName, String fileName, SoundCategory category) {
            this.id = id;
            this.typeName = typeName;
            this.defaultFileName = fileName;
            this.category = category;
        }

        /**
         * Returns the constant whose id equals code, or null when none does, for example for 12 or
         * 0.
         */
        public static SoundType findByCode(int code) {
            SoundType result = null;
            for (int i = 0; i < SoundType.values().length; i++) {
                if (SoundType.values()[i].id == code) {
                    result = SoundType.values()[i];
                    break;
                }
            }
            return result;
        }
        //endregion
    }

    /**
     * Category ids 1 to 3 are a separate numbering from SoundType ids; each SoundType points to
     * exactly one category through its category field.
     */
    public enum SoundCategory {
        SUCCESS(1, "Успешные операции"),
        NOTIFY(2, "Уведомления"),
        ERROR(3, "Ошибки");

        //region Public properties
        public final int id;
        public final String categoryName;
        //endregion

        //region Constructor
        SoundCategory(int id, String name) {
            this.id = id;
            this.categoryName = name;
        }
        //endregion
    }
    //endregion

    //region ShiftState enum
    public enum ShiftState {
        CLOSED(0),
        OPENED(1),
        EXPIRE(2),
        UNKNOWN(3);

        private final int id;
        ShiftState(int id) {
            this.id = id;
        }

        public int getValue() { return id; }
    }
    //endregion

    //region TypeKKM enum
    public enum TypeKKM {
        NONE,
        EMULATOR,
        ATOL11F,
        ATOL15F,
        ATOL60F,
        ATOL150F,
        ATOL_ONLINE,
        ARS_MOBILE,
        PAX,
        ATOL_UNIVERSAL
    }
    //endregion

    //region TypePurchase enum
    public enum TypePurchase {
        PURCHASE,
        PURCHASE_REFUND
    }
    //endregion

    //region TypePayTerminal enum
    public enum TypePayTerminal {
        NONE,
        EMULATOR,
        PAYME,
        PAX_D200,
        INGENICO_ICMP,
        ATOL60F,
        CAN2,
        INPAS_PAX,
        TAP_ON_PHONE,
        TAP_2_GO
    }
    //endregion

    //region KKMPrintState enum
    public enum KKMPrintState {
        BUSY,
        FREE
    }
    //endregion

    //region DMSoftScannerButtonMode enum
    public enum DMSoftScannerButtonMode {

        CAMERA(0),
        INTERNAL_SCANNER(1);

        private final int id;

        DMSoftScannerButtonMode(int id) {
            this.id = id;
        }

        // region Get values
        public int getValue() {
            return this.id;
        }
        /**
         * Falls back to CAMERA for any id other than 0 or 1, so an unset or unexpected stored
         * value still yields a usable mode.
         */
        public static DMSoftScannerButtonMode fromId(int id) {
            for (DMSoftScannerButtonMode mode : DMSoftScannerButtonMode.values()) {
                if (mode.getValue() == id) {
                    return mode;
                }
            }
            return CAMERA;
        }
        //endregion
    }
    //endregion

    //region SyncStackOperations enum
    public enum SyncStackOperations {
        /**
         * FINISH is the only operation with order 2, so it is sent after the document's other
         * operations. All others share 1 and tie with each other on order.
         */
        INSERT(0, 1),
        UPDATE(1, 1),
        DELETE(2, 1),
        CANCEL_DETAIL(3, 1),
        RECANCEL_DETAIL(4, 1),
        TAKE_PHOTO(5, 1),
        FINISH(6, 2),
        CHANGE_OWNER(7, 1),
        CANCEL_EMPTY_DETAIL(8, 1);

        /**
         * Numeric code returned by getValue, running 0 to 8 without gaps; it plays no part in
         * ranking, which only order decides.
         */
        private final int id;
        // Ordering priority of the operation in the sync stack
        private final int order;

        SyncStackOperations(int id, int order) {
            this.id = id;
            this.order = order;
        }

        public int getValue() {
            return this.id;
        }

        public int getOrder() {
            return this.order;
        }
    }
    //endregion

    //region OrientationsValues enum
    public enum OrientationsValues {

        /**
         * id holds the ActivityInfo orientation constant handed to the platform, while position is
         * a separate 0 to 3 index that follows declaration order.
         */
        LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, 0),
        PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, 1),
        LANDSCAPE270(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, 2),
        PORTRAIT180(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, 3);

        private final int id;
        private final int position;

        OrientationsValues(int id, int position) {
            this.id = id;
            this.position = position;
        }

        //region Get values
        public int getValue() {
            return this.id;
        }
        public int getPosition() {
            return this.position;
        }
        /**
         * Maps an ActivityInfo constant back to a constant. Any other value, such as
         * SCREEN_ORIENTATION_UNSPECIFIED, falls back to PORTRAIT.
         */
        public static OrientationsValues getById(int id) {
            switch (id) {
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE: return OrientationsValues.LANDSCAPE;
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE: return OrientationsValues.LANDSCAPE270;
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT: return PORTRAIT;
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT: return PORTRAIT180;
            }

            return PORTRAIT;
        }
        //endregion

        public boolean isLandscape() {
            return id == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || id == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }
        /**
         * Compares constants directly, so a null orientation gives false, whereas calling the
         * instance method on a null reference would throw.
         */
        public static boolean isLandscape(OrientationsValues orientation) {
            return orientation == LANDSCAPE
                    || orientation == LANDSCAPE270;
        }
    }
    //endregion

    //region TradeMode - Режимы работы
    public enum TradeMode {
        ADMIN,
        USER;
    }
    //endregion

    //region ExceptionSource enum
    public enum ExceptionSource {

        KKM,          // Исключение касса
        PAYMENT,      // Исключение терминал эквайринга
        CRITICAL,     // Критическое исключение
        WEBSERVICE,   // Исключение при запросе/передаче данных веб сервиса
        SYNC,         // Исключение синхронизации
        LOAD_DATA,    // Исключение получения документов из сервера
        DATABASE,     // Исключения БД
        UNKNOWN
    }
    //endregion

    //region TypePay
    public enum TypePay {

        /**
         * These ids form the general numbering read by getById. Seller screens use a second
         * numbering without PREPAY, which the methods ending in Seller handle.
         */
        CASH(0),
        CARD(1),
        MIX(2),
        PREPAY(3),
        POSTPAY(4),
        OTHER_FORM(5);

        private final int id;
        TypePay(int id) {
            this.id = id;
        }

        public int getValue() { return id; }

        /**
         * Ids 0 to 5 map one to one; any other id, negative or too large, falls back to
         * OTHER_FORM.
         */
        public static TypePay getById(int id) {

            switch (id) {
                case 0:
                    return TypePay.CASH;
                case 1:
                    return TypePay.CARD;
                case 2:
                    return TypePay.MIX;
                case 3:
                    return TypePay.PREPAY;
                case 4:
                    return TypePay.POSTPAY;
                case 5:
                    return TypePay.OTHER_FORM;

                default: return TypePay.OTHER_FORM;
            }
        }

        /**
         * The seller numbering skips PREPAY, so from 3 onward it is shifted: seller 3 gives
         * POSTPAY (general id 4) and seller 4 gives OTHER_FORM (general id 5).
         */
        public static TypePay getByIdSeller(int id) {
            switch (id) {
                case 0:
                    return TypePay.CASH;
                case 1:
                    return TypePay.CARD;
                case 2:
                    return TypePay.MIX;
                case 3:
                    return TypePay.POSTPAY;
                case 4:
                    return TypePay.OTHER_FORM;

                default: return TypePay.OTHER_FORM;
            }
        }

        /**
         * Inverse of getByIdSeller. PREPAY has no seller id and falls to 4 together with
         * OTHER_FORM, so PREPAY comes back as OTHER_FORM. A null argument throws
         * NullPointerException from the enum switch.
         */
        public static int getByTypeSeller(TypePay typePay) {
            switch (typePay) {
                case CASH:
                    return 0;
                case CARD:
                    return 1;
                case MIX:
                    return 2;
                case POSTPAY:
                    return 3;

                default: return 4;
            }
        }

        /**
         * Same collapse as getByTypeSeller but returns the constant: PREPAY becomes OTHER_FORM and
         * every other constant maps to itself.
         */
        public static TypePay toTypeSeller(TypePay typePay) {
            switch (typePay) {
                case CASH: return TypePay.CASH;
                case CARD: return TypePay.CARD;
                case MIX: return TypePay.MIX;
                case POSTPAY: return TypePay.POSTPAY;

                default: return TypePay.OTHER_FORM;
            }
        }

        /**
         * Reads the label from string resources through the given context, so the text follows the
         * app's resource locale; PREPAY has its own label even though seller lists leave it out.
         */
        public String toTitleString(Context context) {
            switch (this) {
                case CASH: return context.getString(R.string.seller_pay_type_cash);
                case CARD: return context.getString(R.string.seller_pay_type_card);
                case MIX: return context.getString(R.string.seller_pay_type_mix);
                case POSTPAY: return context.getString(R.string.seller_pay_type_postpay);
                case OTHER_FORM: return context.getString(R.string.seller_pay_type_other);
                case PREPAY: return context.getString(R.string.seller_pay_type_prepay);

                default: return context.getString(R.string.seller_pay_type_other);
            }
        }

        /**
         * Keeps declaration order without PREPAY, giving CASH, CARD, MIX, POSTPAY and OTHER_FORM,
         * so each element's list index equals its seller id from getByTypeSeller.
         */
        public static List<TypePay> getValuesForSeller() {
            return Arrays.stream(TypePay.values()).filter(p -> p != TypePay.PREPAY).collect(Collectors.toList());
        }
    }
    //endregion

    //region GUIDState enum
    public enum GUIDState {
        OK,                                 // Ок, есть и валиден
        OK_GETTING_NEW,                     // Ок, еще не запрашивался и был запрошен новый
        ERROR_NOT_VALID_DELETE_ALL,         // Не валидный, удаляем все и требуем перерегистрации
        ERROR,                              // Ошибка на стороне сервера, смотреть текст ошибки
        ERROR_MODULE_NOT_ACTIVATED;         // Ошибка активации подмодулей
    }//endregion

    //region TypeWork - Тип работы с приложением
    public enum TypeWork {
        SERVER,                             // В режиме сервера
        DEMO;                               // В демо режиме
    }
    //endregion

    //region ViewArtsType enum - Режим отображения справочника товаров
    public enum ViewArtsType {
        Choice,                             // В выбора
        ReadOnly;                           // В только для просмотра
    }
    //endregion

    //region DeliveryTaskViewMode enum - Режим отображения заданий
    public enum DeliveryTaskViewMode {
        USUALL, SHOW_UNLOADED,              // Отображать выгруженные
        CANCELED, TO_TAKEN;                 // Отмененные задания и к взятию
    }//endregion

    //region DeliveryViewMode enum
    public enum DeliveryViewMode {
        USUALL, SHOW_UNLOADED, // Отображать выгруженные
        TO_TAKEN;                // На взятие
    }
    //endregion

    //region SellerOrderViewMode enum
    public enum SellerOrderViewMode {
        USUALL, SHOW_UNLOADED; // Отображать выгруженные
    }
    //endregion

    //region DeliveryRefundViewMode enum
    public enum DeliveryRefundViewMode {
        USUALL, SHOW_UNLOADED, CANCELED, TO_TAKEN, DEFAULT;
    }
    //endregion

    //region DocType enum  -Тип документа
    public enum DocType {
        DELIVERY(0),
        DELIVERY_REFUND(1),
        DELIVERY_TASK(2),
        ORDER(3),
        ORDER_REFUND(4);

        private final int id;
        DocType(int id) {
            this.id = id;
        }

        public int getValue() {
            return this.id;
        }
    }
    //endregion

    //region CheckoutViewType enum      - режим окна оплаты
    public enum CheckoutViewType {
        INFO,               // Информация об оплате
        CHOICE,             // Выбор формы оплаты
        CARD,               // Оплата картой
        CASH,               // Оплата наличными
        PRINTING,           // Печать итогового документы
        SUCCESS;
    }
    //endregion

    //region DocMode enum    -Режим работы с документом
    public enum DocMode {
        DELIVERY,           // Доставка
        SELLER;            // Продавец
    }
    //endregion

    //region DocRefundMode enum    -Режим работы с документом возврата
    public enum DocRefundMode {
        DELIVERY,           // Доставка
        SELLER;            // Продавец

        /**
         * Matches on ordinal, not on a stored id: 0 gives DELIVERY, 1 gives SELLER, and any other
         * value falls back to DELIVERY. Reordering the constants would change this mapping.
         */
        public static DocRefundMode fromInt(int value) {
            return Arrays.stream(DocRefundMode.values()).filter(il -> il.ordinal() == value).findFirst().orElse(DocRefundMode.DELIVERY);
        }
    }
    //endregion

    //region TypeListItem enum  -Тип элемента списка
    public enum TypeListItem {
        HEADER(0),
        ITEM(1);

        private final int id;
        TypeListItem(int id) {

            this.id = id;
        }

        public int getValue() {
            return this.id;
        }
    }
    //endregion

    //region CurrentAppMode enum  -Текущий режим приложения
    public enum CurrentAppMode {
        DELIVERY,
        ADMIN,
        SELLER,
        UNKNOWN;
    }
    //endregion

    //region AtolOnlineTestEnvironment
    public static enum AtolOnlineTestEnvironment {
        /**
         * Each constant holds one fixed AtolOnlineProfile, built once when the enum loads. V4 and
         * V5 differ in their version-specific fields and in the boolean argument, which is true
         * only for V5.
         */
        V4(new AtolOnlineProfile("testonline.atol.ru", "v4-online-atol-ru", "ATOL_TEST_PASSWORD_V4", "v4-online-atol-ru_4179", false, "5544332219")),
        V5(new AtolOnlineProfile("testonline.atol.ru", "v5-online-atol-ru", "ATOL_TEST_PASSWORD_V5", "v5-online-atol-ru_5179", true, "5544332219"));

        public final AtolOnlineProfile profile;
        AtolOnlineTestEnvironment(AtolOnlineProfile profile) {
            this.profile = profile;
        }

        /**
         * Returns the enum's own profile instance, not a copy: true gives V5.profile and false
         * gives V4.profile.
         */
        public static AtolOnlineProfile getProfileByIsFfd12(boolean isFfd12) {
            return isFfd12 ? V5.profile : V4.profile;
        }
    }
    //endregion

    //region AtolOnlineEnvironment
    public static enum AtolOnlineEnvironment {
        /**
         * id is the selector read by getById, readableName is the display label, and address is
         * the host that getByProfile compares against.
         */
        PRODUCTION(0 , "Рабочая" , "online.atol.ru"),
        TEST(1 , "Тестовая" , "testonline.atol.ru"),
        USER_DEFINED(2 , "Пользовательская" , "");

        public final int id;
        public final String readableName;
        public final String address;
        AtolOnlineEnvironment(int id, String readableName, String address) {
            this.id = id;
            this.readableName = readableName;
            this.address = address;
        }

        /**
         * Any id other than 0 to 2 returns null.
         */
        public static AtolOnlineEnvironment getById(int id) {
            for (AtolOnlineEnvironment type : AtolOnlineEnvironment.values()) {
                if(type.id == id) {
                    return type;
                }
            }
            return null;
        }

        /**
         * TEST needs both the test address and a profile for which isTestFieldsEquals holds
         * against V4 or V5. A profile on the test address with other fields falls through to
         * USER_DEFINED, as does any address that is neither the test nor the production one. The
         * profile must not be null.
         */
        public static AtolOnlineEnvironment getByProfile(AtolOnlineProfile profile) {
            if (profile.getAddress().equals(AtolOnlineEnvironment.TEST.address) &&
                (AtolOnlineTestEnvironment.V4.profile.isTestFieldsEquals(profile) ||
                AtolOnlineTestEnvironment.V5.profile.isTestFieldsEquals(profile)))  {
                return AtolOnlineEnvironment.TEST;
            }
            else if (profile.getAddress().equals(AtolOnlineEnvironment.PRODUCTION.address)) {
                return AtolOnlineEnvironment.PRODUCTION;
            }
            else {
                return AtolOnlineEnvironment.USER_DEFINED;
            }
        }
    }
    //endregion

    //region AtolOnlineServiceError
    public static enum AtolOnlineServiceError {

        /**
         * Each constant pairs an HTTP status with the service's own error code. Codes are unique
         * but statuses repeat, and StateCheckNotFound is the only one that comes with status 200.
         */
        Undefined(400, 0, "Неизвестная ошибка обработки"),
        IncomingChequeProcessingFailed(400, 1, "Сервер не смог обработать входной чек"),
        MissingToken(401, 10, "Не распознан токен запроса"),
        ExpiredToken(401, 11, "Переданный токен не активен"),
        WrongLoginOrPassword(401, 12, "Неверный логин или пароль"),
        ValidationException(400, 13, "Ошибка валидации входящего запроса"),
        GroupCodeAndTokenDontMatch(401, 20, "Код группы, указанный в запросе, не соответствует токену"),
        NotSupportedGroupCodeForProtocol(401, 21, "Код группы не поддерживает данную версию протокола"),
        MissingUuid(400, 30, "Передан некорректный UUID"),
        IncomingOperationNotSupported(400, 31, "Операция не поддерживается"),
        IncomingValidationException(400, 32, "Ошибка валидации входного чека"),
        IncomingExternalIdAlreadyExists(400, 33, "В системе существует чек с таким же external_id и group_code"),
        StateCheckNotFound(200, 34, "Состояние чека не найдено. Попробуйте позднее"),
        BadRequest(400, 40, "Некорректный запрос"),
        UnsupportedMediaType(415, 41, "Некорректный Content-Type"),
        ErrorServerConfiguration(500, 50, "Ошибка сервера. Обратитесь к Администратору");

        public final int httpCode;
        public final int code;
        public final String message;

        AtolOnlineServiceError(int httpCode, int code, String message) {
            this.httpCode = httpCode;
            this.code = code;
            this.message = message;
        }
    }
    //endregion
}
