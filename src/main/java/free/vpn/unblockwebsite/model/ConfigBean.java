/*
 * Holds tunnel settings as public fields with plain getters and setters: an MTU, a list of DNS
 * server strings, and integer lists named tcp and udp. PaymentResponse embeds one of these under
 * the key config.
 */
package free.vpn.unblockwebsite.model;

import java.util.List;

public class ConfigBean {

    public int tun_mtu;
    public List<String> dns_server;
    public List<Integer> tcp;
    public List<Integer> udp;

    public List<String> getDns_server() {
        return dns_server;
    }

    public List<Integer> getTcp() {
        return tcp;
    }

    public int getTun_mtu() {
        return tun_mtu;
    }

    public List<Integer> getUdp() {
        return udp;
    }

    public void setDns_server(List<String> dns_server) {
        this.dns_server = dns_server;
    }

    public void setTcp(List<Integer> tcp) {
        this.tcp = tcp;
    }

    public void setTun_mtu(int tun_mtu) {
        this.tun_mtu = tun_mtu;
    }

    public void setUdp(List<Integer> udp) {
        this.udp = udp;
    }
}
