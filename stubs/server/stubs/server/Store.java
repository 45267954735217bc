// Stands in for the app's back-end web service (its data side): holds the catalogue and the delivery
// documents given in a seed, hands them out per device, and keeps what the devices post.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The back end's data. Every method is called under the store's lock (see BackendServer). */
public class Store {
    /** Catalogue entities as the Get…/Remove…FromStack paths name them. */
    public static final List<String> CATALOGUE = Arrays.asList(
            "Categories", "Arts", "ArtChars", "ComplexArtChars", "Barcodes", "Properties", "PropertyValues", "Shops",
            "Partners", "Prices", "Users", "DocStatuses", "PayStatuses", "DeliveryReasonsCancel", "Images");

    /** Keys of the GetStackData reply (Get<key>/Clear<key>) → the entities each one stands for. */
    static final Map<String, List<String>> STACK_KEYS = new LinkedHashMap<>();
    static {
        for (String e : CATALOGUE) {
            if (!e.equals("ArtChars")) STACK_KEYS.put(e, new ArrayList<>(List.of(e)));
        }
        STACK_KEYS.get("Arts").add("ArtChars"); // the app loads the characteristics with the arts
    }

    /** Delivery document kinds: seed key, reply key of the list, DocType value of CleanApprovedStackDocs. */
    public static final String DELIVERY = "Deliveries", REFUND = "DeliveryRefunds", TASK = "DeliveryTasks";
    static final List<String> DOC_KINDS = List.of(DELIVERY, REFUND, TASK);

    static final class Row {
        final JsonObject data;
        long version;

        Row(JsonObject data, long version) {
            this.data = data;
            this.version = version;
        }
    }

    private long version = 0;
    final Map<String, List<Row>> catalogue = new HashMap<>();
    /** device → entity → catalogue version the device has taken off its stack. */
    final Map<String, Map<String, Long>> acknowledged = new HashMap<>();
    /** device → images queued for it (snapshot at the first GetArtImageFromQueue) and how many it took. */
    final Map<String, List<Row>> imageQueue = new HashMap<>();
    final Map<String, Integer> imageCursor = new HashMap<>();
    /** device → stack keys the device must empty and take again whole (Clear<key>), until it takes them off. */
    final Map<String, Set<String>> clearWanted = new HashMap<>();

    /** kind → id → document (seeded delivery documents, and orders/refunds the devices create). */
    final Map<String, Map<Integer, JsonObject>> docs = new HashMap<>();
    /** device → "kind:id" of delivery documents handed to it and approved. */
    final Map<String, Set<String>> sentDocs = new HashMap<>();
    /** kind → id → record (details, barcodes, KKM sessions, cancellations...). */
    final Map<String, Map<Integer, JsonObject>> records = new HashMap<>();
    /** appended things: payments, photos, GPS points, reports, Z-reports, prepayments. */
    final Map<String, List<JsonObject>> received = new HashMap<>();
    /** device → SyncStack_Timestamp of every operation applied. */
    final Map<String, Set<Long>> appliedTimestamps = new HashMap<>();
    final Map<String, JsonObject> deviceSettings = new HashMap<>();
    /** devices asked to upload their database, and the parts / whole databases received. */
    final Set<String> databaseWanted = new HashSet<>();
    final Map<String, List<String>> databaseParts = new HashMap<>();
    final Map<String, byte[]> databases = new HashMap<>();
    final List<JsonObject> stocks = new ArrayList<>();
    final List<JsonObject> buyerCards = new ArrayList<>();
    private int nextId = 1000;

    /** Fills the store from a seed: {"Categories":[…], …, "Deliveries":[…], "DeliveryRefunds":[…],
     *  "DeliveryTasks":[…], "Stocks":[{ArtChar_ID, Shop_ID, Qty}], "BuyerCards":[{ID, PercentSale, Barcode}]}. */
    public void seed(JsonObject seed) {
        for (String e : CATALOGUE) {
            if (seed.has(e)) {
                for (JsonElement item : seed.getAsJsonArray(e)) putCatalogue(e, item.getAsJsonObject().deepCopy());
            }
        }
        for (String kind : DOC_KINDS) {
            if (seed.has(kind)) {
                for (JsonElement item : seed.getAsJsonArray(kind)) putDocument(kind, item.getAsJsonObject().deepCopy());
            }
        }
        if (seed.has("Stocks")) seed.getAsJsonArray("Stocks").forEach(s -> stocks.add(s.getAsJsonObject().deepCopy()));
        if (seed.has("BuyerCards")) seed.getAsJsonArray("BuyerCards").forEach(s -> buyerCards.add(s.getAsJsonObject().deepCopy()));
    }

    /** Adds or replaces (same ID) a catalogue item; every device gets it on its next load. */
    public void putCatalogue(String entity, JsonObject item) {
        List<Row> rows = catalogue.computeIfAbsent(entity, k -> new ArrayList<>());
        Integer id = idOf(item);
        rows.removeIf(r -> id != null && id.equals(idOf(r.data)));
        rows.add(new Row(item, ++version));
        if (id != null) bumpId(id);
    }

    /** Adds or replaces a delivery document; it is handed again to every device it belongs to. */
    public void putDocument(String kind, JsonObject doc) {
        Integer id = idOf(doc);
        if (id == null) {
            id = newId();
            doc.addProperty("ID", id);
        }
        bumpId(id);
        docs.computeIfAbsent(kind, k -> new LinkedHashMap<>()).put(id, doc);
        for (Set<String> sent : sentDocs.values()) sent.remove(kind + ":" + id);
        index(doc, "DeliveryDetails", "DeliveryDetail");
        index(doc, "DeliveryRefundDetails", "DeliveryRefundDetail");
        index(doc, "DeliveryDetailBarcodes", "DeliveryDetailsBarcode");
    }

    /** The rows of a document (details, barcodes) by their own ids, so the devices' changes can find them. */
    private void index(JsonObject doc, String arrayKey, String recordKind) {
        if (!doc.has(arrayKey) || !doc.get(arrayKey).isJsonArray()) return;
        for (JsonElement e : doc.getAsJsonArray(arrayKey)) {
            JsonObject row = e.getAsJsonObject();
            Integer rowId = idOf(row);
            if (rowId != null) {
                records.computeIfAbsent(recordKind, k -> new LinkedHashMap<>()).put(rowId, row);
                bumpId(rowId);
            }
        }
    }

    int newId() {
        return ++nextId;
    }

    private void bumpId(int id) {
        if (id >= nextId) nextId = id;
    }

    static Integer idOf(JsonObject o) {
        for (String key : new String[]{"ID", "Id", "serverID"}) {
            if (o.has(key) && o.get(key).isJsonPrimitive()) return o.get(key).getAsInt();
        }
        return null;
    }

    // ---- catalogue per device

    long acknowledged(String device, String entity) {
        return acknowledged.computeIfAbsent(device, k -> new HashMap<>()).getOrDefault(entity, 0L);
    }

    /** Catalogue rows the device has not yet taken off its stack. */
    List<Row> pending(String device, String entity) {
        long seen = acknowledged(device, entity);
        List<Row> out = new ArrayList<>();
        for (Row r : catalogue.getOrDefault(entity, List.of())) if (r.version > seen) out.add(r);
        return out;
    }

    JsonArray pendingArray(String device, String entity) {
        JsonArray out = new JsonArray();
        for (Row r : pending(device, entity)) out.add(r.data);
        return out;
    }

    void removeFromStack(String device, String entity) {
        acknowledged.computeIfAbsent(device, k -> new HashMap<>()).put(entity, version);
        clearWanted.getOrDefault(device, new HashSet<>()).removeIf(key -> STACK_KEYS.get(key).contains(entity));
        if (entity.equals("Images")) {
            imageQueue.remove(device);
            imageCursor.remove(device);
        }
    }

    JsonObject stack(String device) {
        JsonObject stack = new JsonObject();
        for (Map.Entry<String, List<String>> e : STACK_KEYS.entrySet()) {
            boolean any = false;
            for (String entity : e.getValue()) any |= !pending(device, entity).isEmpty();
            stack.addProperty("Get" + e.getKey(), any);
        }
        for (String key : STACK_KEYS.keySet()) {
            boolean clear = clearWanted.getOrDefault(device, Set.of()).contains(key);
            stack.addProperty("Clear" + key, clear);
            if (clear) stack.addProperty("Get" + key, true);
        }
        return stack;
    }

    /** Every device that has taken this stack key (Get<key> names) empties its table and takes all rows again. */
    void requestClear(String key) {
        for (Map.Entry<String, Map<String, Long>> device : acknowledged.entrySet()) {
            for (String entity : STACK_KEYS.get(key)) device.getValue().remove(entity);
            clearWanted.computeIfAbsent(device.getKey(), k -> new HashSet<>()).add(key);
        }
    }

    /** The next queued image of the device with its place in the queue, or an empty entry. */
    JsonObject nextImage(String device) {
        List<Row> queue = imageQueue.computeIfAbsent(device, d -> pending(d, "Images"));
        int index = imageCursor.getOrDefault(device, 0);
        JsonObject out = new JsonObject();
        out.addProperty("ImagesCount", queue.size());
        if (index >= queue.size()) {
            out.addProperty("ImageIndex", index);
            return out;
        }
        JsonObject image = queue.get(index).data;
        for (String key : new String[]{"ImageBase64", "ArtChar_ID", "Name", "Extension"}) {
            if (image.has(key)) out.add(key, image.get(key));
        }
        out.addProperty("ImageIndex", index);
        imageCursor.put(device, index + 1);
        return out;
    }

    // ---- delivery documents per device

    /** Documents of this kind that belong to the device (DeviceSN of the document, or none = every device). */
    List<JsonObject> documentsOf(String device, String kind) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject doc : docs.getOrDefault(kind, Map.of()).values()) {
            String owner = doc.has("DeviceSN") && !doc.get("DeviceSN").isJsonNull() ? doc.get("DeviceSN").getAsString() : null;
            if (owner == null || owner.isEmpty() || owner.equals(device)) out.add(doc);
        }
        return out;
    }

    JsonArray unsentDocuments(String device, String kind) {
        Set<String> sent = sentDocs.computeIfAbsent(device, k -> new HashSet<>());
        JsonArray out = new JsonArray();
        for (JsonObject doc : documentsOf(device, kind)) if (!sent.contains(kind + ":" + idOf(doc))) out.add(doc);
        return out;
    }

    JsonArray documentsExcept(String device, String kind, String exceptedIds) {
        Set<Integer> except = new HashSet<>();
        if (exceptedIds != null) {
            for (String s : exceptedIds.split(",")) if (!s.isBlank()) except.add(Integer.parseInt(s.trim()));
        }
        JsonArray out = new JsonArray();
        for (JsonObject doc : documentsOf(device, kind)) if (!except.contains(idOf(doc))) out.add(doc);
        return out;
    }

    void markSent(String device, String kind) {
        Set<String> sent = sentDocs.computeIfAbsent(device, k -> new HashSet<>());
        for (JsonObject doc : documentsOf(device, kind)) sent.add(kind + ":" + idOf(doc));
    }

    void markSent(String device, String kind, int id) {
        sentDocs.computeIfAbsent(device, k -> new HashSet<>()).add(kind + ":" + id);
    }

    void putBackOnStack(String device) {
        sentDocs.remove(device);
    }

    int unsentCount(String device) {
        int n = 0;
        for (String kind : DOC_KINDS) n += unsentDocuments(device, kind).size();
        return n;
    }

    // ---- posted data

    void recordTimestamp(String device, long ts) {
        appliedTimestamps.computeIfAbsent(device, k -> new HashSet<>()).add(ts);
    }

    boolean wasApplied(String device, long ts) {
        return appliedTimestamps.getOrDefault(device, Set.of()).contains(ts);
    }

    JsonObject document(String kind, Integer id) {
        return id == null ? null : docs.getOrDefault(kind, Map.of()).get(id);
    }

    Map<Integer, JsonObject> records(String kind) {
        return records.computeIfAbsent(kind, k -> new LinkedHashMap<>());
    }

    void append(String what, JsonObject body) {
        received.computeIfAbsent(what, k -> new ArrayList<>()).add(body);
    }

    /** A catalogue item by ID (for the nested User/DocStatus/PayStatus of documents). */
    JsonObject catalogueItem(String entity, int id) {
        for (Row r : catalogue.getOrDefault(entity, List.of())) if (Integer.valueOf(id).equals(idOf(r.data))) return r.data;
        return null;
    }

    /** Seeded stock of the characteristic (on one shop, or on all), less what orders hold and plus refunds. */
    double stock(int artCharId, Integer shopId) {
        double qty = 0;
        for (JsonObject s : stocks) {
            if (s.get("ArtChar_ID").getAsInt() != artCharId) continue;
            if (shopId != null && (!s.has("Shop_ID") || s.get("Shop_ID").getAsInt() != shopId)) continue;
            qty += s.get("Qty").getAsDouble();
        }
        for (JsonObject d : records("OrderDetail").values()) {
            if (isLive(d) && intOf(d, "ArtChar_ID") == artCharId && inShop(document("Orders", intOf(d, "Order_ID")), shopId)) {
                qty -= d.has("Qty") ? d.get("Qty").getAsDouble() : 0;
            }
        }
        for (JsonObject d : records("OrderRefundDetail").values()) {
            if (!isLive(d) || intOf(d, "ArtChar_ID") != artCharId) continue;
            JsonObject refund = document("OrderRefunds", intOf(d, "OrderRefund_ID"));
            JsonObject order = refund == null ? null : document("Orders", intOf(refund, "Order_ID"));
            if (inShop(order, shopId)) qty += d.has("Qty") ? d.get("Qty").getAsDouble() : 0;
        }
        return qty;
    }

    private static boolean isLive(JsonObject o) {
        return !(o.has("IsDeleted") && o.get("IsDeleted").getAsBoolean());
    }

    private static boolean inShop(JsonObject order, Integer shopId) {
        if (order == null) return false;
        if (order.has("IsDeleted") && order.get("IsDeleted").getAsBoolean()) return false;
        return shopId == null || (order.has("Shop_ID") && order.get("Shop_ID").getAsInt() == shopId);
    }

    static int intOf(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsInt() : -1;
    }

    static JsonPrimitive bool(boolean b) {
        return new JsonPrimitive(b);
    }
}
