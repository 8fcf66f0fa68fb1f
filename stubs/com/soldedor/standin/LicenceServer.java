/*
 * Stand-in for the cleaner SDK's licence server (POST /verify, header X-TL-APIKEY), which can't be
 * reached here. It serves on 127.0.0.1 only and refuses every key with HTTP 403, so the API-key
 * check in com.soldedor.tools.ApiKeyChecker stays in force. Point the check at it with
 * -Dsoldedor.verifyUrl=http://127.0.0.1:<port>/verify (README, "Stand-ins").
 */
package com.soldedor.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class LicenceServer {

    /** Starts the server on 127.0.0.1 at the given port (0: any free port). */
    public static HttpServer start(int port) throws java.io.IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/verify", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                while (in.read() != -1) {
                    // the request body is read and ignored: no key is ever valid here
                }
            }
            byte[] body = "{\"status\":403,\"msg\":\"api key refused\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(403, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** The URL to put in the system property soldedor.verifyUrl. */
    public static String verifyUrl(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/verify";
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("licence stand-in refusing every key at " + verifyUrl(server));
    }
}
