/*
 * Gson fills the public fields by name from the JSON. The getters return them unchanged, so either
 * may be null when its key is missing.
 */
package unnamed;

import free.vpn.unblockwebsite.model.Server;
import free.vpn.unblockwebsite.model.response.PaymentResponse;

import java.util.List;

/**
 * The server list answer, read by Gson: {"ssh": [server...], "ovpn": {"config": {...}, "server": [server...]}}.
 */
public class ServerConfig {
    public List<Server> ssh;
    public PaymentResponse ovpn;

    public List<Server> getSshServers() {
        return ssh;
    }

    public PaymentResponse getOvpnConfig() {
        return ovpn;
    }
}
