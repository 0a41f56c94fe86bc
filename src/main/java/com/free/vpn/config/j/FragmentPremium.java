/*
 * Shows premium (VIP) VPN servers grouped by country in a pull-to-refresh list, with a "Fastest
 * Location" header bound to the country at the head of the list. loadVipServers rebuilds the
 * shared countryList from ConfigManager's VIP servers and sorts it by ping. The adapter displays
 * that same list, and updateFastestView reads its first entry. A refresh starts LoadDataService
 * and a one-second RefreshHandler tick that stops the spinner after 25 ticks. A PingFinishedEvent
 * received between onStart and onStop reloads the list and clears the spinner. Picking a country
 * or server saves it in ConfigManager, sets RESULT_OK on the host activity and tells the attached
 * ServerFragmentListener.
 */
package com.free.vpn.config.j;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;


import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.free.allconnect.ConfigManager;
import com.free.allconnect.b.BaseStateFragment;
import com.free.allconnect.bean.CountryBean;
import com.free.allconnect.bean.ServerBean;
import com.free.allconnect.ping.PingServer;
import com.free.allconnect.event.PingFinishedEvent;
import com.free.allconnect.util.ServerResolver;
import com.free.allconnect.service.LoadDataService;
import com.free.base.helper.util.Utils;
import com.free.base.helper.util.ToastUtil;
import com.free.vpn.config.ServerFragmentListener;
import com.free.vpn.config.ServerListAdapter;
import com.free.vpn.startup.AppInit;

import free.vpn.unblockwebsite.iap.IapSubActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.ViewModelExtrasFactory;
import free.vpn.unblockwebsite.R;
import org.greenrobot.eventbus.Subscribe;
import androidx.lifecycle.viewmodel.CreationExtras;
import org.greenrobot.eventbus.EventBus;
import common.debug.log.LogUtil;

public class FragmentPremium extends BaseStateFragment implements
        SwipeRefreshLayout.OnRefreshListener, ServerListAdapter.OnServerSelectListener {
    /**
     * Shared by reference with the adapter built in onCreateView, so it is cleared and refilled in
     * place rather than replaced. Every entry added here is a CountryBean, which the casts
     * elsewhere rely on.
     */
    List<MultiItemEntity> countryList = new ArrayList<>();

    @SuppressLint("HandlerLeak")
    private Handler handler = new RefreshHandler();
    /**
     * These three views are assigned only by bindFastestView, so they stay null until the header
     * has been added.
     */
    TextView pingTimeView;
    ImageView radioButton;
    ImageView flagView;

    private RecyclerView recyclerView;
    private ServerListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ServerFragmentListener listener;
    /**
     * serverBean, countryBean and type record the pending choice so actionFromRewardSuccess can
     * replay it: 1 for a single server, 2 for a resolved best server while connected, 3 for a
     * country that still needs pinging.
     */
    private ServerBean serverBean;
    private CountryBean countryBean;

    private int retryCount;

    private boolean isUserEarnedReward = false;
    private boolean isPremium = true;
    private int type;

    /**
     * Adds the fastest-location row first, then the section header, so the fastest row sits at the
     * top of the list.
     */
    private void addHeaderViews() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        View fastServerView = View.inflate(context, R.layout.fastest_location_item,
                new FrameLayout(context));
        bindFastestView(fastServerView);
        adapter.addHeaderView(fastServerView);
        adapter.addHeaderView(View.inflate(context, R.layout.server_item_header_view,
                new FrameLayout(context)));
    }

    /**
     * Linear scan by exact name. Returns null for an empty or null name, and also when no country
     * matches.
     */
    private CountryBean findCountryByName(String countryName) {
        if (TextUtils.isEmpty(countryName)) return null;
        for (int i = 0; i < countryList.size(); i++) {
            CountryBean country = (CountryBean) countryList.get(i);
            if (countryName.equals(country.getCountryName())) {
                return country;
            }
        }

        return null;
    }

    /**
     * Wires both the radio button and the name label to pick the first country, then fills in
     * selection, ping and flag at once.
     */
    private void bindFastestView(View view) {
        pingTimeView = view.findViewById(R.id.item_fastest_ping_time);
        View freeVipLabel = view.findViewById(R.id.freeLabel_vip);
        TextView fastLocationName = view.findViewById(R.id.item_fastest_country_name);
        freeVipLabel.setVisibility(View.VISIBLE);

        fastLocationName.setText("Fastest Location");

        radioButton = view.findViewById(R.id.item_fastest_radio_button);
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFastestRadioClick(v);
            }
        });

        fastLocationName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFastestLabelClick(v);
            }
        });

        flagView = view.findViewById(R.id.item_fastest_regionFlag);

        updateFastestView();
    }

    /**
     * Orders by ping difference, so lower ping sorts first. For example, ping 120 against 80 gives
     * 40, which places the 120 ms country after the 80 ms one. Pairs that are not both CountryBean
     * compare as equal.
     */
    public static int compareByPingTime(MultiItemEntity lhs, MultiItemEntity rhs) {
        int result = 0;
        if (lhs instanceof CountryBean && rhs instanceof CountryBean) {
            result = (int) (((CountryBean) lhs).getPingTime()
                    - ((CountryBean) rhs).getPingTime());
        }

        return result;
    }

    private void updateFastestView() {
        // The header (and its radio button) only exists once the list had entries
        if (radioButton != null && !countryList.isEmpty()) {
            // The radio is selected only when the saved current server belongs to the same country
            // as the list head.
            ServerBean currentServerBean = ConfigManager.getInstance().getCurrentServer();
            if (currentServerBean != null
                    && TextUtils.equals(currentServerBean.getCountryName(),
                    ((CountryBean) countryList.get(0)).getCountryName())) {
                radioButton.setSelected(true);
            } else {
                radioButton.setSelected(false);
            }
        }

        // The ping text and flag are filled in once there is a country.
        if (countryList.size() > 0 && !countryList.get(0).equals(null)
                && pingTimeView != null && flagView != null) {
            pingTimeView.setText(Utils.getApp().getString(
                    R.string.server_delay_time,
                    ((CountryBean) countryList.get(0)).getPingTime()));
            ((CountryBean) countryList.get(0)).inflateCountryFlag(flagView);
        }
    }

    /**
     * Has no effect once onDetach has cleared the listener.
     */
    private void finishServerSelection() {
        if (null != listener) {
            listener.onServerChanged();
        }
    }

    /**
     * Hides the loading state before the checks, so it is dismissed even when the server is null
     * or the fragment is inactive.
     */
    private void selectServer(ServerBean server) {
        hideLoading();
        if (null == server) {
            return;
        }

        if (!active) {
            return;
        }

        ConfigManager.getInstance().setUserSelected(true);
        ConfigManager.getInstance().saveCurrentServer(server);

        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK);
        }

        finishServerSelection();
    }

    /**
     * Groups servers by country name and flags each server and country as premium. The first
     * server seen for a country supplies the country's ping and load. For example, US 50 ms, US 30
     * ms and DE 40 ms become DE(40) and US(50, two servers), sorted as DE then US. A null VIP list
     * leaves the current list untouched.
     */
    @SuppressWarnings("unchecked")
    private void loadVipServers() {
        List<ServerBean> vipServers = ConfigManager.getInstance().getVipServerList();

        if (vipServers != null) {
            countryList.clear();

            CountryBean country = null;
            for (ServerBean server : vipServers) {
                country = findCountryByName(server.getCountryName());
                server.setPremium(true);
                if (country != null) {
                    country.addSubItem(server);
                } else {
                    country = new CountryBean();
                    country.setCountry(server.getCountry());
                    country.setCountryName(server.getCountryName());
                    country.setPingTime(server.getPingTime());
                    country.setLoad(server.getLoad());
                    country.addSubItem(server);
                    country.setPremium(true);

                    countryList.add(country);
                }
            }

            LogUtil.d("vipCountryList = " + countryList);
            LogUtil.d("vipServerList = " + vipServers);

            Collections.sort(countryList,
                    new Comparator<MultiItemEntity>() {
                        @Override
                        public int compare(MultiItemEntity o1,
                                           MultiItemEntity o2) {
                            return compareByPingTime(o1, o2);
                        }

                    });

            // The adapter is null on the first load from onCreateView only if construction order
            // changes; later loads from events refresh the visible list.
            if (adapter != null) adapter.notifyDataSetChanged();
            ConfigManager.getInstance().setPremiumItems(countryList);
        }
    }

    private void startPing() {
        // While ConfigManager reports a ping already running, the method only shows a toast and
        // does not start a second refresh or tick chain.
        if (ConfigManager.getInstance().isAnyEnabled()) {
            ToastUtil.show(R.string.server_pinging);
            return;
        }

        swipeRefreshLayout.setRefreshing(true);
        retryCount = 0;
        // The first tick runs immediately and sets retryCount to 1, and later ticks follow one
        // second apart. The 25th tick therefore lands about 24 seconds in, if refreshing has not
        // already been cleared.
        handler.sendEmptyMessageDelayed(0, 0);

        LoadDataService.startRefreshService(Utils.getApp());
    }

    /**
     * Turns the spinner off, calls startVpnConnection, and then turns the spinner back on and
     * pings again.
     */
    private void restartPing() {
        swipeRefreshLayout.setRefreshing(false);
        startVpnConnection();
        swipeRefreshLayout.setRefreshing(true);
        startPing();
    }

    private void showPingingMessage() {
        showLoading(R.string.server_pinging_msg);
    }

    // Polls once a second while refreshing; gives up after 25 ticks
    public class RefreshHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // A tick reschedules itself only while the spinner is still showing. Once onEvent
            // clears refreshing, the chain ends at the next tick.
            if (msg.what == 0) {
                retryCount++;
                if (retryCount >= 25) {
                    ToastUtil.show(R.string.load_error);
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    if(swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                }
            }
        }
    }

    /**
     * Guards a refresh started from code. onRefresh skips this check because SwipeRefreshLayout is
     * already refreshing when it calls onRefresh from a swipe.
     */
    public void refreshServers() {
        if (swipeRefreshLayout.isRefreshing()) {
            ToastUtil.show(R.string.server_pinging);
        } else {
            if (isConnected()) {
                restartPing();
            } else {
                startPing();
            }
        }
    }

    public void onFastestRadioClick(View v) {
        // The header is added only when the list was non-empty at view creation. It stays when a
        // reload empties the list, and a tap then does nothing.
        if (countryList.isEmpty()) {
            return;
        }
        onCountrySelected((CountryBean) countryList.get(0));
    }

    public void onFastestLabelClick(View v) {
        if (countryList.isEmpty()) {
            return;
        }
        onCountrySelected((CountryBean) countryList.get(0));
    }

    /**
     * Records type 1 before branching, so a later replay knows to save this exact server.
     */
    @Override
    public void onServerSelected(ServerBean server) {
        serverBean = server;
        type = 1;
        if ( ConfigManager.getInstance().isAnyEnabled()) {
            ToastUtil.show(R.string.server_pinging);
            // Rebinding reverts any selection state the row may have shown for the rejected tap.
            adapter.notifyDataSetChanged();
        } else if (isPremium) {
            ConfigManager.getInstance().setUserSelected(true);
            ConfigManager.getInstance().saveCurrentServer(serverBean);
            Activity activity = getActivity();
            if (activity != null) {
                activity.setResult(Activity.RESULT_OK);
            }

            finishServerSelection();
        } else {
            // Both non-premium paths open the subscription screen through onSelectionCleared
            // instead of saving a server.
            onSelectionCleared();
        }

    }

    @Override
    public void onCountrySelected(CountryBean country) {
        countryBean = country;
        if ( ConfigManager.getInstance().isAnyEnabled()) {
            ToastUtil.show(R.string.server_pinging);
            adapter.notifyDataSetChanged();
        } else {
            // When connected, ServerResolver picks a server from the country without pinging.
            // Otherwise each server in the country is pinged and the reported result is selected.
            if (ConfigManager.getInstance().isConnected()) {
                ServerBean server = ServerResolver.getBestServer(country);
                type = 2;
                serverBean = server;
                if (isPremium) {
                    selectServer(server);
                } else {
                    onSelectionCleared();
                }
            } else {
                if (isPremium) {
                    PingServer pingServer = new PingServer(country.getSubItems());
                    pingServer.setListener(new PingServer.PingListener() {
                        @Override
                        public void onPingStart() {

                        }

                        @Override
                        public void onPingResult(ServerBean server) {
                            // selectServer returns early if the fragment has become inactive by
                            // the time the ping result arrives.
                            selectServer(server);
                            updateFastestView();
                        }
                    });
                    pingServer.start();
                } else {
                    type = 3;
                    onSelectionCleared();
                }
            }
        }
    }

    @Override
    public void onSelectionCleared() {
        Intent iapSub = new Intent(getActivity(), IapSubActivity.class);
        startActivity(iapSub);
    }

    /**
     * Replays the pending choice recorded in type. Any other value, including the initial 0, does
     * nothing.
     */
    private void actionFromRewardSuccess() {
        switch (type) {
            case 2:
                selectServer(serverBean);
                break;
            case 3:
                // countryBean is set by onCountrySelected before type 3 is assigned, so it is
                // non-null here when reached through that path.
                PingServer pingServer = new PingServer(countryBean.getSubItems());
                pingServer.setListener(new PingServer.PingListener() {
                    @Override
                    public void onPingStart() {

                    }

                    @Override
                    public void onPingResult(ServerBean server) {
                        selectServer(server);
                        updateFastestView();
                    }
                });
                pingServer.start();
                break;
            case 1:
                ConfigManager.getInstance().setUserSelected(true);
                ConfigManager.getInstance().saveCurrentServer(serverBean);
                Activity activity = getActivity();
                if (activity != null) {
                    activity.setResult(Activity.RESULT_OK);
                }

                finishServerSelection();
                break;
        }

    }

    @Override
    public void onConnectStateChanged() {

    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return ViewModelExtrasFactory.create(this);
    }

    @Override
    public void onServiceReady() {
        // Starts the spinner only when not connected. The ping itself starts only in regular mode,
        // so in other modes the spinner stays on until a PingFinishedEvent clears it.
        boolean regularMode = ConfigManager.getInstance().isRegularMode();

        if (!isConnected()) {
            if (isAdded() && swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(true);
            }

            if (regularMode) {
                startPing();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ServerFragmentListener, and attaching to any other
        // context fails immediately.
        if (context instanceof ServerFragmentListener) {
            listener = (ServerFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ServerFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_server_list,
                container, false);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Reflects a ping that may already be running when the view is recreated.
        swipeRefreshLayout.setRefreshing( ConfigManager.getInstance().isAnyEnabled());
        recyclerView = view.findViewById(R.id.lv_server_list);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is built over countryList before it is loaded, so loadVipServers fills the
        // list the adapter already holds.
        adapter = new ServerListAdapter(countryList, true, false);
        adapter.setSelectListener(this);
        recyclerView.setAdapter(adapter);
        AppInit.init();
        loadVipServers();
        // Headers are added only for a non-empty first load. A later non-empty reload does not add
        // them.
        if (countryList != null && countryList.size() > 0) {
            addHeaderViews();
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes finishServerSelection a no-op after detach. No refresh tick
        // is left.
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Delivered on the main thread, so the list and views are updated directly. The event arrives
     * only while the fragment is registered, between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PingFinishedEvent event) {
        // The list must be reloaded before updateFastestView, because the header reads the new
        // first country.
        loadVipServers();
        updateFastestView();
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {
        if (isConnected()) {
            restartPing();
        } else {
            startPing();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // This pairs with the unregister in onStop. Events that arrive while the fragment is
        // stopped are not received, so the list is not reloaded for them.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
