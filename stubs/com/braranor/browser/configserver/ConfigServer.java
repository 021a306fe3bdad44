// Stand-in for the remote config server that dataprovider's RestInterface calls (it can't be had):
// a loopback HTTP server answering each path from the data files it is given.
package com.braranor.browser.configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the remote config server that RestInterface (dataprovider) calls, which can't be
 * had. A loopback HTTP server: each request path (GET or POST alike) is answered from the data
 * directory it is given, "v1/api/newage" from "v1/api/newage.json" and any other file (e.g. the
 * ad-block whitelist) from the file of that path; a missing file gives 404. The feedback post
 * "v1/app_feedback/post" is accepted and its parameters kept. Point the app at it with the system
 * property "config.server.url" set to {@link #getBaseUrl()}.
 * Run alone: java com.braranor.browser.configserver.ConfigServer DATA_DIR [PORT]
 */
public class ConfigServer {

    public static final String FEEDBACK_PATH = "v1/app_feedback/post";

    private final HttpServer mServer;
    private final File mDataDir;
    private final List<String> mRequestedPaths = Collections.synchronizedList(new ArrayList<String>());
    private final List<Map<String, String>> mFeedback = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public ConfigServer(File dataDir, int port) throws IOException {
        mDataDir = dataDir;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /** The paths asked for so far, in order, without the leading "/". */
    public List<String> getRequestedPaths() {
        synchronized (mRequestedPaths) {
            return new ArrayList<>(mRequestedPaths);
        }
    }

    /** The parameters of each feedback post received so far. */
    public List<Map<String, String>> getFeedback() {
        synchronized (mFeedback) {
            return new ArrayList<>(mFeedback);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            mRequestedPaths.add(path);
            if (FEEDBACK_PATH.equals(path)) {
                mFeedback.add(parseQuery(exchange.getRequestURI().getRawQuery()));
                send(exchange, 200, "application/json", "{\"code\":0}".getBytes("UTF-8"));
                return;
            }
            File json = new File(mDataDir, path + ".json");
            File file = new File(mDataDir, path);
            if (!path.contains("..") && json.isFile()) {
                send(exchange, 200, "application/json; charset=utf-8", Files.readAllBytes(json.toPath()));
            } else if (!path.contains("..") && file.isFile()) {
                send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Decodes a URL query into its parameters; the CellTick stand-in parses its queries the same way. */
    public static Map<String, String> parseQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> map = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return map;
    }
}
