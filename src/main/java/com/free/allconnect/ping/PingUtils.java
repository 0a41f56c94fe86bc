/*
 * Measures one TCP connect and writes the same time and reachability into all five ping fields of
 * the bean.
 */
package com.free.allconnect.ping;

import com.free.allconnect.bean.ServerBean;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Ping = the time a TCP connection to the server's host and port takes. 1000 ms is the limit: a
 * server that does not answer within it gets 1000 and counts as unreachable.
 */
public class PingUtils {
    private static final int TIMEOUT = 1000;

    public static void ping(ServerBean server) {
        long time = TIMEOUT;
        boolean connected = false;
        try (Socket socket = new Socket()) {
            // The name lookup happens here, before the clock starts, so DNS time is not counted; a
            // port out of range throws IllegalArgumentException.
            InetSocketAddress address = new InetSocketAddress(server.getHost(), server.getPort());
            long start = System.currentTimeMillis();
            socket.connect(address, TIMEOUT);
            // Clamped to the limit; e.g. a 230 ms connect stores 230 and reachable true, while a
            // refused one stores 1000 and false.
            time = Math.min(System.currentTimeMillis() - start, TIMEOUT);
            connected = true;
        } catch (IOException | IllegalArgumentException e) {
            // unreachable: keeps the 1000 ms limit
        }
        server.setPingTime(time);
        server.setSocketConnectTime(time);
        server.setSocketCanConnected(connected);
        server.setReachableTime(time);
        server.setReachable(connected);
    }
}
