/*
 * Stand-in for the outside news sites that FinanceNews reads (this machine can't reach them).
 * A plain HTTP server on 127.0.0.1 that the emulator's JVM uses as its HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=N). Each GET for http://<host>/<path> is answered
 * from the file <folder>/<host>/<path>: 200 with its bytes, or 404 where there is no such file.
 *
 * Start: java stubs/NewsSiteStub.java PORT FOLDER
 */
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class NewsSiteStub {
  public static HttpServer start(int port, final File folder) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", (HttpExchange exchange) -> {
      // A proxied request names the whole URL; a direct one only its path.
      URI uri = exchange.getRequestURI();
      String host = uri.getHost() != null ? uri.getHost()
          : exchange.getRequestHeaders().getFirst("Host").split(":")[0];
      File file = new File(new File(folder, host), uri.getPath());
      boolean found = file.isFile();
      byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
      exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    return server;
  }

  public static void main(String[] args) throws IOException {
    start(Integer.parseInt(args[0]), new File(args[1]));
    System.out.println("news-site stand-in on 127.0.0.1:" + args[0] + " serving " + args[1]);
  }
}
