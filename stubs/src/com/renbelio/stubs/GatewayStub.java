// STAND-IN: the shop PC's gateway (the server behind OperatorApiService), which can't be had here.
// A small working replacement on the JDK's HttpServer with Gson: the catalogue, customers, shop and
// printers come from the files in stubs/gateway; bills and stock audits are kept in memory; a raw
// print job is written to a spool file per printer, which stands in for the printer itself.
package com.renbelio.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class GatewayStub {
    public static final String LAN_ADDRESS = "10.52.78.1";
    public static final int PORT = 5278;
    private static final String API = "/api/operator/";

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Path dataDir;
    private final Path spoolDir;
    private final JsonObject shop;
    private final JsonArray catalogue;
    private final JsonArray customers;
    private final JsonObject printers;
    /** Stored bills, oldest first: each the request as sent plus billId, billNo, billDate and the device headers. */
    public final List<JsonObject> bills = new ArrayList<>();
    /** Stored stock audits, oldest first: the request plus auditId, auditNo, auditDate and the counts. */
    public final List<JsonObject> audits = new ArrayList<>();
    private final Map<String, JsonObject> billsByClientRequestId = new HashMap<>();
    private HttpServer server;

    public GatewayStub(Path dataDir, Path spoolDir) throws IOException {
        this.dataDir = dataDir;
        this.spoolDir = spoolDir;
        shop = read("shop.json").getAsJsonObject();
        catalogue = read("catalogue.json").getAsJsonArray();
        customers = read("customers.json").getAsJsonArray();
        printers = read("printers.json").getAsJsonObject();
        Files.createDirectories(spoolDir);
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(Files.readString(dataDir.resolve(name)));
    }

    public GatewayStub start(String address, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(address, port), 0);
        server.createContext(API, exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, error(e.toString()));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The spool file that stands in for a printer: every raw job sent to it, appended. */
    public Path spoolFile(String printerName) {
        return spoolDir.resolve(printerName.replaceAll("[^A-Za-z0-9._-]", "_") + ".prn");
    }

    public synchronized JsonObject product(int id) {
        for (JsonElement p : catalogue) {
            if (p.getAsJsonObject().get("id").getAsInt() == id) return p.getAsJsonObject();
        }
        return null;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(API.length());
        Map<String, String> q = query(ex);
        String method = ex.getRequestMethod();
        if (method.equals("GET") && path.equals("info")) {
            JsonObject info = new JsonObject();
            for (String key : new String[] {"shopName", "address", "phone", "gstin", "financialYearId", "paymentModes", "defaultBillType"}) {
                info.add(key, shop.get(key));
            }
            info.addProperty("nextBillNo", billNo(bills.size()));
            info.addProperty("serverTime", now());
            send(ex, 200, info);
        } else if (method.equals("GET") && path.equals("products/search")) {
            String term = q.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
            JsonArray found = new JsonArray();
            for (JsonElement p : catalogue) {
                JsonObject o = p.getAsJsonObject();
                if (found.size() < limit(q, 50) && (contains(o, "name", term) || contains(o, "barcode", term) || contains(o, "marathiName", term))) {
                    found.add(o);
                }
            }
            send(ex, 200, found);
        } else if (method.equals("GET") && path.startsWith("products/barcode/")) {
            String code = URLDecoder.decode(path.substring("products/barcode/".length()), StandardCharsets.UTF_8);
            for (JsonElement p : catalogue) {
                JsonElement barcode = p.getAsJsonObject().get("barcode");
                if (barcode != null && barcode.getAsString().equals(code)) {
                    send(ex, 200, p);
                    return;
                }
            }
            send(ex, 404, error("No product with barcode " + code));
        } else if (method.equals("GET") && path.equals("customers/search")) {
            String term = q.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
            JsonArray found = new JsonArray();
            for (JsonElement c : customers) {
                JsonObject o = c.getAsJsonObject();
                if (found.size() < limit(q, 20) && (contains(o, "name", term) || contains(o, "mobile", term))) found.add(o);
            }
            send(ex, 200, found);
        } else if (method.equals("POST") && path.equals("bills")) {
            createBill(ex);
        } else if (method.equals("GET") && path.equals("bills/recent")) {
            JsonArray recent = new JsonArray();
            for (int i = bills.size() - 1; i >= 0 && recent.size() < limit(q, 30); i--) recent.add(summary(bills.get(i)));
            send(ex, 200, recent);
        } else if (method.equals("GET") && path.equals("printers")) {
            send(ex, 200, printers);
        } else if (method.equals("POST") && path.equals("print/raw")) {
            printRaw(ex);
        } else if (method.equals("POST") && path.equals("stock-audit")) {
            submitAudit(ex);
        } else if (method.equals("GET") && path.equals("stock-audit/sessions")) {
            JsonArray sessions = new JsonArray();
            for (int i = audits.size() - 1; i >= 0 && sessions.size() < limit(q, 20); i--) {
                JsonObject a = audits.get(i).deepCopy();
                a.remove("items");
                a.remove("notes");
                a.remove("autoAdjustStock");
                sessions.add(a);
            }
            send(ex, 200, sessions);
        } else if (method.equals("GET") && path.equals("stock-audit/mismatches")) {
            JsonArray rows = new JsonArray();
            String auditId = q.get("auditId");
            for (int i = audits.size() - 1; i >= 0; i--) {
                JsonObject a = audits.get(i);
                if (auditId != null && !auditId.equals(a.get("auditId").getAsString())) continue;
                for (JsonElement line : a.getAsJsonArray("items")) {
                    JsonObject l = line.getAsJsonObject();
                    if (rows.size() >= limit(q, 100) || "MATCHED".equalsIgnoreCase(l.get("status").getAsString())) continue;
                    JsonObject row = l.deepCopy();
                    for (String key : new String[] {"auditId", "auditNo", "auditDate", "auditorName"}) row.add(key, a.get(key));
                    rows.add(row);
                }
            }
            send(ex, 200, rows);
        } else {
            send(ex, 404, error("No such endpoint: " + method + " " + path));
        }
    }

    private void createBill(HttpExchange ex) throws IOException {
        String deviceId = ex.getRequestHeaders().getFirst("X-Device-ID");
        String deviceName = ex.getRequestHeaders().getFirst("X-Device-Name");
        if (deviceId == null || deviceName == null) {
            send(ex, 400, error("X-Device-ID and X-Device-Name are required"));
            return;
        }
        JsonObject bill = body(ex);
        String requestId = bill.has("clientRequestId") ? bill.get("clientRequestId").getAsString() : null;
        JsonObject stored = requestId == null ? null : billsByClientRequestId.get(requestId);
        if (stored == null) {
            stored = bill;
            stored.addProperty("billId", bills.size() + 1);
            stored.addProperty("billNo", billNo(bills.size()));
            stored.addProperty("billDate", now());
            stored.addProperty("deviceId", deviceId);
            stored.addProperty("deviceName", deviceName);
            for (JsonElement line : bill.getAsJsonArray("lines")) {
                JsonObject l = line.getAsJsonObject();
                JsonObject product = product(l.get("productId").getAsInt());
                if (product != null) {
                    product.addProperty("stock", product.get("stock").getAsDouble() - l.get("quantity").getAsDouble());
                }
            }
            bills.add(stored);
            if (requestId != null) billsByClientRequestId.put(requestId, stored);
        }
        JsonObject res = new JsonObject();
        res.addProperty("success", true);
        res.add("billNo", stored.get("billNo"));
        res.add("billId", stored.get("billId"));
        res.add("billDate", stored.get("billDate"));
        res.add("finalAmount", stored.get("finalAmount"));
        res.add("error", null);
        send(ex, 200, res);
    }

    private JsonObject summary(JsonObject bill) {
        JsonObject s = new JsonObject();
        for (String key : new String[] {"billId", "billNo", "billType", "customerId", "customerName", "billDate", "finalAmount", "paidAmount", "dueAmount", "paymentMode"}) {
            s.add(key, bill.get(key));
        }
        s.addProperty("itemCount", bill.getAsJsonArray("lines").size());
        return s;
    }

    private void printRaw(HttpExchange ex) throws IOException {
        JsonObject job = body(ex);
        String name = job.has("printerName") && !job.get("printerName").isJsonNull() ? job.get("printerName").getAsString() : "";
        JsonObject res = new JsonObject();
        boolean known = false;
        for (JsonElement p : printers.getAsJsonArray("printers")) {
            if (p.getAsJsonObject().get("name").getAsString().equals(name)) known = true;
        }
        byte[] data = null;
        if (job.has("base64Data") && !job.get("base64Data").isJsonNull()) {
            data = Base64.getDecoder().decode(job.get("base64Data").getAsString());
        } else if (job.has("textContent") && !job.get("textContent").isJsonNull()) {
            data = job.get("textContent").getAsString().getBytes(StandardCharsets.UTF_8);
        }
        if (!known) {
            res.addProperty("success", false);
            res.addProperty("message", "Printer not found on PC: " + name);
        } else if (data == null) {
            res.addProperty("success", false);
            res.addProperty("message", "Nothing to print");
        } else {
            Files.write(spoolFile(name), data, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            res.addProperty("success", true);
            res.addProperty("message", "Sent " + data.length + " bytes to " + name);
        }
        send(ex, 200, res);
    }

    private void submitAudit(HttpExchange ex) throws IOException {
        JsonObject audit = body(ex);
        JsonArray items = audit.getAsJsonArray("items");
        int matched = 0;
        double shortage = 0, surplus = 0, net = 0;
        boolean adjust = audit.has("autoAdjustStock") && audit.get("autoAdjustStock").getAsBoolean();
        for (JsonElement line : items) {
            JsonObject l = line.getAsJsonObject();
            double diff = l.get("countedStock").getAsDouble() - l.get("systemStock").getAsDouble();
            if (diff == 0) matched++;
            if (diff < 0) shortage -= diff;
            if (diff > 0) surplus += diff;
            net += l.get("differenceValue").getAsDouble();
            JsonObject product = product(l.get("productId").getAsInt());
            if (adjust && product != null) product.add("stock", l.get("countedStock"));
        }
        int id = audits.size() + 1;
        audit.addProperty("auditId", id);
        audit.addProperty("auditNo", "AUD-PC-" + id);
        audit.addProperty("auditDate", now());
        audit.addProperty("totalAudited", items.size());
        audit.addProperty("matchedCount", matched);
        audit.addProperty("mismatchCount", items.size() - matched);
        audit.addProperty("totalShortageQty", shortage);
        audit.addProperty("totalSurplusQty", surplus);
        audit.addProperty("netDifferenceValue", net);
        audit.addProperty("status", "Completed");
        audits.add(audit);
        JsonObject res = new JsonObject();
        res.addProperty("success", true);
        for (String key : new String[] {"auditId", "auditNo", "totalAudited", "matchedCount", "mismatchCount", "netDifferenceValue"}) {
            res.add(key, audit.get(key));
        }
        send(ex, 200, res);
    }

    private String billNo(int index) {
        return shop.get("billPrefix").getAsString() + (shop.get("firstBillNo").getAsInt() + index);
    }

    private static boolean contains(JsonObject o, String key, String term) {
        JsonElement v = o.get(key);
        return v != null && !v.isJsonNull() && v.getAsString().toLowerCase(Locale.ROOT).contains(term);
    }

    private static int limit(Map<String, String> q, int fallback) {
        try {
            return Integer.parseInt(q.getOrDefault("limit", String.valueOf(fallback)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("error", message);
        return o;
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private JsonObject body(HttpExchange ex) throws IOException {
        return JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static GatewayStub shared;

    /** The one stand-in of this JVM (the tests' or the start's), up on the shop LAN address. */
    public static synchronized GatewayStub shared() throws IOException {
        if (shared == null) {
            shared = new GatewayStub(Path.of("stubs/gateway"), Path.of("target/spool")).start(LAN_ADDRESS, PORT);
        }
        return shared;
    }

    /** Runs the stand-in on its own: java ... GatewayStub [address] [port]; stops with the process. */
    public static void main(String[] args) throws IOException {
        String address = args.length > 0 ? args[0] : LAN_ADDRESS;
        int port = args.length > 1 ? Integer.parseInt(args[1]) : PORT;
        new GatewayStub(Path.of("stubs/gateway"), Path.of("target/spool")).start(address, port);
        System.out.println("Gateway stand-in on http://" + address + ":" + port + "/");
    }
}
