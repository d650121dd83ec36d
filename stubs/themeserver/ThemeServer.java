// Stand-in for the theme catalogue server the app asks for its theme grid and emoji styles
// (JDK only). It answers GET /themes?action=get_theme&id=N&flag=no from a data file of its own
// (themes.txt beside this file: id,package,thumbnail) and serves the thumbnails under /thumbs/.
// Each image address is built from the request's own host, without "http://", as the app expects.
// Run from the project root: java stubs/themeserver/ThemeServer.java [port, default 8080]
package themeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ThemeServer {
    public static final File DIR = new File("stubs/themeserver");

    public static HttpServer start(int port, final File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/themes", exchange -> {
            String id = "";
            for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
                if (pair.startsWith("id=")) {
                    id = pair.substring(3);
                }
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            StringBuilder json = new StringBuilder("{\"items\":[");
            for (String line : Files.readAllLines(data.toPath())) {
                String[] fields = line.split(",");
                if (fields.length == 3 && fields[0].equals(id)) {
                    json.append(json.length() > 10 ? "," : "").append("{\"packageName\":\"").append(fields[1])
                            .append("\",\"imageUrl\":\"").append(host).append("/thumbs/").append(fields[2]).append("\"}");
                }
            }
            send(exchange, 200, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/thumbs/", exchange -> {
            File file = new File(DIR, new File(exchange.getRequestURI().getPath()).getName());
            if (file.getName().endsWith(".png") && file.isFile()) {
                send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port, new File(DIR, "themes.txt"));
        System.out.println("Theme server on http://localhost:" + port + "/themes");
    }
}
