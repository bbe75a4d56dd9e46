// Stand-in for the forum's server: members, threads, posts and sessions in memory, seeded from
// forum-data.txt beside it, answering the forum module's requests with JSON over HTTP on loopback.
// Start: java stubs/forum-server/ForumServer.java stubs/forum-server/forum-data.txt 8085
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class ForumServer {
    /** A visitor's session; member is null for a guest. */
    public static final class Session {
        public String[] member;
        String token;
    }

    private final Map<String, String> info = new LinkedHashMap<>();
    public final Map<String, String> config = new ConcurrentHashMap<>();
    /** Records by type: member (id, name, password, avatar file), thread (id, title), post (id, thread, member). */
    public final Map<String, List<String[]>> records = new ConcurrentHashMap<>();
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    public final HttpServer http;
    private final Path folder;

    public static void main(String[] args) throws IOException {
        ForumServer server = new ForumServer(Paths.get(args[0]), Integer.parseInt(args[1]));
        System.out.println("forum server on http://127.0.0.1:" + server.http.getAddress().getPort());
    }

    public ForumServer(Path data, int port) throws IOException {
        folder = data.toAbsolutePath().getParent();
        for (String line : Files.readAllLines(data)) {
            String[] fields = line.split("\\|", -1);
            if (fields[0].equals("info") || fields[0].equals("config")) {
                (fields[0].equals("info") ? info : config).put(fields[1], fields[2]);
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                records.computeIfAbsent(fields[0], k -> new ArrayList<>()).add(Arrays.copyOfRange(fields, 1, fields.length));
            }
        }
        for (String type : new String[] {"member", "thread", "post"}) {
            records.putIfAbsent(type, new ArrayList<>());
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            Path file = folder.resolve(Paths.get(path).getFileName().toString());
            boolean found = Files.exists(file);
            send(exchange, found ? 200 : 404, found ? Files.readAllBytes(file) : new byte[0]);
            return;
        }
        String cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
        String id = cookie.startsWith("sid=") ? cookie.substring(4) : null;
        if (id == null || !sessions.containsKey(id)) {
            id = UUID.randomUUID().toString();
            sessions.put(id, new Session());
            exchange.getResponseHeaders().add("Set-Cookie", "sid=" + id + "; Path=/");
        }
        Session session = sessions.get(id);
        String token = exchange.getRequestHeaders().getFirst("X-Session-Token");
        boolean signedIn = session.member != null && session.token.equals(token);
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String json;
        switch (path) {
            case "/info":
                json = object(info);
                break;
            case "/config":
                json = object(config);
                break;
            case "/login":
                json = "{\"success\":false,\"message\":\"Wrong name or password\"}";
                for (String[] member : records.get("member")) {
                    if (member[1].equals(form.get("username")) && member[2].equals(form.get("password"))) {
                        session.member = member;
                        session.token = UUID.randomUUID().toString();
                        json = "{\"success\":true,\"token\":" + quote(session.token) + "}";
                    }
                }
                break;
            case "/user":
                json = !signedIn ? "{\"success\":false}" : "{\"success\":true,\"userId\":" + session.member[0]
                        + ",\"userName\":" + quote(session.member[1]) + ",\"avatarUrl\":"
                        + quote(session.member[3].isEmpty() ? "" : "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/" + session.member[3]) + "}";
                break;
            case "/logout":
                sessions.remove(id);
                json = "{\"success\":" + signedIn + "}";
                break;
            case "/statistics":
                String closed = config.getOrDefault("statisticsClosed", "");
                json = closed.isEmpty() ? "{\"success\":true,\"data\":" + statistics() + "}"
                        : "{\"success\":false,\"message\":" + quote(closed) + "}";
                break;
            default:
                send(exchange, 404, new byte[0]);
                return;
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    /** The counters named in config "statistics", counted from the data and the sessions. */
    private String statistics() {
        Map<String, Long> all = Map.of(
                "totalThreads", (long) records.get("thread").size(),
                "totalPosts", (long) records.get("post").size(),
                "totalMembers", (long) records.get("member").size(),
                "activeMembers", records.get("post").stream().map(post -> post[2]).distinct().count(),
                "totalOnline", (long) sessions.size(),
                "guestOnline", sessions.values().stream().filter(s -> s.member == null).count());
        return Arrays.stream(config.getOrDefault("statistics", "").split(",")).filter(all::containsKey)
                .map(name -> quote(name) + ":" + all.get(name)).collect(Collectors.joining(",", "{", "}"));
    }

    private static String object(Map<String, String> map) {
        return map.entrySet().stream().map(e -> quote(e.getKey()) + ":" + quote(e.getValue())).collect(Collectors.joining(",", "{", "}"));
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
