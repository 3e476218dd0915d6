/*
 * Stand-in for the two feed hosts, dust-feed.example and air-data.example, which can't be reached
 * here: a small HTTPS server on 127.0.0.1:443 that serves the files of a folder, the URL path being
 * the file's path in it (404 for a missing file), read anew on each request. The JVM settings in
 * pom.xml point both host names at this machine and make the JVM trust this server's key.
 */
package feed;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.net.ssl.SSLContext;

public class FeedServer {
    private final HttpsServer server;

    public FeedServer(Path folder) throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", exchange -> {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1));
            if (Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
