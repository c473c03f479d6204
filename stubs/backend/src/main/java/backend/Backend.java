package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the three servers that 001_com names: the online config server, its CDN and the
 * analytics server. It serves them all on this machine, https on 127.0.0.1:443 and http on
 * 127.0.0.1:8080 (the test config server); the JVM's hosts file points their names here.
 *
 * Its data is one JSON file per app key in the folder that -Dbackend.data names: the config
 * "data" (an app without it gets answers without it), its "data_identifer", "location_identifer", "location_identifer_ttl", "device_source",
 * "test_list" and the app's "test_devices". The https certificate comes from the PKCS12 key store
 * that -Dbackend.keystore names, password -Dbackend.keystore.password.
 */
public class Backend {

    private static Backend running;

    private final Map<String, JSONObject> apps = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final List<JSONObject> events = new ArrayList<>();
    private volatile boolean refusing;

    /** Starts the servers once; later calls return the same backend. */
    public static synchronized Backend start() throws Exception {
        if (running == null) {
            Backend backend = new Backend();
            backend.load(new File(System.getProperty("backend.data")));
            backend.listen();
            running = backend;
        }
        return running;
    }

    private void load(File dataDir) throws IOException, JSONException {
        for (File file : dataDir.listFiles()) {
            String name = file.getName();
            if (name.endsWith(".json")) {
                String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                apps.put(name.substring(0, name.length() - ".json".length()), new JSONObject(json));
            }
        }
    }

    private void listen() throws Exception {
        char[] password = System.getProperty("backend.keystore.password").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/config/getDataV2", handler(this::config));
            server.createContext("/configfiles/", handler(this::cdn));
            server.createContext("/log/event", handler(this::logEvent));
            server.start();
        }
    }

    /** Makes the config and analytics servers refuse every request, as they do when down. */
    public void setRefusing(boolean refusing) {
        this.refusing = refusing;
    }

    /** Each request so far as "host path body", the body as JSON text. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The analytics events received so far. */
    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    public synchronized void clear() {
        requests.clear();
        events.clear();
        refusing = false;
    }

    private interface Answer {
        /** The status and body of the answer to a request with this body. */
        Object[] answer(HttpExchange exchange, String body) throws Exception;
    }

    private HttpHandler handler(final Answer answer) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] out;
                int status;
                try {
                    InputStream in = exchange.getRequestBody();
                    if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                        in = new GZIPInputStream(in);
                    }
                    String body = read(in);
                    synchronized (Backend.this) {
                        requests.add(exchange.getRequestHeaders().getFirst("Host") + " "
                                + exchange.getRequestURI().getPath() + " " + body);
                    }
                    Object[] result = answer.answer(exchange, body);
                    status = (Integer) result[0];
                    out = String.valueOf(result[1]).getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    status = 400;
                    out = ("{\"error_code\":400,\"error\":\"" + e.getMessage() + "\"}").getBytes(StandardCharsets.UTF_8);
                }
                exchange.sendResponseHeaders(status, out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        };
    }

    private static Object[] error(int code, String error) throws JSONException {
        return new Object[]{200, new JSONObject().put("error_code", code).put("error", error)};
    }

    private Object[] config(HttpExchange exchange, String body) throws Exception {
        JSONObject request = new JSONObject(body);
        String appKey = request.optString("game_appkey");
        JSONObject app = apps.get(appKey);
        if (refusing) {
            return error(500, "server busy");
        }
        if (app == null) {
            return error(1, "unknown app key");
        }
        String sign = md5(appKey + request.optString("version") + request.optString("channel")
                + request.optString("timestamp") + "drateno");
        if (!sign.equals(request.optString("sign"))) {
            return error(2, "bad sign");
        }
        if (app.getString("data_identifer").equals(request.optString("data_identifer"))) {
            return new Object[]{200, new JSONObject().put("error_code", 10)};
        }
        JSONArray testDevices = app.optJSONArray("test_devices");
        boolean testDevice = false;
        for (int i = 0; testDevices != null && i < testDevices.length(); i++) {
            testDevice |= testDevices.getString(i).equals(request.optString("device_id"));
        }
        JSONObject answer = new JSONObject()
                .put("error_code", 0)
                .put("data", app.optJSONObject("data"))
                .put("data_identifer", app.getString("data_identifer"))
                .put("location_identifer", app.optString("location_identifer"))
                .put("location_identifer_ttl", app.optString("location_identifer_ttl"))
                .put("is_test_model", testDevice)
                .put("device_source", app.optString("device_source"))
                .put("test_list", app.optJSONObject("test_list"));
        return new Object[]{200, answer};
    }

    private Object[] cdn(HttpExchange exchange, String body) throws Exception {
        String path = exchange.getRequestURI().getPath();
        for (Map.Entry<String, JSONObject> app : apps.entrySet()) {
            if (path.equals("/configfiles/" + md5(app.getKey()) + ".json")) {
                return new Object[]{200, app.getValue()};
            }
        }
        return new Object[]{404, ""};
    }

    private Object[] logEvent(HttpExchange exchange, String body) throws Exception {
        JSONObject upload = new JSONObject(body);
        if (refusing) {
            return error(500, "server busy");
        }
        String sign = md5(upload.optString("game_appkey") + upload.optString("timestamp") + "logupload");
        if (!sign.equals(upload.optString("sign"))) {
            return error(2, "bad sign");
        }
        JSONArray data = upload.getJSONArray("data");
        synchronized (this) {
            for (int i = 0; i < data.length(); i++) {
                events.add(data.getJSONObject(i));
            }
        }
        return new Object[]{200, new JSONObject().put("error_code", 0)};
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
