// Small working replacement of the IP-lookup services that AppInfo.getIpInfoUrl()/getIpApiUrl() name
// (they can't be had here). It answers every GET with the caller's own address and the country it was
// started with, in the two shapes the app parses (IPBean: "country"; IPApiBean: "countryCode").
// Run: java -cp target/classes lookup.IpLookupServer PORT COUNTRY, then point the settings
// "ip_info_url" and "ip_api_url" at http://127.0.0.1:PORT/info and http://127.0.0.1:PORT/api.
package lookup;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class IpLookupServer {
    private final HttpServer server;

    public IpLookupServer(int port, String country) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
            boolean api = exchange.getRequestURI().getPath().startsWith("/api");
            String body = api ? "{\"status\":\"success\",\"query\":\"" + ip + "\",\"countryCode\":\"" + country + "\"}"
                    : "{\"ip\":\"" + ip + "\",\"country\":\"" + country + "\"}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new IpLookupServer(Integer.parseInt(args[0]), args[1]);
    }
}
