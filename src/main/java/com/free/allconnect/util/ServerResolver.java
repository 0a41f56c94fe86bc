/*
 * Static helpers over country and server beans: the ping choice reads the ping times that
 * PingUtils writes, and findServer searches the ConfigManager lists.
 */
package com.free.allconnect.util;

import android.text.TextUtils;

import com.free.allconnect.ConfigManager;
import com.free.allconnect.bean.CountryBean;
import com.free.allconnect.bean.ServerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks servers: the lowest ping or the lowest load of a country's servers (null when it has
 * none), and the servers a default-server id names.
 */
public class ServerResolver {

    public static ServerBean getPingServer(CountryBean country) {
        ServerBean best = null;
        // A country with no sub-items, or an empty list, gives null.
        if (country.getSubItems() != null) {
            for (ServerBean server : country.getSubItems()) {
                // Strict less-than: on a tie the first server in the list wins, and unlike
                // PingServer, a 1000 ms unreachable server can still be chosen when all of them
                // are.
                if (best == null || server.getPingTime() < best.getPingTime()) {
                    best = server;
                }
            }
        }
        return best;
    }

    public static ServerBean getDelayServer(CountryBean country) {
        // Gives the same result as getPingServer.
        return getPingServer(country);
    }

    public static ServerBean getFastestServer(CountryBean country) {
        return getPingServer(country);
    }

    public static ServerBean getBestServer(CountryBean country) {
        return getPingServer(country);
    }

    public static ServerBean getLoadServer(CountryBean country) {
        ServerBean best = null;
        if (country.getSubItems() != null) {
            for (ServerBean server : country.getSubItems()) {
                // Lowest load wins, with the first in the list winning on a tie.
                if (best == null || server.getLoad() < best.getLoad()) {
                    best = server;
                }
            }
        }
        return best;
    }

    /**
     * Hosts of the servers the id names: by host, alias or country code.
     */
    public static List<String> resolveHost(String serverId, List<ServerBean> servers) {
        List<String> hosts = new ArrayList<>();
        for (ServerBean server : servers) {
            // A server that matches on more than one field is added once; two servers with the
            // same host each add it.
            if (TextUtils.equals(serverId, server.getHost()) || TextUtils.equals(serverId, server.getAliaName())
                    || TextUtils.equals(serverId, server.getCountry())) {
                hosts.add(server.getHost());
            }
        }
        return hosts;
    }

    /**
     * The server of the first host, looked up in the free list, then the VIP list.
     */
    public static ServerBean findServer(List<String> hosts) {
        // Checked first, so an empty list never touches ConfigManager.
        if (hosts.isEmpty()) {
            return null;
        }
        // A copy, so adding the VIP list leaves ConfigManager's lists unchanged; free entries come
        // first, so a host found in both lists yields the free one.
        List<ServerBean> servers = new ArrayList<>(ConfigManager.getInstance().getServerList());
        servers.addAll(ConfigManager.getInstance().getVipServerList());
        for (ServerBean server : servers) {
            if (TextUtils.equals(hosts.get(0), server.getHost())) {
                return server;
            }
        }
        return null;
    }
}
