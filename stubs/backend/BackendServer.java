/*
 * Stand-in for the app's REST backend (the reader API), which can't be had here: a small HTTP
 * server on the JDK's com.sun.net.httpserver that keeps its data in memory, loaded from the
 * seed files (*.json) beside this file, and does the work of each endpoint that the app calls.
 * Runs and tests start it on this machine; the app's api_base_url setting points at it.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every request goes through serve. It lower-cases header names and merges the URL query and the
 * url-encoded body into one parameter map, where a body value wins on a repeated name. It then
 * tries the routes in the order they were added, against the path after PREFIX. The first route
 * whose method and whole-path regex match gets the regex groups and runs. The reply is 404 when no
 * route matches, and 500 with the exception text when anything throws. login, signup and the
 * registered route classes share data and the token map, which session fills with a random token
 * for each sign-in.
 */
public class BackendServer {
    public static final String PREFIX = "/readerapi/";

    /** One call: the path's captured groups, the query and form parameters, the headers. */
    public static class Request {
        public final String method;
        public final List<String> groups = new ArrayList<>();
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();

        Request(String method) {
            this.method = method;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    public static class Reply {
        final int status;
        final String body;

        public Reply(int status, Object body) {
            this.status = status;
            this.body = String.valueOf(body);
        }
    }

    public interface Handler {
        Reply handle(Request request) throws JSONException;
    }

    private static class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final HttpServer server;
    /** All the backend's data: users, organisations and what later calls add. */
    public final JSONObject data;

    /** Loads every seed file of seedDir; each adds its top-level keys to data. */
    public BackendServer(Path seedDir, int port) throws IOException, JSONException {
        data = new JSONObject();
        try (DirectoryStream<Path> seeds = Files.newDirectoryStream(seedDir, "*.json")) {
            for (Path seed : seeds) {
                JSONObject part = new JSONObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
                for (Iterator<String> keys = part.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // A key found in two seed files keeps the value from whichever file the
                    // directory listing yields last, and that listing order is not fixed.
                    data.put(key, part.get(key));
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::serve);
        route("POST", "users/login", this::login);
        route("POST", "users/signup", this::signup);
        CheckoutRoutes.register(this);
        StoreRoutes.register(this);
        ReaderRoutes.register(this);
        CommunityRoutes.register(this);
    }

    public void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    public void start() {
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Where the string stands in the array, or -1 (also for no array). */
    public static int indexOf(JSONArray array, String value) throws JSONException {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return i;
            }
        }
        return -1;
    }

    public static Reply error(int status, String message) throws JSONException {
        return new Reply(status, new JSONObject().put("message", message));
    }

    /** The user an authToken header was issued to, or null. */
    public JSONObject caller(Request request) throws JSONException {
        return findUser("userId", tokens.get(request.headers.get("authtoken")));
    }

    public JSONObject findUser(String key, String value) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).optString(key).equalsIgnoreCase(String.valueOf(value))) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private Reply login(Request request) throws JSONException {
        JSONObject user = findUser("email", request.param("email"));
        if (user == null || !user.getString("password").equals(request.param("password"))) {
            return error(401, "Invalid e-mail or password");
        }
        return session(user, request);
    }

    private Reply signup(Request request) throws JSONException {
        if (request.param("email").isEmpty() || request.param("password").length() < 6) {
            return error(400, "Enter an e-mail and a password of at least 6 characters");
        }
        if (findUser("email", request.param("email")) != null) {
            return error(409, "An account with this e-mail already exists");
        }
        JSONObject user = new JSONObject()
                .put("userId", String.valueOf(data.getJSONArray("users").length() + 1))
                .put("fname", request.param("fname"))
                .put("email", request.param("email"))
                .put("password", request.param("password"))
                .put("profilePicVersion", "0");
        data.getJSONArray("users").put(user);
        return session(user, request);
    }

    /** A sign-in's answer: a new token, the user (less the password), the organisation's settings. */
    private Reply session(JSONObject user, Request request) throws JSONException {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.getString("userId"));
        JSONObject shown = new JSONObject(user.toString());
        shown.remove("password");
        // A request without an orgid header uses organisation 1. An organisation missing from data
        // makes getJSONObject throw, which serve turns into a 500 reply.
        JSONObject org = data.getJSONObject("organizations").getJSONObject(request.headers.getOrDefault("orgid", "1"));
        return new Reply(200, new JSONObject()
                .put("authToken", token)
                .put("user", shown)
                .put("settings", org.getJSONObject("settings"))
                .put("serverTime", System.currentTimeMillis()));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            Request request = new Request(exchange.getRequestMethod());
            exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
            parse(exchange.getRequestURI().getRawQuery(), request.params);
            parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), request.params);
            reply = error(404, "No such endpoint: " + path);
            if (path.startsWith(PREFIX)) {
                String rest = path.substring(PREFIX.length());
                for (Route route : routes) {
                    Matcher m = route.path.matcher(rest);
                    if (route.method.equals(request.method) && m.matches()) {
                        for (int i = 1; i <= m.groupCount(); i++) {
                            request.groups.add(m.group(i));
                        }
                        synchronized (this) {
                            reply = route.handler.handle(request);
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            reply = new Reply(500, "{\"message\":\"" + e + "\"}");
        }
        byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (reply.body.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A handler of its own for the paths under PREFIX + path, for bodies that are not forms. */
    public void context(String path, com.sun.net.httpserver.HttpHandler handler) {
        server.createContext(PREFIX + path, handler);
    }
}
