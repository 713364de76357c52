/*
 * Stand-in for the app's own servers (account API, data host, product downloads, place search, mail):
 * not the real services, which can't be had here. One small HTTP server on this machine, doing the real
 * work from the folders and files it is given:
 *   /api/...        account API (login, logout, products, sync, traces), answers in the JSON the app parses
 *   /data/...       the data folder's files as they are (XXZ.TXT data files, sqlite/SQL/SIA.s3db, ...)
 *   /downloads/uploads/data/<folder>/<file>   product files from the products folder (free ones only)
 *   /site/media/image/<name>                  product thumbnails from the products folder
 *   /search?q=...   place search, Nominatim-style JSON, from the places file
 *   /mail           mail with its attachment, kept in the outbox folder; answers "OK"
 * Start: java -cp <classes and gson> replacement.ReplacementServer [--port 8765] [--root DIR]
 * DIR holds accounts.txt (login:password[:max devices]), places.txt (name;lat;lon), data/, products/
 * (<folder>/product.properties with title, description, sku, localFolder, remoteFilename, thumbnail,
 * beside the product's files), and receives outbox/ and store/ (sync and trace storage).
 */
package replacement;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

public final class ReplacementServer {

    public static final long TOKEN_LIFETIME_S = 24 * 3600;

    private final File root;
    private final String secret;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private final Map<String, Session> tokens = new HashMap<>();
    private HttpServer server;
    private java.util.concurrent.ExecutorService executor;

    private static final class Session {
        String login;
        String device;
        long expiredAt;
    }

    public ReplacementServer(File root, String secret) {
        this.root = root;
        this.secret = secret;
    }

    public static void main(String[] args) throws IOException {
        int port = 8765;
        File root = new File("server-root");
        String secret = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            if (args[i].equals("--root")) root = new File(args[i + 1]);
            if (args[i].equals("--secret")) secret = args[i + 1];
        }
        ReplacementServer s = new ReplacementServer(root, secret);
        s.start(port);
        System.out.println("Replacement server on http://127.0.0.1:" + s.port() + "/ serving " + root.getAbsolutePath());
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::api);
        server.createContext("/data/", ex -> serveFile(ex, new File(root, "data"), "/data/"));
        server.createContext("/downloads/uploads/data/", this::productFile);
        server.createContext("/site/media/image/", this::thumbnail);
        server.createContext("/search", this::search);
        server.createContext("/mail", this::mail);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- plumbing

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private void json(HttpExchange ex, int code, Object body) throws IOException {
        send(ex, code, "application/json", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private void error(HttpExchange ex, int code, String message) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", String.valueOf(code));
        o.addProperty("message", message);
        json(ex, code, o);
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        byte[] b = ex.getRequestBody().readAllBytes();
        if (b.length == 0) return new JsonObject();
        JsonElement e = JsonParser.parseString(new String(b, StandardCharsets.UTF_8));
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private void serveFile(HttpExchange ex, File base, String prefix) throws IOException {
        String rel = URLDecoder.decode(ex.getRequestURI().getRawPath().substring(prefix.length()), StandardCharsets.UTF_8);
        File f = new File(base, rel);
        if (rel.contains("..") || !f.isFile()) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, f.length());
        try (OutputStream os = ex.getResponseBody(); InputStream is = new FileInputStream(f)) {
            is.transferTo(os);
        }
    }

    // ---------------------------------------------------------------- accounts

    /** accounts.txt: one "login:password[:max devices]" a line. */
    private String[] account(String login) throws IOException {
        File f = new File(root, "accounts.txt");
        if (login == null || !f.isFile()) return null;
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            String[] p = line.trim().split(":");
            if (p.length >= 2 && p[0].equalsIgnoreCase(login)) return p;
        }
        return null;
    }

    private File accountDir(String login) {
        File d = new File(new File(root, "store"), login.toLowerCase().replaceAll("[^a-z0-9@._-]", "_"));
        d.mkdirs();
        return d;
    }

    private JsonObject readJson(File f) throws IOException {
        if (!f.isFile()) return new JsonObject();
        try (Reader r = new FileReader(f, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    private void writeJson(File f, JsonElement o) throws IOException {
        Files.write(f.toPath(), gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private boolean secretOk(String given) {
        return secret == null || secret.equals(given);
    }

    /** The session of a valid "Bearer <token>" header, or null. */
    private synchronized Session session(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null) return null;
        Session s = tokens.get(h.startsWith("Bearer ") ? h.substring(7).trim() : h.trim());
        if (s == null || s.expiredAt < System.currentTimeMillis() / 1000L) return null;
        return s;
    }

    private void api(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> q = query(ex);
        try {
            if (path.equals("security/login")) {
                login(ex, body(ex));
                return;
            }
            if (path.equals("product/products")) {
                if (!secretOk(q.get("secret"))) { error(ex, 403, "Bad secret"); return; }
                JsonObject o = new JsonObject();
                o.add("products", products());
                json(ex, 200, o);
                return;
            }
            JsonObject in = ex.getRequestMethod().equals("POST") ? body(ex) : new JsonObject();
            String given = in.has("secret") ? str(in, "secret") : q.get("secret");
            if (!secretOk(given)) { error(ex, 403, "Bad secret"); return; }
            Session s = session(ex);
            if (s == null) { error(ex, 401, "Invalid token"); return; }
            if (path.equals("security/logout")) {
                logout(ex, s);
            } else if (path.equals("product/products-secured")) {
                // The account owns no product: only the free ones are listed.
                JsonObject o = new JsonObject();
                JsonArray free = new JsonArray();
                for (JsonElement p : products()) {
                    JsonObject po = p.getAsJsonObject();
                    if (po.has("price") && po.get("price").getAsString().equals("0")) free.add(po);
                }
                o.add("products", free);
                json(ex, 200, o);
            } else if (path.equals("synchronization/sync")) {
                json(ex, 200, sync(s.login, in));
            } else if (path.equals("trace/save")) {
                saveTrace(ex, s.login, in);
            } else if (path.equals("trace/traces")) {
                JsonObject all = readJson(new File(accountDir(s.login), "traces.json"));
                JsonArray list = new JsonArray();
                for (String crc : all.keySet()) {
                    JsonObject t = new JsonObject();
                    t.addProperty("crc", crc);
                    list.add(t);
                }
                JsonObject o = new JsonObject();
                o.add("traces", list);
                json(ex, 200, o);
            } else if (path.startsWith("trace/")) {
                String crc = path.substring("trace/".length());
                JsonObject all = readJson(new File(accountDir(s.login), "traces.json"));
                if (!all.has(crc)) { error(ex, 404, "Unknown trace"); return; }
                json(ex, 200, all.get(crc));
            } else {
                error(ex, 404, "Unknown call");
            }
        } catch (RuntimeException e) {
            error(ex, 400, "Bad request: " + e.getMessage());
        }
    }

    private void login(HttpExchange ex, JsonObject in) throws IOException {
        if (!secretOk(str(in, "secret"))) { error(ex, 403, "Bad secret"); return; }
        String login = str(in, "login"), password = str(in, "password"), device = str(in, "device");
        String[] account = account(login);
        if (account == null || !account[1].equals(password)) {
            error(ex, 401, "Bad credentials");
            return;
        }
        int maxDevices = account.length > 2 ? Integer.parseInt(account[2]) : 2;
        File devicesFile = new File(accountDir(login), "devices.json");
        JsonObject devices = readJson(devicesFile);
        String dev = device == null ? "" : device;
        if (!devices.has(dev) && devices.size() >= maxDevices) {
            error(ex, 401, "Max device limit reached");
            return;
        }
        devices.addProperty(dev, System.currentTimeMillis());
        writeJson(devicesFile, devices);
        Session s = new Session();
        s.login = login;
        s.device = dev;
        s.expiredAt = System.currentTimeMillis() / 1000L + TOKEN_LIFETIME_S;
        String token = UUID.randomUUID().toString();
        synchronized (this) {
            tokens.put(token, s);
        }
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("expiredAt", s.expiredAt);
        json(ex, 200, o);
    }

    private void logout(HttpExchange ex, Session s) throws IOException {
        File devicesFile = new File(accountDir(s.login), "devices.json");
        JsonObject devices = readJson(devicesFile);
        devices.remove(s.device);
        writeJson(devicesFile, devices);
        synchronized (this) {
            tokens.values().removeIf(v -> v == s);
        }
        json(ex, 200, new JsonObject());
    }

    // ---------------------------------------------------------------- products

    private JsonArray products() throws IOException {
        JsonArray list = new JsonArray();
        File[] dirs = new File(root, "products").listFiles(File::isDirectory);
        if (dirs == null) return list;
        java.util.Arrays.sort(dirs);
        for (File d : dirs) {
            File pf = new File(d, "product.properties");
            if (!pf.isFile()) continue;
            Properties p = new Properties();
            try (Reader r = new FileReader(pf, StandardCharsets.UTF_8)) {
                p.load(r);
            }
            JsonObject o = new JsonObject();
            o.addProperty("title", p.getProperty("title", d.getName()));
            o.addProperty("description", p.getProperty("description", ""));
            o.addProperty("sku", p.getProperty("sku", d.getName()));
            o.addProperty("localFolder", p.getProperty("localFolder", d.getName()));
            o.addProperty("remoteFolder", d.getName());
            o.addProperty("remoteFilename", p.getProperty("remoteFilename", ""));
            o.addProperty("thumbnail", p.getProperty("thumbnail", ""));
            o.addProperty("price", p.getProperty("price", "1"));
            list.add(o);
        }
        return list;
    }

    /** No account owns a paid product: only the files of a free one (price "0") are served. */
    private void productFile(HttpExchange ex) throws IOException {
        String prefix = "/downloads/uploads/data/";
        String folder = ex.getRequestURI().getPath().substring(prefix.length()).split("/")[0];
        Properties p = new Properties();
        File pf = new File(new File(root, "products"), folder + "/product.properties");
        if (!folder.contains("..") && pf.isFile()) {
            try (Reader r = new FileReader(pf, StandardCharsets.UTF_8)) {
                p.load(r);
            }
        }
        if (!p.getProperty("price", "1").equals("0")) {
            send(ex, 403, "text/plain", "Not purchased".getBytes(StandardCharsets.UTF_8));
            return;
        }
        serveFile(ex, new File(root, "products"), prefix);
    }

    private void thumbnail(HttpExchange ex) throws IOException {
        String name = new File(ex.getRequestURI().getPath()).getName();
        File[] dirs = new File(root, "products").listFiles(File::isDirectory);
        if (dirs != null) for (File d : dirs) {
            if (new File(d, name).isFile()) {
                send(ex, 200, "image/png", Files.readAllBytes(new File(d, name).toPath()));
                return;
            }
        }
        send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- sync and traces

    /**
     * Keeps each account's aircraft and navigations by server id (whole numbers), with a version
     * each. Items the client sends as NEW or PUSH are stored (version + 1) and answered with their id
     * and localId; REMOVE deletes them; an item the client holds (PULL) at an older version, or does
     * not hold, is sent back; one the server no longer has is answered REMOVE. A navigation naming its
     * aircraft by localAircraftId gets that aircraft's server id as aircraftId.
     */
    private synchronized JsonObject sync(String login, JsonObject in) throws IOException {
        File f = new File(accountDir(login), "sync.json");
        JsonObject store = readJson(f);
        int nextId = store.has("nextId") ? store.get("nextId").getAsInt() : 1;
        Map<Integer, Integer> aircraftIds = new HashMap<>();
        JsonObject out = new JsonObject();
        for (String kind : new String[]{"aircrafts", "navigations"}) {
            JsonObject kept = store.has(kind) ? store.getAsJsonObject(kind) : new JsonObject();
            Map<String, Integer> clientVersions = new HashMap<>();
            Set<String> answered = new LinkedHashSet<>();
            JsonArray result = new JsonArray();
            if (in.has(kind)) for (JsonElement e : in.getAsJsonArray(kind)) {
                JsonObject item = e.getAsJsonObject();
                String tag = str(item, "tag");
                boolean known = item.has("id") && !item.get("id").isJsonNull() && kept.has(item.get("id").getAsString());
                String id = known ? item.get("id").getAsString() : null;
                int version = item.has("version") && !item.get("version").isJsonNull() ? item.get("version").getAsInt() : 0;
                // An item the client holds by an id the server no longer has was removed elsewhere.
                if ("REMOVE".equals(tag) || (id == null && "PULL".equals(tag) && item.has("id") && !item.get("id").isJsonNull())) {
                    if (id != null) kept.remove(id);
                    JsonObject gone = item.deepCopy();
                    gone.remove("xml");
                    gone.addProperty("tag", "REMOVE");
                    gone.add("logs", new JsonArray());
                    result.add(gone);
                    if (id != null) answered.add(id);
                } else if ("NEW".equals(tag) || "PUSH".equals(tag) || id == null) {
                    if (id == null) id = String.valueOf(nextId++);
                    JsonObject stored = item.deepCopy();
                    int v = kept.has(id) ? kept.getAsJsonObject(id).get("version").getAsInt() + 1 : version + 1;
                    stored.addProperty("id", Integer.parseInt(id));
                    stored.addProperty("version", v);
                    stored.addProperty("tag", "PULL");
                    stored.add("logs", new JsonArray());
                    if (kind.equals("aircrafts") && item.has("localId") && !item.get("localId").isJsonNull()) {
                        aircraftIds.put(item.get("localId").getAsInt(), Integer.parseInt(id));
                    }
                    if (kind.equals("navigations") && (!stored.has("aircraftId") || stored.get("aircraftId").isJsonNull())
                            && stored.has("localAircraftId") && !stored.get("localAircraftId").isJsonNull()) {
                        Integer aircraftId = aircraftIds.get(stored.get("localAircraftId").getAsInt());
                        if (aircraftId != null) stored.addProperty("aircraftId", aircraftId);
                    }
                    kept.add(id, stored);
                    result.add(stored);
                    answered.add(id);
                } else {
                    clientVersions.put(id, version);
                }
            }
            for (String id : kept.keySet()) {
                if (answered.contains(id)) continue;
                JsonObject stored = kept.getAsJsonObject(id);
                Integer v = clientVersions.get(id);
                if (v == null || v < stored.get("version").getAsInt()) {
                    JsonObject copy = stored.deepCopy();
                    copy.remove("localId");
                    copy.remove("localAircraftId");
                    result.add(copy);
                }
            }
            store.add(kind, kept);
            out.add(kind, result);
        }
        store.addProperty("nextId", nextId);
        writeJson(f, store);
        return out;
    }

    private synchronized void saveTrace(HttpExchange ex, String login, JsonObject in) throws IOException {
        String crc = str(in, "crc");
        if (crc == null || !in.has("points")) { error(ex, 400, "crc and points are needed"); return; }
        File f = new File(accountDir(login), "traces.json");
        JsonObject all = readJson(f);
        JsonObject t = new JsonObject();
        t.addProperty("crc", crc);
        t.add("points", in.get("points"));
        all.add(crc, t);
        writeJson(f, all);
        JsonObject o = new JsonObject();
        o.addProperty("crc", crc);
        json(ex, 200, o);
    }

    // ---------------------------------------------------------------- places and mail

    /** places.txt: one "name;lat;lon" a line; the query matches names containing it. */
    private void search(HttpExchange ex) throws IOException {
        String q = query(ex).getOrDefault("q", "").toLowerCase();
        // The limit defaults to 5 here, while Nominatim returns up to 10 places when the request
        // gives no limit.
        int limit = Integer.parseInt(query(ex).getOrDefault("limit", "5"));
        JsonArray list = new JsonArray();
        File f = new File(root, "places.txt");
        if (f.isFile() && !q.isEmpty()) for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            String[] p = line.split(";");
            // Nominatim geocodes free text against OpenStreetMap data and ranks its hits; here the
            // hits are simply the first lines of places.txt, in file order, whose name contains
            // the lowercased query.
            if (p.length < 3 || !p[0].toLowerCase().contains(q) || list.size() >= limit) continue;
            // Each hit carries only display_name, lat and lon, with lat and lon as strings as
            // Nominatim gives them; Nominatim's own answers carry further fields such as place_id,
            // osm_type, boundingbox and importance, which this stub never sends.
            JsonObject o = new JsonObject();
            o.addProperty("display_name", p[0].trim());
            o.addProperty("lat", p[1].trim());
            o.addProperty("lon", p[2].trim());
            list.add(o);
        }
        json(ex, 200, list);
    }

    /**
     * Takes a mail as multipart/form-data or as form fields: to, subject, body, and a file part
     * (or filename + base64 attachment). Each mail is kept in outbox/<time>/ with its attachment.
     */
    private void mail(HttpExchange ex) throws IOException {
        if (!ex.getRequestMethod().equals("POST")) { send(ex, 405, "text/plain", new byte[0]); return; }
        File dir = new File(new File(root, "outbox"), System.currentTimeMillis() + "-" + UUID.randomUUID().toString().substring(0, 8));
        dir.mkdirs();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] raw = ex.getRequestBody().readAllBytes();
        List<String> fields = new ArrayList<>();
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            String all = new String(raw, StandardCharsets.ISO_8859_1);
            for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
                int headEnd = part.indexOf("\r\n\r\n");
                if (headEnd < 0) continue;
                String head = part.substring(0, headEnd);
                String content = part.substring(headEnd + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (file.find()) {
                    String fname = new File(file.group(1)).getName();
                    Files.write(new File(dir, fname.isEmpty() ? "attachment" : fname).toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
                } else if (name.find()) {
                    fields.add(name.group(1) + ": " + new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else {
            String form = new String(raw, StandardCharsets.UTF_8);
            String fname = "attachment";
            byte[] attachment = null;
            for (String pair : form.split("&")) {
                int i = pair.indexOf('=');
                if (i <= 0) continue;
                String k = URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8);
                String v = URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
                if (k.equals("attachment")) attachment = java.util.Base64.getDecoder().decode(v);
                else if (k.equals("filename")) fname = new File(v).getName();
                else fields.add(k + ": " + v);
            }
            if (attachment != null) Files.write(new File(dir, fname).toPath(), attachment);
        }
        Files.write(new File(dir, "mail.txt").toPath(), String.join("\n", fields).getBytes(StandardCharsets.UTF_8));
        send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
    }
}
