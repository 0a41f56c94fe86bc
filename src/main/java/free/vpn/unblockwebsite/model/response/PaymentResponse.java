/*
 * Gson maps a JSON response with the keys config and server into this object: one ConfigBean and a
 * list of Server entries. Either field stays null when its key is absent from the JSON.
 */
package free.vpn.unblockwebsite.model.response;

import com.google.gson.annotations.SerializedName;

import free.vpn.unblockwebsite.model.ConfigBean;
import free.vpn.unblockwebsite.model.Server;

import java.util.List;

public class PaymentResponse {

    @SerializedName("config")
    public ConfigBean config;
    @SerializedName("server")
    public List<Server> server;

    public ConfigBean getConfig() {
        return config;
    }

    public List<Server> getServer() {
        return server;
    }

    public void setConfig(ConfigBean config) {
        this.config = config;
    }

    public void setServer(List<Server> server) {
        this.server = server;
    }
}
