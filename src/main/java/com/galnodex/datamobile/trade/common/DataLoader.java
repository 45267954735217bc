/*
 * Turns XML responses from the web service into the app's trade objects, using an XmlPull parser.
 * The response readers at the top each read a whole stream and return the text of a return element
 * as a boolean, string, int or double, or build one Order, OrderRefund or DeliveryRefund from the
 * first matching element. The item parsers below share one calling rule: they receive a parser
 * already on the element's opening tag, walk forward to the matching closing tag at the same
 * depth, and leave the parser there so the caller's next() moves past it. Larger records such as
 * deliveries, refunds and tasks hand each nested element to these item and list parsers. Those
 * consume the whole subtree, so inner ID and flag tags never reach the outer switch. Parse errors
 * are printed and turned into a default value or null instead of being thrown.
 */
package com.galnodex.datamobile.trade.common;

import com.galnodex.datamobile.trade.common.helpers.DMEnums;
import com.galnodex.datamobile.trade.common.helpers.Utils;
import com.galnodex.datamobile.trade.common.objects.Art;
import com.galnodex.datamobile.trade.common.objects.ArtChar;
import com.galnodex.datamobile.trade.common.objects.BuyerCard;
import com.galnodex.datamobile.trade.common.objects.ComplexArtChar;
import com.galnodex.datamobile.trade.common.objects.Delivery;
import com.galnodex.datamobile.trade.common.objects.DeliveryPayment;
import com.galnodex.datamobile.trade.common.objects.DeliveryReasonCancel;
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund;
import com.galnodex.datamobile.trade.common.objects.DeliveryRefundPayment;
import com.galnodex.datamobile.trade.common.objects.DeliveryTask;
import com.galnodex.datamobile.trade.common.objects.DocStatus;
import com.galnodex.datamobile.trade.common.objects.Order;
import com.galnodex.datamobile.trade.common.objects.OrderRefund;
import com.galnodex.datamobile.trade.common.objects.PayStatus;
import com.galnodex.datamobile.trade.common.objects.User;
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail;
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryRefundDetail;
import com.galnodex.datamobile.trade.common.web_service.data.DeliveryRefundXMLObject;
import com.galnodex.datamobile.trade.common.web_service.data.DeliveryXMLObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds only static methods and no fields, so the only state they share is the parser passed
 * between them. Every call moves that parser's position, so the order of calls matters.
 */
public class DataLoader {

    /**
     * Builds a namespace-aware pull parser over the stream, reading it through an
     * InputStreamReader with the platform default charset. A factory or setup failure is printed
     * and gives null; a caller then fails on its first parser call and falls back to its own
     * default. A null stream makes the InputStreamReader constructor throw NullPointerException,
     * which is not caught here and goes on to the caller.
     */
    public static XmlPullParser getXMLParser(InputStream inputStream) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace processing on, getName() returns the local part of a prefixed tag
            // such as ns:return, which is why the readers below can compare against plain names
            // like return.
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(new InputStreamReader(inputStream));
            return xpp;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reports whether the response holds a return element whose trimmed text is exactly true. It
     * builds its own parser rather than calling getXMLParser, and any exception, including
     * malformed XML, leaves the answer false. For example, <return> true </return> trims to true
     * and gives true, while True or 1 give false because the comparison is literal and
     * case-sensitive.
     */
    public static boolean getResponseQuery(InputStream inputStream) {
        boolean result = false;
        if (inputStream != null) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);

                XmlPullParser xpp = factory.newPullParser();

                xpp.setInput(new InputStreamReader(inputStream));

                // Флаг выполнения
                boolean isSuccess = false;

                // The loop visits every event up to the end of the document and does not stop at
                // the first match. isSuccess is never cleared once set, so with several return
                // elements the answer is true if any one of them says true.
                int eventType = xpp.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    // getName() is null for text and document events; the name is only used under
                    // the two tag cases, where a tag always has one.
                    String name = xpp.getName();
                    switch (xpp.getEventType()) {
                        case XmlPullParser.START_TAG:
                        {
                            // Статус выполнения
                            boolean nullName = name != null;
                            // nextText() reads the element's text and moves the parser onto its
                            // closing tag, so the next() at the loop end continues past the
                            // element. Because the tests are joined with &&, nextText() runs only
                            // for return tags, and other elements keep their contents for the loop
                            // to visit.
                            if( (nullName & name.equals("return") ) &&
                                    xpp.nextText().trim().equals("true") ){
                                isSuccess = true;
                            }
                        } break;
                        case XmlPullParser.END_TAG:
                        {
                            if(name.equals("return")){
                            }
                        }break;
                    }
                    eventType = xpp.next();
                }
                result = isSuccess;

            } catch (Exception ignored) {

            }
        }
        return result;
    }

    /**
     * Gives the same answer as getResponseQuery but gets its parser from getXMLParser. The null
     * check sits inside the try, so a null stream, a null parser and any parse failure all give
     * false.
     */
    public static boolean getBooleanResponseQuery(InputStream inputStream) {
        boolean result = false;
        try {
            if (inputStream != null) {

                // If getXMLParser returns null, the getEventType() call below throws, and the
                // catch leaves the result false.
                XmlPullParser xpp = DataLoader.getXMLParser(inputStream);

                // Флаг выполнения
                boolean isSuccess = false;

                int eventType = xpp.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String name = xpp.getName();
                    switch (xpp.getEventType()) {
                        case XmlPullParser.START_TAG: {
                            // Статус выполнения
                            boolean nullName = name != null;
                            if ((nullName & name.equals("return")) &&
                                    xpp.nextText().trim().equals("true")) {
                                isSuccess = true;
                            }
                        }
                        break;
                        case XmlPullParser.END_TAG: {
                            if (name.equals("return")) {
                            }
                        }
                        break;
                    }
                    eventType = xpp.next();
                }
                result = isSuccess;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Returns the trimmed text of the first return element and stops parsing there. An empty
     * string comes back when the stream is null, when no return element exists, or when parsing
     * fails, so an empty return value looks the same as a missing one.
     */
    public static String getStringResponseQuery(InputStream inputStream) {
        if (inputStream != null) {
            try {
                XmlPullParser xpp = DataLoader.getXMLParser(inputStream);

                int eventType = xpp.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String name = xpp.getName();
                    switch (xpp.getEventType()) {
                        case XmlPullParser.START_TAG: {
                            // Статус выполнения
                            boolean nullName = name != null;
                            if ((nullName & name.equals("return"))) {
                                // Returning from inside the loop leaves the rest of the stream
                                // unread.
                                return xpp.nextText().trim();
                            }
                        }
                        break;
                        case XmlPullParser.END_TAG: {
                            if (name.equals("return")) {
                            }
                        }
                        break;
                    }
                    eventType = xpp.next();
                }
            } catch (Exception ignored) {
            }
        }
        return "";
    }

    /**
     * Converts the text of the return element to an int through Utils.stringToInt. The answer is
     * -1 for a null stream, a missing return element or a parse failure; failures are printed, not
     * swallowed silently.
     */
    public static int getIntResponseQuery(InputStream inputStream) {
        int result = -1;
        if (inputStream != null) {
            try {
                XmlPullParser xpp = DataLoader.getXMLParser(inputStream);

                // Результат
                int res = -1;

                int eventType = xpp.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String name = xpp.getName();
                    switch (xpp.getEventType()) {
                        case XmlPullParser.START_TAG: {
                            boolean nullName = name != null;
                            if ((nullName & name.equals("return"))) {
                                res = Utils.stringToInt(xpp.nextText().trim());
                                // This break only leaves the switch, not the while loop, so
                                // parsing goes on and a later return element overwrites res; the
                                // last one wins.
                                break;
                            }
                        }
                        break;
                        case XmlPullParser.END_TAG: {
                            if (name.equals("return")) {
                            }
                        }
                        break;
                    }
                    eventType = xpp.next();
                }
                result = res;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads a single number from the return element through Utils.stringToDouble. The two defaults
     * differ: a document with no return element reaches the end with res still 0, while any
     * exception gives -1. An exception covers a null stream, which makes getXMLParser throw, and
     * malformed XML. So 0 means no value was sent and -1 means reading failed.
     */
    public static double parseAviableCharCountOnShop(InputStream stream) {
        try {
            XmlPullParser xpp = DataLoader.getXMLParser(stream);

            // Результат
            double res = 0;

            int eventType = xpp.getEventType();
            // The label lets the end-tag case leave the whole while loop, which a plain break
            // inside the switch could not do.
            parsing:
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = xpp.getName();
                switch (xpp.getEventType()) {
                    case XmlPullParser.START_TAG: {
                        if (name.equals("return")) {
                            res = Utils.stringToDouble(xpp.nextText().trim());
                        }
                    }
                    break;
                    case XmlPullParser.END_TAG: {
                        if (name.equals("return")) {
                            break parsing;
                        }
                    }
                    break;
                }
                eventType = xpp.next();
            }
            return res;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Builds the Order sent back after a create request. The object is made on the Order start tag
     * and given the current user from Core as a default. It is returned on the Order end tag, and
     * a document that ends without that tag gives null. A field element that comes before the
     * Order tag dereferences a null result; that exception, like any other failure, is printed and
     * becomes null.
     */
    public static Order parseCreateOrder(InputStream inputStream) {
        try {
            XmlPullParser xpp = DataLoader.getXMLParser(inputStream);

            Order result = null;

            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = xpp.getName();
                switch (xpp.getEventType()) {
                    case XmlPullParser.START_TAG: {
                        // Only tag names are tested, not their nesting, so an ID anywhere inside
                        // the order sets the server ID unless a sub-parser has already consumed
                        // that element.
                        switch (name) {
                            case "Order":
                                result = new Order();
                                result.setUser(Core.Companion.getCurrentUser());
                                break;
                            case "ID":
                                result.setServerID(Utils.stringToInt(xpp.nextText().trim()));
                                break;
                            case "Date":
                                result.setDate(xpp.nextText().trim());
                                break;
                            case "Number":
                                result.setNumber(xpp.nextText().trim());
                                break;
                            // The status is created on first use and only its server ID is filled,
                            // giving a stub that refers to the status by ID. A repeated
                            // PayStatus_ID reuses the same object and overwrites its ID;
                            // DocStatus_ID below works the same way.
                            case "PayStatus_ID":
                                if(result.getPayStatus() == null){
                                    result.setPayStatus(new PayStatus());
                                }
                                result.getPayStatus().setServerID(Utils.stringToInt(xpp.nextText().trim()));
                                break;
                            case "DocStatus_ID":
                                if(result.getDocStatus() == null) {
                                    result.setDocStatus(new DocStatus());
                                }
                                result.getDocStatus().setServerID(Utils.stringToInt(xpp.nextText().trim()));
                                break;
                            // parseUserItem consumes the whole User element and leaves the parser
                            // on its closing tag, so the user's own ID and Name never reach the
                            // order cases above. Its result replaces the default current user, and
                            // if it fails the order's user becomes null.
                            case "User":
                            {
                                User user = parseUserItem(xpp, "User");
                                result.setUser(user);
                            }
                            break;
                        }
                    }
                    break;
                    case XmlPullParser.END_TAG: {
                        // Returning on the Order end tag leaves any later content of the stream
                        // unread.
                        if (name.equals("Order")) {
                            return result;
                        }
                    }
                    break;
                }
                eventType = xpp.next();
            }
            return null;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the OrderRefund element the same way parseCreateOrder reads an order. The
     * serverOrderID argument is stored with setOrderInnerID when the OrderRefund tag opens. The
     * other fields, status stubs and null fallbacks follow the same rules as for an order.
     */
    public static OrderRefund parseCreateOrderRefund(InputStream inputStream, int serverOrderID) {
        try {
            XmlPullParser xpp = DataLoader.getXMLParser(inputStream);

            OrderRefund result = null;

            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = xpp.getName();
                switch (xpp.getEventType()) {
                    case XmlPullParser.START_TAG: {
                        switch (name) {
                            case "OrderRefund":
                                result = new OrderRefund();
                                result.setUser(Core.Companion.getCurrentUser());
                                result.setOrderInnerID(serverOrderID);
                                break;
                            case "ID":
                                result.setServerID(Utils.stringToInt(xpp.nextText().trim()));
                                break;
                            case "Date":
                                result.setDate(xpp.nextText().trim());
                                break;
                            case "Number":
                                result.setNumber(xpp.nextText().trim());
                                break;
                            case "PayStatus_ID":
                                if(result.getPayStatus() == null){
                                    result.setPayStatus(new PayStatus());
                                }
                                result.getPayStatus().setServerID(Utils.stringToInt(xpp.nextText().trim()));
                                break;
                            case "DocStatus_ID":
                                if(result.getDocStatus() == null) {
                                    result.setDocStatus(new DocStatus());
                                }
                                result.getDocStatus().setServerID(Utils.stringToInt(xpp.nextText().trim()));
                                break;
                            case "User":
                            {
                                User user = parseUserItem(xpp, "User");
                                result.setUser(user);
                            }
                            break;
                        }
                    }
                    break;
                    case XmlPullParser.END_TAG: {
                        if (name.equals("OrderRefund")) {
                            return result;
                        }
                    }
                    break;
                }
                eventType = xpp.next();
            }
            return null;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the DeliveryRefund sent back after a refund is created, tying it to serverDeliveryID
     * and the current user when the DeliveryRefund tag opens. Besides ID, Date and Number it keeps
     * a Comment and has no status elements; other tags are passed over. It returns on the closing
     * DeliveryRefund tag and gives null if the document ends first or parsing fails.
     */
    public static DeliveryRefund parseCreateDeliveryRefund(InputStream inputStream, int serverDeliveryID) {
        try {
            XmlPullParser xpp = DataLoader.getXMLParser(inputStream);

            DeliveryRefund result = null;

            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = xpp.getName();
                switch (xpp.getEventType()) {
                    case XmlPullParser.START_TAG: {
                        switch (name) {
                            case "DeliveryRefund":
                                result = new DeliveryRefund();
                                result.setUser(Core.Companion.getCurrentUser());
                                result.setDeliveryServerID(serverDeliveryID);
                                break;
                            case "ID":
                                result.setServerID(Utils.stringToInt(xpp.nextText().trim()));
                                break;
                            case "Date":
                                result.setDate(xpp.nextText().trim());
                                break;
                            case "Number":
                                result.setNumber(xpp.nextText().trim());
                                break;
                            case "Comment":
                                result.setComment(xpp.nextText().trim());
                                break;
                            case "User":
                            {
                                User user = parseUserItem(xpp, "User");
                                result.setUser(user);
                            }
                            break;
                        }
                    }
                    break;
                    case XmlPullParser.END_TAG: {
                        if (name.equals("DeliveryRefund")) {
                            return result;
                        }
                    }
                    break;
                }
                eventType = xpp.next();
            }
            return null;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads one buyer card from the element named by nodeTag: ID as an int, PercentSale as a
     * double and Barcode as text. Like every item parser below, it must be called with the parser
     * on that element's opening tag. The depth taken there marks where to stop, and on return the
     * parser rests on the matching closing tag.
     */
    public static BuyerCard parseBuyerCardItem(XmlPullParser xpp, String nodeTag) {
        try {
            BuyerCard result = new BuyerCard();
            // XmlPull reports the same depth for an element's opening and closing tags. The loop
            // condition therefore ends on this element's own end, not on a deeper nested element
            // that has the same name.
            int depth = xpp.getDepth();
            while (depth != xpp.getDepth() ||
                    xpp.getEventType() != XmlPullParser.END_TAG ||
                    !nodeTag.equals(xpp.getName())) {

                String name = xpp.getName();
                switch (xpp.getEventType()) {
                    case XmlPullParser.START_TAG: {
                        // Описание
                        if (name.equals(nodeTag)) {
                            // The first iteration always lands here, because the parser starts on
                            // this tag, so the object built above is replaced before any field is
                            // set.
                            result = new BuyerCard();
                        } else if (name.equals("ID")) {
                            result.setServerID(Utils.stringToInt(xpp.nextText().trim()));
                        } else if (name.equals("PercentSale")) {
                            result.setPercent(Utils.stringToDouble(xpp.nextText().trim()));
                        } else if (name.equals("Barcode")) {
                            result.setBarcode(xpp.nextText().trim());
                        }

                    }
                    break;
                    case XmlPullParser.END_TAG:
                        // A closing tag with the node's name returns here even when it is nested
                        // deeper than the starting element.
                        if (name.equals(nodeTag)) {
                            return result;
                        }
                        break;
                }
                xpp.next();
            }
            // This is the usual exit: on the element's own closing tag, the loop condition fails
            // before the switch can see it.
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception, such as malformed XML or a failed conversion, is printed and gives null,
        // and the parser is left wherever the failure happened.
        return null;
    }

    /**
     * Reads one article: its server and category IDs, name, description, deleted and updated
     * flags, and its list of characteristics.
     */
    public static Art parseArtItem(XmlPullParser xpp, String nodeTag) {
        try {
            Art result = new Art();
            int depth = xpp.getDepth();
            while (depth != xpp.getDepth() ||
                    xpp.getEventType() != XmlPullParser.END_TAG ||
                    !nodeTag.equals(xpp.getName())) {
                String name = xpp.getName();
                switch (xpp.getEventType()) {
                    case XmlPullParser.START_TAG: {

                        // Описание
                        if (name.equals(nodeTag)) {
                            result = new Art();
                        } else if (name.equals("ID")) {
                            result.setServerID(Utils.stringToInt(xpp.nextText().trim()));
                        } else if (name.equals("Category_ID")) {
                            result.setCategoryServerID(Utils.stringToInt(xpp.nextText().trim()));
                        } else if (name.equals("Name")) {
                            result.setName(xpp.nextText().trim());
                        } else if (name.equals("Description")) {
                            result.setDescription(xpp.nextText().trim());
                        } else if (name.equals("ArtChars")) {
                            // parseArtCharsItems reads up to the closing ArtChars tag, so each
                            // characteristic's ID, Name and flag tags are stored on that
                            // characteristic and never overwrite the article's own fields. If that
                            // call fails, the article's chars become null.
                            result.setChars(parseArtCharsItems(xpp, "ArtChars"));
                        } else if (name.equals("IsDeleted")) {
                            result.setDeleted(Utils.stringToBoolean(xpp.nextText().trim()));
                        } else if (name.equals("IsUpdated")) {
                            result.setUpdated(Utils.stringToBoolean(xpp.nextText().trim()));
                        }
                    }
                    break;
                    case XmlPullParser.END_TAG:
                        if (name.equals(nodeTag)) {
                            return result;
                        }
                        break;
                }
                xpp.next();
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Collects every Art child of the node into a list; it serves both DeliveryArts and
     * DeliveryRefundArts. The nodeTag only decides where to stop, while the child name looked for
     * is always Art. An article that fails to parse is left out, and a node with no Art children
     * gives an empty list, not null.
     */
    private static List<Art> parseDeliveryArts(XmlPullParser xpp, String nodeTag) {
        try {
            List<Art> results = new ArrayList<>();
            int depth = xpp.getDepth();
            while (depth != xpp.getDepth() ||
                    xpp.getEventType() != XmlPullParser.END_TAG ||
                    !nodeTag.equals(xpp.getName())) {

                String name = xpp.getName();
                switch (xpp.getEventType()) {
                    case XmlPullParser.START_TAG: {
                        if (name.equals("Art")) {
                            // parseArtItem consumes the Art element and leaves the parser on its
                            // closing tag, which the xpp.next() at the loop end then passes.
                            Art result = DataLoader.parseArtItem(xpp, "Art");
                            if (result != null) {
                                results.add(result);
                            }
                        }
                    }
                    break;
                    case XmlPullParser.END_TAG:
                        if (name.equals(nodeTag)) {
                            return results;
                        }
                        break;
                }
                xpp.next();
            }
            return results;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads one article characteristic: its own server ID and its article's, its name, subject
     * type, NDS, deleted and updated flags, and FiscalTags, kept as raw text in a JSON field.
     */
    public static ArtChar parseArtCharItem(XmlPullParser xpp, String nodeTag) {
        try {
            ArtChar result = new ArtChar();
            int depth = xpp.getDepth();
            while (depth != xpp.getDepth() ||
                    xpp.getEventType() != XmlPullParser.END_TAG ||
                    !nodeTag.equals(xpp.getName())) {

                String name = xpp.getName();
                switch (xpp.getEventType()) {
                    case XmlPullParser.START_TAG:
                    {

                        if (name.equals(nodeTag)) {
                            result = new ArtChar();
                        } else if (name.equals("ID")) {
                            result.setServerID(Utils.stringToInt(xpp.nextText().trim()));
                        } else if (name.equals("Art_ID")) {
                            result.setArtServerID(Utils.stringToInt(xpp.nextText().trim()));
                        }
                        else if (name.equals("Name")) {
                            result.setName(xpp.nextText().trim());
                        } else if (name.equals("SubjectType")) {
                            // SubjectType arrives as an ordinal into DMEnums.SubjectType.values();
                            // for example, 0 picks the first constant. A number outside the range
                            // throws, and the whole characteristic comes back null, which
                            // parseArtCharsItems then leaves out of its list.
                            result.setSubjectType(DMEnums.SubjectType.values()[Utils.stringToInt(xpp.nextText().trim())]);
                        } else if (name.equals("FiscalTags")) {
                            result.setFiscalTagsJson(xpp.nextText().trim());
                        } else if (name.equals("NDS")) {
                            result.setNds(DMEnums.NDS.doubleToNDS(Utils.stringToDouble(xpp.nextText().trim())));
                        } else if (name.equals("IsDeleted")) {
                            result.setDeleted(Utils.stringToBoolean(xpp.nextText().trim()));
                        } else if (name.equals("IsUpdated")) {
                            result.setUpdated(Utils.stringToBoolean(xpp.nextText().trim()));
                        }
                    }
                    break;
                    case XmlPullParser.END_TAG:
                        if (name.equals(nodeTag)) {
                            return result;
                        }
                        break;
                }
                xpp.next();
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Reads a link between a characteristic and a parent characteristic, plus its own ID and
     * deleted flag. Both ends are kept as ArtChar stubs that carry only a server ID, so the other
     * fields of those objects stay at their defaults.
     */
    public static ComplexArtChar parseComplexArtCharItem(XmlPullParser xpp, String nodeTag) {
        try {
            ComplexArtChar result = new ComplexArtChar();
            int depth = xpp.getDepth();
            while (depth != xpp.getDepth() ||
                    xpp.getEventType() != XmlPullParser.END_TAG ||
                    !nodeTag.equals(xpp.getName())) {

                String name = xpp.getName();
                switch (xpp.getEventType()) {
                    case XmlPullParser.START_TAG: {

                        if (name.equals(nodeTag)) {
                            result = new ComplexArtChar();
                        } else if (name.equals("ID")) {
                            result.setServerID(Utils.stringToInt(xpp.nextText().trim()));
                        } else if (name.equals("IsDeleted")) {
                            result.setDeleted(Utils.stringToBoolean(xpp.nextText().trim()));
                        } else if (name.equals("ArtChar_ID")) {
                            // A new stub is made each time, so a repeated ArtChar_ID replaces the
                            // earlier link rather than changing it; Parent_ID below works the same
                            // way.
                            ArtChar artChar = new ArtChar();
                            artChar.setServerID(Utils.stringToInt(xpp.nextText().trim()));
                            result.setArtChar(artChar);
                        } else if (name.equals("Parent_ID")) {
                            ArtChar parentArtChar = new ArtChar();
                            parentArtChar.setServerID(Utils.stringToInt(xpp.nextText().trim()));
                            result.setParentArtChar(parentArtChar);
                        }
                    }
                    break;
                    case XmlPullParser.END_TAG: {
                        if (name.equals(nodeTag)) {
                            return result;
                        }
                    }
                    break;
                }
                xpp.next();
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Парсит массив в узле ArtChars артикула
     * @param xpp XmlPullParser
     * @param nodeTag nodeTag
     * @return List<ArtChar>
     */
    private static List<ArtChar> parseArtCharsItems(XmlPullParser xpp, String nodeTag) {
        try {
            // Unlike parseDeliveryArts, the switch has no end-tag case; only the loop condition
            // stops on this node's closing tag at the starting depth. Each ArtChar child is handed
            // to parseArtCharItem, and a null from it is dropped, so the list holds only
            // characteristics that parsed.
            List<ArtChar> results = new ArrayList<>();
            int depth = xpp.getDepth();
            while (depth != xpp.getDepth() ||
                    xpp.getEventType() != XmlPullParser.END_TAG ||
                    !nodeTag.equals(xpp.getName())) {

                String name = xpp.getName();
                switch (xpp.getEventType()) {
                    case XmlPullParser.START_TAG: {
                        if (name.equals("ArtChar")) {
                            ArtChar result = DataLoader.parseArtCharItem(xpp, "ArtChar");
                            if (result != null) {
                                results.add(result);
                            }
                        }
                    }
                    break;
                }
                xpp.next();
            }
            return results;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Парсит статус документа
     * @param xpp XmlPullParser
     * @param nodeTag nodeTag
     * @return DocStatus
     */
    public static DocStatus parseDocStatusItem(XmlPullParser xpp, String nodeTag) {
        try {
            // A status carries an ID, a Value text and the two flags. The start tags of other
            // child elements are ignored, but their contents are still visited.
            DocStatus result = new DocStatus();
            int depth = xpp.getDepth();
            while (depth != xpp.getDepth() ||
                    xpp.getEventType() != XmlPullParser.END_TAG ||
                    !nodeTag.equals(xpp.getName())) {
                String name = xpp.getName();
                switch (xpp.getEventType()) {
                    case XmlPullParser.START_TAG: {

                        // Описание
                        if (name.equals(nodeTag)) {
                            result = new DocStatus();
                        } else if (name.equals("ID")) {
                            result.setServerID(Utils.stringToInt(xpp.nextText().trim()));
                        } else if (name.equals("Value")) {
                            result.setValue(xpp.nextText().trim());
                        } else if (name.equals("IsDeleted")) {
                            result.setDeleted(Utils.stringToBoolean(xpp.nextText().trim()));
                        } else if (name.equals("IsUpdated")) {
                            result.setUpdated(Utils.stringToBoolean(xpp.nextText().trim()));
                        }
                    }
                    break;
                    case XmlPullParser.END_TAG:
                        if (name.equals(nodeTag)) {
                            return result;
                        }
                        break;
                }
                xpp.next();
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Парсит статус оплаты
     * @param xpp XmlPullParser
     * @param nodeTag nodeTag
     * @return PayStatus
     */
    public static PayStatus parsePayStatusItem(XmlPullParser xpp, String nodeTag) {
        try {
            // Built the same way as a DocStatus in parseDocStatusItem, producing a PayStatus from
            // ID, Value and the deleted and updated flags.
            PayStatus result = new PayStatus();
            int depth = xpp.getDepth();
            while (depth != xpp.getDepth() ||
                    xpp.getEventType() != XmlPullParser.END_TAG ||
                    !nodeTag.equals(xpp.getName())) {

                String name = xpp.getName();
                switch (xpp.getEventType()) {
                    case XmlPullParser.START_TAG: {

                        // Описание
                        if (name.equals(nodeTag)) {
                            result = new PayStatus();
                        } else if (name.equals("ID")) {
                            result.setServerID(Utils.stringToInt(xpp.nextText().trim()));
                        } else if (name.equals("Value")) {
                            result.setValue(xpp.nextText().trim());
                        } else if (name.equals("IsDeleted")) {
                            result.setDeleted(Utils.stringToBoolean(xpp.nextText().trim()));
                        } else if (name.equals("IsUpdated")) {
                            result.setUpdated(Utils.stringToBoolean(xpp.nextText().trim()));
                        }
                    }
                    break;
                    case XmlPullParser.END_TAG:
                        if (name.equals(nodeTag)) {
                            return result;
                        }
                        break;
                }
                xpp.next();
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    // ИНФОРМАЦИЯ О ПОЛЬЗОВАТЕЛЕ
    public static User parseUserItem(XmlPullParser xpp, String nodeTag) {
        try {
            // Reads a user's server ID, name and barcode, the IsAdmin, IsDelivery, IsSeller and
            // CanChangePrice flags, the Password element's trimmed text, and the deleted and
            // updated flags.
            User result = new User();
            int depth = xpp.getDepth();
            while (depth != xpp.getDepth() ||
                    xpp.getEventType() != XmlPullParser.END_TAG ||
                    !nodeTag.equals(xpp.getName())) {

                String name = xpp.getName();
                switch (xpp.getEventType()) {
                    case XmlPullParser.START_TAG: {

                        if (name.equals(nodeTag)) {
                            result = new User();
                        } else if (name.equals("ID")){
                            result.setServerID(Utils.stringToInt(xpp.nextText().trim()));
                        } else if (name.equals("Name")){
                            result.setName(xpp.nextText().trim());
                        } else if (name.equals("Barcode")){
                            result.setBarcode(xpp.nextText().trim());
                        } else if (name.equals("IsAdmin")){
                            result.setAdmin(Utils.stringToBoolean(xpp.nextText().trim()));
                        } else if (name.equals("IsDelivery")){
                            result.setDelivery(Utils.stringToBoolean(xpp.nextText().trim()));
                        } else if (name.equals("IsSeller")){
                            result.setSeller(Utils.stringToBoolean(xpp.nextText().trim()));
                        } else if (name.equals("CanChangePrice")) {
                            result.setCanChangePrice(Utils.stringToBoolean(xpp.nextText().trim()));
                        } else if (name.equals("Password")){
                            result.setPassword(xpp.nextText().trim());
                        } else if (name.equals("IsDeleted")){
                            result.setDeleted(Utils.stringToBoolean(xpp.nextText().trim()));
                        } else if (name.equals("IsUpdated")){
                            result.setUpdated(Utils.stringToBoolean(xpp.nextText().trim()));
                        }
                    }
                    break;
                    case XmlPullParser.END_TAG: {
                        if (name.equals(nodeTag)) {
                            return result;
                        }
                        break;
                    }
                }
                xpp.next();
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    // DeliveryXMLObject

    public static DeliveryXMLObject parseDeliveryItem(XmlPullParser xpp, String deliveryNodeTag) {
        // Reads one delivery into a DeliveryXMLObject, which holds the Delivery header plus
        // separate lists of articles, details and payments. It needs the parser on the delivery's
        // opening tag and returns with it on the matching closing tag. The result starts as null
        // and is created, with its Delivery, only when that opening tag is seen.
        DeliveryXMLObject result = null;
        try {
            int depth = xpp.getDepth();

            while (depth != xpp.getDepth() ||
                    xpp.getEventType() != XmlPullParser.END_TAG ||
                    !deliveryNodeTag.equals(xpp.getName())) {

                String name = xpp.getName();

                switch (xpp.getEventType()) {
                    case XmlPullParser.START_TAG: {
                        if (name.equals(deliveryNodeTag)) {
                            result = new DeliveryXMLObject();
                            result.setDelivery(new Delivery());
                        } else if(result != null){
                            Delivery deliv = result.getDelivery();
                            // Plain fields are read with nextText(). PayStatus, DocStatus, User
                            // and the three list elements go to sub-parsers that consume their
                            // whole subtree, so nested ID and flag tags do not overwrite the
                            // delivery's. Only the start tag of an unknown element is ignored; its
                            // contents are still visited, so a known name inside it still lands on
                            // the delivery.
                            switch (name) {
                                case "ID":
                                    deliv.setServerID(Utils.stringToInt(xpp.nextText().trim()));
                                    break;
                                case "Barcode":
                                    deliv.setBarcode(xpp.nextText().trim());
                                    break;
                                case "Date":
                                    deliv.setDate(xpp.nextText().trim());
                                    break;
                                case "Number":
                                    deliv.setNumber(xpp.nextText().trim());
                                    break;
                                case "ClientName":
                                    deliv.setClientName(xpp.nextText().trim());
                                    break;
                                case "Manager":
                                    deliv.setManager(xpp.nextText().trim());
                                    break;
                                case "Priority":
                                    deliv.setPriority(Utils.stringToInt(xpp.nextText().trim()));
                                    break;
                                case "Address":
                                    deliv.setAddress(xpp.nextText().trim());
                                    break;
                                // Element names and setter names do not always match: Phone fills
                                // the notification phone, and IsNeedClearDetails below is stored
                                // through setDetailsUpdated.
                                case "Phone":
                                    deliv.setPhoneToNotification(xpp.nextText().trim());
                                    break;
                                case "Comment":
                                    deliv.setComment(xpp.nextText().trim());
                                    break;
                                case "Email":
                                    deliv.setEmail(xpp.nextText().trim());
                                    break;
                                case "DateFrom":
                                    deliv.setDateFrom(xpp.nextText().trim());
                                    break;
                                case "DateTo":
                                    deliv.setDateTo(xpp.nextText().trim());
                                    break;
                                case "TypePay":
                                    // TypePay is an ordinal into DMEnums.TypePay.values(). A
                                    // number outside that range throws, and the method returns
                                    // null.
                                    deliv.setTypePay(DMEnums.TypePay.values()[Utils.stringToInt(xpp.nextText().trim())]);
                                    break;
                                case "IsUnloaded":
                                    deliv.setUnloaded(Utils.stringToBoolean(xpp.nextText().trim()));
                                    break;
                                case "PayStatus":
                                    PayStatus payStatus = parsePayStatusItem(xpp, "PayStatus");
                                    deliv.setPayStatus(payStatus);
                                    break;
                                case "DocStatus":
                                    DocStatus docStatus = parseDocStatusItem(xpp, "DocStatus");
                                    deliv.setDocStatus(docStatus);
                                    break;
                                // The article, detail and payment lists go on the wrapper, not on
                                // the Delivery; if a list parser fails, null is stored for that
                                // list.
                                case "DeliveryArts":
                                    result.setDeliveryArts(parseDeliveryArts(xpp, "DeliveryArts"));
                                    break;
                                case "DeliveryDetails":
                                    result.setDeliveryDetails(parseDeliveryDetailItems(xpp, "DeliveryDetails"));
                                    break;
                                case "DeliveryPayments":
                                    result.setDeliveryPayments(parseDeliveryPayments(xpp, "DeliveryPayments"));
                                    break;
                                case "User":
                                    deliv.setUser(parseUserItem(xpp, "User"));
                                    break;
                                case "DeviceSN":
                                    deliv.setDeviceSN(xpp.nextText().trim());
                                    break;
                                case "FiscalTags":
                                    deliv.setFiscalTagsJson(xpp.nextText().trim());
                                    break;
                                case "IsNeedClearDetails":
                                    deliv.setDetailsUpdated(Utils.stringToBoolean(xpp.nextText().trim()));
                                    break;
                                case "IsUpdated":
                                    deliv.setUpdated(Utils.stringToBoolean(xpp.nextText().trim()));
                                    break;
                                case "IsDeleted":
                                    deliv.setDeleted(Utils.stringToBoolean(xpp.nextText().trim()));
                                    break;
                            }
                        }
                    }
                    break;
                    case XmlPullParser.END_TAG:
                        if (name.equals(deliveryNodeTag)) {
                            return result;
                        }
                        break;
                }
                xpp.next();
            }
        } catch (Exception e) {
            // As with the single-item parsers, a failure returns null rather than a partly filled
            // delivery.
            e.printStackTrace();
            return null;
        }
        // Reached when the loop condition meets the delivery's closing tag at the starting depth;
        // if no opening tag with that name was ever seen, this returns null.
        return result;
    }


    /**
     * Reads one cancel reason: ID, Value text, the deleted and updated flags, and WithComment,
     * which is read as a boolean like the other flags.
     */
    public static DeliveryReasonCancel parseDeliveryReasonCancelItem(XmlPullParser xpp, String nodeTag) {
        try {
            DeliveryReasonCancel result = new DeliveryReasonCancel();
            int depth = xpp.getDepth();
            while (depth != xpp.getDepth() ||
                    xpp.getEventType() != XmlPullParser.END_TAG ||
                    !nodeTag.equals(xpp.getName())) {

                String name = xpp.getName();
                switch (xpp.getEventType()) {
                    case XmlPullParser.START_TAG: {

                        if (name.equals(nodeTag)) {
                            result = new DeliveryReasonCancel();
                        } else if (name.equals("ID")) {
                            result.setServerID(Utils.stringToInt(xpp.nextText().trim()));
                        } else if (name.equals("Value")) {
                            result.setValue(xpp.nextText().trim());
                        } else if (name.equals("IsDeleted")) {
                            result.setDeleted(Utils.stringToBoolean(xpp.nextText().trim()));
                        } else if (name.equals("IsUpdated")) {
                            result.setUpdated(Utils.stringToBoolean(xpp.nextText().trim()));
                        } else if (name.equals("WithComment")) {
                            result.setWithComment(Utils.stringToBoolean(xpp.nextText().trim()));
                        }
                    }
                    break;
                    case XmlPullParser.END_TAG:
                        if (name.equals(nodeTag)) {
                            return result;
                        }
                        break;
                }
                xpp.next();
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    // ДЕТАЛИ
    private static List<DeliveryDetail> parseDeliveryDetailItems(XmlPullParser xpp, String nodeTag) {
        // Gathers the DeliveryDetail children of the node and drops any that parse to null. Like
        // parseArtCharsItems, it ends only through the loop condition, and an exception outside an
        // item gives null for the whole list.
        try {
            List<DeliveryDetail> results = new ArrayList<>();
            int depth = xpp.getDepth();
            while (depth != xpp.getDepth() ||
                    xpp.getEventType() != XmlPullParser.END_TAG ||
                    !nodeTag.equals(xpp.getName())) {

                String name = xpp.getName();
                switch (xpp.getEventType()) {
                    case XmlPullParser.START_TAG: {
                        if (name.equals("DeliveryDetail")) {
                            DeliveryDetail result = DataLoader.parseDeliveryDetailItem(xpp, "DeliveryDetail");
                            if(result != null){
                                results.add(result);
                            }
                        }
                    }
                    break;
                }
                xpp.next();
            }
            return results;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads one line of a delivery. The delivery and the characteristic it points to are kept as
     * stubs that hold only a server ID; each is created on first use and reused if its ID tag
     * repeats.
     */
    private static DeliveryDetail parseDeliveryDetailItem(XmlPullParser xpp, String nodeTag) {
        try {
            DeliveryDetail result = new DeliveryDetail();
            int depth = xpp.getDepth();
            while (depth != xpp.getDepth() ||
                    xpp.getEventType() != XmlPullParser.END_TAG ||
                    !nodeTag.equals(xpp.getName())) {
                String name = xpp.getName();
                switch (xpp.getEventType()) {
                    case XmlPullParser.START_TAG: {
                        if (name.equals(nodeTag)) {
                            result = new DeliveryDetail();
                        } else if (name.equals("ID")) {
                            result.setServerID(Utils.stringToInt(xpp.nextText().trim()));
                        } else if (name.equals("Delivery_ID")){
                            if(result.getDelivery() == null){
                                result.setDelivery(new Delivery());
                            }
                            result.getDelivery().setServerID(Utils.stringToInt(xpp.nextText().trim()));
                        } else if (name.equals("ArtChar_ID")) {
                            if(result.getArtChar() == null){
                                result.setArtChar(new ArtChar());
                            }
                            result.getArtChar().setServerID(Utils.stringToInt(xpp.nextText().trim()));
                        } else if (name.equals("Qty")){
                            // Qty, Price, SumOfSale and PercentOfSale are each read as a double
                            // through Utils.stringToDouble; nothing here checks them against each
                            // other.
                            result.setQty(Utils.stringToDouble(xpp.nextText().trim()));
                        } else if (name.equals("Price")){
                            result.setPrice(Utils.stringToDouble(xpp.nextText().trim()));
                        } else if (name.equals("SumOfSale")){
                            result.setSumOfSale(Utils.stringToDouble(xpp.nextText().trim()));
                        } else if (name.equals("PercentOfSale")){
                            result.setPercentOfSale(Utils.stringToDouble(xpp.nextText().trim()));
                        } else if (name.equals("NDS")){
                            result.setNds(DMEnums.NDS.doubleToNDS(Utils.stringToDouble(xpp.nextText().trim())));
                        } else if (name.equals("DeliveryReasonCancel_ID")) {
                            // Unlike the two stubs above, a fresh DeliveryReasonCancel is made for
                            // every DeliveryReasonCancel_ID, and only its server ID is filled.
                            DeliveryReasonCancel reasonCancel = new DeliveryReasonCancel();
                            reasonCancel.setServerID(Utils.stringToInt(xpp.nextText().trim()));
                            result.setDeliveryReasonCancel(reasonCancel);
                        } else if (name.equals("CommentCancel")){
                            result.setCommentCancel(xpp.nextText().trim());
                        } else if (name.equals("IsCanceled")){
                            result.setCanceled(Utils.stringToBoolean(xpp.nextText().trim()));
                        } else if (name.equals("IsDeleted")){
                            result.setDeleted(Utils.stringToBoolean(xpp.nextText().trim()));
                        } else if (name.equals("IsUpdated")){
                            result.setUpdated(Utils.stringToBoolean(xpp.nextText().trim()));
                        }
                    }
                    break;
                    case XmlPullParser.END_TAG:
                        if (name.equals(nodeTag)) {
                            return result;
                        }
                    break;
                }
                xpp.next();
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    // ОПЛАТЫ
    private static List<DeliveryPayment> parseDeliveryPayments(XmlPullParser xpp, String nodeTag) {
        // Collects DeliveryPayment children the same way as the detail list, leaving out entries
        // that parse to null.
        try {
            List<DeliveryPayment> results = new ArrayList<>();
            int depth = xpp.getDepth();
            while (depth != xpp.getDepth() ||
                    xpp.getEventType() != XmlPullParser.END_TAG ||
                    !nodeTag.equals(xpp.getName())) {

                String name = xpp.getName();
                switch (xpp.getEventType()) {
                    case XmlPullParser.START_TAG: {
                        if (name.equals("DeliveryPayment")) {
                            DeliveryPayment result = DataLoader.parseDeliveryPaymentItem(xpp, "DeliveryPayment");
                            if(result != null){
                                results.add(result);
                            }
                        }
                    }
                    break;
                }
                xpp.next();
            }
            return results;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads one payment. Delivery_ID goes into the document ID field, TypePay is kept as a raw int
     * rather than the enum used on the delivery, and Value is read as a float.
     */
    private static DeliveryPayment parseDeliveryPaymentItem(XmlPullParser xpp, String nodeTag) {
        try {
            DeliveryPayment result = new DeliveryPayment();
            int depth = xpp.getDepth();
            while (depth != xpp.getDepth() ||
                    xpp.getEventType() != XmlPullParser.END_TAG ||
                    !nodeTag.equals(xpp.getName())) {
                String name = xpp.getName();
                switch (xpp.getEventType()) {
                    case XmlPullParser.START_TAG: {
                        if (name.equals(nodeTag)) {
                            result = new DeliveryPayment();
                        } else if (name.equals("Delivery_ID")){
                            result.setDocID(Utils.stringToInt(xpp.nextText().trim()));
                        } else if (name.equals("TypePay")){
                            result.setTypePay(Utils.stringToInt(xpp.nextText().trim()));
                        } else if (name.equals("Value")){
                            result.setValue(Utils.stringToFloat(xpp.nextText().trim()));
                        } else if (name.equals("IsPrepayed")){
                            result.setPrepayed(Utils.stringToBoolean(xpp.nextText().trim()));
                        }
                    }
                    break;
                    case XmlPullParser.END_TAG:
                        if (name.equals(nodeTag)) {
                            return result;
                        }
                    break;
                }
                xpp.next();
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    // **************** DELIVERY REFUND ****************

    public static DeliveryRefundXMLObject parseDeliveryRefundItem(XmlPullParser xpp, String deliveryRefundNodeTag) {
        // Reads one delivery refund into a DeliveryRefundXMLObject, the same way parseDeliveryItem
        // reads a delivery, but with the refund's own list elements: DeliveryRefundArts,
        // DeliveryRefundDetails and DeliveryRefundPayments. The same rules apply: the parser must
        // start on the opening tag, the result starts as null, and tags before the opening tag are
        // ignored.
        DeliveryRefundXMLObject result = null;
        try {
            int depth = xpp.getDepth();

            while (depth != xpp.getDepth() ||
                    xpp.getEventType() != XmlPullParser.END_TAG ||
                    !deliveryRefundNodeTag.equals(xpp.getName())) {

                String name = xpp.getName();

                switch (xpp.getEventType()) {
                    case XmlPullParser.START_TAG: {
                        if (name.equals(deliveryRefundNodeTag)) {
                            result = new DeliveryRefundXMLObject();
                            result.setDeliveryRefund(new DeliveryRefund());
                        } else if(result != null){
                            DeliveryRefund deliv = result.getDeliveryRefund();
                            switch (name) {
                                case "ID":
                                    deliv.setServerID(Utils.stringToInt(xpp.nextText().trim()));
                                    break;
                                case "Barcode":
                                    deliv.setBarcode(xpp.nextText().trim());
                                    break;
                                case "Date":
                                    deliv.setDate(xpp.nextText().trim());
                                    break;
                                case "Number":
                                    deliv.setNumber(xpp.nextText().trim());
                                    break;
                                case "ClientName":
                                    deliv.setClientName(xpp.nextText().trim());
                                    break;
                                case "Manager":
                                    deliv.setManager(xpp.nextText().trim());
                                    break;
                                case "Priority":
                                    deliv.setPriority(Utils.stringToInt(xpp.nextText().trim()));
                                    break;
                                case "Address":
                                    deliv.setAddress(xpp.nextText().trim());
                                    break;
                                case "Phone":
                                    deliv.setPhoneToNotification(xpp.nextText().trim());
                                    break;
                                case "Comment":
                                    deliv.setComment(xpp.nextText().trim());
                                    break;
                                case "Email":
                                    deliv.setEmail(xpp.nextText().trim());
                                    break;
                                case "DateFrom":
                                    deliv.setDateFrom(xpp.nextText().trim());
                                    break;
                                case "DateTo":
                                    deliv.setDateTo(xpp.nextText().trim());
                                    break;
                                case "TypePay":
                                    // TypePay is an ordinal into DMEnums.TypePay.values(). An
                                    // out-of-range number throws, and the method returns null.
                                    deliv.setTypePay(DMEnums.TypePay.values()[Utils.stringToInt(xpp.nextText().trim())]);
                                    break;
                                case "IsUnloaded":
                                    deliv.setUnloaded(Utils.stringToBoolean(xpp.nextText().trim()));
                                    break;
                                case "PayStatus":
                                    deliv.setPayStatus(parsePayStatusItem(xpp, "PayStatus"));
                                    break;
                                case "DocStatus":
                                    deliv.setDocStatus(parseDocStatusItem(xpp, "DocStatus"));
                                    break;
                                case "DeliveryRefundArts":
                                    // The refund's article list is read by the shared
                                    // parseDeliveryArts, which still looks for children named Art
                                    // and uses DeliveryRefundArts only to find its end.
                                    result.setDeliveryRefundArts(parseDeliveryArts(xpp, "DeliveryRefundArts"));
                                    break;
                                case "DeliveryRefundDetails":
                                    result.setDeliveryRefundDetails(parseDeliveryRefundDetailItems(xpp, "DeliveryRefundDetails"));
                                    break;
                                case "DeliveryRefundPayments":
                                    result.setDeliveryRefundPayments(parseDeliveryRefundPayments(xpp, "DeliveryRefundPayments"));
                                    break;
                                case "User":
                                    deliv.setUser(parseUserItem(xpp, "User"));
                                    break;
                                case "DeviceSN":
                                    deliv.setDeviceSN(xpp.nextText().trim());
                                    break;
                                case "FiscalTags":
                                    deliv.setFiscalTagsJson(xpp.nextText().trim());
                                    break;
                                case "IsNeedClearDetails":
                                    deliv.setDetailsUpdated(Utils.stringToBoolean(xpp.nextText().trim()));
                                    break;
                                case "IsUpdated":
                                    deliv.setUpdated(Utils.stringToBoolean(xpp.nextText().trim()));
                                    break;
                                case "IsDeleted":
                                    deliv.setDeleted(Utils.stringToBoolean(xpp.nextText().trim()));
                                    break;
                            }
                        }
                    }
                    break;
                    case XmlPullParser.END_TAG:
                        if (name.equals(deliveryRefundNodeTag)) {
                            return result;
                        }
                        break;
                }
                xpp.next();
            }
        } catch (Exception e) {
            // As in parseDeliveryItem, an exception returns null rather than a partly built
            // refund.
            e.printStackTrace();
            return null;
        }
        return result;
    }


    // ДЕТАЛИ
    private static List<DeliveryRefundDetail> parseDeliveryRefundDetailItems(XmlPullParser xpp, String nodeTag) {
        // Gathers DeliveryRefundDetail children into a list, leaving out any that parse to null;
        // it stops only through the loop condition on the node's closing tag.
        try {
            List<DeliveryRefundDetail> results = new ArrayList<>();
            int depth = xpp.getDepth();
            while (depth != xpp.getDepth() ||
                    xpp.getEventType() != XmlPullParser.END_TAG ||
                    !nodeTag.equals(xpp.getName())) {

                String name = xpp.getName();
                switch (xpp.getEventType()) {
                    case XmlPullParser.START_TAG: {
                        if (name.equals("DeliveryRefundDetail")) {
                            DeliveryRefundDetail result = DataLoader.parseDeliveryRefundDetailItem(xpp, "DeliveryRefundDetail");
                            if(result != null){
                                results.add(result);
                            }
                        }
                    }
                    break;
                }
                xpp.next();
            }
            return results;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    // ОПЛАТЫ
    private static List<DeliveryRefundPayment> parseDeliveryRefundPayments(XmlPullParser xpp, String nodeTag) {
        // Gathers DeliveryRefundPayment children into a list the same way, dropping entries that
        // parse to null.
        try {
            List<DeliveryRefundPayment> results = new ArrayList<>();
            int depth = xpp.getDepth();
            while (depth != xpp.getDepth() ||
                    xpp.getEventType() != XmlPullParser.END_TAG ||
                    !nodeTag.equals(xpp.getName())) {

                String name = xpp.getName();
                switch (xpp.getEventType()) {
                    case XmlPullParser.START_TAG: {
                        if (name.equals("DeliveryRefundPayment")) {
                            DeliveryRefundPayment result = DataLoader.parseDeliveryRefundPaymentItem(xpp, "DeliveryRefundPayment");
                            if(result != null){
                                results.add(result);
                            }
                        }
                    }
                    break;
                }
                xpp.next();
            }
            return results;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Reads one refund line like a delivery detail, except that Delivery_ID fills a DeliveryRefund
     * stub rather than a Delivery, and there are no cancel fields.
     */
    private static DeliveryRefundDetail parseDeliveryRefundDetailItem(XmlPullParser xpp, String nodeTag) {
        try {
            DeliveryRefundDetail result = new DeliveryRefundDetail();
            int depth = xpp.getDepth();
            while (depth != xpp.getDepth() ||
                    xpp.getEventType() != XmlPullParser.END_TAG ||
                    !nodeTag.equals(xpp.getName())) {
                String name = xpp.getName();
                switch (xpp.getEventType()) {
                    case XmlPullParser.START_TAG: {
                        if (name.equals(nodeTag)) {
                            result = new DeliveryRefundDetail();
                        } else {
                            switch (name) {
                                case "ID":
                                    result.setServerID(Utils.stringToInt(xpp.nextText().trim()));
                                    break;
                                case "Delivery_ID":
                                    // The stub is made on first use and reused afterwards, so only
                                    // its server ID is ever set.
                                    if(result.getDeliveryRefund() == null){
                                        result.setDeliveryRefund(new DeliveryRefund());
                                    }
                                    result.getDeliveryRefund().setServerID(Utils.stringToInt(xpp.nextText().trim()));
                                    break;
                                case "ArtChar_ID":
                                    if(result.getArtChar() == null){
                                        result.setArtChar(new ArtChar());
                                    }
                                    result.getArtChar().setServerID(Utils.stringToInt(xpp.nextText().trim()));
                                    break;
                                case "Qty":
                                    result.setQty(Utils.stringToDouble(xpp.nextText().trim()));
                                    break;
                                case "Price":
                                    result.setPrice(Utils.stringToDouble(xpp.nextText().trim()));
                                    break;
                                case "SumOfSale":
                                    result.setSumOfSale(Utils.stringToDouble(xpp.nextText().trim()));
                                    break;
                                case "PercentOfSale":
                                    result.setPercentOfSale(Utils.stringToDouble(xpp.nextText().trim()));
                                    break;
                                case "NDS":
                                    result.setNds(DMEnums.NDS.doubleToNDS(Utils.stringToDouble(xpp.nextText().trim())));
                                    break;
                                case "IsDeleted":
                                    result.setDeleted(Utils.stringToBoolean(xpp.nextText().trim()));
                                    break;
                                case "IsUpdated":
                                    result.setUpdated(Utils.stringToBoolean(xpp.nextText().trim()));
                                    break;
                            }
                        }
                    }
                    break;
                    case XmlPullParser.END_TAG:
                        if (name.equals(nodeTag)) {
                            return result;
                        }
                        break;
                }
                xpp.next();
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Reads one refund payment: TypePay as a raw int, Value as a float and the prepaid flag.
     * Unlike a delivery payment it has no Delivery_ID case, so that element is passed over.
     */
    private static DeliveryRefundPayment parseDeliveryRefundPaymentItem(XmlPullParser xpp, String nodeTag) {
        try {
            DeliveryRefundPayment result = new DeliveryRefundPayment();
            int depth = xpp.getDepth();
            while (depth != xpp.getDepth() ||
                    xpp.getEventType() != XmlPullParser.END_TAG ||
                    !nodeTag.equals(xpp.getName())) {
                String name = xpp.getName();
                switch (xpp.getEventType()) {
                    case XmlPullParser.START_TAG: {
                        if (name.equals(nodeTag)) {
                            result = new DeliveryRefundPayment();
                        } else {
                            switch (name) {
                                case "TypePay":
                                    result.setTypePay(Utils.stringToInt(xpp.nextText().trim()));
                                    break;
                                case "Value":
                                    result.setValue(Utils.stringToFloat(xpp.nextText().trim()));
                                    break;
                                case "IsPrepayed":
                                    result.setPrepayed(Utils.stringToBoolean(xpp.nextText().trim()));
                                    break;
                            }
                        }
                    }
                    break;
                    case XmlPullParser.END_TAG:
                        if (name.equals(nodeTag)) {
                            return result;
                        }
                        break;
                }
                xpp.next();
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    // TASK

    public static DeliveryTask parseDeliveryTaskItem(XmlPullParser xpp, String taskNode) {
        // Reads one delivery task using the same layout as parseDeliveryItem, but it fills a
        // DeliveryTask directly, with no wrapper, lists, pay status or payment type. Tags before
        // the task's opening tag are ignored while result is still null.
        DeliveryTask result = null;
        try {
            int depth = xpp.getDepth();

            while (depth != xpp.getDepth() ||
                    xpp.getEventType() != XmlPullParser.END_TAG ||
                    !taskNode.equals(xpp.getName())) {

                String name = xpp.getName();
                switch (xpp.getEventType()) {
                    case XmlPullParser.START_TAG: {
                        if (name.equals(taskNode)) {
                            result = new DeliveryTask();
                        } else if(result != null){
                            switch (name) {
                                case "ID":
                                    result.setServerID(Utils.stringToInt(xpp.nextText().trim()));
                                    break;
                                case "Barcode":
                                    result.setBarcode(xpp.nextText().trim());
                                    break;
                                case "Date":
                                    result.setDate(xpp.nextText().trim());
                                    break;
                                case "Number":
                                    result.setNumber(xpp.nextText().trim());
                                    break;
                                case "ClientName":
                                    result.setClientName(xpp.nextText().trim());
                                    break;
                                case "Manager":
                                    result.setManager(xpp.nextText().trim());
                                    break;
                                case "Priority":
                                    result.setPriority(Utils.stringToInt(xpp.nextText().trim()));
                                    break;
                                case "Address":
                                    result.setAddress(xpp.nextText().trim());
                                    break;
                                case "Phone":
                                    result.setPhoneToNotification(xpp.nextText().trim());
                                    break;
                                case "Comment":
                                    result.setComment(xpp.nextText().trim());
                                    break;
                                case "DateFrom":
                                    result.setDateFrom(xpp.nextText().trim());
                                    break;
                                case "DateTo":
                                    result.setDateTo(xpp.nextText().trim());
                                    break;
                                case "Description":
                                    result.setDescription(xpp.nextText().trim());
                                    break;
                                // DocStatus and User go to their item parsers, which consume the
                                // nested elements, so their IDs and flags stay off the task.
                                case "DocStatus":
                                    result.setDocStatus(parseDocStatusItem(xpp, "DocStatus"));
                                    break;
                                case "User":
                                    result.setUser(parseUserItem(xpp, "User"));
                                    break;
                                case "DeviceSN":
                                    result.setDeviceSN(xpp.nextText().trim());
                                    break;
                                case "IsUpdated":
                                    result.setUpdated(Utils.stringToBoolean(xpp.nextText().trim()));
                                    break;
                                case "IsDeleted":
                                    result.setDeleted(Utils.stringToBoolean(xpp.nextText().trim()));
                                    break;
                            }
                        }
                    }
                    break;
                    case XmlPullParser.END_TAG:
                        if (name.equals(taskNode)) {
                            return result;
                        }
                        break;
                }
                xpp.next();
            }
        } catch (Exception e) {
            // As in parseDeliveryItem, an exception returns null rather than a partly built task.
            e.printStackTrace();
            return null;
        }
        // Reached when the loop condition meets the task's closing tag at the starting depth; if
        // the opening tag never appeared, this returns null.
        return result;
    }


}
