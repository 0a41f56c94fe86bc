/*
 * One server entry, shown as a level-1 child row with item type TYPE_CITY under a CountryBean. It
 * holds connection details such as host, port, password, the UDP flag and seeds. It also holds
 * measurement fields filled through setters: ping time and timestamp, reachability, and socket
 * connect results. Equality and hashing go by host, getSeeds falls back to the host when no seeds
 * are set, and clone copies only some of the fields.
 */
package com.free.allconnect.bean;

import android.text.TextUtils;
import android.widget.ImageView;

import com.alibaba.fastjson.annotation.JSONField;
import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.free.base.utils.CountryFlagUtils;

import unnamed.ImageLoader;
import free.vpn.unblockwebsite.R;

public class ServerBean extends AbstractExpandableItem implements MultiItemEntity {

    /**
     * getItemType returns TYPE_CITY for servers and CountryBean returns TYPE_COUNTRY, which lets a
     * multi-type adapter tell the two kinds of row apart.
     */
    public final static int TYPE_CITY = 1;
    public final static int TYPE_COUNTRY = 0;

    @JSONField(name = "alisa_name")
    private String aliaName;
    private String country;
    @JSONField(name = "country_name")
    private String countryName;
    private String host;
    private boolean isUdp;
    private int load;
    private String password;
    /**
     * Defaults to 0, unlike CountryBean, whose ping fallback starts at 1000.
     */
    private long pingTime;
    private long pingTimestamp;
    private int port;
    private boolean premium;
    /**
     * Until setters update them, a server counts as unreachable, with reachableTime and
     * socketConnectTime both at 1000.
     */
    private boolean reachable = false;
    private long reachableTime = 1000L;
    private String seeds;
    private boolean socketCanConnected;
    private long socketConnectTime = 1000L;

    @Override
    public ServerBean clone() {
        // Copies only country, host, load, pingTime, port and the UDP flag. The copy has a null
        // password and null seeds, so its getSeeds returns the host. It also counts as unreachable
        // with the default times. Because host is copied, the copy equals the original.
        ServerBean cityBean = new ServerBean();
        cityBean.setCountry(country);
        cityBean.setHost(host);
        cityBean.setLoad(load);
        cityBean.setPingTime(pingTime);
        cityBean.setPort(port);
        cityBean.setUdp(isUdp);
        return cityBean;
    }

    @Override
    public boolean equals(Object obj) {
        // Two beans with the same host are equal even if their port or protocol differ; otherwise
        // the result comes from the inherited equals.
        if (!(obj instanceof ServerBean) || !((ServerBean) obj).getHost().equals(getHost())) {
            return super.equals(obj);
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Equal beans share a host, so the host alone gives their hash.
        return getHost() == null ? 0 : getHost().hashCode();
    }

    public String getAliaName() {
        return this.aliaName;
    }

    public String getCountry() {
        return this.country;
    }

    public String getCountryName() {
        return this.countryName;
    }

    /**
     * Returns pingTime, so getDelayTime and getPingTime always give the same value for a server.
     */
    public long getDelayTime() {
        return this.pingTime;
    }

    public String getHost() {
        return this.host;
    }

    @Override
    public int getItemType() {
        // Together with level 1 this places the entry under its country.
        return TYPE_CITY;
    }

    @Override
    public int getLevel() {
        return 1;
    }

    public int getLoad() {
        return this.load;
    }

    public String getPassword() {
        return this.password;
    }

    public long getPingTime() {
        return this.pingTime;
    }

    public long getPingTimestamp() {
        return this.pingTimestamp;
    }

    public int getPort() {
        return this.port;
    }

    public long getReachableTime() {
        return this.reachableTime;
    }

    public String getSeeds() {
        // TextUtils.isEmpty is true for both null and an empty string, so a bean whose seeds were
        // never set reports its host as seeds.
        if (TextUtils.isEmpty(this.seeds)) {
            return this.host;
        }
        return this.seeds;
    }

    public long getSocketConnectTime() {
        return this.socketConnectTime;
    }

    public void inflateCountryFlag(ImageView iv) {
        try {
            ImageLoader.get().load(CountryFlagUtils.getFlagUrl(country)).defaultImage(R.drawable.default_flag).into(iv);
        } catch (Exception e) {
            e.printStackTrace();
            iv.setImageResource(R.drawable.default_flag);
        }
    }

    public boolean isPremium() {
        return this.premium;
    }

    public boolean isReachable() {
        return this.reachable;
    }

    public boolean isSocketCanConnected() {
        return this.socketCanConnected;
    }

    public boolean isUdp() {
        return this.isUdp;
    }

    public void setAliaName(String aliaName) {
        this.aliaName = aliaName;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setLoad(int load) {
        this.load = load;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPingTime(long pingTime) {
        this.pingTime = pingTime;
    }

    public void setPingTimestamp(long pingTimestamp) {
        this.pingTimestamp = pingTimestamp;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    public void setReachableTime(long reachableTime) {
        this.reachableTime = reachableTime;
    }

    public void setSeeds(String seeds) {
        this.seeds = seeds;
    }

    public void setSocketCanConnected(boolean socketCanConnected) {
        this.socketCanConnected = socketCanConnected;
    }

    public void setSocketConnectTime(long socketConnectTime) {
        this.socketConnectTime = socketConnectTime;
    }

    public void setUdp(boolean isUdp) {
        this.isUdp = isUdp;
    }

    @Override
    public String toString() {
        // Wraps the output in newlines so each bean in a logged list starts on its own line; the
        // password is left out.
        return "\nServerBean{load=" + this.load + ", country='" + this.country + '\'' + ", countryName='" + this.countryName + '\'' + ", host='" + this.host + '\'' + ", pingTime=" + this.pingTime + ", pingTimestamp=" + this.pingTimestamp + ", port='" + this.port + '\'' + ", isUdp=" + this.isUdp + '}' + "\n";
    }
}
