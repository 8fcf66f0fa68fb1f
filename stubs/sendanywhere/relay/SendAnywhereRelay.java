/**
 * Stand-in for the Send Anywhere server (api.send-anywhere.com), which can't be had here. It serves
 * the transfer SDK (app.transfer.*) on 127.0.0.1: device create/auth, key create/update/search,
 * the "send"/"recv" sessions that pair a key's sender with a receiver, and the per-file data plane
 * (PUT stores a file's bytes under this relay's folder, GET hands them out, with Range/Content-Range
 * resume). Direct keys keep the sender waiting for a receiver; with passive set, the receiver of a
 * direct key is sent to the sender's own local server instead. The API key is not judged.
 * Start: java ... sendanywhere.relay.SendAnywhereRelay [port] [passive]; BaseTask.setBaseUrl(baseUrl()).
 */
package sendanywhere.relay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SendAnywhereRelay implements HttpHandler {

    public final HttpServer server;
    public final File dir;
    public volatile boolean passive;
    /** How long one "send" poll of a direct key waits for a receiver. */
    public long waitMillis = 5000;
    /** The data requests served, e.g. "GET 123456/0 from 5", in order. */
    public final List<String> dataLog = Collections.synchronizedList(new ArrayList<String>());

    private final Map<String, String> devices = new ConcurrentHashMap<>();
    private final Map<String, Boolean> tokens = new ConcurrentHashMap<>();
    private final Map<String, Key> keys = new ConcurrentHashMap<>();
    private final Random random = new Random();

    private static final class Key {
        String key, mode, senderDevice, senderState, senderHost;
        int senderPort;
        JSONArray files;
        long[] times, receiverOffsets;
        boolean receiverReady;
        long created, expires;
    }

    public SendAnywhereRelay(int port, File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        SendAnywhereRelay relay = new SendAnywhereRelay(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                Files.createTempDirectory("relay").toFile());
        relay.passive = args.length > 1 && "passive".equals(args[1]);
        System.out.println("Send Anywhere relay stand-in: " + relay.baseUrl());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/data/")) {
                String[] parts = path.substring(6).split("/");
                Key key = keys.get(parts[0]);
                if (key == null) {
                    reply(exchange, 404, new JSONObject());
                } else if ("PUT".equals(exchange.getRequestMethod())) {
                    put(exchange, key, Integer.parseInt(parts[1]));
                } else {
                    get(exchange, key, Integer.parseInt(parts[1]));
                }
                return;
            }
            JSONObject body = new JSONObject(readBody(exchange.getRequestBody(), "{}"));
            if (path.equals("/api/v1/device/create")) {
                String id = UUID.randomUUID().toString();
                String password = Long.toHexString(random.nextLong());
                devices.put(id, password);
                reply(exchange, 200, new JSONObject().put("device_id", id).put("password", password));
            } else if (path.equals("/api/v1/auth/device")) {
                if (!knownDevice(exchange)) {
                    reply(exchange, 401, new JSONObject());
                    return;
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, true);
                reply(exchange, 200, new JSONObject().put("access_token", token));
            } else if (!authorized(exchange)) {
                // auth/user too: this server has no user accounts
                reply(exchange, 401, new JSONObject());
            } else if (path.equals("/api/v1/device/update")) {
                reply(exchange, 200, new JSONObject());
            } else if (path.equals("/api/v1/key/create") || path.startsWith("/api/v1/key/update/")) {
                reply(exchange, 200, createKey(body, path.startsWith("/api/v1/key/update/") ? path.substring(19) : null));
            } else if (path.startsWith("/api/v1/key/search/")) {
                Key key = keys.get(path.substring(19));
                if (key == null) {
                    reply(exchange, 404, new JSONObject());
                    return;
                }
                reply(exchange, 200, new JSONObject().put("key", key.key).put("device_id", key.senderDevice)
                        .put("server", sessionUrl()).put("mode", key.mode).put("expires_time", key.expires)
                        .put("is_link_sharing", false));
            } else if (path.equals("/send") || path.equals("/recv")) {
                Key key = keys.get(body.optString("key"));
                if (key == null) {
                    reply(exchange, 200, new JSONObject().put("state", "wrong_key"));
                } else if (path.equals("/send")) {
                    reply(exchange, 200, send(key, body, exchange.getRemoteAddress().getAddress().getHostAddress()));
                } else {
                    reply(exchange, 200, recv(key, body));
                }
            } else {
                reply(exchange, 404, new JSONObject());
            }
        } catch (JSONException | InterruptedException | RuntimeException e) {
            reply(exchange, 400, new JSONObject());
        }
    }

    private String sessionUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private boolean knownDevice(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            return false;
        }
        String[] pair = new String(java.util.Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        return pair.length == 2 && pair[1].equals(devices.get(pair[0]));
    }

    private boolean authorized(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") && tokens.containsKey(auth.substring(7));
    }

    private JSONObject createKey(JSONObject body, String existing) throws JSONException {
        Key key = existing != null ? keys.get(existing) : null;
        if (key == null) {
            key = new Key();
            do {
                key.key = String.format(Locale.ENGLISH, "%06d", random.nextInt(1000000));
            } while (keys.containsKey(key.key));
        }
        key.mode = body.optString("mode", "direct");
        key.senderDevice = body.optString("device_id", null);
        key.files = body.optJSONArray("file") != null ? body.getJSONArray("file") : new JSONArray();
        key.times = new long[key.files.length()];
        key.receiverOffsets = new long[key.files.length()];
        key.created = System.currentTimeMillis() / 1000;
        // The expiry time is only reported back. Nothing here removes a key once that time passes,
        // so search, send, recv and the data plane still find it afterwards. Send Anywhere's own
        // keys stop working when they expire.
        key.expires = key.created + body.optLong("timeout", 600);
        new File(dir, key.key).mkdirs();
        keys.put(key.key, key);
        return new JSONObject().put("key", key.key).put("region", "local").put("server", sessionUrl())
                .put("expires_time", key.expires).put("created_time", key.created);
    }

    private JSONObject send(Key key, JSONObject body, String host) throws JSONException, InterruptedException {
        String state = body.optString("state", "transfer");
        boolean direct = "direct".equals(key.mode) || "direct".equals(body.optString("mode"));
        synchronized (key) {
            if (!"transfer".equals(state)) {
                key.senderState = state;
                key.notifyAll();
                if (!"complete".equals(state)) {
                    // a cancelled or failed send takes its key with it
                    keys.remove(key.key);
                }
                return new JSONObject().put("state", state);
            }
            JSONArray files = body.optJSONArray("file");
            for (int i = 0; files != null && i < files.length() && i < key.times.length; i++) {
                key.times[i] = files.getJSONObject(i).optLong("time");
            }
            key.senderState = state;
            key.senderHost = host;
            key.senderPort = body.optInt("listen_port");
            key.notifyAll();
            if (direct) {
                long end = System.currentTimeMillis() + waitMillis;
                while (!key.receiverReady && System.currentTimeMillis() < end) {
                    key.wait(Math.max(1, end - System.currentTimeMillis()));
                }
                if (!key.receiverReady) {
                    return new JSONObject().put("state", "no_request");
                }
            }
            JSONObject reply = fileList(key, direct, direct ? key.receiverOffsets : storedLengths(key));
            return reply.put("passive", direct && passive);
        }
    }

    private JSONObject recv(Key key, JSONObject body) throws JSONException, InterruptedException {
        String state = body.optString("state", "transfer");
        boolean direct = "direct".equals(key.mode) || "direct".equals(body.optString("mode"));
        synchronized (key) {
            if ("cancel".equals(key.senderState) || "fail".equals(key.senderState)) {
                return new JSONObject().put("state", key.senderState);
            }
            if (!"transfer".equals(state) && !"query".equals(state)) {
                key.receiverReady = false;
                return new JSONObject().put("state", state);
            }
            // a direct sender must be there to be paired
            long end = System.currentTimeMillis() + waitMillis;
            while (direct && key.senderState == null && System.currentTimeMillis() < end) {
                key.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            long[] offsets = new long[key.files.length()];
            JSONArray local = body.optJSONArray("file");
            for (int i = 0; local != null && i < local.length() && i < offsets.length; i++) {
                // what the receiver holds already, as far as it is here to be had
                long have = local.getJSONObject(i).optLong("size", -1);
                offsets[i] = Math.max(0, Math.min(have, key.files.getJSONObject(i).optLong("size")));
            }
            if ("transfer".equals(state)) {
                key.receiverOffsets = offsets;
                key.receiverReady = true;
                key.notifyAll();
            }
            return fileList(key, direct, offsets).put("passive", false);
        }
    }

    private long[] storedLengths(Key key) {
        long[] lengths = new long[key.files.length()];
        for (int i = 0; i < lengths.length; i++) {
            lengths[i] = new File(new File(dir, key.key), String.valueOf(i)).length();
        }
        return lengths;
    }

    private JSONObject fileList(Key key, boolean direct, long[] sent) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < key.files.length(); i++) {
            JSONObject file = key.files.getJSONObject(i);
            String url = direct && passive ? "http://" + key.senderHost + ":" + key.senderPort + "/" + key.key + "/" + i
                    : sessionUrl() + "data/" + key.key + "/" + i;
            list.put(new JSONObject().put("name", file.getString("name")).put("size", file.optLong("size"))
                    .put("time", key.times[i]).put("url", url).put("sent", sent[i]));
        }
        return new JSONObject().put("state", "transfer").put("key", key.key).put("file", list);
    }

    private void put(HttpExchange exchange, Key key, int index) throws IOException {
        long offset = firstNumber(exchange.getRequestHeaders().getFirst("Content-Range"), "bytes (\\d+)-");
        dataLog.add("PUT " + key.key + "/" + index + " from " + offset);
        RandomAccessFile file = new RandomAccessFile(new File(new File(dir, key.key), String.valueOf(index)), "rw");
        try {
            file.setLength(offset);
            file.seek(offset);
            byte[] buffer = new byte[20480];
            InputStream in = exchange.getRequestBody();
            int n;
            while ((n = in.read(buffer)) >= 0) {
                file.write(buffer, 0, n);
            }
        } finally {
            file.close();
        }
        reply(exchange, 200, new JSONObject());
    }

    /** Waits until the sender has put the whole file, then serves it from the asked offset. */
    private void get(HttpExchange exchange, Key key, int index) throws IOException, InterruptedException {
        File data = new File(new File(dir, key.key), String.valueOf(index));
        long size = key.files.optJSONObject(index).optLong("size");
        long end = System.currentTimeMillis() + 30000;
        while (data.length() < size && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        if (data.length() < size) {
            reply(exchange, 404, new JSONObject());
            return;
        }
        long offset = firstNumber(exchange.getRequestHeaders().getFirst("Range"), "bytes=(\\d+)-");
        dataLog.add("GET " + key.key + "/" + index + " from " + offset);
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        exchange.getResponseHeaders().set("Last-Modified", format.format(new Date(key.times[index] * 1000)));
        if (offset > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + offset + "-" + (size - 1) + "/" + size);
        }
        exchange.sendResponseHeaders(offset > 0 ? 206 : 200, size - offset == 0 ? -1 : size - offset);
        OutputStream out = exchange.getResponseBody();
        RandomAccessFile file = new RandomAccessFile(data, "r");
        try {
            file.seek(offset);
            byte[] buffer = new byte[20480];
            int n;
            while ((n = file.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            file.close();
            out.close();
        }
    }

    private static long firstNumber(String header, String regex) {
        Matcher m = header == null ? null : Pattern.compile(regex).matcher(header);
        return m != null && m.find() ? Long.parseLong(m.group(1)) : 0;
    }

    private static String readBody(InputStream in, String empty) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
        }
        String body = out.toString("UTF-8").trim();
        return body.isEmpty() ? empty : body;
    }

    private static void reply(HttpExchange exchange, int code, JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
