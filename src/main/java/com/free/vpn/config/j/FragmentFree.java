/*
 * Shows the free servers as one row per country, sorted by ping, under a "Fastest Location"
 * header. The rows are rebuilt from ConfigManager's cached servers when the view is created and
 * again on each PingFinishedEvent received between onStart and onStop. A refresh starts
 * LoadDataService plus a one-second timeout tick that ends when the spinner stops or after 25
 * ticks. A server tap saves that server at once. A country tap takes its fastest server while
 * connected, or pings its servers first, and the chosen server is then saved and reported to the
 * host through ServerFragmentListener.
 */
package com.free.vpn.config.j;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.free.allconnect.ConfigManager;
import com.free.allconnect.b.BaseStateFragment;
import com.free.allconnect.bean.CountryBean;
import com.free.allconnect.event.PingFinishedEvent;
import com.free.allconnect.ping.PingServer;
import com.free.allconnect.service.LoadDataService;
import com.free.allconnect.util.ServerResolver;
import com.free.base.helper.util.ToastUtil;
import com.free.base.helper.util.Utils;
import com.free.vpn.config.ServerListAdapter;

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
import com.free.vpn.startup.AppInit;

public class FragmentFree
        extends BaseStateFragment
        implements SwipeRefreshLayout.OnRefreshListener, ServerListAdapter.OnServerSelectListener {

    /**
     * Backing list of the adapter: the same object is handed to ServerListAdapter, so the clear
     * and add in refreshServerList change the rows directly and only a notify is needed. Only
     * CountryBean entries are added here, which the casts in this class rely on.
     */
    List<com.chad.library.adapter.base.entity.MultiItemEntity> listItemEntity = new ArrayList<>();

    /**
     * Timeout ticks since the last startPing; reset to 0 there and raised by LoadTimeoutHandler.
     */
    private int retryCount;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout hSwipeLayout;
    private ServerListAdapter serverListAdapter;
    private com.free.vpn.config.ServerFragmentListener listener;
    private boolean autoRefreshed = false;

    /**
     * Built with the no-argument Handler constructor, so its messages run on the looper of the
     * thread that creates the fragment.
     */
    @SuppressLint("HandlerLeak")
    private LoadTimeoutHandler timeoutHandler = new LoadTimeoutHandler();

    public FragmentFree() {
    }

    /**
     * The host must implement ServerFragmentListener; any other context fails fast with a
     * RuntimeException, so listener is set from here until onDetach clears it.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof com.free.vpn.config.ServerFragmentListener) {
            this.listener = (com.free.vpn.config.ServerFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ServerFragmentListener");
        }
    }

    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @androidx.annotation.Nullable
    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater,
                                          @androidx.annotation.Nullable android.view.ViewGroup container,
                                          @androidx.annotation.Nullable android.os.Bundle savedInstanceState) {
        android.view.View view = inflater.inflate(R.layout.fragment_server_list, container, false);
        this.hSwipeLayout = view.findViewById(R.id.swipeRefreshLayout);
        this.hSwipeLayout.setOnRefreshListener(this);
        // The spinner starts on when ConfigManager reports a ping already running, so
        // refreshServers and the timeout tick treat the list as busy.
        this.hSwipeLayout.setRefreshing(ConfigManager.getInstance().isAnyEnabled());

        this.recyclerView = view.findViewById(R.id.lv_server_list);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());

        this.serverListAdapter = new ServerListAdapter(this.listItemEntity, false, false);
        this.serverListAdapter.setSelectListener(this);
        this.recyclerView.setAdapter(this.serverListAdapter);

        AppInit.init();

        // Fills listItemEntity from the cached servers before the header check below.
        refreshServerList();

        // Headers are added here when the cached list has rows; otherwise the first ping that
        // fills the list adds them (onEvent).
        if (this.listItemEntity != null && this.listItemEntity.size() > 0) {
            this.addHeaderViews();
        }

        return view;
    }

    /**
     * Public entry for a refresh: a running spinner means a refresh is in progress, so the user
     * only gets a toast; otherwise a connected client goes through restartPing and a disconnected
     * one pings directly.
     */
    public void refreshServers() {
        if (this.hSwipeLayout.isRefreshing()) {
            ToastUtil.show(R.string.server_pinging);
        } else if (this.isConnected()) {
            this.restartPing();
        } else {
            this.startPing();
        }
    }

    /**
     * Adds two headers in order: the fastest-location row, then the column header. Without a
     * Context nothing is added, and a later onEvent adds them because the header count is still 0.
     */
    private void addHeaderViews() {
        Context ctx = getContext();
        if (ctx == null) {
            return;
        }

        // View.inflate with a non-null root attaches the layout to that new FrameLayout and
        // returns the FrameLayout, so the header added is that wrapper and findViewById in
        // bindFastestHeader searches inside it.
        android.view.View fastestView = android.view.View.inflate(ctx, R.layout.fastest_location_item, new FrameLayout(ctx));
        bindFastestHeader(fastestView);
        this.serverListAdapter.addHeaderView(fastestView);

        android.view.View header = android.view.View.inflate(ctx, R.layout.server_item_header_view, new FrameLayout(ctx));
        this.serverListAdapter.addHeaderView(header);
    }

    /**
     * Views of the fastest header, kept so updateFastestHeader can refresh them; they are null
     * until addHeaderViews has run, which the null checks there cover.
     */
    android.widget.TextView tvPing;
    android.widget.ImageView radioButton;
    android.widget.ImageView flagView;

    /**
     * Looks up the header's views, sets the fixed label and routes taps on the radio button and on
     * the label to the same selection logic, then fills ping and flag from the current first row.
     */
    private void bindFastestHeader(android.view.View fastestView) {
        this.tvPing = fastestView.findViewById(R.id.item_fastest_ping_time);
        android.widget.TextView country = fastestView.findViewById(R.id.item_fastest_country_name);

        country.setText("Fastest Location");
        this.radioButton = fastestView.findViewById(R.id.item_fastest_radio_button);
        this.radioButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                onFastestRadioClick(view);
            }
        });
        country.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                onFastestLabelClick(view);
            }
        });

        this.flagView = fastestView.findViewById(R.id.item_fastest_regionFlag);

        // initial data
        updateFastestHeader();
    }

    public void onFastestRadioClick(android.view.View view) {
        // Selecting the fastest location means picking the first list entry, which is the lowest
        // ping after sorting. The cast assumes it is a CountryBean. The header stays when a reload
        // empties the list, and a tap then does nothing.
        if (this.listItemEntity.isEmpty()) {
            return;
        }
        this.onCountrySelected((com.free.allconnect.bean.CountryBean) this.listItemEntity.get(0));
        // The radio is cleared here; the paths in onCountrySelected call updateFastestHeader,
        // which may select it again when the connected server is in the first country.
        this.radioButton.setSelected(false);
    }

    /**
     * Same steps as onFastestRadioClick, for taps on the country label.
     */
    public void onFastestLabelClick(android.view.View view) {
        if (this.listItemEntity.isEmpty()) {
            return;
        }
        this.onCountrySelected((com.free.allconnect.bean.CountryBean) this.listItemEntity.get(0));
        this.radioButton.setSelected(false);
    }

    /**
     * Syncs the header with the connection: the server compared is the VIP one in regular mode and
     * the regular one otherwise. Only when connected and that server's country name equals the
     * first row's is the radio selected, that country stored as selected and a pending update
     * flagged; every other case clears both. Example: connected in the top country gives selected
     * and pending true; once a new ping puts another country on top, the next call clears them.
     */
    private void updateFastestHeader() {
        com.free.allconnect.bean.ServerBean curServer;
        if (ConfigManager.getInstance().isRegularMode()) {
            curServer = ConfigManager.getInstance().getCurrentVipServer();
        } else {
            curServer = ConfigManager.getInstance().getCurrentServer();
        }

        if (curServer != null && ConfigManager.getInstance().isConnected() && !this.listItemEntity.isEmpty()) {
            if (TextUtils.equals(curServer.getCountryName(), ((com.free.allconnect.bean.CountryBean) this.listItemEntity.get(0)).getCountryName())) {
                this.radioButton.setSelected(true);
                ConfigManager.getInstance().setSelectedCountry((com.free.allconnect.bean.CountryBean) this.listItemEntity.get(0));
                ConfigManager.getInstance().setPendingUpdate(true);
            } else {
                this.radioButton.setSelected(false);
                ConfigManager.getInstance().setPendingUpdate(false);
            }
        } else {
            // No header is bound while the list has had no rows.
            if (this.radioButton != null) {
                this.radioButton.setSelected(false);
            }
            ConfigManager.getInstance().setPendingUpdate(false);
        }

        // The ping text and flag are filled only when a country exists and the views are bound.
        if (this.listItemEntity.size() > 0 && !this.listItemEntity.get(0).equals(null)) {

            if (this.tvPing != null && this.flagView != null) {
                // The first row's ping time is formatted through the server_delay_time string
                // resource, then the bean draws its flag into flagView.
                String pongTime = Utils.getApp().getString(R.string.server_delay_time, ((com.free.allconnect.bean.CountryBean) this.listItemEntity.get(0)).getPingTime());
                this.tvPing.setText(pongTime);
                ((com.free.allconnect.bean.CountryBean) this.listItemEntity.get(0)).inflateCountryFlag(this.flagView);
            }
        }
    }

    @Override
    public void onServerSelected(com.free.allconnect.bean.ServerBean server) {
        if (ConfigManager.getInstance().isAnyEnabled()) {
            ToastUtil.show(R.string.server_pinging);
            this.serverListAdapter.notifyDataSetChanged();
        } else {
            ConfigManager.getInstance().setRegularMode(false);
            ConfigManager.getInstance().saveCurrentServer(server);
            android.app.Activity activity = getActivity();
            if (activity != null) {
                activity.setResult(android.app.Activity.RESULT_OK);
            }

            notifyListenerSelected();
        }
    }

    @Override
    public void onCountrySelected(com.free.allconnect.bean.CountryBean country) {
        // When connected, pick a server of the country directly; otherwise ping its servers first.
        if (ConfigManager.getInstance().isAnyEnabled()) {
            ToastUtil.show(R.string.server_pinging);
            this.serverListAdapter.notifyDataSetChanged();
        } else {
            if (ConfigManager.getInstance().isConnected()) {
                selectServerAndFinish(ServerResolver.getFastestServer(country));
                updateFastestHeader();
                return;
            }

            // Not connected: every server of the country is pinged, and FreePingCallback shows the
            // loading message on start and receives the chosen server.
            PingServer ping = new PingServer(country.getSubItems());
            ping.setListener(new FreePingCallback());
            ping.start();
        }
    }

    /**
     * Receives the result of a single-country ping; a null result only hides the loading message
     * in selectServerAndFinish, and the header is refreshed either way.
     */
    public class FreePingCallback implements PingServer.PingListener {
        @Override
        public void onPingStart() {
            showPingingMessage();
        }

        @Override
        public void onPingResult(com.free.allconnect.bean.ServerBean server) {
            selectServerAndFinish(server);
            updateFastestHeader();
        }
    }

    /**
     * Shared end of both country paths: the loading message is hidden first, even for a null
     * server. The save happens only while the base class's active flag is set, so a result
     * arriving after that changes nothing.
     */
    private void selectServerAndFinish(com.free.allconnect.bean.ServerBean server) {
        hideLoading();
        if (server == null) {
            return;
        }

        if (active) {
            ConfigManager.getInstance().setRegularMode(false);
            ConfigManager.getInstance().saveCurrentServer(server);
            android.app.Activity activity = getActivity();
            if (activity != null) {
                activity.setResult(android.app.Activity.RESULT_OK);
            }

            notifyListenerSelected();
        }
    }

    private void showPingingMessage() {
        showLoading(R.string.server_pinging_msg);
    }

    private void notifyListenerSelected() {
        if (this.listener != null) {
            this.listener.onServerChanged();
        }
    }

    @Override
    public void onSelectionCleared() {
        // nothing
    }

    /**
     * View models of this fragment get their creation extras from ViewModelExtrasFactory instead
     * of the default.
     */
    @Override
    @androidx.annotation.Nullable
    public CreationExtras getDefaultViewModelCreationExtras() {
        return ViewModelExtrasFactory.create(this);
    }

    /**
     * While disconnected the spinner is shown if the view exists, and a ping starts only outside
     * regular mode.
     */
    @Override
    public void onServiceReady() {
        boolean regularMode = ConfigManager.getInstance().isRegularMode();
        if (!isConnected()) {
            if (this.isAdded() && this.hSwipeLayout != null) {
                this.hSwipeLayout.setRefreshing(true);
            }

            if (!regularMode) {
                startPing();
            }
        }
    }

    @Override
    public void onConnectStateChanged() {
    }

    /**
     * Pull to refresh: the same split as refreshServers but without the already-refreshing check,
     * since the layout itself turned the spinner on.
     */
    @Override
    public void onRefresh() {
        if (isConnected()) {
            restartPing();
        } else {
            startPing();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once detached, notifyListenerSelected does nothing and no timeout tick is left.
        this.listener = null;
        // A null token removes every pending message of this handler, which ends the tick chain.
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Refused with a toast while a ping runs; otherwise the spinner is turned on, the counter
     * reset, the first tick posted with no delay and LoadDataService asked to refresh. Its result
     * arrives later as a PingFinishedEvent.
     */
    private void startPing() {
        if (ConfigManager.getInstance().isAnyEnabled()) {
            ToastUtil.show(R.string.server_pinging);
            return;
        }

        // The spinner must be on before the first tick runs, since the handler only reschedules
        // while it is refreshing.
        this.hSwipeLayout.setRefreshing(true);
        this.retryCount = 0;
        timeoutHandler.sendEmptyMessageDelayed(0, 0L);
        LoadDataService.startRefreshService(Utils.getApp());
    }

    /**
     * Turns the spinner off around startVpnConnection and back on before startPing.
     */
    private void restartPing() {
        this.hSwipeLayout.setRefreshing(false);
        startVpnConnection();
        this.hSwipeLayout.setRefreshing(true);
        startPing();
    }

    /**
     * Rebuilds the rows from ConfigManager's cached servers: one CountryBean per country name with
     * its servers as sub-items, sorted by ping and handed back through setRegularItems. A null
     * list leaves the current rows untouched; an empty list clears them.
     */
    private void refreshServerList() {
        List<com.free.allconnect.bean.ServerBean> list = ConfigManager.getInstance().getServerList();
        if (list != null) {
            this.listItemEntity.clear();

            // group servers by country name
            for (com.free.allconnect.bean.ServerBean server : list) {
                com.free.allconnect.bean.CountryBean existCountry = findCountryByName(server.getCountryName());
                if (existCountry != null) {
                    existCountry.addSubItem(server);
                } else {
                    // A new country takes its ping time and load from the first server seen with
                    // that name. Servers with an empty name never match findCountryByName, so each
                    // of them gets its own row.
                    com.free.allconnect.bean.CountryBean country = new com.free.allconnect.bean.CountryBean();
                    country.setCountry(server.getCountry());
                    country.setCountryName(server.getCountryName());
                    country.setPingTime(server.getPingTime());
                    country.setLoad(server.getLoad());
                    country.addSubItem(server);
                    this.listItemEntity.add(country);
                }
            }

            // Collections.sort is stable, so countries with equal pings keep the order in which
            // they first appeared.
            Collections.sort(this.listItemEntity, new Comparator<MultiItemEntity>() {
                @Override
                public int compare(MultiItemEntity o1, MultiItemEntity o2) {
                    return compareByPing(o1, o2);
                }
            });

            if (this.serverListAdapter != null) {
                this.serverListAdapter.notifyDataSetChanged();
            }

            ConfigManager.getInstance().setRegularItems(this.listItemEntity);
        }
    }

    /**
     * Orders countries by ascending ping using the difference of the two ping times, cast to int.
     * Example: 80 against 120 gives -40, so the 80 row comes first. Any pair that is not two
     * CountryBeans compares as equal.
     */
    public static int compareByPing(MultiItemEntity lhs, MultiItemEntity rhs) {
        if (lhs instanceof CountryBean && rhs instanceof CountryBean) {
            return (int) (((CountryBean) lhs).getPingTime() - ((CountryBean) rhs).getPingTime());
        }

        return 0;
    }

    /**
     * Linear search of the current rows by exact country name; null or empty names return null, so
     * such servers are never grouped.
     */
    private CountryBean findCountryByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        for (int i = 0; i < this.listItemEntity.size(); i++) {
            CountryBean country = (CountryBean) this.listItemEntity.get(i);
            if (name.equals(country.getCountryName())) {
                return country;
            }
        }

        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PingFinishedEvent event) {
        refreshServerList();
        if (this.listItemEntity.size() > 0 && this.serverListAdapter.getHeaderLayoutCount() == 0) {
            this.addHeaderViews();
        }
        updateFastestHeader();

        if (this.hSwipeLayout != null && this.hSwipeLayout.isRefreshing()) {
            this.hSwipeLayout.setRefreshing(false);
        }
    }

    /**
     * Registering here and unregistering in onStop limits onEvent to the time the fragment is
     * started; events posted while it is stopped are not delivered to it.
     */
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    // Checks once a second while refreshing and gives up after 25 tries.
    public class LoadTimeoutHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                FragmentFree.this.retryCount++;
                if (FragmentFree.this.retryCount >= 25) {
                    ToastUtil.show(R.string.load_error);
                    if (FragmentFree.this.hSwipeLayout != null) {
                        FragmentFree.this.hSwipeLayout.setRefreshing(false);
                    }
                } else {
                    if (FragmentFree.this.hSwipeLayout != null && FragmentFree.this.hSwipeLayout.isRefreshing()) {
                        timeoutHandler.sendEmptyMessageDelayed(0, 1000L);
                    }
                }
            }
        }
    }
}
