/*
 * Static helpers shared by the app's screens: money arithmetic rounded to two places, lenient
 * parsing of strings into numbers, booleans and dates, file and asset copying, and wrappers that
 * show toasts, snackbars, dialogs, notifications and error alerts. Many helpers take no Context.
 * They read the application context, the current activity or the current view from Core.Companion,
 * so those must be set before the helpers are called. Many methods catch every exception, print it
 * and return a fallback such as 0, an empty string, false, null or the current time, so a caller
 * cannot tell a failure from a real zero or empty result. Error display funnels through the
 * showError overloads, which hand title, text and throwable to the AlertInstruments singleton.
 */
package com.galnodex.datamobile.trade.common.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.Core;
import com.galnodex.datamobile.trade.common.Settings;
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity;
import com.galnodex.datamobile.trade.common.instruments.AlertInstruments;
import com.galnodex.datamobile.trade.common.objects.Price;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

//
//  Утиллиты.
//
public class Utils {

    // проверка строки на Null, либо на пустое значение
    public static boolean nullOrEmpty(String value) {
        // Returns true for null, for "" and for the literal four-letter text null. Whitespace such
        // as a single space is not treated as empty.
        if (value == null) {
            return true;
        }

        if (value.isEmpty() == true) {
            return true;
        }

        if (value.equals("null") == true) {
            return true;
        }

        return false;
    }

    // проверка строки даты на Null, либо на пустое значение
    public static boolean isDateEmpty(String value) {
        // Applies the same checks as nullOrEmpty plus one fixed timestamp text, compared exactly,
        // which counts as a missing date. Any other spelling of that moment, such as a two-digit
        // hour, is treated as a real date.
        if (value == null) {
            return true;
        }

        if(value.equals("01.01.1900 0:00:00") == true) {
            return true;
        }

        if (value.isEmpty() == true) {
            return true;
        }
        if (value.equals("null") == true) {
            return true;
        }

        return false;
    }

    // перемножение с округлением до 2 знаков после запятой для валюты
    public static double currencyMultiplicationWithRound(double firstNumber, double secondNumber) {
        // BigDecimal.valueOf works from the shortest decimal text of each double, so the product
        // is exact before rounding. For example, 2.5 × 1.25 = 3.125 rounds half-up to 3.13.
        return BigDecimal.valueOf(firstNumber).multiply(BigDecimal.valueOf(secondNumber)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    // расчет итоговой суммы продажи с учетом скидки и округлением до 2 знаков после запятой
    public static double calculateSellerOrderTotalSum(double price, double quantity, double discount) {

        // Computes the gross amount price × quantity, subtracts that amount times discount/100,
        // and rounds half-up to two places only at the end. For example, price 10.5, quantity 3
        // and discount 10 give 31.5 − 3.15 = 28.35.
        BigDecimal priceBigDecimal = BigDecimal.valueOf(price);
        BigDecimal quantityBigDecimal = BigDecimal.valueOf(quantity);
        BigDecimal discountBigDecimal = BigDecimal.valueOf(discount / 100.00);

        BigDecimal discountedPrice = BigDecimal.ZERO;

        // A zero or negative discount leaves discountedPrice at zero, so a negative percentage
        // never raises the total above price × quantity.
        if (discountBigDecimal.doubleValue() > 0.00)
        {
            discountedPrice = priceBigDecimal.multiply(quantityBigDecimal).multiply(discountBigDecimal);
        }

        return priceBigDecimal.multiply(quantityBigDecimal).subtract(discountedPrice)
                .setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Returns the discount in money for a line: the per-unit gap between sale price and discounted
     * price, times quantity, rounded half-up to two places. For example, (100 − 85) × 3 = 45.00.
     * If the discounted price is the higher one, the result is negative.
     */
    public static double calculateDiscountValue(double priceSale, double priceSaleWithDiscount, double quantity)
    {
        BigDecimal quantityBD = BigDecimal.valueOf(quantity);
        return BigDecimal.valueOf(priceSale).subtract(BigDecimal.valueOf(priceSaleWithDiscount)).multiply(quantityBD)
                .setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Subtracts an already computed discount sum from the sale sum and rounds half-up to two
     * places, so 45.678 − 5 = 40.678 becomes 40.68.
     */
    public static double calculateSumOfSaleWithDiscount(double sumSale, double sumDiscount)
    {
        return BigDecimal.valueOf(sumSale).subtract(BigDecimal.valueOf(sumDiscount))
                .setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Rounds the discount amount to two places before subtracting, then rounds the result again.
     * For example, 9.99 at 15% gives a discount of 1.4985, which rounds to 1.50, so the price is
     * 8.49.
     */
    public static double getDisountedPrice(double price, double discountAsPercent) {
        BigDecimal bd = BigDecimal.valueOf(price);
        BigDecimal discount = BigDecimal.valueOf(discountAsPercent / 100.0);
        return bd.subtract(discount.multiply(bd).setScale(2, RoundingMode.HALF_UP))
                .setScale(2, RoundingMode.HALF_UP)
                .doubleValue();
    }

    /**
     * Uses the same formula as getDisountedPrice but with no rounding at all, so 9.99 at 15% gives
     * 8.4915. Callers that need a money value must round the result themselves.
     */
    public static double getDisountedPriceNotRounded(double price, double discountAsPercent) {
        BigDecimal bd = BigDecimal.valueOf(price);
        BigDecimal discount = BigDecimal.valueOf(discountAsPercent / 100.0);
        return bd.subtract(discount.multiply(bd))
                .doubleValue();
    }

    //  Получить строку ресурсов
    public static String getResourcesString(int stringResource) {
        try {
            // Looks up the string through the application context. If the lookup fails, for
            // example on an unknown id, it reports through showError using the current activity's
            // resources and returns "", so the caller gets blank text instead of an exception.
            return Core.Companion.getContext().getResources().getString(stringResource);
        } catch (Exception ex) {
            Utils.showError(Core.Companion.getCurrentActivity().getResources().getString(R.string.res_error));
            return "";
        }
    }

    // Получить массив строк ресурсов
    public static String[] getResourcesArrayString(int stringArrayResource) {
        try {
            // On failure this returns a one-element array holding "" rather than an empty array,
            // so a caller reading element 0 still gets a value.
            return Core.Companion.getContext().getResources().getStringArray(stringArrayResource);
        } catch (Exception ex) {
            Utils.showError(Core.Companion.getCurrentActivity().getResources().getString(R.string.res_error));
            return new String[]{""};
        }
    }

    // получение цвета ресурсов
    public static int getResourcesColor(int colorResource) {
        try {
            // Calls Resources.getColor without a theme argument. On failure it returns 0, which as
            // an ARGB int is fully transparent black.
            return Core.Companion.getContext().getResources().getColor(colorResource);
        } catch (Exception ex) {
            Utils.showError(Core.Companion.getCurrentActivity().getResources().getString(R.string.res_error));
            return 0;
        }
    }

    // получение и установка текущей настройки ориентации приложения
    public static void setCurrentOrientation(Activity activity) {

        // получение текущей ориентации
        int orientation = activity.getResources().getConfiguration().orientation;

        // настройки ориентации
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                Settings.AppOrientation = DMEnums.OrientationsValues.PORTRAIT;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                Settings.AppOrientation = DMEnums.OrientationsValues.LANDSCAPE;
                break;
            // ORIENTATION_UNDEFINED and any other value fall back to PORTRAIT, so every call
            // assigns Settings.AppOrientation.
            default:
                Settings.AppOrientation = DMEnums.OrientationsValues.PORTRAIT;
                break;
        }
    }

    // получение случайной строки
    public static String getRandomString()
    {
      // Returns a random version-4 UUID in its 36-character hyphenated text form.
      return UUID.randomUUID().toString();
    }

    // получение случайной строки с количеством символов
    public static String getRandomString(int countSimbols)
    {
        // Takes the first countSimbols characters of the 36-character UUID text, so valid counts
        // are 0 to 36. The ninth character is always a hyphen, so any count above 8 includes it.
        return UUID.randomUUID().toString().substring(0, countSimbols);
    }

    // Проверка и корретировка строки
    public static String getCorrectString(String value) {
        // Turns null into "" and removes every single quote outright, so it's becomes its.
        if (value==null) return "";
        return value.replace("'","");
    }

    // форматирование double
    // Kotlin callers pass Int counts too; Kotlin does not widen them to double.
    public static String formatDouble(int i){
        // Widens the int and delegates, so the output follows the same locale rules as the double
        // overload.
        return formatDouble((double) i);
    }

    public static String formatDouble(double d){
        try {
            // NumberFormat.getInstance uses the device's default locale, so grouping and decimal
            // separators vary: 1234.5 may print as 1,234.5 or as 1 234,5. The default pattern
            // keeps at most three fraction digits.
            return NumberFormat.getInstance().format(d);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // Reached only when formatting threw. It falls back to Java's plain Double.toString form.
        return String.valueOf(d);
    }

    // форматирование float
    public static String formatFloat(float d){
        try {
            // Produces the same locale-dependent output as formatDouble, with the float widened to
            // double before formatting.
            return NumberFormat.getInstance().format(d);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return String.valueOf(d);
    }

    // получение данных о задействованности сети
    public static boolean isNetworkConnected(Context context) {
        try {
            // Treats the device as online whenever an active network exists. It does not check
            // whether that network is actually connected or reaches the internet, and any
            // exception, such as one from a null context, yields false.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni == null) {
                // There are no active networks.
                return false;
            } else
                return true;
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return false;
    }

    // вибрация телефона
    public static void doVibro(Context context, int millisec){
        // The platform call requires the VIBRATE permission. The int duration is widened to the
        // long the platform method takes.
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(millisec);
    }

    // Просто установить/не установить режим сна
    public static void setSleepMode(Activity activity,boolean keepScreenOn){
        try {
            // FLAG_KEEP_SCREEN_ON keeps the display awake only while this activity's window is
            // visible. Clearing the flag restores the normal screen timeout.
            if (keepScreenOn)
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            else
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    // Скрыть клавиатуру
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Needs a focused view that has a window token. If nothing has focus the call does
            // nothing, so call it while the target view still holds focus.
            if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    // скрыть клаыиатуру на контроле
    public static void hideKeyboard(Context context, EditText editText) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the EditText's own window token, so it works even after that field has lost
            // focus, as long as the field is attached to a window.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Показать клавиатуру
    public static void showKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager= (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT is a request that the system may ignore. The target is whatever view
            // currently has focus in the activity.
            inputMethodManager.showSoftInput(activity.getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    // Вывести Toast синхронно
    public static void showToastSync(String message) {
        try {
            // Must run on a thread with a Looper, normally the main thread. Off that thread,
            // creating the Toast throws, the exception is only printed and no toast appears. It
            // uses the application context, so no activity is needed.
            Toast.makeText(Core.Companion.getContext(), message, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            System.out.println(ex);
        }
    }
    public static void showToastAsync(final String message) {
        try {
            // Posts showToastSync to the current activity's UI thread, so it can be called from
            // background threads. With no current activity, the exception is printed and nothing
            // is shown.
            Core.Companion.getCurrentActivity().runOnUiThread(new Runnable() {
            public void run() {
                Utils.showToastSync(message);
            }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Отобразить ошибку
    public static void showError(Throwable ex) {
        // Every showError overload ends in the five-argument version, and these overloads take the
        // activity and view from Core.Companion. This one shows the throwable's message under an
        // empty title.
        showError(Core.Companion.getCurrentActivity(), Core.Companion.getCurrentView(),"", ex.getMessage(), ex);
    }
    public static void showError(String messageText,  Throwable ex) {
        showError(Core.Companion.getCurrentActivity(), Core.Companion.getCurrentView(),"", messageText, ex);
    }
    public static void showError(String titleText, String messageText,  Throwable ex) {
        showError(Core.Companion.getCurrentActivity(), Core.Companion.getCurrentView(), titleText, messageText, ex);
    }
    public static void showError(String messageText) {
        // Shows nothing when there is no current view. Otherwise the title is the shared res_error
        // string and no throwable is attached.
        if (null != Core.Companion.getCurrentView()) {
            showError(Core.Companion.getCurrentActivity(),
                    Core.Companion.getCurrentView(),
                    getResourcesString(R.string.res_error),
                             messageText, null);
        }
    }
    public static void showError(String titleText, String messageText) {
        showError(Core.Companion.getCurrentActivity(), Core.Companion.getCurrentView(), titleText, messageText, null);
    }
    public static void showError(Context context, View view, String titleText, String messageText, Throwable ex) {
        // How the error is presented is decided entirely by AlertInstruments. This method only
        // forwards its arguments in the order title, message, context, view, throwable.
        AlertInstruments alertInstruments = AlertInstruments.Companion.getInstance();
        alertInstruments.showError(titleText, messageText, context, view, ex);
    }

    // отобразить Snackbar со сделанным действием
    public static void showSnackbar(View view, String messageText, String actionText, View.OnClickListener action) {
        // Shows a short-duration snackbar. See the five-argument overload for when the action is
        // attached.
        showSnackbar(view, messageText, actionText, Snackbar.LENGTH_SHORT, action);
    }

    // отобразить Snackbar
    public static void showSnackbar(Context context, View view, String messageText) {
        showSnackbar(view, messageText, null, null);
    }
    public static void showSnackbar(String messageText) {
        // Anchors to Core's current view. With no current view, Snackbar.make throws and the
        // exception is only printed.
        showSnackbar(Core.Companion.getCurrentView(), messageText, null, null);
    }
    public static void showSnackbarLong(String messageText) {
        showSnackbar(Core.Companion.getCurrentView(), messageText, null, Snackbar.LENGTH_LONG, null);
    }
    public static void showSnackbar(View view, String messageText) {
        showSnackbar(view, messageText, null, null);
    }
    public static void showSnackbar(View view, String messageText, String actionText, int duration, View.OnClickListener action) {
        try {
            // Wraps the message in a font tag and parses it as HTML, forcing white text whatever
            // the snackbar theme is.
            Snackbar snackbar = Snackbar.make(view, Html.fromHtml("<font color=\"#ffffff\">"+messageText+"</font>"), duration);
            // Attaches the action only when both a listener and a caption are given. If either is
            // missing, the snackbar shows plain text only.
            if ((action!=null & actionText !=null)) {
                snackbar.setAction(actionText, action);
            }
            snackbar.show();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Отображение сообщения с деталями
    public static void showSnackbarWithDetails(Context context, String messageText, String messageDetailsText) {
        try {
            // Anchors to Core's current view rather than to the passed context. The long duration
            // gives the user time to tap the details action.
            final Snackbar snackbar = Snackbar.make(Core.Companion.getCurrentView(), Html.fromHtml("<font color=\"#ffffff\">"+messageText+"</font>"), Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.setAction(Core.Companion.getContext().getResources().getString(R.string.res_snackbar_details), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses the snackbar first, then opens a modal dialog with the full
                    // details. The close caption comes from the resources of the tapped view's
                    // context.
                    snackbar.dismiss();
                    Utils.showDialog(context, messageDetailsText, v.getContext().getResources().getString(R.string.res_close));
                }
            });
            snackbar.show();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Показать диалоговое окно
    public static void showDialog(Context context, String message) {
        // Supplies a fixed button caption for callers that do not give one.
        showDialog(context, message, "Закрыть");
    }
    /**
     * The context must be an Activity, because the dialog is built on that activity's UI thread,
     * which lets callers on any thread use this method. A non-Activity context makes the cast
     * throw, so the exception is printed and no dialog appears.
     */
    public static void showDialog(final Context context, final String message, final String textButton) {
        try
        {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    try
                    {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                        // The dialog cannot be cancelled by the back button or by a tap outside
                        // it. The single positive button is the only way to close it.
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setMessage(message);
                        alertDialogBuilder.setPositiveButton(textButton,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    // получение текущей ориентации
    public static int getOrientation(Activity activity) {
        // Returns the raw Configuration.orientation constant. Unlike setCurrentOrientation, it
        // does not update Settings.
        return activity.getResources().getConfiguration().orientation;
    }

    // конвертация string в int
    public static int stringToInt(String str) {
        try {
            // Returns 0 for null, empty, non-numeric, space-padded or out-of-int-range input. A
            // result of 0 can therefore mean a parsed zero or a failure.
            return Integer.parseInt(str);
        }
        catch (Exception ex) {
            System.out.println("" + ex);
        }

        return 0;
    }

    // конвертация string в double
    public static double stringToDouble(String str) {
        try {
            // Commas become dots, so "3,5" parses as 3.5. A string with both separators, such as
            // "1.234,5", becomes "1.234.5", fails to parse and returns 0.
            str = str.replace(',', '.');
            return Double.parseDouble(str);
        } catch (Exception ex) {
            System.out.println("" + ex);
        }

        return 0;
    }

    // конвертация string в float
    public static float stringToFloat(String value) {
        try {
            // Commas are not converted here, so "3,5" fails and returns 0, while stringToDouble
            // would give 3.5.
            return Float.parseFloat(value);
        }
        catch (Exception ex) {
            System.out.println("" + ex);
        }

        return 0;
    }

    // проверка string на true
    public static boolean stringToBoolean(String value) {
        boolean val = false;
        // Only the exact texts true, True and 1 give true. Everything else gives false, including
        // TRUE, yes, an unknown word, empty text and null.
        if ((value != null) && !(value.equals(""))) {
            if (value.equals("false") || value.equals("False") || value.equals("0")) {
                val = false;
            } else if (value.equals("true") || value.equals("True") || value.equals("1")) {
                val = true;
            }
        }
        else
        {
            val = false;
        }

        return val;
    }

    // задание текста в интрефейсе
    public static void SetTextInUI(final TextView textView, final String text)
    {
        // Posts to the current activity's UI thread so background threads can update views, and
        // skips a null text or view inside the runnable. With no current activity the call throws,
        // because nothing here catches it.
        Core.Companion.getCurrentActivity().runOnUiThread(new Runnable() {
            public void run() {
                if ((text != null) && (textView != null)) {
                    textView.setText(text);
                }
            }
        });
    }

    // Создание папки
    public static void createFolder(String path){
        try {
            File dir = new File(path);
            if (!dir.exists()) {
                // mkdirs also creates any missing parent folders. Only a thrown exception reaches
                // showError.
                dir.mkdirs();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_error_create_folder), ex.getMessage());
        }
    }

    // Проверить существование папки
    public static boolean isFolderExist(String path) {
        try {
            File file = new File(path);
            // isDirectory is already false for a missing path, so this returns true only for an
            // existing directory. A regular file at the path gives false.
            if (file.isDirectory()) {
                return file.exists() ? true : false;
            }
            else {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    // Проверить существование файла
    public static boolean isFileExist(String path) {
        try {
            File file = new File(path);
            // Returns true only for an existing regular file. A directory at the path gives false.
            if (file.isFile()) {
                return file.exists() ? true : false;
            }
            else {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    // Получить расширение файла
    public static String getFileExtension(String strFileName) {
        try {
            // Returns the text after the last dot, so report.tar.gz gives gz. A name with no dot
            // comes back whole, and null input returns null through the catch.
            String[] parts = strFileName.split("\\.");
            return parts[parts.length - 1];
        } catch (Exception ex) {
            ex.printStackTrace();
            return strFileName;
        }
    }

    // Получить приблизительное количество колонок для полученной ширины
    public static int getCountColumns(int sizeColumn){
        try {
            DisplayMetrics metrics = Core.Companion.getCurrentActivity().getResources().getDisplayMetrics();
            // Divides the screen width in dp by the column width and truncates. For example, 1080
            // px at density 3.0 is 360 dp, so 150 dp columns give 2. A column wider than the
            // screen gives 0, and a missing current activity gives 1.
            float dpWidth = (float) metrics.widthPixels / metrics.density;
            return (int)(dpWidth / sizeColumn);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return 1;
    }

    // Проверить формат даты
    public static boolean checkDateFormat(String dateString) {
        // Detects the day-first dotted style by finding a dot among the first four characters.
        // Year-first dashed text has no dot there.
        if (dateString.equals("")) return false;
        String dateFormatStr = dateString.substring(0,4);
        if (dateFormatStr.contains(".")){
            return true;
        }
        return false;
    }

    // Получение формата даты по строке
    public static String getDateFormat(String dateString) {
        // Chooses a parse pattern by the string's shape. A dot in the first four characters means
        // day-first dotted with a time. Otherwise, more than ten characters means year-first with
        // a time, exactly ten means day-month-year with dashes, and anything shorter falls back to
        // a bare time such as 14:30.
        if (checkDateFormat(dateString)) {
            return "dd.MM.yyyy HH:mm:ss";
        }
        else {
            if (dateString.length() > 10) {
                return "yyyy-MM-dd HH:mm:ss";
            } else if (dateString.length() == 10) {
                return "dd-MM-yyyy";
            }
        }
        return "HH:mm";
    }

    // Создание shortcut на домашний экран
    public static void addShortcut(DMBaseFragmentActivity activity, Class activityClass, String name, int iconId) {
        // Sends the launcher's install-shortcut broadcast, which opens activityClass when tapped.
        // The launcher decides whether to honour it, and nothing here reports success.
        Intent shortcutIntent = new Intent(activity, activityClass);
        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activity, iconId));
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        activity.sendBroadcast(addIntent);
    }

    public static void deleteShortcut(Context activity) {
    }

    // Приведение строки к дате
    public static Date stringToDate(String dateString) {
        // The default pattern is year-first with seconds, the same one getCurrentDateTime
        // produces.
        return stringToDate(dateString, "yyyy-MM-dd HH:mm:ss");
    }
    public static Date stringToDate(String dateString, String dateFormat) {
        Date convertedDate;
        try {
            // SimpleDateFormat uses the device's default locale and time zone. On any parse
            // failure the current moment is returned, so bad input looks the same as now.
            SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat);
            convertedDate = dateFormatter.parse(dateString);
        } catch (Exception ex) {
            ex.printStackTrace();
            return new Date();
        }

        return convertedDate;
    }

    // Приведение к формату даты
    public static String stringToNewDateFormatString(String dateString, String fromDateFormat, String toDateFormat) {
        try {
            // Empty input and any failure, including null or a pattern mismatch, give "".
            // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
            // failing.
            if(dateString.equals("")) return "";
            SimpleDateFormat dateFormat = new SimpleDateFormat(fromDateFormat);
            Date newDate = dateFormat.parse(dateString);
            dateFormat = new SimpleDateFormat(toDateFormat);
            return dateFormat.format(newDate);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }
    public static String stringToNewDateFormatString(String dateString) {
        try {
            if(dateString.equals("")) return "";
            // Converts from the year-first form to the day-first dotted form, with fixed patterns
            // on both sides.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date newDate = dateFormat.parse(dateString);
            dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            return dateFormat.format(newDate);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    // Разбор даты и получение времени
    public static String stringDateToTimeFormat(String dateString)
    {
        try
        {
            // getDateFormat picks the parse pattern from the string's shape, so any supported form
            // reduces to HH:mm. Failures return "" without logging.
            String dateFormatStr = Utils.getDateFormat(dateString);
            SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatStr);
            Date newDate = dateFormat.parse(dateString);
            dateFormat = new SimpleDateFormat("HH:mm");
            return dateFormat.format(newDate);
        } catch (Exception ex) {
        }

        return "";
    }

    // Получение текущего время в формате даты
    public static String getCurrentDateTime() {
        // Formats in the device's default time zone, using the same pattern that stringToDate and
        // getDifferentMinutes parse.
        return getCurrentDateTime("yyyy-MM-dd HH:mm:ss");
    }
    public static String getCurrentDateTime(String format) {
        SimpleDateFormat  sdf = new SimpleDateFormat(format);
        return sdf.format(new Date());
    }
    // Получение текущего время в формате даты из типа данных DateTime
    public static String getDateTime(Date date, String dateFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        // A null date makes format throw, and nothing here catches it.
        return sdf.format(date);
    }

    // проверка цены на распродажу
    public static boolean isPriceSale(Price price) {
        if (price == null) return false;
        // A sale applies only when a non-zero sale price is strictly below the regular price.
        // Equal prices are not a sale.
        if ((price.getPriceSaleValue() != 0) &&
                (price.getPriceSaleValue() < price.getPriceValue())) {
            return true;
        }
        return false;
    }

    // проверка на планшет в горизонтальной ориентации
    public static boolean isTabletLandsape() {
        try {
            // Reads the isTablet boolean resource, whose value comes from the resource qualifiers
            // that match the current configuration. Returns false when no activity is current.
            return Core.Companion.getCurrentActivity().getResources().getBoolean(R.bool.isTablet);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    // округление числа до копеек float
    public static float getRoundedCurrency(float value) {
        // A default-locale DecimalFormat may print a comma decimal, which is swapped for a dot
        // before parsing. Its default HALF_EVEN rounding turns 0.125 into 0.12, unlike the half-up
        // BigDecimal helpers above.
        DecimalFormat df = new DecimalFormat("0.00");
        return Float.parseFloat(df.format(value).replace(",","."));
    }

    // округление числа до копеек double
    public static double getRoundedCurrency(double value) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Behaves like the float version. For example, 0.375 rounds half-even to 0.38.
        return Double.parseDouble(df.format(value).replace(",","."));
    }

    // разбиение числа по рублям и копейкам float
    public static String[] getParsedCurrency(float value) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Splits the two-decimal text at the dot, so 1234.5 gives "1234" and "50", and -3.5 gives
        // "-3" and "50" with the sign on the whole part.
        return df.format(value).replace(",",".").split("\\.");
    }

    // разбиение числа по рублям и копейкам double
    public static String[] getParsedCurrency(double value) {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(value).replace(",",".").split("\\.");
    }

    // форматированное число double
    public static double getFormattedCurrency(double value) {
        // English symbols already produce a dot, so the replace changes nothing. Rounding is
        // HALF_EVEN, as in getRoundedCurrency.
        DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));
        return Double.parseDouble(df.format(value).replace(",","."));
    }

    // форматированное число float
    public static float getFormattedCurrency(float value) {
        DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));
        return Float.parseFloat(df.format(value).replace(",","."));
    }

    // форматированное число в строку float
    public static String getFormattedCurrencyString(float value) {
        DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));
        // Always gives exactly two fraction digits with a dot, whatever the device locale, so 5
        // gives 5.00.
        return df.format(value).replace(",",".");
    }

    // форматированное число string double
    public static String getFormattedCurrencyString(double value) {
        DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));
        return df.format(value).replace(",",".");
    }

    // сумма из двух значений из полей ввода
    public static double getJoinedSumFromString(String rubs, String cops) {
        // Both parts empty gives 0.0, and a single empty part counts as zero. A one-digit fraction
        // part is left-padded, so 12 and 5 mean 12.05, not 12.50. A longer part such as 123 makes
        // 12.123, which rounds to 12.12. Non-numeric input throws NumberFormatException to the
        // caller.
        if ((nullOrEmpty(rubs)) && (nullOrEmpty(cops))) return 0.0;
        if (nullOrEmpty(rubs)) rubs="0";
        if (nullOrEmpty(cops)) cops="00";
        if (cops.length()==1) cops = "0"+cops;
        return Utils.getFormattedCurrency(Double.parseDouble(rubs+"."+cops));
    }

    // Открытие навигации в выбранном в настройках сервисе
    public static void openDeliveryMapNavigation(Context context, LatLng latLng) {
        // Dispatches on the navigation service chosen in Settings. An unrecognised value does
        // nothing.
        switch (Settings.DELIVERY_NAVIGATION_SERVICE) {
            case YANDEX_MAPS:
                Utils.openYandexMaps(context, latLng);
                break;
            case YANDEX_NAVIGATION:
                Utils.openYandexNavigation(context, latLng);
                break;
            case GOOGLE:
                Utils.openGooleMaps(context, latLng);
                break;
            case GIS2:
                Utils.open2GIS(context, latLng);
                break;
            default:
                break;
        }
    }

    // Открытие навигации в приложении Яндекс.Навигатор
    public static void openYandexNavigation(Context context, LatLng latLng) {
        try {
            // Asks the package manager whether the navigator app handles the route action, so a
            // missing app gets a readable error instead of ActivityNotFoundException. The route
            // itself is built by YandexNavigatorManager.
            Intent yandexIntentVerify = new Intent("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP");
            yandexIntentVerify.setPackage("ru.yandex.yandexnavi");
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> activities = packageManager.queryIntentActivities(yandexIntentVerify, 0);
            if (activities==null || activities.size() == 0) {
                Utils.showError(Utils.getResourcesString(R.string.res_error_yandex_navigation_not_installed));
            }
            else {
                YandexNavigatorManager yandexNavigatorManager = YandexNavigatorManager.INSTANCE;
                yandexNavigatorManager.buildRoute(context, latLng);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_error_open_navigation), ex.getMessage());
        }
    }

    // Открытие навигации в приложении Яндекс.Карты
    public static void openYandexMaps(Context context, LatLng latLng) {
        try {
            Intent yandexIntentVerify = new Intent("ru.yandex.yandexmaps.action.BUILD_ROUTE_ON_MAP");
            yandexIntentVerify.setPackage("ru.yandex.yandexmaps");
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> activities = packageManager.queryIntentActivities(yandexIntentVerify, 0);
            if (activities==null || activities.size() == 0) {
                Utils.showError(Utils.getResourcesString(R.string.res_error_yandex_maps_not_installed));
            }
            else {
                // Destination coordinates are added as extras only after the app is confirmed to
                // handle the action.
                yandexIntentVerify.putExtra("lat_to", latLng.latitude);
                yandexIntentVerify.putExtra("lon_to", latLng.longitude);
                context.startActivity(yandexIntentVerify);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_error_open_navigation), ex.getMessage());
        }
    }

    // Открытие навигации в приложении Google Maps
    public static void openGooleMaps(Context context, LatLng latLng) {
        try {
            // Builds a directions URL with the destination as latitude,longitude. Restricting the
            // intent to the maps package keeps other apps, such as a browser, from handling it.
            String uri = "http://maps.google.com/maps?f=d&daddr="+ latLng.latitude + "," + latLng.longitude;
            Intent googleIntentVerify = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
            googleIntentVerify.setPackage("com.google.android.apps.maps");

            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> activities = packageManager.queryIntentActivities(googleIntentVerify, 0);
            if (activities==null || activities.size() == 0) {
                Utils.showError(Utils.getResourcesString(R.string.res_error_google_maps_not_installed));
            }
            else {
                // resolveActivity repeats the availability check. If it finds nothing, the method
                // silently does nothing.
                if (googleIntentVerify.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(googleIntentVerify);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_error_open_navigation), ex.getMessage());
        }
    }

    // Открытие навигации в приложении 2Gis
    public static void open2GIS(Context context, LatLng latLng) {
        try {
            // This deep link puts longitude before latitude, the reverse of the Google URL.
            String uri = "dgis://2gis.ru/routeSearch/to/"+latLng.longitude+","+latLng.latitude;
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setPackage("ru.dublgis.dgismobile");

            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
            if (activities==null || activities.size() == 0) {
                Utils.showError(Utils.getResourcesString(R.string.res_error_2gis_not_installed));
            }
            else {
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_error_open_navigation), ex.getMessage());
        }
    }

    public static float convertDpToPixel(float dp){
        Resources resources = Core.Companion.getCurrentActivity().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // DENSITY_DEFAULT is 160 dpi, so at 480 dpi 16 dp becomes 48 px. A current activity is
        // required.
        float px = dp * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }
    public static float convertPixelsToDp(float px){
        Resources resources = Core.Companion.getCurrentActivity().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverts convertDpToPixel: 48 px at 480 dpi gives 16 dp.
        float dp = px / ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return dp;
    }

    // Получить разницу в минутах
    public static int getDifferentMinutes(String dateStart, String dateStop) {
        try {
            // Both times must use the year-first pattern with seconds. A parse failure yields -1.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Date d1 = null;
            Date d2 = null;

                d1 = format.parse(dateStart);
                d2 = format.parse(dateStop);

            if (d2.getDay() - d1.getDay() > 0) {
                return 24;
            }

            //in milliseconds
            long diff = d2.getTime() - d1.getTime();

            // Integer division truncates toward zero, so 90 seconds gives 1 minute and a stop time
            // before the start gives a negative count.
            long diffMinutes = diff / (60 * 1000);

            return (int)diffMinutes;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return -1;
    }

    // Получить InputStream файла в assets
    public static InputStream getInputStreamFromAssets(String fileName) {
        try {
            // The caller owns the returned stream and must close it. Null means the asset could
            // not be opened.
            return Core.Companion.getContext().getAssets().open(fileName);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    // Копирование файла из assets
    public static boolean copyAssetsFile(String fileName, String createFileName) {
        try {
            InputStream inputStream = getInputStreamFromAssets(fileName);
            if (inputStream != null) {
                // The existing inputStream variable is reused as a resource, so both streams close
                // even if a write fails. A failure partway through leaves a partial target file
                // and returns false.
                try (inputStream; OutputStream outputStream = new FileOutputStream(createFileName)) {
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buf)) > 0) {
                        outputStream.write(buf, 0, len);
                    }
                }
            }
            else
            {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    // Копирование файла
    public static boolean copyFile(String sourceFileName, String copyFileName) {
        // An existing destination is overwritten, and try-with-resources closes both streams. A
        // failure partway through may leave a truncated copy and returns false.
        try (InputStream inputStream = new FileInputStream(sourceFileName);
             OutputStream outputStream = new FileOutputStream(copyFileName)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, len);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Функция удаления файлов в папке
     */
    public static boolean deleteAllFilesInFolder(String folderPath) {
        try {
            // deleteDirectory ends by recreating the path, so the folder survives, emptied.
            deleteDirectory(new File(folderPath));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * Recursively removes the contents, then the path itself, then mkdirs recreates the path as an
     * empty directory. A path that was a regular file therefore ends up as a directory.
     */
    public static boolean deleteDirectory(File fileOrDirectory) {
        try {
            if (fileOrDirectory.exists()) {
                if (fileOrDirectory.isDirectory()) {
                    // listFiles returns null when the directory cannot be read. The loop then
                    // throws, and the catch returns false.
                    for (File child : fileOrDirectory.listFiles()) {
                        if (child.isDirectory()) {
                            // The recursive call recreates the child directory at its end, so the
                            // child must be deleted again here.
                            deleteDirectory(child);
                            child.delete();
                        } else {
                            child.delete();
                        }
                    }
                }
                fileOrDirectory.delete();
            }

            fileOrDirectory.mkdirs();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Функция скачивания файла по URL
     */
    public static File downloadFileFromUrl(String downloadUrl, String localFile) throws Exception {

        try {

            // Any existing file is removed and a fresh empty one created before connecting. A
            // failed download therefore leaves an empty or partial file, not the old one.
            File f = new File(localFile);
            if (f.exists()) {
                f.delete();
            }
            f.createNewFile();

            // адрес на который будем подключаться
            URL url = new URL(downloadUrl);
            // инициализируем соединение
            URLConnection urlConnection = url.openConnection();
            urlConnection.connect();

            // инициализация соединения, получение выходного потока сервера; открываем поток
            // сохранения файла. Оба потока закрываются по выходу из try.
            try (InputStream inputStreamFromSite = urlConnection.getInputStream();
                 FileOutputStream fileOutputStream = new FileOutputStream(localFile)) {
                byte[] data = new byte[1024];
                int count;

                // сохранение файла локально
                while ((count = inputStreamFromSite.read(data)) != -1) {
                    fileOutputStream.write(data, 0, count);
                }
            }

            return f;
        } catch (Exception ex) {
            ex.printStackTrace();
            // Every failure is rewrapped in a plain Exception with a fixed message. The original
            // cause is only printed, not attached.
            throw new Exception("Не удалось загрузить базу данных");
        }
    }

    /**
     * Вывод сообщения PUSH в строке состояния
     */
    public static void showPushMessage(String title, String text) {
        try {
            // Uses the application context, so no activity is needed. Default sound and vibration
            // are switched on for the built notification, and auto-cancel removes it when tapped.
            NotificationManager notificationManager = (NotificationManager)Core.Companion.getContext().getSystemService( Context.NOTIFICATION_SERVICE );
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(Core.Companion.getContext());
            mBuilder.setContentTitle(title);
            mBuilder.setSmallIcon(R.mipmap.ic_launcher_delivery);
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setAutoCancel(true);
            mBuilder.setContentText(text);

            Notification notification = mBuilder.build();
            notification.defaults = Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE;
            // The fixed id 1 makes each new message replace the previous one in the status bar
            // instead of stacking.
            notificationManager.notify(1, notification);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Получение двух символов после запятой
     */
    public static String getCurencyWith2Symbols(double value) {
        // Converts through Java's default double text, so 12.5 becomes "12.5" and then "12.50".
        return getCurencyWith2Symbols(""+value);
    }
    public static String getCurencyWith2Symbols(String value) {
        try {
            // Normalises the separator and strips spaces, then truncates the fraction to two
            // digits rather than rounding it. So 12.345 gives 12.34, 12.5 gives 12.50, and 12
            // comes back unchanged with no fraction.
            value =  value.replace(",",".");
            value =  value.replace(" ","");
            String[] values = value.split("\\.");
            if (values.length==1) return value;
            String rubs = values[0];
            String cops = values[1];
            if (cops.length()==1) cops= cops+"0";
            else if (cops.length()>2) cops = cops.substring(0,2);
            value = rubs + "."+cops;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return value;
    }

    /**
     * Получение рублей в копейках
     */
    public static String getRubsInCops(double rubs) {
        String s = "0";
        try {
            // Math.round absorbs floating error: 12.34 × 100 evaluates to just under 1234, and
            // rounding gives 1234.
            return ""+(int)Math.round(rubs*100);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            s = ""+rubs;
        }

        return s;
    }

    public static byte[] convertBitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream baos = null;
        byte[] data;
        try {
            baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect. The returned bytes are the
            // full encoded image.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            data = baos.toByteArray();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    // преобразование строки для вставки в SQL-запрос
    public static String getCorrectSQLInsertValue(String value) {
        // Only null is changed, to "". Any other text is returned as is.
        if (value == null) return "";
        else return value;
    }

    public static double getDifferenceOfPercentSale(double priceSale, double priceSaleWithDiscount) {
        // Returns the percent by which the discounted price is below the sale price, so 200 and
        // 150 give 25.0. A zero in either price gives 0.0, which avoids dividing by zero. The
        // result is not rounded.
        if ((priceSale==0) || (priceSaleWithDiscount==0))
            return 0.0;
        return (1.0 - priceSaleWithDiscount / priceSale) * 100.0;
    }

    public static double getSumOfSale(double priceSale, double percent) {
        // Returns the money value of a percentage of the sale price, so 200 at 25 gives 50.0,
        // unrounded. A zero in either argument short-circuits to 0.0.
        if ((priceSale==0) || (percent==0))
            return 0.0;
        return priceSale * (percent / 100.0);
    }
}
