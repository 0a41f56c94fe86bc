/*
 * Binds an expandable two-level list of countries and their servers to rows for a server picker.
 * Each time a row is bound, convert reads the current server from ConfigManager: the VIP server in
 * regular mode, otherwise the normal one. It then fills either a country row or a server row,
 * including a selected marker that is set only while connected and matching. The premiumMode and
 * mixedMode flags are fixed at construction and decide the label and selection rules. Taps either
 * expand or collapse a country or are forwarded to the OnServerSelectListener, and they do nothing
 * until setSelectListener has supplied one.
 */
package com.free.vpn.config;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.free.allconnect.ConfigManager;
import com.free.allconnect.bean.CountryBean;
import com.free.allconnect.bean.ServerBean;
import com.free.base.helper.util.Utils;

import java.util.List;

import free.vpn.unblockwebsite.R;
import androidx.core.content.ContextCompat;

public class ServerListAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * Stays null until setSelectListener is called, and every selection handler returns early
     * while it is null.
     */
    private OnServerSelectListener selectListener;
    /**
     * When true, convert takes the third selection branch, which requires the current server's
     * premium flag to equal the row's.
     */
    private boolean premiumMode;
    /**
     * When true, country rows derive their label from the mix of their servers, and, outside
     * premiumMode, selection ignores the premium flag.
     */
    private boolean mixedMode;

    /**
     * The data must hold CountryBean entities of TYPE_COUNTRY and ServerBean entities of
     * TYPE_CITY, because convert casts each entity by the view type it was bound with.
     */
    public ServerListAdapter(List<MultiItemEntity> data, boolean premiumMode, boolean mixedMode) {
        super(data);
        this.premiumMode = premiumMode;
        this.mixedMode = mixedMode;
        // 0: country row, 1: server row
        addItemType(ServerBean.TYPE_COUNTRY, R.layout.server_item);
        addItemType(ServerBean.TYPE_CITY, R.layout.server_sub_item);
    }

    /**
     * The thresholds split pings into three bands: up to 200 ms, up to 400 ms, and above. For
     * example, 150 lands in the first band, 350 in the second and 500 in the third. Each band
     * resolves R.color.rate_text_snd from the application resources.
     */
    private int getPingColor(long ms) {
        if (ms <= 200)
            return Utils.getApp().getResources().getColor(R.color.rate_text_snd);
        else if (ms <= 400)
            return Utils.getApp().getResources().getColor(R.color.rate_text_snd);
        else
            return Utils.getApp().getResources().getColor(R.color.rate_text_snd);
    }

    /**
     * Load is split at 30 and 60, so 25 falls in the first band, 45 in the second and 80 in the
     * third. Each band reads the same color resource.
     */
    private int getLoadColor(int load) {
        if (load <= 30)
            return Utils.getApp().getResources().getColor(R.color.rate_text_snd);
        else if (load <= 60)
            return Utils.getApp().getResources().getColor(R.color.rate_text_snd);
        else
            return Utils.getApp().getResources().getColor(R.color.rate_text_snd);
    }

    @Override
    public void convert(final BaseViewHolder baseViewHolder, MultiItemEntity o) {

        // This is looked up again on every bind, so rows rebound after a connection change reflect
        // the new server.
        final ServerBean currentServer;
        if (ConfigManager.getInstance().isRegularMode()) {
            currentServer = ConfigManager.getInstance().getCurrentVipServer();
        } else {
            currentServer = ConfigManager.getInstance().getCurrentServer();
        }
        // The view type chooses between the two layouts registered in the constructor, and with it
        // which cast below is valid.
        int viewType = baseViewHolder.getItemViewType();
        switch (viewType) {
            case ServerBean.TYPE_COUNTRY: {
                final CountryBean item = (CountryBean) o;
                // The title combines the country name with the number of sub-items. For example, a
                // country holding three servers passes 3 to country_item_title.
                baseViewHolder.setText(R.id.item_country_name, Utils.getApp().getString(R.string.country_item_title, item.getCountryName(), item.getSubItems().size()));
                baseViewHolder.setText(R.id.item_server_load, Utils.getApp().getString(R.string.server_usage_format, item.getLoad()));
                baseViewHolder.setTextColor(R.id.item_server_load, getLoadColor(item.getLoad()));
                long pingTime = item.getPingTime();
                baseViewHolder.setText(R.id.item_ping_time, Utils.getApp().getString(R.string.server_delay_time, pingTime));
                baseViewHolder.setTextColor(R.id.item_ping_time, getPingColor(pingTime));
                item.inflateCountryFlag(baseViewHolder.getView(R.id.item_regionFlag));
                TextView freeLabel = baseViewHolder.getView(R.id.freeLabel);
                TextView freeVipLabel = baseViewHolder.getView(R.id.freevipLabel);
                // In mixed mode the loop scans every server of the country. Two free servers and
                // one premium server set both flags, so the VIP label wins. A country with no
                // servers sets neither flag and falls back to its own isPremium.
                if (mixedMode) {
                    boolean hasFree = false;
                    boolean hasVip = false;
                    List<ServerBean> serverBeanList = item.getSubItems();
                    for (ServerBean serverBean : serverBeanList) {
                        if (serverBean.isPremium()) {
                            hasVip = true;
                        } else {
                            hasFree = true;
                        }
                    }
                    if (hasFree && hasVip) {
                        // INVISIBLE rather than GONE keeps the label's space, so rows line up
                        // whichever label shows.
                        freeLabel.setVisibility(View.INVISIBLE);
                        freeVipLabel.setVisibility(View.VISIBLE);
                    } else {
                        if (item.isPremium()) {
                            freeLabel.setVisibility(View.INVISIBLE);
                            freeVipLabel.setVisibility(View.VISIBLE);
                        } else {
                            freeVipLabel.setVisibility(View.INVISIBLE);
                            freeLabel.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (item.isPremium()) {
                        freeLabel.setVisibility(View.INVISIBLE);
                        freeVipLabel.setVisibility(View.VISIBLE);
                    } else {
                        freeVipLabel.setVisibility(View.INVISIBLE);
                        freeLabel.setVisibility(View.VISIBLE);
                    }
                }

                final TextView itemCountryName = baseViewHolder.getView(R.id.item_country_name);
                // The bounds must be set because setCompoundDrawables, unlike the intrinsic-bounds
                // variant, draws nothing for a drawable without bounds.
                if (item.isExpanded()) {
                    Drawable drawable = ContextCompat.getDrawable(Utils.getApp(), R.drawable.arrow_up);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    itemCountryName.setCompoundDrawables(null, null, drawable, null);
                } else {
                    Drawable drawable = ContextCompat.getDrawable(Utils.getApp(), R.drawable.arrow_down);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    itemCountryName.setCompoundDrawables(null, null, drawable, null);
                }

                // Mark the row of the connected country as selected
                View radioButton = baseViewHolder.getView(R.id.item_radio_button);
                // Country rows match on country name in all three branches. Mixed non-premium mode
                // compares only the name. The other two branches also require the premium flags to
                // agree, so a free country row and a VIP country row with the same name are told
                // apart. TextUtils.equals treats two null names as equal.
                if (!premiumMode && mixedMode) {
                    if (currentServer != null && !premiumMode && mixedMode
                            && ConfigManager.getInstance().isConnected() && TextUtils.equals(currentServer.getCountryName(), item.getCountryName())) {
                        radioButton.setSelected(true);
                    } else {
                        radioButton.setSelected(false);
                    }
                } else if (!premiumMode) {
                    if (currentServer != null
                            && currentServer.isPremium() == item.isPremium()
                            && !premiumMode
                            && ConfigManager.getInstance().isConnected()
                            && TextUtils.equals(currentServer.getCountryName(), item.getCountryName())) {
                        radioButton.setSelected(true);
                    } else {
                        radioButton.setSelected(false);
                    }
                } else {
                    if (currentServer != null
                            && currentServer.isPremium() == item.isPremium()
                            && premiumMode
                            && ConfigManager.getInstance().isConnected()
                            && TextUtils.equals(currentServer.getCountryName(), item.getCountryName())) {
                        radioButton.setSelected(true);
                    } else {
                        radioButton.setSelected(false);
                    }
                }

                // The listeners are set again on every bind because view holders are recycled and
                // each listener captures this binding's item. The ping and name views get their
                // own click listeners, which consume taps there, so only the rest of the row
                // toggles expansion.
                baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onCountryClick(baseViewHolder, item, view);
                    }
                });
                baseViewHolder.getView(R.id.item_ping_time).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onPingClick(item, view);
                    }
                });
                baseViewHolder.getView(R.id.item_country_name).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onCountryNameClick(item, view);
                    }
                });
                break;
            }
            // Server rows show the server's alias rather than the country name, but they reuse the
            // same view ids as country rows.
            case ServerBean.TYPE_CITY: {
                final ServerBean item = (ServerBean) o;
                baseViewHolder.setText(R.id.item_country_name, item.getAliaName());

                baseViewHolder.setText(R.id.item_server_load, Utils.getApp().getString(R.string.server_usage_format, item.getLoad()));
                baseViewHolder.setTextColor(R.id.item_server_load, getLoadColor(item.getLoad()));

                baseViewHolder.setText(R.id.item_ping_time, Utils.getApp().getString(R.string.server_delay_time, item.getPingTime()));
                baseViewHolder.setTextColor(R.id.item_ping_time, getPingColor(item.getPingTime()));
                item.inflateCountryFlag(baseViewHolder.getView(R.id.item_regionFlag));
                TextView freeLabel = baseViewHolder.getView(R.id.freeLabel);
                // The free label is set INVISIBLE whichever way isPremium answers, so server rows
                // never show it.
                if (item.isPremium()) {
                    freeLabel.setVisibility(View.INVISIBLE);
                } else {
                    freeLabel.setVisibility(View.INVISIBLE);
                }
                // Mark the row of the connected server as selected
                View radioButton = baseViewHolder.getView(R.id.item_radio_button);
                // Server rows match on host instead of country name, so only the exact connected
                // server is marked, not every server in its country.
                if (!premiumMode && mixedMode) {
                    if (currentServer != null
                            && !premiumMode && mixedMode
                            && ConfigManager.getInstance().isConnected()
                            && TextUtils.equals(currentServer.getHost(), item.getHost())) {
                        radioButton.setSelected(true);
                    } else {
                        radioButton.setSelected(false);
                    }
                } else if (!premiumMode) {
                    if (currentServer != null
                            && currentServer.isPremium() == item.isPremium()
                            && !premiumMode
                            && ConfigManager.getInstance().isConnected()
                            && TextUtils.equals(currentServer.getHost(), item.getHost())) {
                        radioButton.setSelected(true);
                    } else {
                        radioButton.setSelected(false);
                    }
                } else {
                    if (currentServer != null
                            && currentServer.isPremium() == item.isPremium()
                            && premiumMode
                            && ConfigManager.getInstance().isConnected()
                            && TextUtils.equals(currentServer.getHost(), item.getHost())) {
                        radioButton.setSelected(true);
                    } else {
                        radioButton.setSelected(false);
                    }
                }

                // Taps on the name and on the whole container both report the server, so either
                // area selects it.
                baseViewHolder.getView(R.id.item_country_name).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onServerClick(item, view);
                    }
                });

                baseViewHolder.getView(R.id.server_sub_item_container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onSubItemContainerClick(item, view);
                    }
                });
                break;
            }
        }
    }

    /**
     * getAdapterPosition returns -1 while the holder is detached or awaiting layout, so a negative
     * position skips the toggle. expand and collapse come from the base adapter and insert or
     * remove the country's sub-items below pos. Exceptions are printed and swallowed, so a failed
     * toggle leaves the list unchanged instead of crashing.
     */
    public void onCountryClick(BaseViewHolder helper, CountryBean item, View view) {
        int pos = -1;
        try {
            pos = helper.getAdapterPosition();
            if (pos >= 0 && item.isExpanded()) {
                collapse(pos);
            } else if (pos >= 0) {
                expand(pos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Forwards the tapped country to the listener. The mixedMode test leads to the same call
     * either way.
     */
    public void onPingClick(CountryBean item, View view) {
        if (selectListener == null) {
            return;
        }
        if (!mixedMode) {
            selectListener.onCountrySelected(item);
        } else {
            selectListener.onCountrySelected(item);
        }
    }

    /**
     * Taps on the country name report the country, just as ping taps do, instead of toggling
     * expansion.
     */
    public void onCountryNameClick(CountryBean item, View view) {
        if (selectListener == null) {
            return;
        }
        if (!mixedMode) {
            selectListener.onCountrySelected(item);
        } else {
            selectListener.onCountrySelected(item);
        }

    }

    /**
     * Reports the tapped server. The mixedMode test leads to the same call in both branches.
     */
    public void onServerClick(ServerBean item, View view) {
        if (selectListener == null) {
            return;
        }
        if (!mixedMode) {
            selectListener.onServerSelected(item);
        } else {
            selectListener.onServerSelected(item);
        }
    }

    public void onSubItemContainerClick(ServerBean item, View view) {
        if (selectListener == null) {
            return;
        }
        if (!mixedMode) {
            selectListener.onServerSelected(item);
        } else {
            selectListener.onServerSelected(item);
        }
    }

    /**
     * Passing null turns every selection handler back into a no-op.
     */
    public void setSelectListener(OnServerSelectListener listener) {
        this.selectListener = listener;
    }

    public interface OnServerSelectListener {
        void onServerSelected(ServerBean server);

        void onCountrySelected(CountryBean country);

        void onSelectionCleared();
    }
}
