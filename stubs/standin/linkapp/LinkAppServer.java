/**
 * Stand-in for the app's link server (ApiHelper's base, http://linkapp.example/), which can't be had:
 * GET /moreapp.php?app_id=ID answers {"moreapp":"LINK"} with the more-apps link that its data file
 * (app id = link, one a line) holds for that app id, 404 for an app id it doesn't hold. It serves on
 * 127.0.0.1; the app is pointed at it with the system property linkapp.server=http://127.0.0.1:PORT/.
 * Run: java stubs/standin/linkapp/LinkAppServer.java [port] [data file]
 */
package standin.linkapp;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkAppServer {

    private static final Pattern APP_ID = Pattern.compile("(?:^|&)app_id=([^&]*)");

    private final HttpServer mServer;

    public LinkAppServer(int port, File dataFile) throws IOException {
        final Properties links = new Properties();
        try (InputStream in = new FileInputStream(dataFile)) {
            links.load(in);
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/moreapp.php", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            Matcher appId = APP_ID.matcher(query == null ? "" : query);
            String link = appId.find() ? links.getProperty(appId.group(1)) : null;
            byte[] body = (link == null ? "{}" : "{\"moreapp\":\"" + link + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(link == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
    }

    /**
     * The value for linkapp.server, e.g. "http://127.0.0.1:8893/".
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8893;
        File dataFile = new File(args.length > 1 ? args[1] : "stubs/standin/linkapp/moreapp.properties");
        System.out.println("Link server stand-in on " + new LinkAppServer(port, dataFile).getBaseUrl() + " serving " + dataFile);
    }
}
