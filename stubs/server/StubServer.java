/*
 * Stand-in for the outside servers that can't be had here: the conference's API (survey uploads),
 * its tile host (site map tiles) and the crash-report endpoint. It stores each POST body under its
 * folder by the request's path and answers a GET with the file at that path, 404 when there is none.
 * Run: java stubs/server/StubServer.java PORT FOLDER
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StubServer {
    public static HttpServer start(int port, final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(folder, exchange.getRequestURI().getPath());
                byte[] body = new byte[0];
                int status = 404;
                if ("POST".equals(exchange.getRequestMethod())) {
                    file.getParentFile().mkdirs();
                    Files.copy(exchange.getRequestBody(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    status = 201;
                } else if (file.isFile()) {
                    body = Files.readAllBytes(file.toPath());
                    status = 200;
                }
                exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Stand-in server on http://localhost:" + server.getAddress().getPort() + "/ serving " + args[1]);
    }
}
