// Replacement for the app's backend server (stubs/server): the real one can't be had here. A small
// HTTPS + HTTP server on this machine, its own process. State lives in memory, seeded from
// data.json beside this folder; requests change it for real. Keys are the app models' field names.
// Usage: java com.lorvotor.elementary.server.Server <keystore.p12> <data.json>
// Prints "PORTS <https> <http>" and runs until its standard input closes.
package com.lorvotor.elementary.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Server {

    /** One request: verb, path, query and form values, the account its token names (or null). */
    static final class Req {
        String method;
        String path;
        Matcher match;
        Map<String, String> query = new LinkedHashMap<>();
        Map<String, String> form = new LinkedHashMap<>();
        Map<String, Object> account;

        String param(String name) {
            String v = form.get(name);
            return v != null ? v : query.get(name);
        }

        int intParam(String name, int otherwise) {
            String v = param(name);
            try {
                return v == null || v.isEmpty() ? otherwise : Integer.parseInt(v);
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }
    }

    /** An answer: status, body and extra headers. */
    static final class Res {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        Map<String, String> headers = new LinkedHashMap<>();

        static Res json(int status, Object value) {
            Res r = new Res();
            r.status = status;
            r.body = Json.write(value).getBytes(StandardCharsets.UTF_8);
            return r;
        }
    }

    interface Handler {
        Res handle(Req req) throws IOException;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.handler = handler;
        }
    }

    final Map<String, Object> data;
    final File dir;
    final Map<String, Integer> tokens = new LinkedHashMap<>();
    final List<Route> routes = new ArrayList<>();
    /** The account of the request being served (null for none). */
    Map<String, Object> caller;
    String https;
    String http;

    @SuppressWarnings("unchecked")
    Server(File dataFile) throws IOException {
        dir = dataFile.getParentFile();
        data = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        for (Map<String, Object> a : list("accounts")) {
            tokens.put((String) a.get("token"), num(a.get("id")));
        }
        Api.register(this);
        Content.register(this);
        V3.register(this);
        WeChat.register(this);
    }

    void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> list(String name) {
        return (List<Map<String, Object>>) data.computeIfAbsent(name, k -> new ArrayList<>());
    }

    static int num(Object o) {
        return o == null ? 0 : ((Number) o).intValue();
    }

    Map<String, Object> find(String collection, int id) {
        for (Map<String, Object> m : list(collection)) {
            if (num(m.get("id")) == id) {
                return m;
            }
        }
        return null;
    }

    int nextId(String collection) {
        int max = 0;
        for (Map<String, Object> m : list(collection)) {
            max = Math.max(max, num(m.get("id")));
        }
        return max + 1;
    }

    String newToken(int accountId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, accountId);
        return token;
    }

    /** Replaces {https} and {http} in the seed's texts with this server's base URLs. */
    @SuppressWarnings("unchecked")
    Object expand(Object v) {
        if (v instanceof String) {
            return ((String) v).replace("{https}", https).replace("{http}", http);
        }
        if (v instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                out.put(e.getKey(), expand(e.getValue()));
            }
            return out;
        }
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<Object>) v) {
                out.add(expand(o));
            }
            return out;
        }
        return v;
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | IOException e) {
                m.put(k, v);
            }
        }
        return m;
    }

    private void serve(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req req = new Req();
            req.method = ex.getRequestMethod();
            req.path = ex.getRequestURI().getPath();
            req.query = parseQuery(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                req.form = parseQuery(new String(body, StandardCharsets.UTF_8));
            }
            String token = req.param("token");
            if (token == null || token.isEmpty()) {
                token = ex.getRequestHeaders().getFirst("Authorization");
            }
            if (token != null && tokens.containsKey(token)) {
                req.account = find("accounts", tokens.get(token));
            }
            res = null;
            for (Route r : routes) {
                Matcher m = r.path.matcher(req.path);
                if (r.method.equals(req.method) && m.matches()) {
                    req.match = m;
                    synchronized (this) {
                        caller = req.account;
                        res = r.handler.handle(req);
                    }
                    break;
                }
            }
            if (res == null) {
                res = Res.json(404, Map.of("message", "404 not found: " + req.method + " " + req.path));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            res = Res.json(500, Map.of("message", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        for (Map.Entry<String, String> h : res.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(res.body);
        }
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args[1]));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(ctx));
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.https = "https://localhost:" + secure.getAddress().getPort();
        server.http = "http://localhost:" + plain.getAddress().getPort();
        secure.createContext("/", server::serve);
        plain.createContext("/", server::serve);
        secure.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        plain.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(2));
        secure.start();
        plain.start();
        System.out.println("PORTS " + secure.getAddress().getPort() + " " + plain.getAddress().getPort());
        System.out.flush();
        while (System.in.read() != -1) {
            // runs until the starter closes our standard input
        }
        secure.stop(0);
        plain.stop(0);
    }
}
