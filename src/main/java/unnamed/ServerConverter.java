/*
 * One static mapping from a Server to the Bundle-backed profile that VpnManager.connect hands to
 * the engine.
 */
package unnamed;

import free.vpn.unblockwebsite.model.Server;

public class ServerConverter {

    /**
     * Builds the engine profile of a server. The engine stand-in reads only "host", so the tunnel
     * settings in config are not copied.
     */
    public static ServerInfo.Profile toProfile(Server server, ServerConfig config) {
        ServerInfo.Profile profile = new ServerInfo.Profile();
        profile.data.putString("host", server.ip());
        // ServerInfo.Profile.country reads this key back.
        profile.data.putString("country", server.country());
        return profile;
    }
}
