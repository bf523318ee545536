/*
 * Stand-in for the game's account and order server (a game's server, not rebuilt here): a small
 * HTTP server on this machine that answers each POSTed JSON request from its input, keeping its
 * users, sessions, bindings and orders in memory. AccountRoutes and OrderRoutes hold the answers.
 */
package com.dravorio.server;

import android.util.Log;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class StubServer {
    private static HttpServer server;

    /** Starts the server once, on the port of the given address (e.g. http://localhost:18480). */
    public static synchronized void start(String serverUrl) throws Exception {
        if (server != null) {
            return;
        }
        URI uri = URI.create(serverUrl);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            int status = 200;
            String answer;
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                JSONObject request = new JSONObject(body.toString("UTF-8"));
                JSONObject response = path.startsWith("/order/")
                        ? OrderRoutes.handle(path, request) : AccountRoutes.handle(path, request);
                if (response == null) {
                    status = 404;
                    answer = "";
                } else {
                    answer = response.toString();
                }
            } catch (Exception e) {
                status = 400;
                answer = String.valueOf(e);
            }
            Log.i("StubServer", path + " -> " + status + " " + answer);
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    /** Stops the server, as when the device cannot reach it; start runs it again. */
    public static synchronized void stop() {
        server.stop(0);
        server = null;
    }
}
