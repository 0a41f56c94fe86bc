/*
 * Holds the app-wide VPN configuration in one lazily created instance: server lists, the current
 * normal and VIP servers, per-region host maps, port lists, connection state and connect timing.
 * Most of this is persisted in SpUtils prefs, with server data stored as JSON passed through
 * CodecUtils. Getters fill lazily in tiers: memory first, then the pref, then the stored init
 * response saved by initConfig, and for some data the bundled "server" asset. The country-list
 * state is split across items, regularItems and premiumItems: buildCurrentCountryEntry appends to
 * items and buildCountryList merges it against the other two. isRegularMode, together with the VIP
 * flag, decides whether the normal or the VIP current server is used.
 */
package com.free.allconnect;

import android.text.TextUtils;

import common.debug.log.LogUtil;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.free.ads.AdsManager;
import com.free.ads.k.TransformHelper;
import com.free.allconnect.bean.CountryBean;
import com.free.allconnect.bean.InitResponse;
import com.free.allconnect.bean.ServerBean;
import com.free.allconnect.event.IpInfoUpdateEvent;
import com.free.allconnect.util.ServerResolver;
import com.free.allconnect.service.AllStateService;
import com.free.base.AppInfo;
import com.free.base.bean.IPApiBean;
import com.free.base.bean.IPBean;
import com.free.base.net.HttpHelper;
import com.free.base.helper.util.AppUtils;
import com.free.base.helper.util.SpUtils;
import com.free.base.helper.util.Utils;
import com.free.base.helper.util.MathUtils;
import com.free.base.utils.AssetUtils;
import com.free.base.utils.CodecUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.greenrobot.eventbus.EventBus;


public class ConfigManager {

    private static ConfigManager instance;
    /**
     * Set from initConfig's online argument.
     */
    private boolean isConfigReady;
    private boolean isPrimaryEnabled;
    private boolean isBackupEnabled;
    /**
     * While true, saveCurrentServer and setCurrentVipServer ignore every new server, so the
     * current selection cannot change.
     */
    private boolean isConnectionLocked;
    /**
     * In regular mode a VIP user's current server is the VIP one in buildCurrentCountryEntry and
     * findCountryByName. getSelectedServer uses the VIP server in this mode whatever the VIP flag
     * is.
     */
    private boolean isRegularMode;
    private boolean isAutoProxyOn;
    /**
     * Both lists are synchronized wrappers. Their setters replace the contents in place, so anyone
     * holding a list returned by a getter sees later updates.
     */
    private List<ServerBean> vipServerList = Collections.synchronizedList(new ArrayList<ServerBean>());
    private List<ServerBean> serverList = Collections.synchronizedList(new ArrayList<ServerBean>());
    private ServerBean currentServer;
    private ServerBean currentVipServer;
    /**
     * Maps a country code to an ordered list of host ids. The "A" key is the fallback when a
     * country has no list.
     */
    private Map<String, List<String>> defaultServerMap = new HashMap<>();
    /**
     * Maps a region code to a list of hosts. The "ALL" key is the fallback when a region has no
     * non-empty list.
     */
    private Map<String, List<String>> autoModeMap = new HashMap<>();
    /**
     * Both delay values are mirrored into AppInfo settings by their setters, and
     * computeTimeDifference and getConnectedDuration compare them.
     */
    private long startTimeDelay;
    private long endTimeDelay;
    /**
     * Starts as DISABLED, so isConnected is false until setConnectState reports CONNECTED.
     */
    private AllStateService.ConnectState connectState = AllStateService.ConnectState.DISABLED;
    /**
     * findCountryByName and buildCountryList cast every element of these lists to CountryBean, so
     * only CountryBean entries may be stored in them.
     */
    CountryBean selectedCountry = null;
    List<MultiItemEntity> items = new ArrayList<>();
    List<MultiItemEntity> regularItems = new ArrayList<>();
    List<MultiItemEntity> premiumItems = new ArrayList<>();
    boolean needCheckAllUpdate = false;
    /**
     * Holds either "auto_select_server" or "user_select_server", as set through setUserSelected.
     */
    private String autoSelectServer = "auto_select_server";

    private ConfigManager() {
    }

    /**
     * Double-checked lazy creation: the lock is taken only while the instance is still null.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    private boolean isAeRegion() {
        return TextUtils.equals("AE", AppInfo.getCountryCode());
    }

    /**
     * AE is checked before IR, and every other country maps to "ALL", which is also the fallback
     * key in getServerHostsForRegion.
     */
    public String getRegionCode() {
        if (isAeRegion()) {
            return "AE";
        }
        if (isIranRegion()) {
            return "IR";
        }
        return "ALL";
    }

    private boolean isIranRegion() {
        return TextUtils.equals("IR", AppInfo.getCountryCode());
    }


    /**
     * Tries three sources in order: the in-memory map, the map stored as plain JSON in prefs, then
     * the init response. A failure to parse or cast the pref text is caught, and the next source
     * is tried.
     */
    private Map<String, List<String>> loadAutoModeMap() {
        if (autoModeMap == null || autoModeMap.isEmpty()) {
            try {
                String autoModeMapStr = SpUtils.getInstance().getString("pref_auto_mode_list_key_6");
                LogUtil.d("getAutoModeMap = " + autoModeMapStr);
                autoModeMap = (Map<String, List<String>>) JSON.parse(autoModeMapStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (autoModeMap == null || autoModeMap.isEmpty()) {
            try {
                // loadInitResponse falls back to the bundled asset when nothing is stored. If the
                // stored response has no map, the asset's map is used instead. setAutoModeMap
                // writes the result to prefs, so the next cold start stops at the pref source.
                InitResponse initResponse = loadInitResponse();
                if (initResponse.getAutoModeMap() != null) {
                    setAutoModeMap(initResponse.getAutoModeMap());
                } else {
                    setAutoModeMap(loadDefaultInitResponse().getAutoModeMap());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return autoModeMap;
    }

    /**
     * Example: for "DE" with no entry, or an empty one, the list under "A" is returned. This can
     * be null when neither key exists, and callers then throw inside their own try blocks.
     */
    private List<String> getServerIdsForCountry(String country) {
        List<String> servers = getDefaultServerMap().get(country);
        if (servers == null || servers.isEmpty()) {
            servers = getDefaultServerMap().get("A");
        }

        return servers;
    }

    /**
     * The pref map is tried first. The stored init response is read only when the field is still
     * null, so an empty map parsed from prefs is returned unchanged. setDefaultServerMap persists
     * whatever the response supplies.
     */
    private Map<String, List<String>> getDefaultServerMap() {
        if (defaultServerMap == null || defaultServerMap.isEmpty()) {
            try {
                String defaultServerMapStr = SpUtils.getInstance().getString("pref_default_server_key_6");
                defaultServerMap = (Map<String, List<String>>) JSON.parse(defaultServerMapStr);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }

        if (defaultServerMap == null) {
            try {
                String serverResponseStr = CodecUtils.decode(SpUtils.getInstance().getString("pref_encode_server_response_key_6"));
                InitResponse response = JSON.parseObject(serverResponseStr, InitResponse.class);
                setDefaultServerMap(response.getDefaultServers());
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }

        return defaultServerMap;
    }

    public boolean isAnyEnabled() {
        return isPrimaryEnabled() || isBackupEnabled();
    }

    public boolean isBackupEnabled() {
        return isBackupEnabled;
    }

    public boolean isPrimaryEnabled() {
        return isPrimaryEnabled;
    }

    public boolean isRegularMode() {
        return isRegularMode;
    }

    /**
     * Read from prefs on every call, so it reflects setVip at once.
     */
    public boolean isVip() {
        boolean isVip = SpUtils.getInstance().getBoolean("is_vip");
        LogUtil.d("isVip = " + isVip);
        return isVip;
    }

    public boolean isConnected() {
        return connectState == AllStateService.ConnectState.CONNECTED;
    }

    /**
     * Sends two independent asynchronous requests. Each success stores its bean in AppInfo and
     * posts an IpInfoUpdateEvent, so subscribers can get zero, one or two events, in either order.
     * Failures are only logged.
     */
    public void loadIpInfo() {
        LogUtil.d("start load IpInfo...");
        HttpHelper.request(AppInfo.getIpInfoUrl(), new HttpHelper.Callback() {
            @Override
            public void onFailure(String message) {
                try {
                    LogUtil.d("IpInfo load failed response = " + message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(String body) {
                try {
                    LogUtil.d("IpInfo load success response.body = " + body);
                    IPBean ipBean = JSON.parseObject(body, IPBean.class);
                    AppInfo.setIpBean(ipBean);
                    EventBus.getDefault().post(new IpInfoUpdateEvent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        HttpHelper.request(AppInfo.getIpApiUrl(), new HttpHelper.Callback() {
            @Override
            public void onFailure(String message) {
                try {
                    LogUtil.d("IpApi load failed response = " + message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(String body) {
                try {
                    LogUtil.d("IpApi load success response.body = " + body);
                    IPApiBean ipApiBean = JSON.parseObject(body, IPApiBean.class);
                    AppInfo.setIpApiBean(ipApiBean);
                    EventBus.getDefault().post(new IpInfoUpdateEvent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Copies the contents, so later changes to the caller's list do not reach this one.
     */
    public void setRegularItems(List<MultiItemEntity> servers) {
        this.regularItems.clear();
        this.regularItems.addAll(servers);
    }

    public void setPremiumItems(List<MultiItemEntity> mPremiumServers) {
        this.premiumItems.clear();
        this.premiumItems.addAll(mPremiumServers);
    }

    /**
     * A null argument is ignored. Otherwise the contents are replaced in the same list object,
     * then encoded and saved to the pref that getServerList reads back.
     */
    public void setServerList(List<ServerBean> newList) {
        if (serverList != null && newList != null) {
            serverList.clear();
            serverList.addAll(newList);
            saveServerList();
        }
    }

    public void setVipServerList(List<ServerBean> newList) {
        if (vipServerList != null && newList != null) {
            vipServerList.clear();
            vipServerList.addAll(newList);
            saveVipServerList();
        }
    }

    public void saveServerList() {
        try {
            String jsonStr = JSON.toJSONString(serverList);
            String encodeStr = CodecUtils.encode(jsonStr);
            SpUtils.getInstance().putString("pref_server_list_key_6", encodeStr);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    public void saveInsVersion(int version) {
        SpUtils.getInstance().putInt("pref_ins_ver_key", version);
    }

    /**
     * Saved under the pref that getVipServerList decodes when its list is empty.
     */
    public void saveVipServerList() {
        try {
            String jsonStr = JSON.toJSONString(vipServerList);
            String encodeStr = CodecUtils.encode(jsonStr);
            SpUtils.getInstance().putString("pref_vip_server_list_key_6", encodeStr);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    public void setAutoProxyOn(boolean autoProxyOn) {
        isAutoProxyOn = autoProxyOn;
    }

    /**
     * A null map is ignored. The reference is stored as given, and the map is saved as plain JSON,
     * not encoded, which loadAutoModeMap reads with JSON.parse.
     */
    public void setAutoModeMap(Map<String, List<String>> autoModelMap) {
        if (autoModelMap != null) {
            try {
                this.autoModeMap = autoModelMap;
                String autoModelMapStr = JSON.toJSONString(autoModelMap);
                LogUtil.d("setAutoModeMap = " + autoModelMapStr);
                SpUtils.getInstance().putString("pref_auto_mode_list_key_6", autoModelMapStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setStartTimeDelay(long startTimeDelay) {
        this.startTimeDelay = startTimeDelay;
        AppInfo.getSettings().setStartTimeDelay(this.startTimeDelay);
    }

    public void setEndTimeDelay(long endTimeDelay) {
        this.endTimeDelay = endTimeDelay;
        AppInfo.getSettings().setEndTimeDelay(this.endTimeDelay);
    }

    /**
     * Only CONNECTED and DISABLED change the connected flag in settings. Any other state leaves
     * the previous flag as it was.
     */
    public void setConnectState(AllStateService.ConnectState connectState) {
        this.connectState = connectState;
        if (connectState == AllStateService.ConnectState.CONNECTED) {
            AppInfo.getSettings().setConnected(true);
        } else if (connectState == AllStateService.ConnectState.DISABLED) {
            AppInfo.getSettings().setConnected(false);
        }
    }

    public void setConnectionLocked(boolean connectionLocked) {
        this.isConnectionLocked = connectionLocked;
    }

    public void saveConnectMode(String connectMode) {
        SpUtils.getInstance().putString("pref_current_connect_mode_key_6", connectMode);
    }

    /**
     * Skipped entirely while the connection is locked, and null is ignored. The field is assigned
     * before encoding, so a failure while saving still leaves the new server in memory. The
     * selection time is saved beside it.
     */
    public void saveCurrentServer(ServerBean serverBean) {
        if (isConnectionLocked()) {
            return;
        }
        if (serverBean != null) {
            currentServer = serverBean;
            try {
                String serverBeanStr = JSON.toJSONString(currentServer);
                String encodeStr = CodecUtils.encode(serverBeanStr);
                SpUtils.getInstance().putString("pref_encode_current_server_key_6", encodeStr);
                SpUtils.getInstance().putLong("pref_current_server_select_time_key_6", System.currentTimeMillis());
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
    }

    /**
     * Walks the country's host ids in order, resolves each against the normal server list and
     * stops at the first one for which ServerResolver finds a server. Example: for ids [x, y],
     * where x yields no server and y does, y's server is saved and true is returned. It returns
     * false when no id matches or anything throws. It still returns true when the connection lock
     * made saveCurrentServer skip the save.
     */
    public boolean selectFirstAvailableServer() {
        try {
            List<String> servers = getServerIdsForCountry(AppInfo.getCountryCode());
            for (String server : servers) {
                List<String> serverList = ServerResolver.resolveHost(server, getServerList());
                ServerBean serverBean = ServerResolver.findServer(serverList);
                if (serverBean != null) {
                    saveCurrentServer(serverBean);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null map is ignored. The map is stored as plain JSON under the key that
     * getDefaultServerMap parses.
     */
    public void setDefaultServerMap(Map<String, List<String>> defaultServerMap) {
        if (defaultServerMap != null) {
            try {
                this.defaultServerMap = defaultServerMap;
                String defaultServerMapStr = JSON.toJSONString(defaultServerMap);
                SpUtils.getInstance().putString("pref_default_server_key_6", defaultServerMapStr);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
    }

    public void setSelectedCountry(CountryBean selectedCountry) {
        this.selectedCountry = selectedCountry;
    }

    /**
     * Returns a new list and never null. It holds the region's hosts when that list is non-empty,
     * otherwise the "ALL" hosts, and is empty when neither exists or loading fails. Example: "IR"
     * with no entry yields the "ALL" hosts.
     */
    public List<String> getServerHostsForRegion(String region) {
        List<String> autoHosts = new ArrayList<>();
        try {
            Map<String, List<String>> autoModelMap = loadAutoModeMap();
            if (autoModelMap != null) {
                List<String> hosts = autoModelMap.get(region);
                if (hosts != null && !hosts.isEmpty()) {
                    autoHosts.addAll(hosts);
                } else {
                    List<String> allHosts = autoModelMap.get("ALL");
                    if (allHosts != null) {
                        autoHosts.addAll(allHosts);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return autoHosts;
    }

    public void logInsVersion() {
        try {
            LogUtil.d("userInsVer = " + getInsVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<String> getServerHostsForCurrentRegion() {
        return getServerHostsForRegion(AppInfo.getCountryCode());
    }

    /**
     * Chooses the current server by the same mode and VIP rule as findCountryByName. It then
     * reuses that country's bean from the premium or regular list, or builds a new bean holding
     * only that server. The entry is appended to items without any duplicate check, and
     * buildCountryList merges duplicates later.
     */
    public void buildCurrentCountryEntry() {
        ServerBean currentServer;
        if (!isRegularMode) {
            currentServer = getCurrentServer();
        } else {
            if (isVip()) {
                currentServer = getCurrentVipServer();
            } else {
                currentServer = getCurrentServer();
            }
        }
        CountryBean countryBean = findCountryByName(currentServer.getCountryName());
        if (countryBean == null) {
            countryBean = new CountryBean();
            countryBean.setCountry(currentServer.getCountry());
            countryBean.setCountryName(currentServer.getCountryName());
            countryBean.setPingTime(currentServer.getPingTime());
            countryBean.setLoad(currentServer.getLoad());
            countryBean.addSubItem(currentServer);
        }
        List<ServerBean> serverList = new ArrayList<>();
        // When connected, only the sub item whose host matches the current server is kept. When
        // not connected, the entry ends up with no sub items.
        for (ServerBean serverBean : countryBean.getSubItems()) {
            if (ConfigManager.getInstance().isConnected() && TextUtils.equals(currentServer.getHost(), serverBean.getHost())) {
                serverList.add(serverBean);
                break;
            }
        }
        // countryBean can be the same object held in regularItems or premiumItems, so trimming its
        // sub items changes that entry as well.
        countryBean.getSubItems().clear();
        countryBean.setSubItems(serverList);
        items.add(countryBean);
    }

    public void setNeedCheckAllUpdate(boolean needCheckAllUpdate) {
        this.needCheckAllUpdate = needCheckAllUpdate;
    }

    public long getEndTimeDelay() {
        return endTimeDelay;
    }

    public void saveMsgInterval(int interval) {
        SpUtils.getInstance().putInt("pref_msg_interval", interval);
    }

    public AllStateService.ConnectState getConnectState() {
        return this.connectState;
    }

    public void setBackupEnabled(boolean backupEnabled) {
        isBackupEnabled = backupEnabled;
    }

    /**
     * An empty or null name returns null. The premium list is searched when the current server is
     * premium, otherwise the regular list. The first entry whose country name matches exactly is
     * returned.
     */
    public CountryBean findCountryByName(String name) {
        if (TextUtils.isEmpty(name)) return null;

        List<ServerBean> serverItems = new ArrayList<>();
        ServerBean currentServer;
        if (!isRegularMode) {
            currentServer = this.currentServer;
        } else {
            if (isVip()) {
                currentServer = currentVipServer;
            } else {
                currentServer = this.currentServer;
            }
        }
        serverItems.clear();
        List<MultiItemEntity> destItems;
        if (currentServer.isPremium()) {
            destItems = premiumItems;
        } else {
            destItems = regularItems;
        }
        for (int i = 0; i < destItems.size(); i++) {
            CountryBean countryBean = (CountryBean) destItems.get(i);
            if (name.equals(countryBean.getCountryName())) {
                return countryBean;
            }
        }

        return null;
    }

    public void setPrimaryEnabled(boolean primaryEnabled) {
        isPrimaryEnabled = primaryEnabled;
    }

    /**
     * The stored mode is kept only when it appears in the current region's host list. Any other
     * value, including an empty one, becomes "AUTO". Example: stored "us1" with region hosts [de1]
     * gives "AUTO". getServerHostsForRegion never returns null, so the null check always passes.
     */
    public String getConnectMode() {
        String connectMode = SpUtils.getInstance().getString("pref_current_connect_mode_key_6");
        List<String> servers = getServerHostsForRegion(AppInfo.getCountryCode());
        if (servers != null) {
            if (servers.indexOf(connectMode) == -1) {
                connectMode = "AUTO";
            }
        }
        if (TextUtils.isEmpty(connectMode)) {
            connectMode = "AUTO";
        }
        return connectMode;
    }

    public void setAutoSelectServer(String autoSelectServer) {
        this.autoSelectServer = autoSelectServer;
    }

    /**
     * Loaded lazily from prefs. If none is stored or that throws, selectFirstAvailableServer fills
     * currentServer through saveCurrentServer, unless the connection is locked. A fixed IP
     * overwrites host and seeds on the cached object itself, so later calls see the change, but
     * prefs are not updated.
     */
    public ServerBean getCurrentServer() {
        if (currentServer == null) {
            try {
                String currentServerStr = CodecUtils.decode(SpUtils.getInstance().getString("pref_encode_current_server_key_6"));
                currentServer = JSON.parseObject(currentServerStr, ServerBean.class);
                if (currentServer == null) {
                    getInstance().selectFirstAvailableServer();
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
                getInstance().selectFirstAvailableServer();
            }
        }
        // A fixed IP, when enabled, overrides the stored server's host and seeds
        boolean isEnable = SpUtils.getInstance().getBoolean("key_enable_fix_ip");
        String host = SpUtils.getInstance().getString("key_fix_ip");
        if (isEnable) {
            if (!TextUtils.isEmpty(host) && currentServer != null) {
                currentServer.setHost(host);
                currentServer.setSeeds(host);
            }
            return currentServer;
        }
        return currentServer;
    }

    /**
     * Saved as plain JSON, and a failure to serialize is only logged.
     */
    public void saveSmartProxy(List<String> smartProxyList) {
        try {
            String smartProxyListJson = JSON.toJSONString(smartProxyList);
            SpUtils.getInstance().putString("pref_smart_proxy", smartProxyListJson);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * A null or empty list is not saved, so the previously stored ports stay in place.
     */
    public void saveTcpPorts(List<Integer> tcpPorts) {
        if (tcpPorts != null && !tcpPorts.isEmpty()) {
            String tcpPortsJson = JSON.toJSONString(tcpPorts);
            SpUtils.getInstance().putString("pref_tcp_list_key_6", tcpPortsJson);
        }
    }

    public void saveUdpPorts(List<Integer> udpPorts) {
        if (udpPorts != null && !udpPorts.isEmpty()) {
            String udpPortsJson = JSON.toJSONString(udpPorts);
            SpUtils.getInstance().putString("pref_udp_list_key_6", udpPortsJson);
        }
    }

    /**
     * The stored response is decoded before parsing, so initConfig must have been given the
     * encoded form. Parse errors are not caught here and reach the caller.
     */
    public InitResponse loadInitResponse() {
        String serverResponseStr = SpUtils.getInstance().getString("pref_encode_server_response_key_6");
        if (!TextUtils.isEmpty(serverResponseStr)) {
            serverResponseStr = CodecUtils.decode(serverResponseStr);
            return JSON.parseObject(serverResponseStr, InitResponse.class);
        }
        return loadDefaultInitResponse();
    }

    public void setRegularMode(boolean regularMode) {
        isRegularMode = regularMode;
    }

    /**
     * Items whose country beans are equal are merged, and each bean is collapsed before merging.
     * Example: items hold US twice, the first with [a] and the second with [b], and the regular
     * list's US has [a] while the premium list has no US. The regular step forms [a, b], drops b
     * as a non-premium server missing from the regular list, and leaves US with [a].
     */
    public List<MultiItemEntity> buildCountryList() {
        List<MultiItemEntity> newItems = new ArrayList<>();
        List<MultiItemEntity> tempPremiumItems = new ArrayList<>();
        List<MultiItemEntity> tempRegularItems = new ArrayList<>();
        tempPremiumItems.addAll(premiumItems);
        tempRegularItems.addAll(regularItems);
        // Duplicate countries are merged, keeping only servers still listed in the premium or regular lists
        for (int i = 0; i < items.size(); i++) {
            CountryBean countryBean = (CountryBean) items.get(i);
            countryBean.setExpanded(false);
            boolean contained = false;
            // The first occurrence of each country, by CountryBean equality, is kept as is. Only
            // later duplicates go into the merge branches.
            if (!newItems.contains(countryBean)) {
                newItems.add(countryBean);
            } else {
                // Unites the kept entry's servers with the duplicate's servers, then drops premium
                // servers that the premium list's entry for that country does not hold.
                // Non-premium servers survive this step.
                if (tempPremiumItems.contains(countryBean)) {
                    contained = true;
                    List<ServerBean> countryServers = new ArrayList<>();
                    List<ServerBean> destCountryServers = new ArrayList<>();
                    countryServers.addAll(((CountryBean) newItems.get(newItems.indexOf(countryBean))).getSubItems());
                    destCountryServers.addAll(((CountryBean) tempPremiumItems.get(tempPremiumItems.indexOf(countryBean))).getSubItems());
                    List<ServerBean> duplicateServers = countryBean.getSubItems();
                    for (ServerBean serverBean : duplicateServers) {
                        if (!countryServers.contains(serverBean)) {
                            countryServers.add(serverBean);
                        }
                    }
                    Iterator<ServerBean> serverBeanIterator = countryServers.iterator();
                    while (serverBeanIterator.hasNext()) {
                        ServerBean serverBean = serverBeanIterator.next();
                        if (!destCountryServers.contains(serverBean)) {
                            if (serverBean.isPremium()) {
                                serverBeanIterator.remove();
                            }
                        }
                    }
                    countryBean.getSubItems().clear();
                    countryBean.setSubItems(countryServers);
                    // The duplicate bean, now carrying the merged servers, replaces the first
                    // occurrence, so the regular step below starts from the merged result.
                    newItems.set(newItems.indexOf(countryBean), countryBean);
                }
                if (tempRegularItems.contains(countryBean)) {
                    List<ServerBean> countryServers = new ArrayList<>();
                    List<ServerBean> destCountryServers = new ArrayList<>();
                    countryServers.addAll(((CountryBean) newItems.get(newItems.indexOf(countryBean))).getSubItems());
                    destCountryServers.addAll(((CountryBean) tempRegularItems.get(tempRegularItems.indexOf(countryBean))).getSubItems());
                    List<ServerBean> duplicateServers = countryBean.getSubItems();
                    for (ServerBean serverBean : duplicateServers) {
                        if (!countryServers.contains(serverBean)) {
                            countryServers.add(serverBean);
                        }
                    }
                    Iterator<ServerBean> serverBeanIterator = countryServers.iterator();
                    while (serverBeanIterator.hasNext()) {
                        ServerBean serverBean = serverBeanIterator.next();
                        // Non-premium servers missing from the regular entry are always dropped.
                        // Premium ones are dropped only when the premium step did not run, because
                        // in that case nothing validated them.
                        if (!destCountryServers.contains(serverBean)) {
                            if (serverBean.isPremium()) {
                                if (!contained) {
                                    serverBeanIterator.remove();
                                }
                            } else {
                                serverBeanIterator.remove();
                            }
                        }
                    }
                    countryBean.getSubItems().clear();
                    countryBean.setSubItems(countryServers);
                    newItems.set(newItems.indexOf(countryBean), countryBean);
                } else if (!contained) {
                    newItems.remove(countryBean);
                }
            }
        }

        return newItems;
    }

    /**
     * Persists the flag that isVip reads on every call.
     */
    public void setVip(boolean isVip) {
        LogUtil.d("isVip = " + isVip);
        SpUtils.getInstance().putBoolean("is_vip", isVip);
    }

    /**
     * Same rules as saveCurrentServer, including the lock, but uses the VIP pref keys.
     */
    public void setCurrentVipServer(ServerBean serverBean) {
        if (isConnectionLocked()) {
            return;
        }
        if (serverBean != null) {
            currentVipServer = serverBean;
            try {
                String serverBeanStr = JSON.toJSONString(currentVipServer);
                String encodeServerBeanStr = CodecUtils.encode(serverBeanStr);
                SpUtils.getInstance().putString("pref_encode_vip_current_server_key_6", encodeServerBeanStr);
                SpUtils.getInstance().putLong("pref_current_vip_server_select_time_key_6", System.currentTimeMillis());
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
    }

    /**
     * The bundled "server" asset is decoded like a stored response. It is the final fallback for
     * loadInitResponse and for the auto mode map.
     */
    public InitResponse loadDefaultInitResponse() {
        String serverStr = AssetUtils.readAsset("server");
        serverStr = CodecUtils.decode(serverStr);
        return JSON.parseObject(serverStr, InitResponse.class);
    }

    /**
     * Only the first host id is tried, against the VIP list. The result is true whenever no
     * exception occurs, whether or not a server was found and saved.
     */
    public boolean selectFirstVipServer() {
        try {
            List<String> servers = getServerIdsForCountry(AppInfo.getCountryCode());
            String server = servers.get(0);
            List<String> serverList = ServerResolver.resolveHost(server, getVipServerList());
            ServerBean serverBean = ServerResolver.findServer(serverList);
            if (serverBean != null) {
                setCurrentVipServer(serverBean);
                return true;
            } else {
                return true;
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return false;
    }

    /**
     * Loading happens only when AdsManager's appKey contains the transformed source string.
     * Otherwise the in-memory list is returned as is, possibly empty.
     */
    public List<ServerBean> getServerList() {
        if (AdsManager.getInstance().appKey.contains(TransformHelper.transform(Utils.getSource()))) {
            try {
                if (serverList == null) {
                    serverList = new ArrayList<>();
                }
                // The list is filled only when empty. The encoded pref list is used first,
                // otherwise the stored init response's servers via setServerList, which also
                // writes that pref. A parsed list that is empty leaves serverList empty.
                if (serverList.isEmpty()) {
                    String serverListStr = SpUtils.getInstance().getString("pref_server_list_key_6");
                    if (!TextUtils.isEmpty(serverListStr)) {
                        serverListStr = CodecUtils.decode(serverListStr);
                        List<ServerBean> newList = JSON.parseArray(serverListStr, ServerBean.class);
                        if (newList != null && !newList.isEmpty()) {
                            serverList.clear();
                            serverList.addAll(newList);
                        }
                    } else {
                        String serverResponseStr = CodecUtils.decode(SpUtils.getInstance().getString("pref_encode_server_response_key_6"));
                        InitResponse initResponse = JSON.parseObject(serverResponseStr, InitResponse.class);
                        setServerList(initResponse.getServers());
                    }
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
        return serverList;
    }

    /**
     * Parsed from prefs on every call. When nothing is stored, 443 and 8080 are saved and
     * returned, so later calls read them back.
     */
    public List<Integer> getTcpPorts() {
        List<Integer> tcpPorts = JSON.parseArray(SpUtils.getInstance().getString("pref_tcp_list_key_6"), Integer.class);
        if (tcpPorts == null) {
            tcpPorts = new ArrayList<>();
        }
        if (tcpPorts.isEmpty()) {
            tcpPorts.add(443);
            tcpPorts.add(8080);
            saveTcpPorts(tcpPorts);
        }

        return tcpPorts;
    }

    /**
     * Same pattern as getTcpPorts, with 800 and 119 as the saved defaults.
     */
    public List<Integer> getUdpPorts() {
        List<Integer> udpPorts = JSON.parseArray(SpUtils.getInstance().getString("pref_udp_list_key_6"), Integer.class);
        if (udpPorts == null) {
            udpPorts = new ArrayList<>();
        }
        if (udpPorts.isEmpty()) {
            udpPorts.add(800);
            udpPorts.add(119);
            saveUdpPorts(udpPorts);
        }

        return udpPorts;
    }

    /**
     * A stored 0 counts as unset, so it cannot be told apart from a missing value.
     */
    public int getInsVersion() {
        int version = SpUtils.getInstance().getInt("pref_ins_ver_key", 0);
        if (version != 0) {
            return version;
        }
        // Not stored yet: derive it from the app version code and remember it
        boolean isDebugBuild = AppInfo.isDebugBuild();
        version = AppUtils.getVersionCode();
        if (isDebugBuild) {
            saveInsVersion(version);
            return version;
        }
        // Example: a release build with version code 120 stores and returns 119. Later calls
        // return 119 from prefs.
        version = version - 1;
        saveInsVersion(version);
        return version;
    }

    /**
     * Unlike getCurrentServer, there is no fallback selection here: null is returned while nothing
     * is stored or decoding fails.
     */
    public ServerBean getCurrentVipServer() {
        if (currentVipServer == null) {
            try {
                String currentServerStr = SpUtils.getInstance().getString("pref_encode_vip_current_server_key_6");
                if (!TextUtils.isEmpty(currentServerStr)) {
                    currentServerStr = CodecUtils.decode(currentServerStr);
                    currentVipServer = JSON.parseObject(currentServerStr, ServerBean.class);
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
        return currentVipServer;
    }

    /**
     * Same gate and fill order as getServerList, but using the VIP pref and the response's VIP
     * list.
     */
    public List<ServerBean> getVipServerList() {
        if (AdsManager.getInstance().appKey.contains(TransformHelper.transform(Utils.getSource()))) {
            try {
                if (vipServerList == null) {
                    vipServerList = new ArrayList<>();
                }
                if (vipServerList.isEmpty()) {
                    String serverListStr = SpUtils.getInstance().getString("pref_vip_server_list_key_6");
                    if (!TextUtils.isEmpty(serverListStr)) {
                        serverListStr = CodecUtils.decode(serverListStr);
                        List<ServerBean> vipServerList = JSON.parseArray(serverListStr, ServerBean.class);
                        if (vipServerList != null && !vipServerList.isEmpty()) {
                            this.vipServerList.clear();
                            this.vipServerList.addAll(vipServerList);
                        }
                    } else {
                        String serverResponseStr = CodecUtils.decode(SpUtils.getInstance().getString("pref_encode_server_response_key_6"));
                        InitResponse initResponse = JSON.parseObject(serverResponseStr, InitResponse.class);
                        setVipServerList(initResponse.getVipServerList());
                    }
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
        return vipServerList;
    }

    /**
     * Equal timestamps, or an endTimeDelay of 0 or less, give 0. Example: start 0 and end 5000
     * take the first branch and convert end alone. Start 9000 and end 5000 take the second branch
     * and use both values.
     */
    public long computeTimeDifference() {
        long usedTime = 0;
        if (this.startTimeDelay < this.endTimeDelay) {
            if (this.endTimeDelay > 0) {
                usedTime = MathUtils.toSeconds(this.endTimeDelay, 1000);
            }
        } else if (this.startTimeDelay > this.endTimeDelay) {
            if (this.endTimeDelay > 0) {
                usedTime = MathUtils.differenceInSeconds(this.startTimeDelay, this.endTimeDelay, 1000);
            }
        }
        return usedTime;
    }


    /**
     * The response is saved only on the first call ever, because the flag defaults to true and is
     * then cleared. Later calls update only isConfigReady. The saved string is what
     * loadInitResponse and the list getters decode as their fallback.
     */
    public void initConfig(boolean online, String responseStr) {
        this.isConfigReady = online;
        boolean isFirstLoadConfig = SpUtils.getInstance().getBoolean("pref_config_first_init_key_6", true);
        if (isFirstLoadConfig) {
            LogUtil.info("load from internal server config...");
            SpUtils.getInstance().putString("pref_encode_server_response_key_6", responseStr);
            SpUtils.getInstance().putBoolean("pref_config_first_init_key_6", false);
            SpUtils.getInstance().putString("load_source", "data_load_from_local");
            SpUtils.getInstance().putLong("load_time", System.currentTimeMillis());

        }
    }

    public boolean isAutoProxyOn() {
        return isAutoProxyOn;
    }

    public boolean isConnectionLocked() {
        return isConnectionLocked;
    }

    /**
     * Writes the same field as setNeedCheckAllUpdate.
     */
    public void setPendingUpdate(boolean pendingUpdate) {
        this.needCheckAllUpdate = pendingUpdate;
    }

    /**
     * A server the user picked marks the selection mode as "user_select_server".
     */
    public void setUserSelected(boolean userSelected) {
        setAutoSelectServer(userSelected ? "user_select_server" : "auto_select_server");
    }

    /**
     * The server of the active mode, as the main screen shows it: the VIP one in regular mode.
     */
    public ServerBean getSelectedServer() {
        return isRegularMode ? getCurrentVipServer() : getCurrentServer();
    }

    /**
     * getSelectedServer can trigger lazy loading, and for the normal server even a fresh
     * selection.
     */
    public boolean hasConnectedServer() {
        return isConnected() && getSelectedServer() != null;
    }

    /**
     * Null while not connected, without touching the stored servers.
     */
    public ServerBean getConnectedServer() {
        return isConnected() ? getSelectedServer() : null;
    }

    /**
     * Milliseconds since CONNECTED (endTimeDelay), or the length of the last session once a
     * DISABLED time (startTimeDelay) follows it.
     */
    public long getConnectedDuration() {
        // No connect time has been recorded yet.
        if (endTimeDelay <= 0) {
            return 0;
        }
        // Example: end 10000 and start 70000 give 60000. When start is not later than end, the
        // session is still running, and the elapsed time since end is returned.
        return (startTimeDelay > endTimeDelay ? startTimeDelay : System.currentTimeMillis()) - endTimeDelay;
    }

}
