/*
 * Country row of a two-level expandable list, at level 0 with item type TYPE_COUNTRY, whose
 * children are ServerBean entries. Its delay, ping and load getters ask ServerResolver for one
 * server in this country and read that server's value. When the resolver returns null, they fall
 * back to the country's own fields. Equality and hashing use countryName alone, and
 * inflateCountryFlag loads a flag image, with a default on failure.
 */
package com.free.allconnect.bean;

import android.widget.ImageView;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.free.base.utils.CountryFlagUtils;

import unnamed.ImageLoader;
import free.vpn.unblockwebsite.R;
import com.free.allconnect.util.ServerResolver;

public class CountryBean extends AbstractExpandableItem<ServerBean> implements MultiItemEntity {

    private String country;
    private String countryName;
    private int load;
    /**
     * Fallback for both getDelayTime and getPingTime: when no server comes back, both report 1000
     * unless setPingTime has changed it.
     */
    private long pingTime = 1000L;
    private boolean premium;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || getClass() != obj.getClass()) {
            return false;
        } else {
            String countryName = this.countryName;
            String otherCountryName = ((CountryBean) obj).countryName;
            // Only countryName is compared, so two beans with different country codes but the same
            // name are equal, and two with null names are equal too.
            return countryName != null ? countryName.equals(otherCountryName) : otherCountryName == null;
        }
    }

    public String getCountry() {
        return this.country;
    }

    public String getCountryName() {
        return this.countryName;
    }

    public long getDelayTime() {
        ServerBean fastestServer = ServerResolver.getDelayServer(this);
        return fastestServer != null ? fastestServer.getDelayTime() : pingTime;
    }

    @Override
    public int getItemType() {
        return ServerBean.TYPE_COUNTRY;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    public int getLoad() {
        ServerBean lowestLoadServer = ServerResolver.getLoadServer(this);
        return lowestLoadServer != null ? lowestLoadServer.getLoad() : load;
    }

    public long getPingTime() {
        ServerBean serverBean = ServerResolver.getPingServer(this);
        return serverBean != null ? serverBean.getPingTime() : pingTime;
    }

    @Override
    public int hashCode() {
        String countryName = this.countryName;
        // Hashes countryName alone, giving 0 when it is null, to stay consistent with equals.
        return countryName != null ? countryName.hashCode() : 0;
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
        return premium;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setLoad(int load) {
        this.load = load;
    }

    public void setPingTime(long pingTime) {
        this.pingTime = pingTime;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }
}
