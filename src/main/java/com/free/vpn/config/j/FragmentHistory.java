/*
 * Shows the history list of countries from ConfigManager.buildCountryList and lets the user pick a
 * server from it. A server tap saves it at once; a country tap takes its fastest server while
 * connected, or pings the country's servers and saves the one HistoryPingCallback returns. Each
 * save turns regular mode off, sets RESULT_OK on the activity and calls the host's
 * ServerFragmentListener. Pull to refresh only redraws the existing rows, and the fragment is
 * registered with EventBus between onStart and onStop.
 */
package com.free.vpn.config.j;

import android.content.Context;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.free.allconnect.ConfigManager;
import com.free.allconnect.b.BaseStateFragment;
import com.free.allconnect.bean.CountryBean;
import com.free.allconnect.bean.ServerBean;
import com.free.allconnect.event.PingFinishedEvent;
import com.free.allconnect.ping.PingServer;
import com.free.allconnect.util.ServerResolver;
import com.free.base.helper.util.ToastUtil;
import com.free.vpn.config.ServerFragmentListener;
import com.free.vpn.config.ServerListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.ViewModelExtrasFactory;
import free.vpn.unblockwebsite.R;
import org.greenrobot.eventbus.Subscribe;
import androidx.lifecycle.viewmodel.CreationExtras;
import org.greenrobot.eventbus.EventBus;

/** @noinspection unchecked*/
public class FragmentHistory
        extends BaseStateFragment implements SwipeRefreshLayout.OnRefreshListener, ServerListAdapter.OnServerSelectListener {

    List<com.chad.library.adapter.base.entity.MultiItemEntity> listItemEntity = new ArrayList();
    private RecyclerView recyclerView;
    private ServerListAdapter serverListAdapter;
    private com.free.vpn.config.ServerFragmentListener listener;
    private android.view.View rootView;
    private SwipeRefreshLayout swipeLayout;

    public FragmentHistory() {
    }

    /**
     * Fails fast with a RuntimeException if the host does not implement ServerFragmentListener;
     * listener stays set until onDetach.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ServerFragmentListener) {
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
        this.rootView = inflater.inflate(R.layout.fragment_server_list, container, false);
        this.swipeLayout = this.rootView.findViewById(R.id.swipeRefreshLayout);
        this.swipeLayout.setOnRefreshListener(this);

        this.recyclerView = this.rootView.findViewById(R.id.lv_server_list);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The rows come from buildCountryList once, when the view is created; nothing in this
        // class rebuilds them later.
        this.serverListAdapter = new ServerListAdapter(ConfigManager.getInstance().buildCountryList(), false, true);
        this.serverListAdapter.setSelectListener(this);
        this.recyclerView.setAdapter(this.serverListAdapter);
        return this.rootView;
    }

    @Override
    public void onServiceReady() {
        boolean regularMode = ConfigManager.getInstance().isRegularMode();
        if (!this.isConnected()) {
            if (!regularMode) {
            }
        }

    }

    @Override
    public void onServerSelected(ServerBean server) {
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

            this.notifyListenerSelected();
        }
    }

    @Override
    public void onCountrySelected(CountryBean country) {
        if (ConfigManager.getInstance().isAnyEnabled()) {
            ToastUtil.show(R.string.server_pinging);
            this.serverListAdapter.notifyDataSetChanged();
        } else if (ConfigManager.getInstance().isConnected()) {
            this.selectServerAndFinish(ServerResolver.getFastestServer(country));
        } else {
            if (country.getSubItems().size() > 0) {
                PingServer ping = new PingServer(country.getSubItems());
                ping.setListener(new HistoryPingCallback());
                ping.start();
            }

        }
    }

    /**
     * Shows the loading message when the ping starts and passes its result, possibly null, to
     * selectServerAndFinish.
     */
    public class HistoryPingCallback implements PingServer.PingListener {
        @Override
        public void onPingStart() {
            FragmentHistory.this.showPingingMessage();
        }

        @Override
        public void onPingResult(ServerBean server) {
            FragmentHistory.this.selectServerAndFinish(server);
        }
    }

    /**
     * The loading message is hidden first; a null server ends here. The save runs only while the
     * base class's active flag is set.
     */
    private void selectServerAndFinish(ServerBean server) {
        hideLoading();
        if (server == null) {
            return;
        }

        if (active) {
            ConfigManager.getInstance().setRegularMode(false);
            ConfigManager.getInstance().saveCurrentServer(server);
            android.app.Activity activity = this.getActivity();
            if (activity != null) {
                activity.setResult(android.app.Activity.RESULT_OK);
            }

            this.notifyListenerSelected();
        }

    }

    private void notifyListenerSelected() {
        if (this.listener != null) {
            this.listener.onServerChanged();
        }

    }

    @Override
    public void onSelectionCleared() {
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return ViewModelExtrasFactory.create(this);
    }

    @Override
    public void onConnectStateChanged() {
    }

    @Override
    public void onRefresh() {
        this.serverListAdapter.notifyDataSetChanged();
        this.swipeLayout.setRefreshing(false);
    }

    public void onDetach() {
        super.onDetach();
        // With the listener cleared, a ping result that arrives after detach skips the host
        // callback.
        this.listener = null;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PingFinishedEvent event) {

    }

    private void showPingingMessage() {
        this.showLoading(R.string.server_pinging_msg);
    }

    public void onResume() {
        super.onResume();
    }

    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

}
