/*
 * Stand-in for the content API server, which can't be had here: a small HTTP server on the
 * loopback address, plain JDK only. GET /api/v1/content/All?id=ID answers 200 with that id's
 * JSON object from the data file (one object a line, content.jsonl beside this folder), and 404
 * for an id it doesn't hold. Start it from the project's root with
 *   java stubs/content-server/contentserver/ContentServer.java [port] [data file]
 * and point the app at it with -Dqrcode.api.server=http://localhost:PORT.
 */
package contentserver;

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
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentServer {
    static final String PATH = "/api/v1/content/All";
    private static final Pattern ID = Pattern.compile("\"id\"\\s*:\\s*\"([^\"]*)\"");

    private final Map<String, String> contents = new HashMap<>();
    private final HttpServer server;

    private ContentServer(int port, Path dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            Matcher id = ID.matcher(line);
            if (id.find()) {
                contents.put(id.group(1), line.trim());
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /**
     * Starts a server on the port (0 takes a free one) serving the data file's objects.
     */
    public static ContentServer start(int port, Path dataFile) throws IOException {
        ContentServer contentServer = new ContentServer(port, dataFile);
        contentServer.server.start();
        return contentServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = null;
        if ("GET".equals(exchange.getRequestMethod()) && PATH.equals(exchange.getRequestURI().getPath())) {
            body = contents.get(queryParameter(exchange.getRequestURI().getRawQuery(), "id"));
        }
        byte[] bytes = (body != null ? body : "{\"error\":\"not found\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body != null ? 200 : 404, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String queryParameter(String rawQuery, String name) throws IOException {
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                if (URLDecoder.decode(parts[0], "UTF-8").equals(name)) {
                    return parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "";
                }
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dataFile = Paths.get(args.length > 1 ? args[1] : "stubs/content-server/content.jsonl");
        ContentServer contentServer = start(port, dataFile);
        System.out.println("Content server on http://localhost:" + contentServer.getPort() + PATH
                + " with " + contentServer.contents.size() + " items");
    }
}
