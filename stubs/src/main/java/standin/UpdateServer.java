// Stand-in host for the plug-in (not a rebuilt server): loads it and does the server's part so that its code runs.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

/**
 * A small update server on this machine for the plug-in's update check: answers every GET with
 * {"server":{"version":SERVER},"bbb":{"version":BBB}}. Started as {@code standin.UpdateServer PORT SERVER BBB}.
 */
public final class UpdateServer {
    private UpdateServer() {
    }

    public static HttpServer start(int port, String serverVersion, String bbbVersion) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        byte[] body = ("{\"server\":{\"version\":\"" + serverVersion + "\"},\"bbb\":{\"version\":\"" + bbbVersion + "\"}}")
                .getBytes(StandardCharsets.UTF_8);
        http.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        return http;
    }

    public static void main(String[] args) throws IOException {
        HttpServer http = start(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("Update server on http://127.0.0.1:" + http.getAddress().getPort() + "/");
    }
}
