// Stand-in for the sticker-shop server, which can't be had here: serves catalogue.json and the
// placeholder pack files of this folder over HTTP on 127.0.0.1. The app finds it through the
// "shop_url" preference, else the shop_url string (http://127.0.0.1:8311/).
// Start it from the project folder: java stubs/sticker/shop/ShopServer.java [port] (8311 if none).
package sticker.shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ShopServer {
    public static final File FOLDER = new File("stubs/sticker/shop");

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8311);
        System.out.println("sticker shop stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    // Port 0 takes a free port; getAddress().getPort() tells which.
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Only plain file names of this folder, e.g. /catalogue.json or /dots_pink.png.
                String name = exchange.getRequestURI().getPath().substring(1);
                File file = new File(FOLDER, name);
                boolean found = name.matches("[\\w.-]+") && file.isFile();
                byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
                exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }
}
