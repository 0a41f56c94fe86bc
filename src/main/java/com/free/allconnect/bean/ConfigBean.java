/*
 * Holder for the nested config object of InitResponse, filled through its setters and read through
 * its getters. Flags are kept as ints rather than booleans. The initializers give ad_enable and
 * allow_self_use_vpn the value 1 and give enable_connect_fail_log and p2p_enable the value 0 when
 * nothing sets them. port_timeout and use_udp default to 0, and the string fields and ports
 * default to null.
 */
package com.free.allconnect.bean;

public class ConfigBean {
    private int ad_enable = 1;
    private int allow_self_use_vpn = 1;
    private String config_file;
    private int enable_connect_fail_log = 0;
    /**
     * Kept as a plain string; nothing here parses it as a time.
     */
    private String last_update;
    private int p2p_enable = 0;
    private int port_timeout;
    /**
     * Null unless set, so readers of getPorts must handle its absence.
     */
    private PortsBean ports;
    private int use_udp;

    public int getAd_enable() {
        return this.ad_enable;
    }

    public int getAllow_self_use_vpn() {
        return this.allow_self_use_vpn;
    }

    public String getConfig_file() {
        return this.config_file;
    }

    public int getEnable_connect_fail_log() {
        return this.enable_connect_fail_log;
    }

    public String getLast_update() {
        return this.last_update;
    }

    public int getP2p_enable() {
        return this.p2p_enable;
    }

    public int getPort_timeout() {
        return this.port_timeout;
    }

    public PortsBean getPorts() {
        return this.ports;
    }

    public int getUse_udp() {
        return this.use_udp;
    }

    public void setAd_enable(int adEnable) {
        this.ad_enable = adEnable;
    }

    public void setAllow_self_use_vpn(int allowSelfUseVpn) {
        this.allow_self_use_vpn = allowSelfUseVpn;
    }

    public void setConfig_file(String configFile) {
        this.config_file = configFile;
    }

    public void setEnable_connect_fail_log(int enableConnectFailLog) {
        this.enable_connect_fail_log = enableConnectFailLog;
    }

    public void setLast_update(String lastUpdate) {
        this.last_update = lastUpdate;
    }

    public void setP2p_enable(int p2pEnable) {
        this.p2p_enable = p2pEnable;
    }

    public void setPort_timeout(int portTimeout) {
        this.port_timeout = portTimeout;
    }

    public void setPorts(PortsBean portsBean) {
        this.ports = portsBean;
    }

    public void setUse_udp(int useUdp) {
        this.use_udp = useUdp;
    }
}
