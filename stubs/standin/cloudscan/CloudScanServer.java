/*
 * Stand-in for the cloud scan server of the antivirus SDK (com.zalrovex), which can't be had here.
 * Serves on 127.0.0.1 the calls CloudScanClient makes, answering from its own small data file
 * (cloudscan-data.json beside this file): "apps" by APK md5 ({"vid": n} flagged, {"clean": true},
 * {"dp": true, "deep": {...}} for a deep scan; any other md5 is unknown and asked for upload),
 * "desc" (virus descriptions), "db" (offline database files), "urls" and "legit" (by certificate
 * serial). Point the client at it with -Dzalrovex.cloudscan.server=http://127.0.0.1:PORT.
 */
package standin.cloudscan;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudScanServer extends NanoHTTPD {
    public static final String DATA_FILE = "stubs/standin/cloudscan/cloudscan-data.json";

    public final JsonObject data;
    /** md5s of the APKs received by /upload. */
    public final List<String> uploads = new ArrayList<>();
    /** Each answer waits this long first (to try client timeouts). */
    public volatile long delayMillis;

    public CloudScanServer(int port, File dataFile) throws IOException {
        super("127.0.0.1", port);
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    public static void main(String[] args) throws IOException {
        CloudScanServer server = new CloudScanServer(args.length > 0 ? Integer.parseInt(args[0]) : 8890,
                new File(args.length > 1 ? args[1] : DATA_FILE));
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        System.out.println("Cloud scan stand-in on " + server.getBaseUrl()
                + " (set -Dzalrovex.cloudscan.server=" + server.getBaseUrl() + "); Enter stops it");
        System.in.read();
        server.stop();
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            if (delayMillis > 0) {
                Thread.sleep(delayMillis);
            }
            Map<String, String> files = new HashMap<>();
            if (session.getMethod() == Method.POST) {
                session.parseBody(files);
            }
            String uri = session.getUri();
            if (uri.equals("/sdkinfo")) {
                Response response = json(sdkInfo());
                response.addHeader("Cache-Control", "max-age=3600");
                return response;
            } else if (uri.equals("/desc")) {
                return json(data.getAsJsonObject("desc"));
            } else if (uri.startsWith("/db/") && data.getAsJsonObject("db").has(uri.substring(4))) {
                return newFixedLengthResponse(Response.Status.OK, "application/octet-stream",
                        data.getAsJsonObject("db").get(uri.substring(4)).getAsString());
            } else if (uri.equals("/scan")) {
                return json(scan(JsonParser.parseString(files.get("postData")).getAsJsonObject()));
            } else if (uri.equals("/deepscan")) {
                return json(deepScan(JsonParser.parseString(files.get("postData")).getAsJsonObject()));
            } else if (uri.equals("/urlscan")) {
                return json(urlScan(JsonParser.parseString(session.getParms().get("urls")).getAsJsonArray()));
            } else if (uri.equals("/legit")) {
                return json(legit(JsonParser.parseString(session.getParms().get("pks")).getAsJsonArray()));
            } else if (uri.equals("/upload") && files.containsKey("file")) {
                uploads.add(session.getParms().get("md5"));
                return json(new JsonObject());
            } else if (uri.equals("/uninstall")) {
                return json(new JsonObject());
            }
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
    }

    private static Response json(JsonElement body) {
        return newFixedLengthResponse(Response.Status.OK, "application/json", body.toString());
    }

    private JsonObject sdkInfo() throws NoSuchAlgorithmException {
        JsonObject info = new JsonObject();
        info.addProperty("api_version", "1");
        info.add("stat", new JsonArray());
        for (String name : data.getAsJsonObject("db").keySet()) {
            JsonObject db = new JsonObject();
            db.addProperty("url", getBaseUrl() + "/db/" + name);
            db.addProperty("md5", md5(data.getAsJsonObject("db").get(name).getAsString().getBytes(StandardCharsets.UTF_8)));
            info.add(name.contains("_ldb_") ? "ldb" : "bc", db);
        }
        JsonObject desc = new JsonObject();
        desc.addProperty("url", getBaseUrl() + "/desc");
        info.add("desc", desc);
        return info;
    }

    /** One row per package, keyed like the client: md5[0:3] + md5[15:17] + md5[29:32]. Clean apps get none. */
    private JsonObject scan(JsonObject request) {
        JsonArray rows = new JsonArray();
        for (JsonElement element : request.getAsJsonArray("pks")) {
            String md5 = element.getAsJsonObject().get("md5").getAsString().toUpperCase();
            JsonObject app = data.getAsJsonObject("apps").getAsJsonObject(md5);
            if (app != null && app.has("clean")) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("md5", md5.substring(0, 3) + md5.substring(15, 17) + md5.substring(29, 32));
            row.add("vid", app != null && app.has("vid") ? app.get("vid") : JsonNull.INSTANCE);
            row.add("paymentrisk", new JsonArray());
            row.addProperty("up", app == null);
            row.addProperty("dp", app != null && app.has("dp"));
            rows.add(row);
        }
        JsonObject reply = new JsonObject();
        reply.add("pks", rows);
        return reply;
    }

    private JsonObject deepScan(JsonObject request) {
        String md5 = request.get("md5").getAsString();
        JsonObject app = data.getAsJsonObject("apps").getAsJsonObject(md5.toUpperCase());
        JsonObject reply = app != null && app.has("deep") ? app.getAsJsonObject("deep").deepCopy() : new JsonObject();
        reply.addProperty("md5", md5);
        return reply;
    }

    private JsonObject urlScan(JsonArray urls) {
        JsonArray results = new JsonArray();
        for (JsonElement url : urls) {
            JsonObject known = data.getAsJsonObject("urls").getAsJsonObject(url.getAsString());
            JsonObject row = new JsonObject();
            row.addProperty("url", url.getAsString());
            row.addProperty("id", known != null ? known.get("id").getAsString() : "0");
            row.addProperty("desc", known != null ? known.get("desc").getAsString() : "");
            results.add(row);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("msgid", "msg_200");
        reply.add("results", results);
        return reply;
    }

    /** "pem" is a JSON array written as a string, one {"legit": n or "null"} per certificate. */
    private JsonObject legit(JsonArray pks) {
        JsonArray results = new JsonArray();
        for (JsonElement element : pks) {
            JsonObject app = element.getAsJsonObject();
            JsonArray pem = new JsonArray();
            for (JsonElement cert : app.getAsJsonArray("certs")) {
                JsonElement legit = data.getAsJsonObject("legit").get(cert.getAsJsonObject().get("serial").getAsString());
                JsonObject row = new JsonObject();
                row.addProperty("legit", legit != null ? legit.getAsString() : "null");
                pem.add(row);
            }
            JsonObject row = new JsonObject();
            row.add("appid", app.get("appid"));
            row.add("md5", app.get("md5"));
            row.addProperty("pem", pem.toString());
            results.add(row);
        }
        JsonObject reply = new JsonObject();
        reply.add("results", results);
        return reply;
    }

    private static String md5(byte[] bytes) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
