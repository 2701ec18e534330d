package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Modrinth's API: a small HTTP server on 127.0.0.1 answering the one request the
 * update checker makes, GET /v2/project/{id}/version. Its versions file is a JSON object mapping
 * each project id to what that request returns (normally the array of version objects); an id
 * not in the file gets 404. Point the client at it with -Dmodid.modrinthApi=URL.
 * Usage: ModrinthStandIn VERSIONS_FILE [PORT]  (PORT 0 or none: any free port).
 */
public final class ModrinthStandIn {
    private static final Pattern VERSIONS_PATH = Pattern.compile("^/v2/project/([^/]+)/version/?$");
    private static final Gson GSON = new Gson();

    private static HttpServer server;

    private ModrinthStandIn() {}

    public static void main(String[] args) throws IOException {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: ModrinthStandIn VERSIONS_FILE [PORT]");
            System.exit(2);
        }
        String url = start(args.length == 2 ? Integer.parseInt(args[1]) : 0, Path.of(args[0]));
        System.out.println("Modrinth stand-in listening on " + url);
    }

    /**
     * Reads the versions file once and starts serving; port 0 takes any free port. Returns the
     * base URL, e.g. "http://127.0.0.1:41234". A server already running is stopped first.
     */
    public static synchronized String start(int port, Path versionsFile) throws IOException {
        JsonObject projects = JsonParser.parseString(Files.readString(versionsFile)).getAsJsonObject();
        stop();
        HttpServer created = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        created.createContext("/", exchange -> answer(exchange, projects));
        created.start();
        server = created;
        return "http://127.0.0.1:" + created.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void answer(HttpExchange exchange, JsonObject projects) throws IOException {
        try (exchange) {
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "{\"error\":\"method_not_allowed\"}");
                return;
            }
            Matcher matcher = VERSIONS_PATH.matcher(exchange.getRequestURI().getPath());
            JsonElement versions = matcher.matches() ? projects.get(matcher.group(1)) : null;
            if (versions == null) {
                send(exchange, 404, "{\"error\":\"not_found\",\"description\":\"the requested route or project does not exist\"}");
                return;
            }
            send(exchange, 200, GSON.toJson(versions));
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
