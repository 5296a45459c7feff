package com.raltetix.news.pinbolankao;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * The update server in tests: serves version.json with the given version and update.apk on a free
 * localhost port, and points AppConfig.updateUrl at it.
 */
class TestServer {

    static final byte[] APK = {'P', 'K', 5, 6, 0, 0};

    static String base;

    static HttpServer start(String version) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        base = "http://localhost:" + server.getAddress().getPort();
        serve(server, "/version.json", ("{\"version\": \"" + version + "\", \"info\": \"Line one\\\\nLine two\", \"url\": \""
                + base + "/update.apk\"}").getBytes("UTF-8"));
        serve(server, "/update.apk", APK);
        server.start();
        AppConfig.updateUrl = base + "/version.json";
        return server;
    }

    private static void serve(HttpServer server, String path, final byte[] body) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
    }
}
