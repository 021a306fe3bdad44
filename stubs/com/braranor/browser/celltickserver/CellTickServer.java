// Stand-in for the CellTick content API (can't be had): a loopback server serving its data files.
package com.braranor.browser.celltickserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braranor.browser.configserver.ConfigServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the CellTick content API (mediaApi/v1.0), which can't be had: a loopback HTTP
 * server answering the two requests of CellTickDataProvider from a data directory.
 * <ul>
 * <li>"category": the category list, {"totalItems", "categories"}, from "category_LANGUAGE.json"
 * or else "category.json".</li>
 * <li>"content": the articles of the categories named in the "category" parameter (ids, comma
 * separated), each from "content/ID.json" (a JSON array of articles), in that order, paged by
 * "offset" and "limit": {"totalItems", "content"}.</li>
 * </ul>
 * Both need the "key" parameter; a missing data file gives 404. Point the app at it with the
 * system property "celltick.server.url" set to {@link #getBaseUrl()}.
 * Run alone: java com.braranor.browser.celltickserver.CellTickServer DATA_DIR [PORT]
 */
public class CellTickServer {

    private final HttpServer mServer;
    private final File mDataDir;

    public CellTickServer(File dataDir, int port) throws IOException {
        mDataDir = dataDir;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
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

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> params = ConfigServer.parseQuery(exchange.getRequestURI().getRawQuery());
        if (!params.containsKey("key")) {
            send(exchange, 401, "{\"error\":\"key required\"}");
        } else if ("category".equals(path)) {
            File file = new File(mDataDir, "category_" + params.get("language") + ".json");
            if (!file.isFile()) {
                file = new File(mDataDir, "category.json");
            }
            if (file.isFile()) {
                send(exchange, 200, read(file));
            } else {
                send(exchange, 404, "{\"error\":\"no categories\"}");
            }
        } else if ("content".equals(path)) {
            JSONArray articles = new JSONArray();
            String ids = params.get("category");
            for (String id : (ids == null ? "" : ids).split(",")) {
                File file = new File(mDataDir, "content/" + id.trim() + ".json");
                if (!id.trim().isEmpty() && !id.contains("..") && file.isFile()) {
                    articles.addAll(JSON.parseArray(read(file)));
                }
            }
            int offset = Math.max(0, parseInt(params.get("offset"), 0));
            int limit = Math.max(0, parseInt(params.get("limit"), 10));
            List<Object> page = articles.subList(Math.min(offset, articles.size()), Math.min(offset + limit, articles.size()));
            JSONObject body = new JSONObject();
            body.put("totalItems", articles.size());
            body.put("content", page);
            send(exchange, 200, body.toJSONString());
        } else {
            send(exchange, 404, "{\"error\":\"not found\"}");
        }
    }

    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }
}
