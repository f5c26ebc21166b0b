// Stand-in for the app's backend (its own server can't be had): the HTTP side. It speaks the app's protocol
// (POST {base}api/{endpoint}/ with header mypass and AES-wrapped JSON), keeps uploaded photos and serves them back,
// answers address search and reverse lookup over the data file (in place of Nominatim) and the caller's address
// (in place of ipify). Plain JDK and Gson; binds 127.0.0.1 only.
package server;

import app.config.AppConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Routes each request in handle by method and path. API posts must carry the mypass header; their
 * data field is decrypted with the client key and passed to Backend.call, and the reply is
 * encrypted back. Upload and delete take multipart forms whose apikey must decrypt with the
 * session key to this host and a time within an hour. Each instance keeps its files in a new
 * temporary directory, so a new instance starts with none. The caller's address comes from the
 * socket peer, so on this loopback bind it is a loopback address, not the public address ipify
 * reports.
 */
public final class Server {
    private final HttpServer http;
    private final ExecutorService pool;
    private final Path files;
    /** The endpoints' state; tests may look into it. */
    public final Backend backend;

    private Server(int port, Path dataFile) throws IOException {
        backend = new Backend(dataFile);
        files = Files.createTempDirectory("tetanggamu-files");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free port) with the read-only data of dataFile. */
    public static Server start(int port, Path dataFile) throws IOException {
        return new Server(port, dataFile);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL to hand the app as the system property "tetanggamu.server". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Usage: Server [port (default 8080)] [data file (default stubs/server/data.json)]. */
    public static void main(String[] args) throws IOException {
        Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(args.length > 1 ? args[1] : "stubs/server/data.json"));
        System.out.println("Backend stand-in at " + s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            boolean post = ex.getRequestMethod().equals("POST");
            if (post && path.equals("/api/upload/")) upload(ex, base);
            else if (post && path.equals("/api/delete/")) delete(ex, base);
            else if (post && path.startsWith("/api/")) api(ex, path.substring(5).replace("/", ""), base);
            else if (path.startsWith("/files/")) serveFile(ex, path.substring(7));
            else if (path.startsWith("/nominatim/")) {
                // Unlike Nominatim, only q is read for a search, and only lat and lon for a
                // reverse lookup, so parameters such as format or limit have no effect. Any
                // /nominatim/ path that does not end in "reverse" is treated as a search.
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                send(ex, 200, "application/json", (path.endsWith("reverse") ? backend.reverse(q.get("lat"), q.get("lon"))
                        : backend.search(q.getOrDefault("q", ""))).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/ip")) send(ex, 200, "text/plain", ex.getRemoteAddress().getAddress().getHostAddress().getBytes(StandardCharsets.UTF_8));
            else if (path.startsWith("/twofa/")) twofaImage(ex, path.substring(7).replace(".png", ""));
            else if (path.startsWith("/verify/")) send(ex, 200, "text/plain", backend.verifyEmailToken(path.substring(8)).getBytes(StandardCharsets.UTF_8));
            // the web pages the app opens in a WebView (HelpActivity, PageActivity)
            else if (path.equals("/help-content/") || path.equals("/commodity-price-content/"))
                send(ex, 200, "text/html; charset=utf-8", ("<html><body><h1>" + (path.startsWith("/help") ? "Help" : "Commodity prices")
                        + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            else send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void api(HttpExchange ex, String endpoint, String base) throws IOException {
        if (!AppConfig.apiKey.equals(ex.getRequestHeaders().getFirst("mypass"))) {
            send(ex, 403, "text/plain", "Forbidden".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject reply;
        try {
            JsonObject req = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject params = JsonParser.parseString(aes(req.get("data").getAsString(), false, AppConfig.clientKey)).getAsJsonObject();
            reply = backend.call(endpoint, params, base, Backend.s(req, "lang"));
        } catch (RuntimeException e) {
            reply = Backend.obj("status", "error", "msg", "Invalid request", "data", new JsonObject());
        }
        send(ex, 200, "text/plain", aes(Backend.GSON.toJson(reply), true, AppConfig.clientKey).getBytes(StandardCharsets.UTF_8));
    }

    /** AES/CBC/PKCS5 with the key's bytes and its first 16 characters as IV; Base64 as Android's DEFAULT writes it. */
    static String aes(String text, boolean encrypt, String key) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"),
                    new IvParameterSpec(key.substring(0, 16).getBytes()));
            if (encrypt) return Base64.getMimeEncoder(76, "\n".getBytes()).encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8))) + "\n";
            return new String(c.doFinal(Base64.getMimeDecoder().decode(text.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    // The upload form's apikey: AES (sessionKey) of "<host>||<unix seconds>", accepted within an hour
    private static boolean signed(String apikey, String base) {
        try {
            String[] v = aes(apikey, false, AppConfig.sessionKey).split("\\|\\|");
            return v[0].equals(java.net.URI.create(base).getHost())
                    && Math.abs(Double.parseDouble(v[1]) - System.currentTimeMillis() / 1000.0) < 3600;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private void upload(HttpExchange ex, String base) throws IOException {
        Map<String, byte[]> form = new HashMap<>();
        Map<String, String> names = new HashMap<>();
        multipart(ex, form, names);
        JsonObject out;
        if (!signed(text(form, "apikey"), base)) out = Backend.obj("status", 0, "msg", "Invalid API key");
        else if (!form.containsKey("file") || form.get("file").length == 0) out = Backend.obj("status", 0, "msg", "No file uploaded");
        else {
            byte[] bytes = form.get("file");
            String name = names.getOrDefault("file", text(form, "name")).replaceAll("[^A-Za-z0-9._]", "_");
            if (!name.endsWith(".png") && !name.endsWith(".jpg")) name += ".jpg";
            String folder = text(form, "folder").replaceAll("[^a-z0-9-]", "") + "/" + (text(form, "folder_id").isEmpty() ? "0" : text(form, "folder_id").replaceAll("[^0-9]", ""));
            String rel = folder + "/" + System.nanoTime() + "-" + name;
            Path f = files.resolve(rel);
            Files.createDirectories(f.getParent());
            Files.write(f, bytes);
            String pixel = "";
            try {
                BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
                if (img != null) pixel = img.getWidth() + "x" + img.getHeight();
            } catch (IOException | RuntimeException ignored) {
            }
            String url = base + "files/" + rel;
            out = Backend.obj("status", 1, "data", Backend.obj("imagehash", hex("SHA-1", bytes), "file_permalink", url,
                    "permalink_md5", hex("MD5", url.getBytes(StandardCharsets.UTF_8)), "pixel", pixel,
                    "filesize", String.valueOf(bytes.length), "exif", ""));
        }
        send(ex, 200, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void delete(HttpExchange ex, String base) throws IOException {
        Map<String, byte[]> form = new HashMap<>();
        multipart(ex, form, new HashMap<>());
        String url = text(form, "url");
        JsonObject out;
        if (!signed(text(form, "apikey"), base)) out = Backend.obj("status", 0, "msg", "Invalid API key");
        else if (!url.startsWith(base + "files/") || url.contains("..")) out = Backend.obj("status", 0, "msg", "Unknown file");
        else out = Backend.obj("status", Files.deleteIfExists(files.resolve(url.substring(base.length() + 6))) ? 1 : 0);
        send(ex, 200, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    // Serves a kept file; the sized variants the app asks for (-s, -t, -m before the extension) get the original
    private void serveFile(HttpExchange ex, String rel) throws IOException {
        Path f = files.resolve(rel).normalize();
        if (!Files.exists(f)) f = files.resolve(rel.replaceAll("-[stm]\\.(jpg|png)$", ".$1")).normalize();
        if (!f.startsWith(files) || !Files.isRegularFile(f)) send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, rel.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(f));
    }

    // The two-step key as a picture (in place of a QR code), for the settings screen's barcode_url
    private void twofaImage(HttpExchange ex, String uid) throws IOException {
        String key = backend.twofaKey(uid);
        BufferedImage img = new BufferedImage(320, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 320, 60);
        g.setColor(Color.BLACK);
        g.drawString(key.isEmpty() ? "no key" : key, 20, 35);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, key.isEmpty() ? 404 : 200, "image/png", out.toByteArray());
    }

    private static void multipart(HttpExchange ex, Map<String, byte[]> form, Map<String, String> names) throws IOException {
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = ex.getRequestBody().readAllBytes();
        if (!ct.contains("boundary=")) return;
        byte[] sep = ("--" + ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, sep, 0);
        while (at >= 0) {
            int start = at + sep.length + 2, next = indexOf(body, sep, start);
            if (next < 0) break;
            int head = indexOf(body, "\r\n\r\n".getBytes(), start);
            if (head < 0 || head > next) break;
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            String name = attr(headers, "name"), file = attr(headers, "filename");
            if (name != null) {
                form.put(name, java.util.Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2)));
                if (file != null) names.put(name, file);
            }
            at = next;
        }
    }

    private static String attr(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String text(Map<String, byte[]> form, String k) {
        return form.containsKey(k) ? new String(form.get(k), StandardCharsets.UTF_8) : "";
    }

    private static String hex(String algo, byte[] b) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance(algo).digest(b)) s.append(String.format("%02x", x));
            return s.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=utf-8"));
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }
}
