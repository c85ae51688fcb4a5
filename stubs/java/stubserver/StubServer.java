/*
 * Stand-in for the backend servers of the app and of the shop SDK (not reachable, served by no registry):
 * a small HTTP server on 127.0.0.1 that keeps its data in memory, seeded from stubs/stubserver/seed.json,
 * and answers the requests as the code builds them. Setting the system property guang.server to
 * baseUrl() points every server root of the app and the SDK at it.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    /** Seed file, looked up from the working directory and from the class location upwards. */
    static final String SEED = "stubs/stubserver/seed.json";

    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    final Store store;
    private final AppApi app;
    private final ForumApi forum;
    private final ShopApi shop;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        store = new Store(baseUrl, readSeed());
        app = new AppApi(store);
        forum = new ForumApi(store);
        shop = new ShopApi(store);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
    }

    /** Starts a server on the port (0 = a free one); returns once it is listening. */
    public static StubServer start(int port) throws IOException {
        StubServer stub = new StubServer(port);
        stub.server.start();
        return stub;
    }

    /** http://127.0.0.1:PORT, without a trailing slash. */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(stub.baseUrl());
    }

    private void answer(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request req = Request.read(exchange);
            synchronized (store) {
                reply = route(req);
            }
        } catch (RuntimeException e) {
            reply = Reply.status(500, "{\"errcode\":500,\"errMessage\":\"" + e + "\"}");
        }
        if (reply == null) {
            reply = Reply.status(404, "{\"errcode\":404,\"errMessage\":\"not found\"}");
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private Reply route(Request req) {
        String method = req.param("method");
        if (method.length() > 0) {
            return app.method(method, req);
        }
        String path = req.path.trim();
        int api = path.indexOf("/api/");
        if (api >= 0) {
            return forum.api(path.substring(api + 5), req);
        }
        if (path.startsWith("/upload/")) {
            Store.Upload upload = store.uploads.get(path);
            return upload == null ? null : Reply.bytes(upload.contentType, upload.data);
        }
        if (path.startsWith("/img/") || path.matches(".*\\.(png|jpg|jpeg|gif|webp)")) {
            return Reply.bytes("image/png", Store.placeholderPng());
        }
        if (path.endsWith("/dressing/activity/uploadPic")) {
            return app.activityUpload(req);
        }
        if (path.endsWith(".html")) {
            return app.page(path);
        }
        Reply reply = shop.route(path, req);
        if (reply == null && req.verb.equals("GET")) {
            // Web pages the app opens on a host pointed here (help, guides, community).
            return app.page(path);
        }
        return reply;
    }

    private static JsonObject readSeed() throws IOException {
        File file = findSeed(new File("").getAbsoluteFile());
        if (file == null) {
            try {
                file = findSeed(new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
            } catch (Exception e) {
                file = null;
            }
        }
        if (file == null) {
            throw new IOException("seed file not found: " + SEED);
        }
        InputStream in = new java.io.FileInputStream(file);
        try {
            return JsonParser.parseString(new String(readAll(in), StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            in.close();
        }
    }

    private static File findSeed(File dir) {
        for (File d = dir; d != null; d = d.getParentFile()) {
            File f = new File(d, SEED);
            if (f.isFile()) {
                return f;
            }
        }
        return null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A request as the server sees it: path, query and form parameters, uploaded files. */
    static class Request {
        String verb;
        String path;
        final Map<String, String> params = new LinkedHashMap<String, String>();
        final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        final Map<String, String> fileTypes = new LinkedHashMap<String, String>();
        JsonElement json;

        static Request read(HttpExchange exchange) throws IOException {
            Request req = new Request();
            req.verb = exchange.getRequestMethod();
            req.path = exchange.getRequestURI().getRawPath();
            try {
                req.path = URLDecoder.decode(req.path, "UTF-8");
            } catch (IllegalArgumentException e) {
                // kept raw
            }
            parseForm(exchange.getRequestURI().getRawQuery(), req.params);
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null || body.length == 0) {
                return req;
            }
            String lower = type.toLowerCase();
            if (lower.startsWith("multipart/form-data")) {
                String boundary = type.substring(type.indexOf("boundary=") + 9);
                if (boundary.indexOf(';') >= 0) {
                    boundary = boundary.substring(0, boundary.indexOf(';'));
                }
                req.parseMultipart(body, boundary.replace("\"", "").trim());
            } else if (lower.startsWith("application/json")) {
                req.json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (req.json.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : req.json.getAsJsonObject().entrySet()) {
                        if (e.getValue().isJsonPrimitive()) {
                            req.params.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), req.params);
            }
            return req;
        }

        static void parseForm(String form, Map<String, String> into) {
            if (form == null) {
                return;
            }
            for (String pair : form.split("&")) {
                if (pair.length() == 0) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(decode(key), decode(value));
            }
        }

        static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF after the delimiter
                int next = indexOf(body, delimiter, start);
                if (next < 0) {
                    break;
                }
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headerEnd < 0 || headerEnd > next) {
                    break;
                }
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int dataStart = headerEnd + 4;
                int dataEnd = next - 2; // CRLF before the next delimiter
                byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
                System.arraycopy(body, dataStart, data, 0, data.length);
                String name = headerValue(headers, "name");
                String partType = null;
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) {
                        partType = line.substring(13).trim();
                    }
                }
                if (headerValue(headers, "filename") != null || (partType != null && !partType.startsWith("text/"))) {
                    files.put(name, data);
                    fileTypes.put(name, partType == null ? "application/octet-stream" : partType);
                } else if (name != null) {
                    params.put(name, new String(data, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static String headerValue(String headers, String key) {
            int i = headers.indexOf(" " + key + "=\"");
            if (i < 0) {
                i = headers.indexOf(";" + key + "=\"");
            }
            if (i < 0) {
                return null;
            }
            int from = i + key.length() + 3;
            return headers.substring(from, headers.indexOf('"', from));
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        /** The parameter, or "" when it is absent. */
        String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }

        int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    /** What the server sends back. */
    static class Reply {
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] body;

        static Reply json(JsonElement json) {
            return text(json.toString());
        }

        static Reply text(String text) {
            Reply reply = new Reply();
            reply.body = text.getBytes(StandardCharsets.UTF_8);
            return reply;
        }

        static Reply status(int status, String text) {
            Reply reply = text(text);
            reply.status = status;
            return reply;
        }

        static Reply bytes(String contentType, byte[] body) {
            Reply reply = new Reply();
            reply.contentType = contentType;
            reply.body = body;
            return reply;
        }
    }
}
