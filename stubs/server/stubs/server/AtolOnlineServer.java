// Stands in for the Atol Online cloud fiscal register (HTTPS, JSON, /possystem/v4|v5/…): issues tokens for its
// login, takes sell / sell_refund receipts per group code, registers them and reports them with fiscal data
// computed from the receipt. HTTPS on 127.0.0.1 with a self-signed certificate made at start (keytool of the
// running JDK; SAN ip:127.0.0.1 and dns:localhost). The test JVM trusts it through trustInThisJvm() (sets
// javax.net.ssl.trustStore to a trust store holding this certificate; call it before the app's first HTTPS
// call) or by passing -Djavax.net.ssl.trustStore=<file written by writeTrustStore> -Djavax.net.ssl.trustStorePassword=changeit
// -Djavax.net.ssl.trustStoreType=PKCS12 to the JVM.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public class AtolOnlineServer {
    public static final String TRUST_STORE_PASSWORD = "changeit";
    /**
     * Only sell, sell_refund and report are routed under a group code. Atol Online also takes
     * other operations, such as buy, buy_refund and correction receipts; here those paths fail to
     * match and get 404 with error code 40.
     */
    private static final Pattern PATH = Pattern.compile("^/possystem/v[45]/(?:getToken|([^/]+)/(sell|sell_refund|report)(?:/([^/]+))?)$");
    private static final long TOKEN_LIFETIME_MS = TimeUnit.HOURS.toMillis(24);

    private final String login;
    private final String password;
    private final String groupCode;
    private final String inn;
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Map<String, Long> tokens = new HashMap<>();
    /** group code + external_id → uuid, and uuid → registered receipt. */
    private final Map<String, String> byExternalId = new HashMap<>();
    private final Map<String, Registered> byUuid = new HashMap<>();
    private int documentNumber = 0;
    private int receiptInShift = 0;
    /**
     * The shift number stays 1 for the life of the server, and receiptInShift is never reset. On a
     * real register the shift number grows as shifts are closed and opened, and receipt numbers
     * restart in each shift.
     */
    private final int shiftNumber = 1;
    private final String fnNumber;
    private final String registrationNumber;
    private HttpsServer server;
    private Certificate certificate;

    private static final class Registered {
        String uuid, externalId, groupCode, operation, timestamp, callbackUrl;
        JsonObject receipt;
        JsonObject payload;
        int polls;
    }

    /** login/password: the account the app's profile holds; groupCode: its group of registers; inn: the company's. */
    public AtolOnlineServer(String login, String password, String groupCode, String inn) {
        this.login = login;
        this.password = password;
        this.groupCode = groupCode;
        this.inn = inn;
        // The fiscal drive and registration numbers come from a CRC-32 of login, group code and
        // INN, so one account always gets the same pair. Atol Online reports the numbers of the
        // actual fiscal drive and register instead.
        CRC32 crc = new CRC32();
        crc.update((login + groupCode + inn).getBytes(StandardCharsets.UTF_8));
        this.fnNumber = String.format("99990789%08d", crc.getValue() % 100_000_000L);
        this.registrationNumber = String.format("%016d", crc.getValue());
    }

    /** Starts HTTPS on 127.0.0.1:port (0 = any free port); returns the port. */
    public int start(int port) throws IOException {
        try {
            SSLContext ssl = SSLContext.getInstance("TLS");
            KeyStore keyStore = generateKeyStore();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, TRUST_STORE_PASSWORD.toCharArray());
            ssl.init(kmf.getKeyManagers(), null, new SecureRandom());
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("TLS set-up failed", e);
        }
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return getPort();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address a USER_DEFINED profile takes: "127.0.0.1:<port>". */
    public String address() {
        return "127.0.0.1:" + getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** A key pair and self-signed certificate for 127.0.0.1, made with the JDK's keytool. */
    private KeyStore generateKeyStore() throws Exception {
        Path dir = Files.createTempDirectory("atol-standin");
        Path file = dir.resolve("server.p12");
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "atol", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=127.0.0.1, O=Atol Online stand-in", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                "-keystore", file.toString(), "-storetype", "PKCS12", "-storepass", TRUST_STORE_PASSWORD,
                "-keypass", TRUST_STORE_PASSWORD).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file)) {
            ks.load(in, TRUST_STORE_PASSWORD.toCharArray());
        }
        certificate = ks.getCertificate("atol");
        Files.delete(file);
        Files.delete(dir);
        return ks;
    }

    /** Writes a PKCS12 trust store (password TRUST_STORE_PASSWORD) holding this server's certificate. */
    public Path writeTrustStore(Path file) throws Exception {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("atol-standin", certificate);
        try (OutputStream out = Files.newOutputStream(file)) {
            trust.store(out, TRUST_STORE_PASSWORD.toCharArray());
        }
        return file;
    }

    /** Makes this JVM's default trust (what OkHttp uses) trust this server, and only it. Call after start(). */
    public void trustInThisJvm() throws Exception {
        Path file = writeTrustStore(Files.createTempFile("atol-standin-trust", ".p12"));
        file.toFile().deleteOnExit();
        System.setProperty("javax.net.ssl.trustStore", file.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", TRUST_STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            Matcher m = PATH.matcher(path);
            if (!m.matches()) {
                send(ex, 404, error(40, "Некорректный запрос"));
                return;
            }
            String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            synchronized (this) {
                if (m.group(1) == null) {
                    getToken(ex, text);
                    return;
                }
                String token = ex.getRequestHeaders().getFirst("Token");
                if (token == null || token.isEmpty()) {
                    send(ex, 401, error(10, "Не распознан токен запроса"));
                    return;
                }
                Long issued = tokens.get(token);
                if (issued == null || System.currentTimeMillis() - issued > TOKEN_LIFETIME_MS) {
                    send(ex, 401, error(11, "Переданный токен не активен"));
                    return;
                }
                if (!groupCode.equals(m.group(1))) {
                    send(ex, 401, error(20, "Код группы, указанный в запросе, не соответствует токену"));
                    return;
                }
                if (m.group(2).equals("report")) {
                    report(ex, m.group(3));
                } else if (m.group(3) == null && ex.getRequestMethod().equals("POST")) {
                    register(ex, m.group(1), m.group(2), text);
                } else {
                    send(ex, 400, error(40, "Некорректный запрос"));
                }
            }
        } catch (RuntimeException e) {
            send(ex, 500, error(50, "Ошибка сервера: " + e));
        } finally {
            ex.close();
        }
    }

    private void getToken(HttpExchange ex, String text) throws IOException {
        JsonObject body = parse(text);
        String l = body == null ? null : str(body, "login");
        String p = body == null ? null : str(body, "pass");
        if (!login.equals(l) || !password.equals(p)) {
            JsonObject r = error(12, "Неверный логин или пароль");
            r.add("token", JsonNull.INSTANCE);
            send(ex, 401, r);
            return;
        }
        byte[] raw = new byte[16];
        new SecureRandom().nextBytes(raw);
        StringBuilder token = new StringBuilder();
        for (byte b : raw) token.append(String.format("%02x", b));
        tokens.put(token.toString(), System.currentTimeMillis());
        JsonObject r = new JsonObject();
        r.add("error", JsonNull.INSTANCE);
        r.addProperty("token", token.toString());
        r.addProperty("timestamp", now());
        send(ex, 200, r);
    }

    /** sell / sell_refund: checks the receipt, keeps it under a new uuid; it is registered at the next report. */
    private void register(HttpExchange ex, String group, String operation, String text) throws IOException {
        JsonObject body = parse(text);
        JsonObject receipt = body == null || !body.has("receipt") || !body.get("receipt").isJsonObject() ? null : body.getAsJsonObject("receipt");
        String externalId = body == null ? null : str(body, "external_id");
        if (receipt == null || externalId == null || externalId.isEmpty() || !receipt.has("total")) {
            send(ex, 400, error(13, "Ошибка валидации входящего запроса"));
            return;
        }
        String key = group + "\n" + externalId;
        if (byExternalId.containsKey(key)) {
            JsonObject r = error(33, "В системе существует чек с таким же external_id и group_code");
            r.addProperty("uuid", byExternalId.get(key));
            send(ex, 400, r);
            return;
        }
        String invalid = validate(receipt);
        if (invalid != null) {
            send(ex, 400, error(32, "Ошибка валидации входного чека: " + invalid));
            return;
        }
        Registered reg = new Registered();
        reg.uuid = UUID.randomUUID().toString();
        reg.externalId = externalId;
        reg.groupCode = group;
        reg.operation = operation;
        reg.receipt = receipt;
        reg.timestamp = now();
        JsonObject service = body.has("service") && body.get("service").isJsonObject() ? body.getAsJsonObject("service") : null;
        // The callback URL is only stored and echoed back in reports, and no request is ever sent
        // to it. Atol Online posts the result to that URL once the receipt is processed.
        reg.callbackUrl = service == null ? "" : str(service, "callback_url");
        byExternalId.put(key, reg.uuid);
        byUuid.put(reg.uuid, reg);
        JsonObject r = new JsonObject();
        r.addProperty("uuid", reg.uuid);
        r.addProperty("timestamp", reg.timestamp);
        r.add("error", JsonNull.INSTANCE);
        r.addProperty("status", "wait");
        send(ex, 200, r);
    }

    /** Sums must agree: items' sums, payments and the total. Returns what is wrong, or null. */
    private String validate(JsonObject receipt) {
        double total = receipt.get("total").getAsDouble();
        double items = 0, payments = 0;
        JsonArray itemArray = receipt.has("items") && receipt.get("items").isJsonArray() ? receipt.getAsJsonArray("items") : new JsonArray();
        if (itemArray.size() == 0) return "нет позиций";
        for (JsonElement e : itemArray) items += e.getAsJsonObject().get("sum").getAsDouble();
        if (receipt.has("payments") && receipt.get("payments").isJsonArray()) {
            for (JsonElement e : receipt.getAsJsonArray("payments")) payments += e.getAsJsonObject().get("sum").getAsDouble();
        }
        if (Math.abs(items - total) > 0.005) return "сумма позиций " + items + " не равна итогу " + total;
        if (payments + 0.005 < total) return "оплачено " + payments + " из " + total;
        if (receipt.has("company") && receipt.get("company").isJsonObject()) {
            String companyInn = str(receipt.getAsJsonObject("company"), "inn");
            if (inn != null && companyInn != null && !inn.equals(companyInn)) return "ИНН " + companyInn + " не совпадает с ИНН кассы";
        }
        return null;
    }

    /** The state of a receipt: "wait" until it is registered (one poll), then "done" with its fiscal data. */
    private void report(HttpExchange ex, String uuid) throws IOException {
        Registered reg = uuid == null ? null : byUuid.get(uuid);
        if (reg == null) {
            send(ex, 400, error(30, "Передан некорректный UUID"));
            return;
        }
        reg.polls++;
        // Here a receipt turns done on its second report and never fails. Atol Online answers wait
        // until the register has processed the receipt, however many polls that takes, and the
        // receipt can end in fail.
        if (reg.payload == null && reg.polls > 1) reg.payload = fiscalize(reg);
        JsonObject r = new JsonObject();
        r.addProperty("uuid", reg.uuid);
        r.add("error", JsonNull.INSTANCE);
        r.addProperty("status", reg.payload == null ? "wait" : "done");
        r.add("payload", reg.payload == null ? JsonNull.INSTANCE : reg.payload);
        r.addProperty("timestamp", reg.timestamp);
        r.addProperty("group_code", reg.groupCode);
        r.addProperty("daemon_code", "standin-daemon");
        r.addProperty("device_code", "KKT" + registrationNumber.substring(10));
        r.addProperty("external_id", reg.externalId);
        r.addProperty("callback_url", reg.callbackUrl == null ? "" : reg.callbackUrl);
        send(ex, 200, r);
    }

    private JsonObject fiscalize(Registered reg) {
        documentNumber++;
        receiptInShift++;
        String datetime = now();
        double total = reg.receipt.get("total").getAsDouble();
        // The fiscal sign here is a CRC-32 over drive number, document number, time, total and
        // operation. A real one is produced by the fiscal drive and cannot be recomputed this way.
        CRC32 sign = new CRC32();
        sign.update((fnNumber + documentNumber + datetime + total + reg.operation).getBytes(StandardCharsets.UTF_8));
        JsonObject p = new JsonObject();
        p.addProperty("fiscal_receipt_number", receiptInShift);
        p.addProperty("shift_number", shiftNumber);
        p.addProperty("receipt_datetime", datetime);
        p.addProperty("total", total);
        p.addProperty("fn_number", fnNumber);
        p.addProperty("ecr_registration_number", registrationNumber);
        p.addProperty("fiscal_document_number", documentNumber);
        p.addProperty("fiscal_document_attribute", sign.getValue());
        p.addProperty("fns_site", "www.nalog.gov.ru");
        return p;
    }

    // ---- helpers

    private static JsonObject error(int code, String text) {
        JsonObject e = new JsonObject();
        e.addProperty("error_id", UUID.randomUUID().toString());
        e.addProperty("code", code);
        e.addProperty("text", text);
        e.addProperty("type", code < 30 ? "system" : "agent");
        JsonObject r = new JsonObject();
        r.add("error", e);
        r.addProperty("timestamp", now());
        return r;
    }

    private static String now() {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date());
    }

    private static JsonObject parse(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private void send(HttpExchange ex, int status, JsonElement json) throws IOException {
        byte[] bytes = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the stand-in: port login password group-code inn [trust-store-file to write]. */
    public static void main(String[] args) throws Exception {
        if (args.length < 5) {
            System.err.println("usage: AtolOnlineServer <port> <login> <password> <groupCode> <inn> [trustStore.p12]");
            System.exit(2);
        }
        AtolOnlineServer s = new AtolOnlineServer(args[1], args[2], args[3], args[4]);
        int port = s.start(Integer.parseInt(args[0]));
        if (args.length > 5) s.writeTrustStore(Path.of(args[5]));
        System.out.println("Atol Online stand-in on https://127.0.0.1:" + port + "/possystem/v4|v5/");
    }
}
