/*
 * Top-level object of the init response, mapped with fastjson annotations. Fields carrying
 * @JSONField read the named JSON key into a differently named field, such as set_location into
 * adLocation and default_server2 into defaultServers. config, method, servers, test_url and tester
 * use their own names. It carries the ad and family ad settings, the nested ConfigBean, the
 * regular and vip server lists, and the TCP and UDP port lists. Every getter returns the stored
 * reference, so a caller that changes a returned list or map changes this object.
 */
package com.free.allconnect.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.free.ads.bean.ContentAdsConfig;
import com.free.ads.bean.FamilyAdsConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InitResponse {
    /**
     * Left at 0 when the response has no set_location key.
     */
    @JSONField(name = "set_location")
    private int adLocation;
    @JSONField(name = "auto")
    private Map<String, List<String>> autoModeMap;
    private ConfigBean config;
    @JSONField(name = "ads_config")
    private ContentAdsConfig contentAdsConfig;
    /**
     * Same shape as autoModeMap, string keys to string lists, read from default_server2.
     */
    @JSONField(name = "default_server2")
    private Map<String, List<String>> defaultServers;
    @JSONField(name = "family_config")
    private FamilyAdsConfig familyAdsConfig;
    private String method;
    @JSONField(name = "msg_interval")
    private int msgInterval;
    /**
     * Protected, unlike the other fields, so subclasses and classes in this package can read it
     * without the getter.
     */
    @JSONField(name = "proxy_allow")
    protected List<String> proxyAllow;
    @JSONField(name = "proxy_port")
    private Map<String, String> proxyPort;
    /**
     * Starts at -1 rather than 0, so a response without min_version keeps -1.
     */
    @JSONField(name = "min_version")
    private int minVersion = -1;
    /**
     * servers and vipServerList are separate ServerBean lists; nothing in this class merges them
     * or checks them against each other.
     */
    private List<ServerBean> servers;
    @JSONField(name = "smart_proxy")
    private List<String> smartProxy;
    /**
     * Declared as ArrayList rather than List, here and for udpPorts, so their setters accept only
     * ArrayList instances.
     */
    @JSONField(name = "tcp")
    private ArrayList<Integer> tcpPorts;
    private String test_url;
    private List<String> tester;
    @JSONField(name = "udp")
    private ArrayList<Integer> udpPorts;

    @JSONField(name = "vip_servers")
    private List<ServerBean> vipServerList;

    public int getAdLocation() {
        return this.adLocation;
    }

    public Map<String, List<String>> getAutoModeMap() {
        return this.autoModeMap;
    }

    public ConfigBean getConfig() {
        return this.config;
    }

    public ContentAdsConfig getContentAdsConfig() {
        return this.contentAdsConfig;
    }

    public Map<String, List<String>> getDefaultServers() {
        return this.defaultServers;
    }

    public FamilyAdsConfig getFamilyAdsConfig() {
        return this.familyAdsConfig;
    }

    public String getMethod() {
        return this.method;
    }

    public int getMinVersion() {
        return this.minVersion;
    }

    public int getMsgInterval() {
        return this.msgInterval;
    }

    public List<String> getProxyAllow() {
        return this.proxyAllow;
    }

    public Map<String, String> getProxyPort() {
        return this.proxyPort;
    }

    public List<ServerBean> getServers() {
        return this.servers;
    }

    public List<String> getSmartProxy() {
        return this.smartProxy;
    }

    public ArrayList<Integer> getTcpPorts() {
        return this.tcpPorts;
    }

    public String getTest_url() {
        return this.test_url;
    }

    public List<String> getTester() {
        return this.tester;
    }

    public ArrayList<Integer> getUdpPorts() {
        return this.udpPorts;
    }

    public List<ServerBean> getVipServerList() {
        return this.vipServerList;
    }

    public void setAdLocation(int adLocation) {
        this.adLocation = adLocation;
    }

    public void setAutoModeMap(Map<String, List<String>> autoModeMap) {
        this.autoModeMap = autoModeMap;
    }

    public void setConfig(ConfigBean configBean) {
        this.config = configBean;
    }

    public void setContentAdsConfig(ContentAdsConfig contentAdsConfig) {
        this.contentAdsConfig = contentAdsConfig;
    }

    public void setDefaultServers(Map<String, List<String>> defaultServers) {
        this.defaultServers = defaultServers;
    }

    public void setFamilyAdsConfig(FamilyAdsConfig familyAdsConfig) {
        this.familyAdsConfig = familyAdsConfig;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setMinVersion(int minVersion) {
        this.minVersion = minVersion;
    }

    public void setMsgInterval(int msgInterval) {
        this.msgInterval = msgInterval;
    }

    public void setProxyAllow(List<String> proxyAllow) {
        this.proxyAllow = proxyAllow;
    }

    public void setProxyPort(Map<String, String> proxyPort) {
        this.proxyPort = proxyPort;
    }

    public void setServers(List<ServerBean> servers) {
        this.servers = servers;
    }

    public void setSmartProxy(List<String> smartProxy) {
        this.smartProxy = smartProxy;
    }

    public void setTcpPorts(ArrayList<Integer> tcpPorts) {
        this.tcpPorts = tcpPorts;
    }

    public void setTest_url(String testUrl) {
        this.test_url = testUrl;
    }

    public void setTester(List<String> tester) {
        this.tester = tester;
    }

    public void setUdpPorts(ArrayList<Integer> udpPorts) {
        this.udpPorts = udpPorts;
    }

    public void setVipServerList(List<ServerBean> vipServerList) {
        this.vipServerList = vipServerList;
    }
}
