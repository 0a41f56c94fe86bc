// Small working replacement of the server-list service the older home and server screens fetch
// from (ServerListRequestHandler, ConfigFetcher); it can't be had here. It answers every GET with the
// lists it was started with, in the shape ServerConfig parses: {"ssh": [...], "ovpn": {"server": [...]}},
// each list a JSON array of servers ({"country": "DE", "ip": "127.0.0.1", ...}).
// Run: java -cp target/classes lookup.ServerListServer PORT SSH_JSON OVPN_JSON, then point the
// setting "server_list_url" (AppPrefs preference or System property) at http://127.0.0.1:PORT/.
package lookup;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ServerListServer {
    private final HttpServer server;

    public ServerListServer(int port, String ssh, String ovpn) throws IOException {
        byte[] body = ("{\"ssh\":" + ssh + ",\"ovpn\":{\"server\":" + ovpn + "}}").getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new ServerListServer(Integer.parseInt(args[0]), args[1], args[2]);
    }
}
