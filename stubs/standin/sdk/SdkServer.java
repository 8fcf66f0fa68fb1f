/**
 * Stand-in for the in-house SDK's servers, which can't be had: the update/recover server (domain
 * type 3, GET /2/all/appinfo/info) and the push server (domain type 5, GET /api/v1/message). It
 * serves on 127.0.0.1 the files of its data directory: a GET of /a/b answers with the file
 * a/b.json (or a/b as it is, for images), 404 without one. Query parameters are ignored.
 * The app reaches it through the DomainConfig registered with GlobalConfig.setDomainConfig.
 * Run: java stubs/standin/sdk/SdkServer.java [port] [data directory]
 */
package standin.sdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class SdkServer {

    private final HttpServer mServer;

    public SdkServer(int port, final File dataDir) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                File file = new File(dataDir, path + ".json");
                if (!file.isFile()) {
                    file = new File(dataDir, path);
                }
                boolean found = !path.contains("..") && file.isFile();
                byte[] body = found ? Files.readAllBytes(file.toPath()) : "{\"status\":\"fail\"}".getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type",
                        file.getName().endsWith(".json") || !found ? "application/json" : "application/octet-stream");
                exchange.sendResponseHeaders(found ? 200 : 404, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        mServer.start();
    }

    /**
     * The address to register as the domain, e.g. "http://127.0.0.1:8089".
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/standin/sdk/data");
        System.out.println("SDK server stand-in on " + new SdkServer(port, dataDir).getBaseUrl() + " serving " + dataDir);
    }
}
