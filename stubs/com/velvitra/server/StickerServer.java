// Stand-in for the sticker server (the app's real backend is not available): a small HTTP server
// serving the category list (list.json), the store list (apk.json), sticker archives
// (stickers/<name>.zip) and icons from a data folder it is given.
// Run: mvn -B -q compile && java -cp target/classes com.velvitra.server.StickerServer stubs/sticker-server-data [port]
package com.velvitra.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class StickerServer {
    public static final int DEFAULT_PORT = 8089;

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: StickerServer <dataDir> [port]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        start(new File(args[0]), port);
        System.out.println("Sticker server on http://127.0.0.1:" + port + "/ serving " + new File(args[0]).getAbsolutePath());
    }

    /** Starts serving dataDir on 127.0.0.1:port; stop it with stop(0). */
    public static HttpServer start(File dataDir, int port) throws IOException {
        final Path root = dataDir.toPath().toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
                if (!"GET".equals(exchange.getRequestMethod()) || !file.startsWith(root) || !Files.isRegularFile(file)) {
                    send(exchange, 404, "text/plain", "not found".getBytes());
                } else {
                    send(exchange, 200, contentType(file.toString()), Files.readAllBytes(file));
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        if (name.endsWith(".zip")) return "application/zip";
        if (name.endsWith(".png")) return "image/png";
        return "application/octet-stream";
    }
}
