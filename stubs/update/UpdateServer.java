/*
 * Stand-in for the app's update server (the hosts update.example and www.examplecorp.example
 * that Settings and Main ask for Update_zh.xml / Update_en.xml): an HTTP server on 127.0.0.1:80
 * that serves the files of this folder by the last part of the request path, whatever folders
 * the path names before it; a missing file is 404. The hosts file beside it points those names
 * at this machine. Start it with: java stubs/update/UpdateServer.java (port 80 needs root).
 */
package update;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer {

    public static HttpServer start(File dir) throws IOException {
        InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        HttpServer server = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            File file = new File(dir, path.substring(path.lastIndexOf('/') + 1));
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(new File(args.length > 0 ? args[0] : "stubs/update"));
    }
}
