// Stands in for the app's back-end web service (REST: POST /<Method> with a JSON body, Basic auth), on
// 127.0.0.1 only. It does the back end's work for the app's calls from its Store: hands the seeded catalogue
// and delivery documents to each device as the stack calls say, keeps what the devices post, gives out ids,
// and answers GetSyncStackData from what it applied. The licence checks (CheckDeliveryDevice,
// CheckSellerDevice) are always refused.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class BackendServer {
    /** The exchange protocol this back end speaks (GetVersion). */
    public static final String PROTOCOL_VERSION = "3.0";

    private final Store store = new Store();
    private final String user;
    private final String password;
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private HttpServer server;
    private final Map<String, Integer> numbers = new HashMap<>();

    /** seedJson: the seed as JSON text (see Store.seed); user/password: the Basic credentials the app must send. */
    public BackendServer(String seedJson, String user, String password) {
        this.user = user;
        this.password = password;
        if (seedJson != null && !seedJson.isBlank()) store.seed(JsonParser.parseString(seedJson).getAsJsonObject());
    }

    public BackendServer(Path seedFile, String user, String password) throws IOException {
        this(Files.readString(seedFile, StandardCharsets.UTF_8), user, password);
    }

    /** Starts on 127.0.0.1:port (0 = any free port); returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return getPort();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    // ---- for tests: what the server holds

    public Store store() {
        return store;
    }

    /** The things of one sort the devices posted (e.g. "OrderPayments", "GPS", "Reports", "ZReports"). */
    public synchronized List<JsonObject> received(String what) {
        return new ArrayList<>(store.received.getOrDefault(what, List.of()));
    }

    /** A document as the server holds it now (kind: Orders, OrderRefunds, Deliveries, DeliveryRefunds, DeliveryTasks). */
    public synchronized JsonObject document(String kind, int id) {
        return store.document(kind, id);
    }

    public synchronized void putCatalogue(String entity, JsonObject item) {
        store.putCatalogue(entity, item);
    }

    public synchronized void putDocument(String kind, JsonObject doc) {
        store.putDocument(kind, doc);
    }

    /** Makes every device that loaded the entity (a GetStackData key, e.g. "Users") empty its table and load it whole. */
    public synchronized void requestClear(String stackKey) {
        store.requestClear(stackKey);
    }

    /** Makes IsNeedUploadDeviceDatabase answer true for the device until it has uploaded its database. */
    public synchronized void requestDatabaseUpload(String deviceSN) {
        store.databaseWanted.add(deviceSN);
    }

    public synchronized byte[] uploadedDatabase(String deviceSN) {
        return store.databases.get(deviceSN);
    }

    public synchronized JsonObject deviceSettings(String deviceSN) {
        return store.deviceSettings.get(deviceSN);
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!authorized(ex.getRequestHeaders().getFirst("Authorization"))) {
                send(ex, 403, null);
                return;
            }
            String method = ex.getRequestURI().getPath().replaceAll("^/+", "").replaceAll("/+$", "");
            String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            String device = str(body, "DeviceSN");
            if (device == null) device = ex.getRequestHeaders().getFirst("Device-Id");
            if (device == null) device = "";
            Reply reply;
            synchronized (this) {
                reply = dispatch(method, device, body);
                if (reply.status == 200 && reply.applied && body.has("SyncStack_Timestamp")
                        && !body.get("SyncStack_Timestamp").isJsonNull()) {
                    store.recordTimestamp(device, body.get("SyncStack_Timestamp").getAsLong());
                }
            }
            send(ex, reply.status, reply.json);
        } catch (RuntimeException e) {
            send(ex, 500, new JsonPrimitive(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private boolean authorized(String header) {
        if (header == null || !header.startsWith("Basic ")) return false;
        String decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        return decoded.equals(user + ":" + password);
    }

    private void send(HttpExchange ex, int status, JsonElement json) throws IOException {
        byte[] bytes = json == null ? new byte[0] : gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** A reply; applied = the operation took effect (its SyncStack_Timestamp counts as applied). */
    private static final class Reply {
        final int status;
        final JsonElement json;
        final boolean applied;

        Reply(int status, JsonElement json, boolean applied) {
            this.status = status;
            this.json = json;
            this.applied = applied;
        }
    }

    private static Reply ok(JsonElement json) {
        return new Reply(200, json, true);
    }

    private static Reply bool(boolean b) {
        return new Reply(200, new JsonPrimitive(b), b);
    }

    private static Reply id(int id) {
        return new Reply(200, new JsonPrimitive(id), id > 0);
    }

    private static Reply empty() {
        return new Reply(200, null, true);
    }

    private static Reply notFound() {
        return new Reply(404, null, false);
    }

    // ---- the methods

    private Reply dispatch(String m, String device, JsonObject b) {
        // catalogue and the stack
        if (m.startsWith("Get") && Store.CATALOGUE.contains(m.substring(3))) {
            return ok(store.pendingArray(device, m.substring(3)));
        }
        if (m.startsWith("Remove") && m.endsWith("FromStack")) {
            String what = m.substring(6, m.length() - 9);
            if (Store.CATALOGUE.contains(what)) {
                store.removeFromStack(device, what);
                return empty();
            }
            String kind = what.equals("Deliveries") ? Store.DELIVERY : what.equals("DeliveryRefunds") ? Store.REFUND
                    : what.equals("DeliveryTasks") ? Store.TASK : null;
            if (kind == null) return notFound();
            store.markSent(device, kind);
            return empty();
        }
        switch (m) {
            case "GetStackData":
                return ok(store.stack(device));
            case "GetArtImageFromQueue":
                return ok(store.nextImage(device));
            case "GetArtImages":
                return ok(store.pendingArray(device, "Images"));
            case "GetQtyStackDocs":
                return ok(new JsonPrimitive(store.unsentCount(device)));
            case "SetDeliveriesToStackDocs":
                store.putBackOnStack(device);
                return empty();
            case "GetSyncStackData": {
                JsonElement ts = b.get("SyncStack_Timestamp");
                return new Reply(200, new JsonPrimitive(ts != null && !ts.isJsonNull() && store.wasApplied(device, ts.getAsLong())), false);
            }
            case "CleanApprovedStackDocs":
                return cleanApproved(device, str(b, "ListOfIds"));
            case "IsServerAvailable":
                return new Reply(200, new JsonPrimitive(true), false);
            case "GetVersion":
                return version(str(b, "Version"));
            case "CheckDeliveryDevice":
            case "CheckSellerDevice":
                return licenceRefused(m);
            case "GetDeviceSettings":
                return deviceSettingsReply(device);
            case "AddDeviceSettings": {
                JsonObject s = new JsonObject();
                s.add("DeviceSettings", b.get("DeviceSettings"));
                s.add("AtolOnlineProfile", b.get("AtolOnlineProfile"));
                store.deviceSettings.put(device, s);
                return bool(true);
            }
            case "IsNeedUploadDeviceDatabase":
                return new Reply(200, new JsonPrimitive(store.databaseWanted.contains(device)), false);
            case "UploadDeviceDatabase":
                return uploadDatabase(device, b);
            case "GetAviableCharCount":
                return ok(new JsonPrimitive(store.stock(Store.intOf(b, "ArtChar_ID"), null)));
            case "GetAviableCharCountOnShop":
                return ok(new JsonPrimitive(store.stock(Store.intOf(b, "ArtChar_ID"), Store.intOf(b, "Shop_ID"))));
            case "GetBuyerCardByBarcode": {
                String barcode = str(b, "Barcode");
                for (JsonObject card : store.buyerCards) if (card.get("Barcode").getAsString().equals(barcode)) return ok(card);
                return notFound();
            }
            // delivery documents
            case "GetDeviceDeliveryDocs":
                return ok(wrap("Deliveries", store.unsentDocuments(device, Store.DELIVERY)));
            case "GetDeviceDeliveryRefundDocs":
                return ok(wrap("DeliveryRefunds", store.unsentDocuments(device, Store.REFUND)));
            case "GetDeviceDeliveryTasks":
                return ok(wrap("DeliveryTask", store.unsentDocuments(device, Store.TASK)));
            case "GetDeviceDeliveryDocsAll": {
                JsonObject all = wrap("Deliveries", store.unsentDocuments(device, Store.DELIVERY));
                all.add("DeliveryRefunds", store.unsentDocuments(device, Store.REFUND));
                all.add("DeliveryTask", store.unsentDocuments(device, Store.TASK));
                return ok(all);
            }
            case "GetDeviceDeliveryDocsDirectly":
                return ok(wrap("Deliveries", store.documentsExcept(device, Store.DELIVERY, str(b, "ExceptedIds"))));
            case "GetDeviceDeliveryRefundDocsDirectly":
                return ok(wrap("DeliveryRefunds", store.documentsExcept(device, Store.REFUND, str(b, "ExceptedIds"))));
            case "GetDeviceDeliveryTasksDirectly":
                return ok(wrap("DeliveryTask", store.documentsExcept(device, Store.TASK, str(b, "ExceptedIds"))));
            case "GetDeviceDeliveryDocDirectly":
                return single("Delivery", store.document(Store.DELIVERY, integer(b, "Delivery_ID")));
            case "GetDeviceDeliveryRefundDocDirectly":
                return single("DeliveryRefund", store.document(Store.REFUND, integer(b, "DeliveryRefund_ID")));
            case "GetDeviceDeliveryTaskDirectly":
                return single("DeliveryTask", store.document(Store.TASK, integer(b, "DeliveryTask_ID")));
            case "GetDeviceDeliveryDetailBarcodes": {
                JsonArray out = new JsonArray();
                int detail = Store.intOf(b, "DeliveryDetails_ID");
                for (JsonObject bc : store.records("DeliveryDetailsBarcode").values()) {
                    if (live(bc) && Store.intOf(bc, "DeliveryDetails_ID") == detail) out.add(bc);
                }
                return ok(out);
            }
            // documents the devices create
            case "CreateOrder":
                return create(device, "Orders", b, null, null);
            case "CreateOrderRefund":
                return create(device, "OrderRefunds", b, "Orders", "Order_ID");
            case "CreateDeliveryRefund":
                return create(device, Store.REFUND, b, Store.DELIVERY, "Delivery_ID");
            default:
                break;
        }
        Reply r = detailOp(m, b);
        if (r != null) return r;
        r = appendOp(m, device, b);
        if (r != null) return r;
        r = documentOp(m, b);
        if (r != null) return r;
        return notFound();
    }

    private Reply version(String version) {
        JsonObject r = new JsonObject();
        boolean same = PROTOCOL_VERSION.equals(version);
        r.addProperty("State", same ? "OK" : "ERROR_VERSION");
        r.addProperty("Message", same ? "OK"
                : "Версия обмена " + version + " не поддерживается сервером (версия сервера " + PROTOCOL_VERSION + ")");
        return new Reply(200, r, false);
    }

    /** The licence check: modules are never activated by this stand-in. */
    private Reply licenceRefused(String m) {
        JsonObject r = new JsonObject();
        r.addProperty("State", "ERROR_MODULE_NOT_ACTIVATED");
        r.addProperty("Message", (m.equals("CheckDeliveryDevice") ? "Модуль доставки" : "Модуль продавца")
                + " не активирован для этого устройства");
        r.add("Guid", JsonNull.INSTANCE);
        r.add("DataBase", JsonNull.INSTANCE);
        return new Reply(200, r, false);
    }

    private Reply deviceSettingsReply(String device) {
        JsonObject r = new JsonObject();
        r.addProperty("DeviceSN", device);
        JsonObject s = store.deviceSettings.get(device);
        if (s != null) {
            for (Map.Entry<String, JsonElement> e : s.entrySet()) r.add(e.getKey(), e.getValue());
        }
        return new Reply(200, r, false);
    }

    /** ListOfIds "id,type;id,type" (type = DocType: 0 delivery, 1 delivery refund, 2 task): the device has them. */
    private Reply cleanApproved(String device, String list) {
        if (list != null) {
            for (String part : list.split(";")) {
                String[] idType = part.split(",");
                if (idType.length != 2) continue;
                int id = Integer.parseInt(idType[0].trim());
                int type = Integer.parseInt(idType[1].trim());
                if (type >= 0 && type < Store.DOC_KINDS.size()) store.markSent(device, Store.DOC_KINDS.get(type), id);
            }
        }
        return bool(true);
    }

    /** Parts arrive in order (DbPart{CurrentPageCount TotalPageCount}); the last one completes the database. */
    private Reply uploadDatabase(String device, JsonObject b) {
        JsonObject part = b.getAsJsonObject("DbPart");
        int current = Store.intOf(part, "CurrentPageCount");
        int total = Store.intOf(part, "TotalPageCount");
        List<String> parts = store.databaseParts.computeIfAbsent(device, k -> new ArrayList<>());
        if (current <= 1) parts.clear();
        if (current > 1 && parts.size() != current - 1) return bool(false);
        parts.add(str(b, "DatabaseData"));
        if (current >= total) {
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            for (String p : parts) whole.writeBytes(Base64.getMimeDecoder().decode(p));
            store.databases.put(device, whole.toByteArray());
            store.databaseParts.remove(device);
            store.databaseWanted.remove(device);
        }
        return bool(true);
    }

    private Reply create(String device, String kind, JsonObject b, String parentKind, String parentKey) {
        JsonObject parent = null;
        if (parentKind != null) {
            parent = store.document(parentKind, integer(b, parentKey));
            if (parent == null) return notFound();
        }
        int id = store.newId();
        JsonObject doc = new JsonObject();
        doc.addProperty("ID", id);
        int n = numbers.merge(kind, 1, Integer::sum);
        doc.addProperty("Number", (kind.equals("Orders") ? "З-" : "В-") + String.format("%06d", n));
        for (Map.Entry<String, JsonElement> e : b.entrySet()) {
            if (!e.getKey().equals("SyncStack_Timestamp")) doc.add(e.getKey(), e.getValue());
        }
        doc.addProperty("DeviceSN", device);
        applyReferences(doc, b);
        if (kind.equals(Store.REFUND)) doc.addProperty("Delivery_ServerID", Store.idOf(parent));
        store.docs.computeIfAbsent(kind, k -> new java.util.LinkedHashMap<>()).put(id, doc);
        if (kind.equals(Store.REFUND)) store.markSent(device, Store.REFUND, id); // the device made it, it has it
        return ok(doc);
    }

    // ---- details, barcodes, sessions: records with their own ids

    private Reply detailOp(String m, JsonObject b) {
        switch (m) {
            case "AddOrderDetail":
                return addRecord("OrderDetail", b.getAsJsonObject("OrderDetails"), "Order_ID", integer(b, "Order_ID"), "Orders");
            case "UpdateOrderDetail":
                return updateRecord("OrderDetail", integer(b, "OrderDetail_ID"), b, false);
            case "DeleteOrderDetail":
                return updateRecord("OrderDetail", integer(b, "OrderDetail_ID"), b, true);
            case "AddOrderComplexDetail":
                return addRecord("OrderComplexDetail", b, null, null, null);
            case "DeleteOrderComplexDetail":
                return updateRecord("OrderComplexDetail", integer(b, "orderComplexDetail_ID"), b, true);
            case "AddOrderDetailsBarcode":
                return addChild("OrderDetailsBarcode", b, "OrderDetails_ID", "OrderDetail");
            case "DeleteOrderDetailsBarcode":
            case "DeleteOrderRefundDetailsBarcode":
            case "DeleteDeliveryRefundDetailsBarcode":
            case "DeleteDeliveryDetailsBarcode": {
                String kind = m.substring(6, m.length() - "Barcode".length()) + "Barcode";
                return updateRecord(kind, integer(b, "ServerID"), b, true);
            }
            case "DeleteAllOrderDetailsBarcode":
                return deleteChildren("OrderDetailsBarcode", "OrderDetails_ID", integer(b, "OrderDetails_ID"), "OrderDetail");
            case "AddOrderRefundDetail":
                return addRecord("OrderRefundDetail", b.getAsJsonObject("OrderRefundDetails"), "OrderRefund_ID", integer(b, "OrderRefund_ID"), "OrderRefunds");
            case "UpdateOrderRefundDetail": {
                JsonObject d = b.getAsJsonObject("OrderRefundDetails");
                return updateRecord("OrderRefundDetail", d == null ? null : Store.idOf(d), d, false);
            }
            case "DeleteOrderRefundDetail":
                return updateRecord("OrderRefundDetail", integer(b, "OrderRefundDetail_ID"), b, true);
            case "AddOrderRefundDetailsBarcode":
                return addChild("OrderRefundDetailsBarcode", b, "OrderRefundDetails_ID", "OrderRefundDetail");
            case "DeleteAllOrderRefundDetailsBarcode":
                return deleteChildren("OrderRefundDetailsBarcode", "OrderRefundDetails_ID", integer(b, "OrderRefundDetails_ID"), "OrderRefundDetail");
            case "AddDeliveryRefundDetail":
                return addRecord("DeliveryRefundDetail", b.getAsJsonObject("DeliveryRefundDetails"), "DeliveryRefund_ID", integer(b, "DeliveryRefund_ID"), Store.REFUND);
            case "UpdateDeliveryRefundDetail": {
                JsonObject d = b.getAsJsonObject("DeliveryRefundDetail");
                return updateRecord("DeliveryRefundDetail", d == null ? null : Store.idOf(d), d, false);
            }
            case "DeleteDeliveryRefundDetail":
                return updateRecord("DeliveryRefundDetail", integer(b, "DeliveryRefundDetail_ID"), b, true);
            case "AddDeliveryRefundDetailsBarcode":
                return addChild("DeliveryRefundDetailsBarcode", b, "DeliveryRefundDetails_ID", "DeliveryRefundDetail");
            case "AddDeliveryDetailsBarcode": {
                JsonObject bc = b.deepCopy();
                bc.add("DeliveryDetails_ID", b.get("DeliveryDetails_ServerID"));
                return addChild("DeliveryDetailsBarcode", bc, "DeliveryDetails_ID", "DeliveryDetail");
            }
            case "CancelDeliveryDetail":
                return cancelDetail(integer(b, "DeliveryDetail_ID"), b);
            case "UpdateCancelDeliveryDetail":
                return cancelDetail(integer(b, "DeliveryDetails_ID"), b);
            case "RecancelDeliveryDetail": {
                JsonObject detail = store.records("DeliveryDetail").get(integer(b, "DeliveryDetail_ID"));
                if (detail == null) return bool(false);
                detail.addProperty("IsCanceled", false);
                detail.addProperty("QtyCanceled", 0);
                for (JsonObject c : store.records("DeliveryDetailCancel").values()) {
                    if (Store.intOf(c, "DeliveryDetail_ID") == Store.idOf(detail)) c.addProperty("IsDeleted", true);
                }
                return bool(true);
            }
            case "CancelMarkedDetail":
                return addChild("MarkedDetailCancel", b, "DeliveryDetails_ID", "DeliveryDetail");
            case "RecancelMarkedDetail":
                return updateRecord("MarkedDetailCancel", integer(b, "DeliveryDetailBarocde_ID"), b, true);
            case "RecancelAllMarkedDetail":
                return deleteChildren("MarkedDetailCancel", "DeliveryDetails_ID", integer(b, "DeliveryDetail_ID"), "DeliveryDetail");
            case "AddKKMSession":
                return addRecord("KKMSession", b, null, null, null);
            case "UpdateKKMSessionFinishDate":
                return updateRecord("KKMSession", integer(b, "ServerID"), b, false);
            default:
                return null;
        }
    }

    private Reply addRecord(String kind, JsonObject data, String parentKey, Integer parentId, String parentKind) {
        if (data == null) return id(-1);
        if (parentKind != null && store.document(parentKind, parentId) == null) return id(-1);
        int id = store.newId();
        JsonObject rec = data.deepCopy();
        rec.remove("SyncStack_Timestamp");
        rec.addProperty("ID", id);
        if (parentKey != null) rec.addProperty(parentKey, parentId);
        store.records(kind).put(id, rec);
        return id(id);
    }

    private Reply addChild(String kind, JsonObject b, String parentKey, String parentKind) {
        Integer parentId = integer(b, parentKey);
        if (parentId == null || !store.records(parentKind).containsKey(parentId)) return id(-1);
        return addRecord(kind, b, parentKey, parentId, null);
    }

    private Reply updateRecord(String kind, Integer id, JsonObject fields, boolean delete) {
        JsonObject rec = id == null ? null : store.records(kind).get(id);
        if (rec == null || !live(rec)) return bool(false);
        if (delete) {
            rec.addProperty("IsDeleted", true);
        } else {
            for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
                if (!e.getKey().equals("SyncStack_Timestamp") && !e.getKey().equals("DeviceSN")) rec.add(e.getKey(), e.getValue());
            }
        }
        return bool(true);
    }

    private Reply deleteChildren(String kind, String parentKey, Integer parentId, String parentKind) {
        if (parentId == null || !store.records(parentKind).containsKey(parentId)) return bool(false);
        for (JsonObject rec : store.records(kind).values()) {
            if (Store.intOf(rec, parentKey) == parentId) rec.addProperty("IsDeleted", true);
        }
        return bool(true);
    }

    /** A cancellation of a delivery row: the row takes the canceled quantity; the reply is the cancellation's id. */
    private Reply cancelDetail(Integer detailId, JsonObject b) {
        JsonObject detail = detailId == null ? null : store.records("DeliveryDetail").get(detailId);
        if (detail == null) return id(-1);
        JsonObject cancel = null;
        for (JsonObject c : store.records("DeliveryDetailCancel").values()) {
            if (live(c) && Store.intOf(c, "DeliveryDetail_ID") == detailId) cancel = c;
        }
        if (cancel == null) {
            int id = store.newId();
            cancel = new JsonObject();
            cancel.addProperty("ID", id);
            cancel.addProperty("DeliveryDetail_ID", detailId);
            store.records("DeliveryDetailCancel").put(id, cancel);
        }
        for (String key : new String[]{"QtyCanceled", "DeliveryReasonCancel_ID", "CommentCancel"}) {
            if (b.has(key)) {
                cancel.add(key, b.get(key));
                detail.add(key.equals("DeliveryReasonCancel_ID") ? "DeliveryReasonCancel_ID" : key, b.get(key));
            }
        }
        detail.addProperty("IsCanceled", true);
        return id(Store.idOf(cancel));
    }

    // ---- payments, photos, GPS, reports: kept as received

    private Reply appendOp(String m, String device, JsonObject b) {
        String parentKind = null, parentKey = null, what;
        switch (m) {
            case "AddOrderPayment": what = "OrderPayments"; parentKind = "Orders"; parentKey = "Order_ID"; break;
            case "AddOrderRefundPayment": what = "OrderRefundPayments"; parentKind = "OrderRefunds"; parentKey = "OrderRefund_ID"; break;
            case "AddDeliveryPayment": what = "DeliveryPayments"; parentKind = Store.DELIVERY; parentKey = "Delivery_ID"; break;
            case "AddDeliveryRefundPayment": what = "DeliveryRefundPayments"; parentKind = Store.REFUND; parentKey = "DeliveryRefund_ID"; break;
            case "AddDeliveryPhoto": what = "Photos"; parentKind = Store.DELIVERY; parentKey = "Delivery_ID"; break;
            case "AddDeliveryRefundPhoto": what = "Photos"; parentKind = Store.REFUND; parentKey = "DeliveryRefund_ID"; break;
            case "AddDeliveryTaskPhoto": what = "Photos"; parentKind = Store.TASK; parentKey = "DeliveryTask_ID"; break;
            case "AddDeliveryPrepayment": what = "Prepayments"; break;
            case "AddGPSStacks": case "AddGPSSellerStack": case "AddGPSDeliveryStack": what = "GPS"; break;
            case "SendReport": what = "Reports"; break;
            case "AddZReports": what = "ZReports"; break;
            default: return null;
        }
        if (parentKind != null && store.document(parentKind, integer(b, parentKey)) == null) return bool(false);
        if (what.equals("GPS")) {
            JsonObject stacks = b.getAsJsonObject("GPSStacks");
            JsonArray items = stacks == null ? null : stacks.getAsJsonArray("GPSStackItems");
            if (items != null) {
                for (JsonElement item : items) {
                    JsonObject point = item.getAsJsonObject().deepCopy();
                    point.addProperty("DeviceSN", device);
                    point.addProperty("Method", m);
                    store.append("GPS", point);
                }
            }
            return bool(true);
        }
        JsonObject rec = b.deepCopy();
        rec.addProperty("DeviceSN", device);
        store.append(what, rec);
        return bool(true);
    }

    // ---- changes of documents

    private enum Act { UPDATE, FINISH, DELETE, TAKE, OWNER }

    private static final Map<String, Object[]> DOC_OPS = new HashMap<>();
    private static void op(String kind, String key, Act act, String... methods) {
        for (String m : methods) DOC_OPS.put(m, new Object[]{kind, key, act});
    }
    static {
        op("Orders", "Order_ID", Act.UPDATE, "UpdateOrderAddress", "UpdateOrderPhone", "UpdateOrderEmail",
                "UpdateOrderComment", "UpdateOrderDocStatus", "UpdateOrderPayStatus", "UpdateOrderTypePay",
                "UpdateOrderChequeData", "UpdateOrderPartner", "UpdateOrderBuyerCard", "UpdateOrderClientNotificationType");
        op("Orders", "Order_ID", Act.FINISH, "FinishOrder");
        op("Orders", "Order_ID", Act.DELETE, "DeleteOrder");
        op("Orders", "DocServerId", Act.UPDATE, "UpdateOrderChequeExternalId");
        op("OrderRefunds", "OrderRefund_ID", Act.UPDATE, "UpdateOrderRefundAddress", "UpdateOrderRefundPhone",
                "UpdateOrderRefundEmail", "UpdateOrderRefundComment", "UpdateOrderRefundDocStatus",
                "UpdateOrderRefundPayStatus", "UpdateOrderRefundTypePay", "UpdateOrderRefundChequeData",
                "UpdateOrderRefundPartner", "UpdateOrderRefundClientNotificationType");
        op("OrderRefunds", "OrderRefund_ID", Act.FINISH, "FinishOrderRefund");
        op("OrderRefunds", "OrderRefund_ID", Act.DELETE, "DeleteOrderRefund");
        op("OrderRefunds", "DocServerId", Act.UPDATE, "UpdateOrderRefundChequeExternalId");
        op(Store.DELIVERY, "Delivery_ID", Act.UPDATE, "UpdateDeliveryClientNotificationType", "UpdateDeliveryEmail",
                "UpdateDeliveryDocStatus", "UpdateDeliveryChequeData", "UpdateDeliveryComment", "UpdateDeliveryAddress",
                "UpdateDeliveryTypePay", "UpdateDeliveryPayStatus", "SetDeliveryIsCanceled");
        op(Store.DELIVERY, "DocServerId", Act.UPDATE, "UpdateDeliveryChequeExternalId");
        op(Store.DELIVERY, "Delivery_ID", Act.FINISH, "FinishDelivery");
        op(Store.DELIVERY, "Delivery_ID", Act.TAKE, "TakeDelivery");
        op(Store.DELIVERY, "Delivery_ID", Act.OWNER, "ChangeDeliveryOwner");
        op(Store.TASK, "DeliveryTask_ID", Act.UPDATE, "UpdateDeliveryTaskDocStatus", "SetDeliveryTaskIsCanceled",
                "UpdateDeliveryTaskComment");
        op(Store.TASK, "DeliveryTask_ID", Act.FINISH, "FinishDeliveryTask");
        op(Store.TASK, "DeliveryTask_ID", Act.TAKE, "TakeDeliveryTask");
        op(Store.TASK, "DeliveryTask_ID", Act.OWNER, "ChangeDeliveryTaskOwner");
        op(Store.REFUND, "DeliveryRefund_ID", Act.UPDATE, "UpdateDeliveryRefundAddress", "UpdateDeliveryRefundTypePay",
                "UpdateDeliveryRefundPayStatus", "UpdateDeliveryRefundChequeData", "UpdateDeliveryRefundComment",
                "UpdateDeliveryRefundEmail", "UpdateDeliveryRefundClientNotificationType", "UpdateDeliveryRefundDocStatus",
                "SetDeliveryRefundIsCanceled");
        op(Store.REFUND, "DocServerId", Act.UPDATE, "UpdateDeliveryRefundChequeExternalId");
        op(Store.REFUND, "DeliveryRefund_ID", Act.FINISH, "FinishDeliveryRefund");
        op(Store.REFUND, "DeliveryRefund_ID", Act.DELETE, "DeleteDeliveryRefund");
        op(Store.REFUND, "DeliveryRefund_ID", Act.TAKE, "TakeDeliveryRefund");
        op(Store.REFUND, "DeliveryRefund_ID", Act.OWNER, "ChangeDeliveryRefundOwner");
    }

    private Reply documentOp(String m, JsonObject b) {
        Object[] op = DOC_OPS.get(m);
        if (op == null) return null;
        String key = (String) op[1];
        Act act = (Act) op[2];
        JsonObject doc = store.document((String) op[0], integer(b, key));
        if (doc == null || (doc.has("IsDeleted") && doc.get("IsDeleted").getAsBoolean())) return bool(false);
        for (Map.Entry<String, JsonElement> e : b.entrySet()) {
            String k = e.getKey();
            if (k.equals(key) || k.equals("DeviceSN") || k.equals("SyncStack_Timestamp") || k.endsWith("User_ID")
                    || k.equals("UserID")) continue;
            doc.add(k, e.getValue());
        }
        applyReferences(doc, b);
        switch (act) {
            case FINISH: doc.addProperty("IsFinished", true); break;
            case DELETE: doc.addProperty("IsDeleted", true); break;
            case TAKE: setUser(doc, firstInt(b, "User_ID", "UserID")); doc.addProperty("IsTaken", true); break;
            case OWNER: setUser(doc, firstInt(b, "NewUser_ID")); break;
            default: break;
        }
        return bool(true);
    }

    /** DocStatus_ID / PayStatus_ID / Partner_ID of a body become the nested objects the documents carry. */
    private void applyReferences(JsonObject doc, JsonObject b) {
        Integer docStatus = integer(b, "DocStatus_ID");
        if (docStatus != null) doc.add("DocStatus", refOrId("DocStatuses", docStatus));
        Integer payStatus = integer(b, "PayStatus_ID");
        if (payStatus != null) doc.add("PayStatus", refOrId("PayStatuses", payStatus));
        Integer partner = integer(b, "Partner_ID");
        if (partner != null) doc.add("Partner", refOrId("Partners", partner));
        if (!doc.has("User")) {
            Integer u = integer(b, "User_ID");
            if (u != null) doc.add("User", refOrId("Users", u));
        }
    }

    private void setUser(JsonObject doc, Integer userId) {
        if (userId != null) doc.add("User", refOrId("Users", userId));
    }

    private JsonObject refOrId(String entity, int id) {
        JsonObject item = store.catalogueItem(entity, id);
        if (item != null) return item;
        JsonObject r = new JsonObject();
        r.addProperty("ID", id);
        return r;
    }

    // ---- JSON helpers

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static Reply single(String key, JsonObject doc) {
        return doc == null ? notFound() : ok(wrap(key, doc));
    }

    private static boolean live(JsonObject o) {
        return !(o.has("IsDeleted") && o.get("IsDeleted").getAsBoolean());
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static Integer integer(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsInt() : null;
    }

    private static Integer firstInt(JsonObject o, String... keys) {
        for (String k : keys) {
            Integer v = integer(o, k);
            if (v != null) return v;
        }
        return null;
    }

    /** Runs the server: port seed-file user password (port 0 = any free port). */
    public static void main(String[] args) throws IOException {
        if (args.length < 4) {
            System.err.println("usage: BackendServer <port> <seed.json> <user> <password>");
            System.exit(2);
        }
        BackendServer s = new BackendServer(Paths.get(args[1]), args[2], args[3]);
        int port = s.start(Integer.parseInt(args[0]));
        System.out.println("back-end stand-in on 127.0.0.1:" + port);
    }
}
