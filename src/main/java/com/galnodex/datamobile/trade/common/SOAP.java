/*
 * Builds SOAP 1.1 requests as plain strings, posts them over HTTP to the trade web service, and
 * returns either the raw response stream or an error state with a message. Each operation method
 * follows the same path: it puts the device ID and its own arguments into an operation element,
 * wraps that in the envelope with generateSOAPRequest, sends it with sendRequest, and, when a
 * stream came back, parses it through DataLoader. The two device-check methods also change shared
 * state in Core and may delete local data: they rewrite the stored GUID, persist it, and switch
 * the seller or delivery activation flag. The getXMLObject_* builders turn domain objects into XML
 * fragments in the same element style. The makeBase*Logs helpers snapshot documents and payments
 * as JSON log entries.
 */
package com.galnodex.datamobile.trade.common;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.helpers.DMEnums;
import com.galnodex.datamobile.trade.common.helpers.GsonPolymorphAdapterFactory;
import com.galnodex.datamobile.trade.common.helpers.SQLQuery;
import com.galnodex.datamobile.trade.common.helpers.Utils;
import com.galnodex.datamobile.trade.common.objects.BaseDocument;
import com.galnodex.datamobile.trade.common.objects.BasePayment;
import com.galnodex.datamobile.trade.common.objects.BuyerCard;
import com.galnodex.datamobile.trade.common.objects.Delivery;
import com.galnodex.datamobile.trade.common.objects.DeliveryPayment;
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund;
import com.galnodex.datamobile.trade.common.objects.DeliveryRefundPayment;
import com.galnodex.datamobile.trade.common.objects.DeliveryTask;
import com.galnodex.datamobile.trade.common.objects.DocStatus;
import com.galnodex.datamobile.trade.common.objects.GPSStack;
import com.galnodex.datamobile.trade.common.objects.GUIDResponse;
import com.galnodex.datamobile.trade.common.objects.Order;
import com.galnodex.datamobile.trade.common.objects.OrderComplexDetail;
import com.galnodex.datamobile.trade.common.objects.OrderDetail;
import com.galnodex.datamobile.trade.common.objects.OrderPayment;
import com.galnodex.datamobile.trade.common.objects.OrderRefund;
import com.galnodex.datamobile.trade.common.objects.OrderRefundDetail;
import com.galnodex.datamobile.trade.common.objects.OrderRefundPayment;
import com.galnodex.datamobile.trade.common.objects.PayStatus;
import com.galnodex.datamobile.trade.common.objects.Report;
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseBoolean;
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseGUID;
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseInt;
import com.galnodex.datamobile.trade.common.objects.SOAPResult;
import com.galnodex.datamobile.trade.common.objects.SoapLogs;
import com.galnodex.datamobile.trade.common.objects.User;
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryRefundDetail;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.ArrayList;

/**
 * All members are static and the class keeps no per-call state, only three fixed XML pieces that
 * every request is assembled from.
 */
public class SOAP {
    /**
     * Opens the envelope with the SOAP 1.1 envelope namespace as the default namespace, so
     * Envelope and Body need no prefix. It must be paired with SOAP_FOOTER.
     */
    private static String SOAP_HEAD = "<?xml version=\"1.0\" ?>\r\n" +
        "<Envelope xmlns=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
        "    <Body>";
    /**
     * Closes the Body and Envelope opened by SOAP_HEAD; generateSOAPRequest always appends it
     * last.
     */
    private static String SOAP_FOOTER = " </Body>\n" +
        "</Envelope>";
    /**
     * Goes inside each operation's opening tag, after a space and before the closing bracket, so
     * only the operation element is in the service namespace. Every child element resets to
     * xmlns="", so the service sees the parameters as unqualified. The trailing newline lands
     * inside the tag, which XML allows.
     */
    private static String SOAP_XMLNS = "xmlns=\"http://ws.datamobiletrade/\"\n";

    /**
     * Plain concatenation of head, CRLF, body, CRLF and footer. Nothing is escaped or checked, so
     * structRequest must already be well-formed, with escapeXml applied to any free text.
     */
    public static String generateSOAPRequest(String structRequest) {
        String request = SOAP_HEAD + "\r\n";
        request += structRequest + "\r\n";
        request += SOAP_FOOTER;
        return request;
    }

    /**
     * Reads the connection settings at call time, so changes to Settings take effect on the next
     * request without any reset here.
     */
    public static SOAPResult sendRequest(String request) {
        return sendRequest(Settings.WEBSERVICE_IP,
                Settings.WEBSERVICE_PORT,
                Settings.WEBSERVICE_USERNAME,
                Settings.WEBSERVICE_PASSWORD,
                request);
    }

    /**
     * Maps each outcome to one SOAPResult state. Demo mode gives ERROR_IS_DEMO. No network, a
     * failed body write or any thrown exception gives ERROR_CONNECTION. A non-200 status gives
     * ERROR_WS with the fault text. A 200 gives SUCCESS with the unread response stream. The
     * stream is handed over open, so the caller must read and close it; the connection is not
     * disconnected here.
     */
    public static SOAPResult sendRequest(String ip, int port, String username, String password, String request) {
        HttpURLConnection con;
        SOAPResult soapResult = new SOAPResult();

        // Checked before any network access, so in demo mode no request is ever sent and the
        // connectivity check is skipped.
        if (Settings.USE_DEMO_DB) {
            soapResult.setSoapState(SOAPResult.SOAPState.ERROR_IS_DEMO);
            soapResult.setErrorMessage(Utils.getResourcesString(R.string.res_error_is_demo));
            return soapResult;
        }

        try {
            if (Utils.isNetworkConnected(Core.Companion.getContext())) {
                // Plain HTTP to the DMTradeWebService path with the wsdl query. The int port is
                // formatted through %s, which gives its decimal text.
                URL url = new URL(String.format("http://%s:%s/DMTradeWebService?wsdl", ip, port));
                con = (HttpURLConnection) url.openConnection();
                // 490000 ms is 8 minutes 10 seconds for each of connect and read, so a slow server
                // can block the calling thread that long. Android forbids network calls on the
                // main thread, so callers must already be on a worker thread.
                con.setReadTimeout(490000 /*milliseconds*/);
                con.setConnectTimeout(490000 /* milliseconds */);
                con.setRequestMethod("POST");
                con.setDoInput(true);
                con.setDoOutput(true);
                // With redirects off, a 3xx reply is not followed. It lands in the non-OK branch
                // below and is reported as ERROR_WS.
                con.setInstanceFollowRedirects(false);

                // setDefault replaces the process-wide authenticator on every call, so the last
                // credentials sent are the ones offered to any HTTP connection in the app that
                // gets an authentication challenge. The anonymous class captures the method
                // parameters, which is why they are never reassigned.
                Authenticator.setDefault(new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return new    PasswordAuthentication(username,password.toCharArray());
                    }
                });
                // Both headers are plain text/xml with no SOAPAction header; the operation is
                // identified only by the element name inside Body.
                con.setRequestProperty("Content-Type", "text/xml");
                con.setRequestProperty("Accept", "text/xml");

                try {
                    // The body is encoded as UTF-8, and any failure while opening or writing the
                    // output stream returns at once with the server-unavailable message, before a
                    // status is read.
                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(request);
                    writer.flush();
                    writer.close();
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    soapResult.setSoapState(SOAPResult.SOAPState.ERROR_CONNECTION);
                    soapResult.setErrorMessage(Utils.getResourcesString(R.string.res_error_server_not_aviable));
                    return soapResult;
                }
                // getResponseCode completes the exchange and blocks up to the read timeout; an
                // IOException here goes to the outer catch as ERROR_CONNECTION.
                int responseCode = con.getResponseCode();
                // Goes to standard output, not to Log, so on Android it appears in logcat under
                // the System.out tag.
                System.out.println("getResponseMessage: " + con.getResponseMessage());
                // On a non-200 reply the error body is read line by line and joined without
                // separators. The SOAP fault text is then pulled out so the user sees the server's
                // message rather than the whole envelope.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    BufferedReader bufferedReader =
                            new BufferedReader(new InputStreamReader(con.getErrorStream()));
                    String line;
                    StringBuilder sb = new StringBuilder("");
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line);
                    }
                    String _errorText = sb.toString();
                    _errorText = parseErrorString(_errorText);
                    Log.e("ERROR", _errorText);
                    soapResult.setErrorMessage(_errorText);
                    soapResult.setSoapState(SOAPResult.SOAPState.ERROR_WS);
                } else {
                    // The stream is stored unread; parsing is left to the caller, which is why
                    // every operation method checks getInputStream for null before it parses.
                    InputStream inputStream = con.getInputStream();
                    soapResult.setInputStream(inputStream);
                    soapResult.setSoapState(SOAPResult.SOAPState.SUCCESS);
                }
            } else {
                // Missing network connection
                soapResult.setSoapState(SOAPResult.SOAPState.ERROR_CONNECTION);
                soapResult.setErrorMessage(Utils.getResourcesString(R.string.res_error_need_network));
            }
        } catch (Exception ee) {
            ee.printStackTrace();
            soapResult.setSoapState(SOAPResult.SOAPState.ERROR_CONNECTION);
            soapResult.setErrorMessage(Utils.getResourcesString(R.string.res_web_service_error) + "\n" + ee.getMessage());
            Utils.showError(Utils.getResourcesString(R.string.res_web_service_error), ee.getMessage());
        }

        return soapResult;
    }
    /**
     * Returns the text between the first faultstring start tag and the next end tag. For a body
     * containing <faultstring>Bad user</faultstring> the result is Bad user. Text without the tag
     * comes back unchanged.
     */
    private static String parseErrorString(String errorString) {
        // <faultstring>Exception: 3C8B3AF1</faultstring>
        try {
            String parsed = errorString;
            // The presence test is case-insensitive but indexOf is case-sensitive. If indexOf
            // fails, for example an end index of -1, substring throws and the catch keeps the
            // original text.
            if (errorString.toLowerCase().contains("<faultstring>")) {
                int startIndex = errorString.indexOf("<faultstring>");
                int endIndex = errorString.indexOf("</faultstring>");
                parsed = errorString.substring(startIndex + "<faultstring>".length(), endIndex);
            }
            // Prints the full raw fault body to standard output before it is shortened, so the
            // whole envelope still reaches the log.
            System.out.println(errorString);
            // Assigned only after the substring succeeds, so any exception above leaves
            // errorString as the untouched input.
            errorString = parsed;
        } catch (Exception e) {
            // Do nothing
        }
        return errorString;
    }

    // Escapes characters that would break the XML markup of a request
    public static String escapeXml(Object value) {
        // The ampersand is replaced first so the entities added afterwards are not escaped twice:
        // a<b&c becomes a&lt;b&amp;c. Null becomes the text null through String.valueOf. Quotes
        // are left as they are, which holds because in this class the result is only placed in
        // element text, never in attributes.
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Same check against the saved Settings endpoint and credentials.
     */
    public static SOAPResponseBoolean IsServerAviable() {
        return IsServerAviable(Settings.WEBSERVICE_IP,
                Settings.WEBSERVICE_PORT,
                Settings.WEBSERVICE_USERNAME,
                Settings.WEBSERVICE_PASSWORD);
    }

    /**
     * Takes explicit connection values instead of Settings, so any endpoint can be probed. The
     * User element is sent empty. The result is set only when a stream came back; on any error
     * state the response is returned with its result unset and the SOAPResult carries the reason.
     */
    public static SOAPResponseBoolean IsServerAviable(String ip, int port, String username, String password) {
        String struct = " <IsServerAviable " + SOAP_XMLNS + ">" +
                "            <DeviceSN xmlns=\"\">" + Core.Companion.getDeviceID() + "</DeviceSN>\n" +
                "            <User xmlns=\"\"></User>\n" +
                "        </IsServerAviable>";
        String request = generateSOAPRequest(struct);
        SOAPResponseBoolean soapResponse = new SOAPResponseBoolean(sendRequest(ip, port, username, password, request));
        if (soapResponse.getSOAPResult().getInputStream() == null)
            return soapResponse;
        soapResponse.setResult(DataLoader.getResponseQuery(soapResponse.getSOAPResult().getInputStream()));
        return soapResponse;
    }

    /**
     * When no user is logged in, User_ID is sent as 0 rather than omitted. The result is parsed as
     * an integer only on success.
     */
    public static SOAPResponseInt GetQtyStackDocs() {
        String struct = " <GetQtyStackDocs " + SOAP_XMLNS + ">" +
                "            <DeviceSN xmlns=\"\">" + Core.Companion.getDeviceID() + "</DeviceSN>\n" +
                "            <User_ID xmlns=\"\">" + ((Core.Companion.getCurrentUser() != null) ? Core.Companion.getCurrentUser().getServerID() : 0) + "</User_ID>\n" +
                "        </GetQtyStackDocs>";
        String request = generateSOAPRequest(struct);
        SOAPResponseInt soapResponse = new SOAPResponseInt(sendRequest(request));
        if (soapResponse.getSOAPResult().getInputStream() == null)
            return soapResponse;
        soapResponse.setResult(DataLoader.getIntResponseQuery(soapResponse.getSOAPResult().getInputStream()));
        return soapResponse;
    }

    /**
     * Nothing is done with the result. Failures are not reported to the caller, and the response
     * stream is never read.
     */
    public static void RemoveDeliveryDetailsFromStack(int deliveryID) {
        String struct = " <RemoveDeliveryDetailsFromStack " + SOAP_XMLNS + ">" +
                "            <DeviceSN xmlns=\"\">" + Core.Companion.getDeviceID() + "</DeviceSN>\n" +
                "            <Delivery_ID xmlns=\"\">" + deliveryID + "</Delivery_ID>\n" +
                "        </RemoveDeliveryDetailsFromStack>";
        String request = generateSOAPRequest(struct);
        sendRequest(request);
    }

    /**
     * The time text is inserted as given, without escapeXml, so its format is whatever the caller
     * supplies and the server expects; the result is ignored as above.
     */
    public static void UpdateDeviceTimeLastSync(String time) {
        String struct = " <UpdateDeviceTimeLastSync " + SOAP_XMLNS + ">" +
                "            <DeviceSN xmlns=\"\">" + Core.Companion.getDeviceID() + "</DeviceSN>\n" +
                "            <TimeLastSync xmlns=\"\">" + time + "</TimeLastSync>\n" +
                "        </UpdateDeviceTimeLastSync>";
        String request = generateSOAPRequest(struct);
        sendRequest(request);
    }

    /**
     * Sends the device ID with the stored seller GUID and maps the reply to a GUIDState, changing
     * Core state on the way. No stream check comes before the parse here, so after a failed
     * request the result depends on how DataLoader and parseWSGUIDResponse handle a null stream.
     * Any exception they throw yields ERROR.
     */
    public static DMEnums.GUIDState CheckSellerDevice() {
        try {
            String struct = " <CheckSellerDevice " + SOAP_XMLNS + ">" +
                    "            <DeviceSN xmlns=\"\">" + Core.Companion.getDeviceID() + "</DeviceSN>\n" +
                    "            <DeviceG xmlns=\"\">" + Core.Companion.getSellerGUID() + "</DeviceG>\n" +
                    "        </CheckSellerDevice>";
            String request = generateSOAPRequest(struct);
            SOAPResponseGUID soapResponse = new SOAPResponseGUID(sendRequest(request));
            String response = DataLoader.getStringResponseQuery(soapResponse.getSOAPResult().getInputStream());
            /*
                Если все ок и мы продолжаем работу, если gui(айди девайса на вебсервере) получаеться и
                отличаеться от базы, то нужно возвращать новый gui и продолжить работу
                Если же все плохо, все неактивно, регистрация отсутсвует, база не совпадает, то нужно
                удалить все документы которые добавлены на вебсервис с этого устройства.
            */
            GUIDResponse guidStatus = Core.Companion.parseWSGUIDResponse(response);
            // An unparseable reply is ERROR, and no local state is touched.
            if (guidStatus == null)
                return DMEnums.GUIDState.ERROR;

            // The server rejected this device for selling. Local seller data is deleted, the
            // cleared GUID is persisted, and selling is deactivated. The state is returned
            // unchanged so the caller can react to the deletion.
            if (guidStatus.getGuidState() == DMEnums.GUIDState.ERROR_NOT_VALID_DELETE_ALL) {
                // Удаляем рабочее место
                SQLQuery.deleteAllSellerData_IncorrectGUID();
                // Сбрасываем настройки
                Core.Companion.setSellerGUID("");
                // Отправляем пользователю сообщение что работа с продажей не может быть активной
                Core.Companion.writeDeviceGuids();
                // The flag is read before it is cleared on the next line, so the invalid-GUID
                // notice fires only when selling was active. A second rejection while already
                // inactive stays silent. Swapping these two lines would suppress the notice
                // entirely.
                if (Core.Companion.isSellerIsActivated())
                    Core.Companion.onInvalidGUID(false, true);
                Core.Companion.setSellerIsActivated(false);
            }
            else if (guidStatus.getGuidState() == DMEnums.GUIDState.OK_GETTING_NEW) {
                // Получаем новый гуид, зписываем ид для последующего использования сервисом
                Core.Companion.setSellerGUID(guidStatus.getGuid());
                Core.Companion.writeDeviceGuids();
                Core.Companion.setSellerIsActivated(true);
                guidStatus.setGuidState(DMEnums.GUIDState.OK);
            }
            // Any other parsed state, including a plain OK, is passed through with no side
            // effects.
            return guidStatus.getGuidState();
        }
        catch (Exception e) {
            // Any exception, including ones from the data wipe or the persistence calls, is
            // reported as ERROR, so a partly applied reset is possible.
            e.printStackTrace();
            return DMEnums.GUIDState.ERROR;
        }
    }

    /**
     * Same flow as CheckSellerDevice, but for the delivery GUID and delivery activation flag. The
     * operation element name starts with a lowercase c, and the server matches on it exactly.
     */
    public static DMEnums.GUIDState CheckDeliveryDevice() {
        try {
            String struct = " <checkDeliveryDevice " + SOAP_XMLNS + ">" +
                    "            <DeviceSN xmlns=\"\">" + Core.Companion.getDeviceID() + "</DeviceSN>\n" +
                    "            <DeviceG xmlns=\"\">" + Core.Companion.getDeliveryGUID() + "</DeviceG>\n" +
                    "        </checkDeliveryDevice>";
            String request = generateSOAPRequest(struct);
            SOAPResponseGUID soapResponse = new SOAPResponseGUID(sendRequest(request));
            // Unlike the seller check, a missing stream returns ERROR before any parsing, so every
            // non-success request state collapses to ERROR here.
            if (soapResponse.getSOAPResult().getInputStream() == null)
                return DMEnums.GUIDState.ERROR;
            String response = DataLoader.getStringResponseQuery(soapResponse.getSOAPResult().getInputStream());
            /*
                Если все ок и мы продолжаем работу, если gui(айди девайса на вебсервере) получаеться и
                отличаеться от базы, то нужно возвращать новый gui и продолжить работу
                Если же все плохо, все неактивно, регистрация отсутсвует, база не совпадает, то нужно
                удалить все документы которые добавлены на вебсервис с этого устройства.
            */
            GUIDResponse guidStatus = Core.Companion.parseWSGUIDResponse(response);
            if (guidStatus == null)
                return DMEnums.GUIDState.ERROR;

            // Deletes local delivery data only; seller data and the seller GUID are left as they
            // are.
            if (guidStatus.getGuidState() == DMEnums.GUIDState.ERROR_NOT_VALID_DELETE_ALL) {
                // Удаляем рабочее место
                SQLQuery.deleteAllDeliveryData_IncorrectGUID();
                // Сбрасываем настройки
                Core.Companion.setDeliveryGUID("");
                // Отправляем пользователю сообщение что работа с доставкой не может быть активной
                Core.Companion.writeDeviceGuids();
                // The boolean arguments are swapped compared with the seller check, so (true,
                // false) marks a delivery rejection. As before, the flag is read before it is
                // cleared so the notice fires only once.
                if (Core.Companion.isDeliveryIsActivated())
                    Core.Companion.onInvalidGUID(true, false);
                Core.Companion.setDeliveryIsActivated(false);
            }
            else if (guidStatus.getGuidState() == DMEnums.GUIDState.OK_GETTING_NEW) {
                // Получаем новый гуид, зписываем ид для последующего использования сервисом
                Core.Companion.setDeliveryGUID(guidStatus.getGuid());
                Core.Companion.writeDeviceGuids();
                Core.Companion.setDeliveryIsActivated(true);
                guidStatus.setGuidState(DMEnums.GUIDState.OK);
            }
            return guidStatus.getGuidState();
        }
        catch (Exception e) {
            e.printStackTrace();
            return DMEnums.GUIDState.ERROR;
        }
    }

    ///region XML generators

    public static String getXMLObject_Order(Order order) {
        // Free-text fields go through escapeXml; Date and Number are inserted as they are.
        // References are sent as server IDs only, and an empty element stands for a missing
        // reference.
        if (order == null) return "<OrderItem/>";
        return  "            <OrderItem xmlns=\"\">\n" +
            "               <ID xmlns=\"\">" + order.getServerID() + "</ID>\n" +
            "               <Date xmlns=\"\">" + order.getDate() + "</Date>\n" +
            "               <Number xmlns=\"\">" + order.getNumber() + "</Number>\n" +
            "               <Email xmlns=\"\">" + escapeXml(order.getEmail()) + "</Email>\n" +
            "               <Phone xmlns=\"\">" + escapeXml(order.getPhoneToNotification()) + "</Phone>\n" +
            "               <Comment xmlns=\"\">" + escapeXml(order.getComment()) + "</Comment>\n" +
            // Object references
            "               <User_ID xmlns=\"\">" + ((order.getUser() != null) ? order.getUser().getServerID() : "") + "</User_ID>\n" +
            "               <PayStatus_ID xmlns=\"\">" + ((order.getPayStatus() != null) ? order.getPayStatus().getServerID() : "") + "</PayStatus_ID>\n" +
            "               <DocStatus_ID xmlns=\"\">" + ((order.getDocStatus() != null) ? order.getDocStatus().getServerID() : "") + "</DocStatus_ID>\n" +
            "               <BuyerCard_ID xmlns=\"\">" + ((order.getBuyerCard() != null) ? order.getBuyerCard().getServerID() : "") + "</BuyerCard_ID>\n" +
            "            </OrderItem>\n" ;
    }
    /**
     * Each sum is appended through string conversion. user_id is passed in rather than read from
     * the report, so the caller decides which user the totals belong to.
     */
    public static String getXMLObject_Report(int user_id, Report report) {
        if (report == null) return "<Report/>";
        return  "            <Report xmlns=\"\">\n" +
            "               <DeliverySumOfCash xmlns=\"\">" + report.getDeliverySumOnCash() + "</DeliverySumOfCash>\n" +
            "               <DeliverySumOfCard xmlns=\"\">" + report.getDeliverySumOnCard() + "</DeliverySumOfCard>\n" +
            "               <DeliveryRefundSumOfCash xmlns=\"\">" + report.getDeliveryRefundSumOnCash() + "</DeliveryRefundSumOfCash>\n" +
            "               <DeliveryRefundSumOfCard xmlns=\"\">" + report.getDeliveryRefundSumOnCard() + "</DeliveryRefundSumOfCard>\n" +
            "               <OrderSumOfCash xmlns=\"\">" + report.getOrderSumOnCash() + "</OrderSumOfCash>\n" +
            "               <OrderSumOfCard xmlns=\"\">" + report.getOrderSumOnCard() + "</OrderSumOfCard>\n" +
            "               <OrderRefundSumOfCash xmlns=\"\">" + report.getOrderRefundSumOnCash() + "</OrderRefundSumOfCash>\n" +
            "               <OrderRefundSumOfCard xmlns=\"\">" + report.getOrderRefundSumOnCard() + "</OrderRefundSumOfCard>\n" +
            "               <SumOfPrepayments xmlns=\"\">" + report.getSumOfPrepayments() + "</SumOfPrepayments>\n" +
            "               <User_ID xmlns=\"\">" + user_id + "</User_ID>\n" +
            "           </Report>\n";
    }

    /**
     * Each list becomes a wrapper holding one Item per ID, and a null or empty list becomes a
     * self-closing wrapper, so all five wrappers are always present. The loops unbox each element
     * to int, so the lists must not contain null.
     */
    public static String getXMLObject_ReportDetails(ArrayList<Integer> deliveryIDs, ArrayList<Integer> deliveryRefundIDs,
                                                    ArrayList<Integer> deliveryTaskIDs, ArrayList<Integer> orderIDs, ArrayList<Integer> orderRefundIDs) {
        String
        deliveryIDs_arr = "<ReportDeliveryIDs xmlns=\"\"/>"
        ,deliveryRefundedIDs_arr = "<ReportDeliveryRefundIDs xmlns=\"\"/>"
        ,deliveryTaskIDs_arr = "<ReportDeliveryTaskIDs xmlns=\"\"/>"
        ,orderIDs_arr = "<ReportOrderIDs xmlns=\"\"/>"
        ,orderRefundedIDs_arr = "<ReportOrderRefundIDs xmlns=\"\"/>";

        // Example: IDs [3, 7] give the opening tag, then <Item>3</Item> and <Item>7</Item> on
        // separate lines, then the closing tag.
        if (deliveryIDs != null && deliveryIDs.size() != 0) {
            deliveryIDs_arr = "<ReportDeliveryIDs xmlns=\"\">\n";
            for (int item : deliveryIDs)
                deliveryIDs_arr += "<Item>" + item + "</Item>\n";
            deliveryIDs_arr += "</ReportDeliveryIDs>";
        }
        if (deliveryRefundIDs != null && deliveryRefundIDs.size() != 0) {
            deliveryRefundedIDs_arr = "<ReportDeliveryRefundIDs xmlns=\"\">\n";
            for (int item : deliveryRefundIDs)
                deliveryRefundedIDs_arr += "<Item>" + item + "</Item>\n";
            deliveryRefundedIDs_arr += "</ReportDeliveryRefundIDs>";
        }
        if (deliveryTaskIDs != null && deliveryTaskIDs.size() != 0) {
            deliveryTaskIDs_arr = "<ReportDeliveryTaskIDs xmlns=\"\">\n";
            for (int item : deliveryTaskIDs)
                deliveryTaskIDs_arr += "<Item>" + item + "</Item>\n";
            deliveryTaskIDs_arr += "</ReportDeliveryTaskIDs>";
        }
        if (orderIDs != null && orderIDs.size() != 0) {
            orderIDs_arr = "<ReportOrderIDs xmlns=\"\">\n";
            for (int item : orderIDs)
                orderIDs_arr += "<Item>" + item + "</Item>\n";
            orderIDs_arr += "</ReportOrderIDs>";
        }
        if (orderRefundIDs != null && orderRefundIDs.size() != 0) {
            orderRefundedIDs_arr = "<ReportOrderRefundIDs xmlns=\"\">\n";
            for (int item : orderRefundIDs)
                orderRefundedIDs_arr += "<Item>" + item + "</Item>\n";
            orderRefundedIDs_arr += "</ReportOrderRefundIDs>";
        }

        // The wrapper order is fixed: deliveries, delivery refunds, delivery tasks, orders, order
        // refunds, each on its own line.
        return "<ReportDetails xmlns=\"\">" + deliveryIDs_arr + "\n" + deliveryRefundedIDs_arr + "\n" + deliveryTaskIDs_arr + "\n" +
                orderIDs_arr + "\n" + orderRefundedIDs_arr + "\n</ReportDetails>";
    }

    /**
     * Unlike the order builder, references are embedded as full nested elements through the other
     * builders, so the user's name and password travel inside each delivery. A null reference
     * gives that builder's empty element.
     */
    public static String getXMLObject_Delivery(Delivery delivery) {
        if (delivery == null) return "<DeliveryItem/>";
        return  "            <DeliveryItem xmlns=\"\">\n" +
                "               <ID xmlns=\"\">" + delivery.getServerID() + "</ID>\n" +
                "               <Date xmlns=\"\">" + delivery.getDate() + "</Date>\n" +
                "               <Number xmlns=\"\">" + delivery.getNumber() + "</Number>\n" +
                "               <Email xmlns=\"\">" + escapeXml(delivery.getEmail()) + "</Email>\n" +
                "               <Phone xmlns=\"\">" + escapeXml(delivery.getPhoneToNotification()) + "</Phone>\n" +
                "               <Comment xmlns=\"\">" + escapeXml(delivery.getComment()) + "</Comment>\n" +
                "               <IsUnloaded xmlns=\"\">" + delivery.isUnloaded() + "</IsUnloaded>\n" +
                // Object references
                getXMLObject_User(delivery.getUser()) + "\n" +
                getXMLObject_PayStatus(delivery.getPayStatus()) + "\n" +
                getXMLObject_DocStatus(delivery.getDocStatus()) + "\n" +
                "            </DeliveryItem>\n";
    }

    /**
     * Only ID, discount percent and barcode are sent; none of them go through escapeXml.
     */
    public static String getXMLObject_BuyerCard(BuyerCard buyerCard) {
        if (buyerCard == null) return "<BuyerCard/>";
        return  "            <BuyerCard xmlns=\"\">\n" +
            "               <ID xmlns=\"\">" + buyerCard.getServerID() + "</ID>\n" +
            "               <Percent xmlns=\"\">" + buyerCard.getPercent() + "</Percent>\n" +
            "               <Barcode xmlns=\"\">" + buyerCard.getBarcode() + "</Barcode>\n" +
            "           </BuyerCard>\n";
    }
    /**
     * Booleans are written as the literals true and false; the status value is inserted as is.
     */
    public static String getXMLObject_PayStatus(PayStatus payStatus) {
        if (payStatus == null) return "<PayStatus/>";
        return  "            <PayStatus xmlns=\"\">\n" +
                "               <ID xmlns=\"\">" + payStatus.getServerID() + "</ID>\n" +
                "               <Value xmlns=\"\">" + payStatus.getValue() + "</Value>\n" +
                "               <IsUpdated xmlns=\"\">" + (payStatus.isUpdated() ? "true" : "false") + "</IsUpdated>\n" +
                "               <IsDeleted xmlns=\"\">" + (payStatus.isDeleted() ? "true" : "false") + "</IsDeleted>\n" +
                "           </PayStatus>\n";
    }
    /**
     * Same layout as the pay status, with its own element name.
     */
    public static String getXMLObject_DocStatus(DocStatus docStatus) {
        if (docStatus == null) return "<DocStatus/>";
        return  "            <DocStatus xmlns=\"\">\n" +
                "               <ID xmlns=\"\">" + docStatus.getServerID() + "</ID>\n" +
                "               <Value xmlns=\"\">" + docStatus.getValue() + "</Value>\n" +
                "               <IsUpdated xmlns=\"\">" + (docStatus.isUpdated() ? "true" : "false") + "</IsUpdated>\n" +
                "               <IsDeleted xmlns=\"\">" + (docStatus.isDeleted() ? "true" : "false") + "</IsDeleted>\n" +
                "           </DocStatus>\n";
    }
    /**
     * Name and password are escaped; the role and sync flags are written as true or false.
     */
    public static String getXMLObject_User(User user) {
        if (user == null) return "<User/>";
        return  "            <User xmlns=\"\">\n" +
                "               <ID xmlns=\"\">" + user.getServerID() + "</ID>\n" +
                "               <Name xmlns=\"\">" + escapeXml(user.getName()) + "</Name>\n" +
                "               <Password xmlns=\"\">" + escapeXml(user.getPassword()) + "</Password>\n" +
                "               <IsAdmin xmlns=\"\">" + (user.isAdmin() ? "true" : "false") + "</IsAdmin>\n" +
                "               <IsSeller xmlns=\"\">" + (user.isSeller() ? "true" : "false") + "</IsSeller>\n" +
                "               <IsDelivery xmlns=\"\">" + (user.isDelivery() ? "true" : "false") + "</IsDelivery>\n" +
                "               <IsUpdated xmlns=\"\">" + (user.isUpdated() ? "true" : "false") + "</IsUpdated>\n" +
                "               <IsDeleted xmlns=\"\">" + (user.isDeleted() ? "true" : "false") + "</IsDeleted>\n" +
                "           </User>\n";
    }
    /**
     * The order ID comes from the argument. The three card fields are empty elements when the
     * payment has no purchase information, for example a cash payment.
     */
    public static String getXMLObject_OrderPayment(int order_id, OrderPayment payment) {
        if (payment == null) return "<OrderPayment/>";
        return  "            <OrderPayment xmlns=\"\">\n" +
                "               <Value xmlns=\"\">" + payment.getValue() + "</Value>\n" +
                "               <Order_ID xmlns=\"\">" + order_id + "</Order_ID>\n" +
                "               <TypePay xmlns=\"\">" + payment.getTypePay() + "</TypePay>\n" +
                "               <CardValue xmlns=\"\">" + ((payment.getPurchaseInformation() != null) ? payment.getPurchaseInformation().getCardValue() : "") + "</CardValue>\n" +
                "               <CardHolder xmlns=\"\">" + ((payment.getPurchaseInformation() != null) ?payment.getPurchaseInformation().getCardHolder() : "") + "</CardHolder>\n" +
                "               <CardTransactionID xmlns=\"\">" + ((payment.getPurchaseInformation() != null) ? payment.getPurchaseInformation().getTransactionID() : "") + "</CardTransactionID>\n" +
                "           </OrderPayment>\n";
    }
    /**
     * Same layout as the order payment, keyed by the delivery refund ID passed in.
     */
    public static String getXMLObject_DeliveryRefundPayment(int doc_refund_id, DeliveryRefundPayment payment) {
        if (payment == null) return "<DeliveryRefundPayment/>";
        return  "            <DeliveryRefundPayment xmlns=\"\">\n" +
                "               <Value xmlns=\"\">" + payment.getValue() + "</Value>\n" +
                "               <DeliveryRefund_ID xmlns=\"\">" + doc_refund_id + "</DeliveryRefund_ID>\n" +
                "               <TypePay xmlns=\"\">" + payment.getTypePay() + "</TypePay>\n" +
                "               <CardValue xmlns=\"\">" + ((payment.getPurchaseInformation() != null) ? payment.getPurchaseInformation().getCardValue() : "") + "</CardValue>\n" +
                "               <CardHolder xmlns=\"\">" + ((payment.getPurchaseInformation() != null) ?payment.getPurchaseInformation().getCardHolder() : "") + "</CardHolder>\n" +
                "               <CardTransactionID xmlns=\"\">" + ((payment.getPurchaseInformation() != null) ? payment.getPurchaseInformation().getTransactionID() : "") + "</CardTransactionID>\n" +
                "           </DeliveryRefundPayment>\n";
    }
    /**
     * Same layout again, keyed by the order refund ID passed in.
     */
    public static String getXMLObject_OrderRefundPayment(int doc_refund_id, OrderRefundPayment payment) {
        if (payment == null) return "<OrderRefundPayment/>";
        return  "            <OrderRefundPayment xmlns=\"\">\n" +
                "               <Value xmlns=\"\">" + payment.getValue() + "</Value>\n" +
                "               <OrderRefund_ID xmlns=\"\">" + doc_refund_id + "</OrderRefund_ID>\n" +
                "               <TypePay xmlns=\"\">" + payment.getTypePay() + "</TypePay>\n" +
                "               <CardValue xmlns=\"\">" + ((payment.getPurchaseInformation() != null) ? payment.getPurchaseInformation().getCardValue() : "") + "</CardValue>\n" +
                "               <CardHolder xmlns=\"\">" + ((payment.getPurchaseInformation() != null) ?payment.getPurchaseInformation().getCardHolder() : "") + "</CardHolder>\n" +
                "               <CardTransactionID xmlns=\"\">" + ((payment.getPurchaseInformation() != null) ? payment.getPurchaseInformation().getTransactionID() : "") + "</CardTransactionID>\n" +
                "           </OrderRefundPayment>\n";
    }
    /**
     * getArtChar is dereferenced directly, so every detail passed here must have its item set;
     * only that item's server ID is sent.
     */
    public static String getXMLObject_DeliveryRefundDetail(DeliveryRefundDetail refundDetail) {
        if (refundDetail == null) return "<DeliveryRefundDetail/>";
        return  "            <DeliveryRefundDetail xmlns=\"\">\n" +
                "               <ID xmlns=\"\">" + refundDetail.getServerID() + "</ID>\n" +
                "               <Qty xmlns=\"\">" + refundDetail.getQty() + "</Qty>\n" +
                "               <Price xmlns=\"\">" + refundDetail.getPrice() + "</Price>\n" +
                "               <SumOfSale xmlns=\"\">" + refundDetail.getSumOfSale() + "</SumOfSale>\n" +
                "               <NDS xmlns=\"\">" + refundDetail.getNds() + "</NDS>\n" +
                "               <ArtChar_ID xmlns=\"\">" + refundDetail.getArtChar().getServerID() + "</ArtChar_ID>\n" +
                "           </DeliveryRefundDetail>\n";
    }
    /**
     * Carries only quantity and price; the same non-null item requirement holds.
     */
    public static String getXMLObject_OrderRefundDetail(OrderRefundDetail refundDetail) {
        if (refundDetail == null) return "<OrderRefundDetail/>";
        return  "            <OrderRefundDetail xmlns=\"\">\n" +
                "               <ID xmlns=\"\">" + refundDetail.getServerID() + "</ID>\n" +
                "               <Qty xmlns=\"\">" + refundDetail.getQty() + "</Qty>\n" +
                "               <Price xmlns=\"\">" + refundDetail.getPrice() + "</Price>\n" +
                "               <ArtChar_ID xmlns=\"\">" + refundDetail.getArtChar().getServerID() + "</ArtChar_ID>\n" +
                "           </OrderRefundDetail>\n";
    }
    /**
     * Same fields as the order refund detail; the item must be set.
     */
    public static String getXMLObject_OrderDetail(OrderDetail detail) {
        if (detail == null) return "<OrderDetail/>";
        return  "            <OrderDetail xmlns=\"\">\n" +
                "               <ID xmlns=\"\">" + detail.getServerID() + "</ID>\n" +
                "               <Qty xmlns=\"\">" + detail.getQty() + "</Qty>\n" +
                "               <Price xmlns=\"\">" + detail.getPrice() + "</Price>\n" +
                "               <ArtChar_ID xmlns=\"\">" + detail.getArtChar().getServerID() + "</ArtChar_ID>\n" +
                "           </OrderDetail>\n";
    }
    /**
     * The parent order detail ID comes from the argument. Missing pieces of the nested complex
     * item are sent as 0 rather than as empty text, so the server sees a numeric ID in every case.
     */
    public static String getXMLObject_OrderComplexDetail(OrderComplexDetail complexDetail, int orderDetail_id) {
        if (complexDetail == null) return "<OrderComplexDetail/>";
        return  "            <OrderComplexDetail xmlns=\"\">\n" +
                "               <ID xmlns=\"\">" + complexDetail.getServerID() + "</ID>\n" +
                "               <Qty xmlns=\"\">" + complexDetail.getQty() + "</Qty>\n" +
                "                <OrderDetail_ID xmlns=\"\">" + orderDetail_id + "</OrderDetail_ID>\n" +
                "               <ComplexArtChar xmlns=\"\">\n" +
                "                   <ID xmlns=\"\">" + ((complexDetail.getComplexArtChar() != null) ? complexDetail.getComplexArtChar().getServerID() : 0) + "</ID>\n" +
                "                   <ArtChar_ID xmlns=\"\">" + ((complexDetail.getComplexArtChar() != null && complexDetail.getComplexArtChar().getArtChar() != null) ?
                                                                    complexDetail.getComplexArtChar().getArtChar().getServerID() : 0) + "</ArtChar_ID>\n" +
                "                   <Parent_ID xmlns=\"\">" + ((complexDetail.getComplexArtChar() != null && complexDetail.getComplexArtChar().getParentArtChar() != null) ?
                                                                    complexDetail.getComplexArtChar().getParentArtChar().getServerID() : 0) + "</Parent_ID>\n" +
                "               </ComplexArtChar>\n" +
                "           </OrderComplexDetail>\n";
    }

    /**
     * A null or empty list gives a single self-closing element. Otherwise each stack is appended
     * in list order, followed by a newline.
     */
    public static String getXMLObject_GPSStacks(ArrayList<GPSStack> stacks) {
        if (stacks == null || stacks.size() == 0) return "<GPSStacks/>";
        String objectStr = "<GPSStacks xmlns=\"\">\n";
        for (GPSStack item : stacks) {
            objectStr += getXMLObject_GPSStack(item) + "\n";
        }
        return objectStr + "</GPSStacks>";
    }
    /**
     * Each point carries the user and one ID per document type. Which of them are meaningful
     * depends on values set on the GPSStack, and every field is written through plain string
     * conversion.
     */
    public static String getXMLObject_GPSStack(GPSStack stack) {
        if (stack == null) return "<GPSStack/>";
        return  "            <GPSStack xmlns=\"\">\n" +
                "               <Date xmlns=\"\">" + stack.getDate() + "</Date>\n" +
                "               <Latitude xmlns=\"\">" + stack.getLatitude() + "</Latitude>\n" +
                "               <Longitude xmlns=\"\">" + stack.getLongitude() + "</Longitude>\n" +
                "               <User_ID xmlns=\"\">" + stack.getUserServerID() + "</User_ID>\n" +
                "               <Delivery_ID xmlns=\"\">" + stack.getDeliveryID() + "</Delivery_ID>\n" +
                "               <DeliveryRefund_ID xmlns=\"\">" + stack.getDeliveryRefundID() + "</DeliveryRefund_ID>\n" +
                "               <DeliveryTask_ID xmlns=\"\">" + stack.getDeliveryTaskID() + "</DeliveryTask_ID>\n" +
                "               <Order_ID xmlns=\"\">" + stack.getOrderID() + "</Order_ID>\n" +
                "               <OrderRefund_ID xmlns=\"\">" + stack.getOrderRefundID() + "</OrderRefund_ID>\n" +
                "           </GPSStack>\n";
    }
    ///endregion

    ///region SOAP logs

    public static SoapLogs makeBaseDocLogs(BaseDocument baseDocument, String soapMethod, String status) {
        SoapLogs logs = new SoapLogs();
        logs.setDoc_id(baseDocument.getServerID());
        logs.setDateTime(Utils.getCurrentDateTime());
        logs.setSoapMethod(soapMethod);
        logs.setStatus(status);
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(getGsonFactoryBaseDoc()).create();
        logs.setData(gson.toJson(baseDocument));
        return logs;
    }

    /**
     * Same record shape, but the log is keyed by the payment's document ID instead of a server ID
     * of its own.
     */
    public static SoapLogs makeBasePayLogs(BasePayment basePayment, String soapMethod, String status) {
        SoapLogs logs = new SoapLogs();
        logs.setDoc_id(basePayment.getDocID());
        logs.setDateTime(Utils.getCurrentDateTime());
        logs.setSoapMethod(soapMethod);
        logs.setStatus(status);
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(getGsonFactoryBasePay()).create();
        logs.setData(gson.toJson(basePayment));
        return logs;
    }

    private static GsonPolymorphAdapterFactory getGsonFactoryBaseDoc() {
        // Registers the five document subtypes under explicit labels. A document whose class is
        // not among them is not covered by these registrations.
        return GsonPolymorphAdapterFactory.of(BaseDocument.class).registerSubtype(Delivery.class, "Delivery")
                .registerSubtype(DeliveryTask.class, "DeliveryTask").registerSubtype(DeliveryRefund.class, "DeliveryRefund")
                .registerSubtype(Order.class, "Order").registerSubtype(OrderRefund.class, "OrderRefund");
    }

    private static GsonPolymorphAdapterFactory getGsonFactoryBasePay() {
        // Registers the four payment subtypes without explicit labels, so the factory picks each
        // subtype's label itself.
        return GsonPolymorphAdapterFactory.of(BasePayment.class).
                registerSubtype(DeliveryPayment.class).registerSubtype(DeliveryRefundPayment.class)
                .registerSubtype(OrderPayment.class).registerSubtype(OrderRefundPayment.class);
    }
    ///endregion
}
