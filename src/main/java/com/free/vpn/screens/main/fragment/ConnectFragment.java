/*
 * Drives the main connect screen: one button starts the VPN, shows its progress or stops it, and
 * other entries open the server list, about, per-app VPN and premium screens. A connect tap goes
 * through connectVPN, which asks for VPN permission through VpnService.prepare and then calls
 * serverChange. serverChange either connects at once or adds a LoadDataService listener and sets
 * the state to LOADING, so the connection starts when the ping round finishes. changeServer packs
 * the chosen server into a Bundle for AllConnectService.startConnect. The look follows
 * ConnectionEvent posts through updateUI, which maps the inherited connectState to the idle,
 * spinning or connected look. LoadDataService is bound from onCreate to onDestroy, and the
 * EventBus subscription lasts from onCreateView to onDestroyView.
 */
package com.free.vpn.screens.main.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.free.ads.InterConnectSuccess;
import com.free.ads.InterDisConnect;
import com.free.allconnect.ConfigManager;
import com.free.allconnect.b.BaseStateFragment;
import com.free.allconnect.bean.ServerBean;
import com.free.allconnect.event.ConnectionEvent;
import com.free.allconnect.event.ConnectionFailedEvent;
import com.free.allconnect.event.PingFinishedEvent;
import com.free.allconnect.service.AllConnectService;
import com.free.allconnect.service.AllStateService;
import com.free.allconnect.service.LoadDataService;
import com.free.base.analytics.Analytics;
import com.free.base.helper.util.NetworkUtils;
import com.free.base.helper.util.Utils;
import com.free.vpn.config.ServerListTabActivity;
import com.free.vpn.startup.AppInit;

import free.vpn.unblockwebsite.home.AppUsingVPNActivity;
import free.vpn.unblockwebsite.iap.IapSubActivity;
import free.vpn.unblockwebsite.more.AboutActivity;
import free.vpn.unblockwebsite.more.ConnectReportActivity;
import free.vpn.unblockwebsite.view.CustomTextView;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdsManager2;
import unnamed.AnalyticsInitializer;
import unnamed.AppSelectionStore;
import unnamed.DisconnectDialog;
import unnamed.MarketHelper;
import unnamed.RatingDialog;
import unnamed.ViewHelper;
import unnamed.ViewModelExtrasFactory;
import free.vpn.unblockwebsite.R;
import org.greenrobot.eventbus.Subscribe;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.core.content.ContextCompat;
import org.greenrobot.eventbus.EventBus;

/**
 * The host activity must implement OnConnectFragmentActionListener, or onAttach throws before any
 * view is made.
 */
public class ConnectFragment extends BaseStateFragment {

    /**
     * Set in onAttach and cleared in onDetach, so it is null outside that span.
     */
    private OnConnectFragmentActionListener actionListener;

    /**
     * Null until the binding made in onCreate connects, and null again after the service
     * disconnects. While it is null, serverChange does nothing, so a connect tap made before the
     * bind completes starts no connection.
     */
    private LoadDataService loadDataService;
    /** Connects once the running ping round finishes; one at a time. */
    private LoadDataService.LoadStateListener pingFinishListener;
    /**
     * Bound through the application context in onCreate and unbound through the same context in
     * onDestroy.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            loadDataService = ((LoadDataService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            loadDataService = null;
        }
    };

    /**
     * Checks isAdded first because it runs on error paths of connectVPN, when the fragment may no
     * longer be attached and getContext may be null.
     */
    private void showVpnNotSupportedToast(int messageResId) {
        if (isAdded()) {
            Toast.makeText(getContext(), messageResId, Toast.LENGTH_SHORT).show();
        }
    }

    public interface OnConnectFragmentActionListener {
        void onAction();
    }

    private AppCompatImageView ivFlagServer;
    private CustomTextView tvServerName;

    private View viewBgConnect;
    private AppCompatImageView ivBolt;
    private View animConnecting;
    /**
     * Holds the rotation last started on animConnecting. The idle and connected looks drop the
     * reference, but only clearAnimation on the view actually stops the spin.
     */
    private Animation animation;
    private View viewConnect;
    private View viewSelectServer;
    private TextView tvConnect;

    private ImageView viewPremium;
    private String resultText;

    public ConnectFragment() {
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return ViewModelExtrasFactory.create(this);
    }

    /**
     * Shown at resume and after each ping round. In regular mode it shows the VIP server's flag
     * instead of the current server's. The label is always the fastest-location text whenever a
     * server exists. Any exception is only logged, for example one thrown while the views are not
     * yet found.
     */
    private void refreshServerInfo() {
        try {
            ServerBean server = ConfigManager.getInstance().getCurrentServer();
            if (ConfigManager.getInstance().isRegularMode()) {
                server = ConfigManager.getInstance().getCurrentVipServer();
            }
            if (server != null) {
                tvServerName.setText(getText(R.string.activity_label_fastest_location));
                server.inflateCountryFlag(ivFlagServer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Exposes the connectState field inherited from BaseStateFragment.
     */
    public AllStateService.ConnectState getConnectState() {
        return connectState;
    }

    @Override
    public void onServiceReady() {
        // Passes manualChange as true, so the first sync never opens the connect report. If the
        // service is already CONNECTED when the fragment appears, the connected look is shown
        // without a report or a success event.
        if (!isAdded()) {
            return;
        }
        updateUI(true);
    }

    @Override
    public void onServiceLost() {
    }

    /** The look follows ConnectionEvent (onStateChange), which AllStateService posts for each state. */
    @Override
    public void onConnectStateChanged() {
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 2000 matches the permission request in connectVPN, and code 2017 matches the server
        // list started in chooseServer.
        switch (requestCode) {
            // VPN permission request
            case 2000:
                if (resultCode == Activity.RESULT_OK) {
                    serverChange();
                } else {
                    // A refused permission hands DISABLED to the inherited clickSelectingVPN
                    // instead of connecting.
                    clickSelectingVPN(AllStateService.ConnectState.DISABLED);
                }
                break;
            // server list
            case 2017:
                if (resultCode == Activity.RESULT_OK) {
                    if (!ConfigManager.getInstance().isRegularMode()) {
                        // After a server is picked, connectVPN runs 300 ms later on the main
                        // handler, so the permission check and server choice are repeated for the
                        // new pick.
                        startVpnConnection();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                connectVPN();
                            }
                        }, 300);
                    } else {
                        startVpnConnection();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                connectVPN();
                            }
                        }, 300);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnConnectFragmentActionListener) {
            actionListener = (OnConnectFragmentActionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnConnectFragmentActionListener");
        }
    }

    /**
     * Runs on the main thread. No toast is shown while ConfigManager reports the connection as
     * locked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionError(ConnectionFailedEvent event) {
        if (!ConfigManager.getInstance().isConnectionLocked()) {
            Toast.makeText(getContext(), "Connect False", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        // BIND_AUTO_CREATE creates LoadDataService if it is not running. The application context
        // keeps the binding independent of the activity instance.
        getActivity().getApplicationContext().bindService(new Intent(getActivity(), LoadDataService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Finds every view the state looks use and wires each click to its handler.
        View view = inflater.inflate(R.layout.connect_fragment_new, container, false);
        ivFlagServer = view.findViewById(R.id.iv_flag_server);
        tvServerName = view.findViewById(R.id.tv_server_name);
        viewBgConnect = view.findViewById(R.id.view_bg_connect);

        ivBolt = view.findViewById(R.id.iv_bolt);
        viewConnect = view.findViewById(R.id.view_connect);
        viewSelectServer = view.findViewById(R.id.view_select_server);
        animConnecting = view.findViewById(R.id.view_bg_connecting);
        tvConnect = view.findViewById(R.id.tv_connect);
        viewPremium = view.findViewById(R.id.view_premium);

        view.findViewById(R.id.view_app_using_vpn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAppUsingVpn();
            }
        });

        view.findViewById(R.id.view_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickViewConnect();
            }
        });

        view.findViewById(R.id.view_select_server).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickViewServer();
            }
        });

        view.findViewById(R.id.iv_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAbout();
            }
        });

        view.findViewById(R.id.view_premium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickPremium();
            }
        });
        // Paired with the unregister in onDestroyView, so each new view registers once after the
        // old one has unregistered.
        EventBus.getDefault().register(this);

        // Ripples are added only to the connect button and the server picker.
        ViewHelper.addRipple(viewConnect);
        ViewHelper.addRipple(viewSelectServer);

        return view;
    }

    private void clickAbout() {
        startActivity(new Intent(getActivity(), AboutActivity.class));

    }

    private void clickAppUsingVpn() {
        startActivity(new Intent(getActivity(), AppUsingVPNActivity.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ping listener is removed before unbinding, so a ping round that finishes later does
        // not call updateServer on a destroyed fragment.
        if (loadDataService != null) {
            loadDataService.removeListener(pingFinishListener);
        }
        // Bound in onCreate whether or not the service has connected since.
        getActivity().getApplicationContext().unbindService(serviceConnection);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        actionListener = null;
    }

    /**
     * The current or VIP server may have changed after pinging, so the flag is refreshed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PingFinishedEvent event) {
        refreshServerInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPause = false;
        // Refreshes the flag on each return, because the server may have been changed on another
        // screen.
        refreshServerInfo();

        // The premium entry is hidden once the user is ad-free. Nothing here shows it again.
        if (AnalyticsInitializer.getInstance().isAdFree()) {
            if (viewPremium != null) {
                viewPremium.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStateChange(ConnectionEvent event) {
        updateUI(false);
        if (isConnected()) {
            AppInit.init();
        }
    }

    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();

        // Ads are switched off whenever a view is created, if the analytics instance exists.
        if (AnalyticsInitializer.getInstance() != null) {
            AnalyticsInitializer.getInstance().setShowAds(false);
        }
        loadAd();
        // Starts the rotation at once. Whether it shows depends on the view's visibility, which
        // the state looks set.
        animConnecting();
    }

    private void loadAd() {
    }



    private RatingDialog dialogRate;
    private Handler handler = new Handler();

    /**
     * Clears the rate-later flag each time a view is created. In the rating dialog, a rating of 4
     * or less is only thanked, and anything higher opens the store. For example, 4.0 gets the
     * thank-you toast, while 4.5 opens the store. Both paths mark the app as rated.
     */
    private void initViews() {
        appPreference = AppSelectionStore.getInstance(getContext());
        appPreference.setRatingLater(false);
        dialogRate = new RatingDialog(getActivity(), new RatingDialog.RatingListener() {
            @Override
            public void onLater() {
                appPreference.setRatingLater(true);
            }

            @Override
            public void onRated(float rate) {
                if (rate <= 4) {
                    appPreference.setRated(true);
                    Toast.makeText(getActivity(), getString(R.string.thank_feedback), Toast.LENGTH_SHORT).show();
                } else {
                    MarketHelper.rateApp(getActivity());
                    appPreference.setRated(true);
                }
            }
        });
    }

    private void disconnect() {
        // The activity is captured before the call so the dismiss callback starts the report on
        // the same activity.
        final Activity activity = getActivity();
        // The report opens when the disconnect interstitial is dismissed, or at once when none shows.
        if (InterDisConnect.get(activity).showInterAds(activity, false, new InterDisConnect.DisconnectL() {
            @Override
            public void onAdDismiss() {
                ConnectReportActivity.start(activity, "action_stop", true);
            }
        })) {
            // showInterAds returning true means the ad took over, and the report waits for
            // onAdDismiss.
            return;
        }
        ConnectReportActivity.start(activity, "action_stop", true);

    }


    /**
     * Does nothing until the inherited connectState exists. DISABLED and CONNECTED get their own
     * looks. DISCONNECTING, TESTING, SELECTING and any other state, such as LOADING, show the
     * spinner.
     */
    private void updateUI(boolean manualChange) {
        if (connectState == null) {
            return;
        }

        if (connectState == AllStateService.ConnectState.DISABLED) {
            // The next connection opens its own report.
            isConnectReportShown = false;
            updateUINotConnect();
        } else if (connectState == AllStateService.ConnectState.CONNECTING) {
            updateUIConnecting();
        } else if (connectState == AllStateService.ConnectState.CONNECTED) {

            // Builds the current country entry before the connected look is drawn.
            ConfigManager.getInstance().buildCurrentCountryEntry();
            updateUIConnected();
            if (!manualChange && getContext() != null) {
                // Once per connection: a reconnect of the engine reaches CONNECTED again.
                if (!isConnectReportShown) {
                    isConnectReportShown = true;
                    showConnectReport("action_start", true);
                    Analytics.logEvent("VpnConnectSuccess");
                }
            }
        } else if (connectState == AllStateService.ConnectState.DISCONNECTING) {
            // While the connection is locked, DISCONNECTING keeps whatever look is already shown.
            if (!ConfigManager.getInstance().isConnectionLocked()) {
                updateUIConnecting();
            }
        } else if (connectState == AllStateService.ConnectState.TESTING) {
            updateUIConnecting();
        } else if (connectState == AllStateService.ConnectState.SELECTING) {
            updateUIConnecting();
        } else {
            updateUIConnecting();
        }
    }

    /**
     * Tints the bolt with the app colour, restores the plain oval, stops and hides the spinner and
     * resets the label. Each view is null-checked, so views not yet found are skipped, and any
     * other exception is logged.
     */
    private void updateUINotConnect() {
        try {
            if (ivBolt != null) {
                ivBolt.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_app_new), PorterDuff.Mode.SRC_IN);
            }

            if (viewBgConnect != null) {
                viewBgConnect.setBackgroundResource(R.drawable.bg_oval_home_btn);
            }

            if (animation != null) {
                animation = null;
            }
            if (animConnecting != null) {
                animConnecting.clearAnimation();
                animConnecting.setVisibility(View.GONE);
            }

            if (tvConnect != null) {
                tvConnect.setText(R.string.op_connect);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same steps as the idle look, but with the green tint, the green oval and the connected
     * label.
     */
    private void updateUIConnected() {
        try {
            if (ivBolt != null) {
                ivBolt.setColorFilter(ContextCompat.getColor(getContext(), R.color.iap_green_color), PorterDuff.Mode.SRC_IN);
            }

            if (viewBgConnect != null) {
                viewBgConnect.setBackgroundResource(R.drawable.bg_oval_green);
            }

            if (animation != null) {
                animation = null;
            }
            if (animConnecting != null) {
                animConnecting.clearAnimation();
                animConnecting.setVisibility(View.GONE);
            }

            if (tvConnect != null) {
                tvConnect.setText(R.string.state_connected);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves the bolt, background and label as they were. It shows the spinner and restarts the
     * rotation, so each event that reaches a spinning state starts it again from the beginning.
     */
    private void updateUIConnecting() {
        try {
            if (animConnecting != null) {
                animConnecting.setVisibility(View.VISIBLE);
                animConnecting();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads loop_rotate, then sets a linear interpolator, endless repeat and a 1400 ms turn in
     * code, overriding whatever the resource sets for those values.
     */
    private void animConnecting() {
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.loop_rotate);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(1400);
        animConnecting.startAnimation(animation);
    }


    private void clickChooseServer() {
        chooseServer();
    }

    /**
     * Starts the list through the activity with code 2017. Nothing happens once the fragment has
     * lost its activity.
     */
    private void chooseServer() {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, ServerListTabActivity.class);
            activity.startActivityForResult(intent, 2017);
        }
    }

    /**
     * Checks for a network through MarketHelper first. DISABLED connects, CONNECTING is passed to
     * AllConnectService.clickConnecting, CONNECTED asks for confirmation before disconnecting, and
     * SELECTING resets to DISABLED. Taps in any other state, such as LOADING or DISCONNECTING, do
     * nothing.
     */
    private void clickViewConnect() {
        if (!MarketHelper.hasNetwork(getContext())) {
            Toast.makeText(getContext(), getResources().getString(R.string.no_available_network), Toast.LENGTH_SHORT).show();
            return;
        }

        if (connectState == AllStateService.ConnectState.DISABLED) {
            connectVPN();
        } else if (connectState == AllStateService.ConnectState.CONNECTING) {
            AllConnectService.clickConnecting(getActivity());
        } else if (connectState == AllStateService.ConnectState.CONNECTED) {
            DisconnectDialog disconnectDialog = new DisconnectDialog(getActivity());
            disconnectDialog.setListener(new DisconnectDialog.Listener() {
                @Override
                public void onClickDisconnect() {
                    disconnectVPN();
                }
            });
            disconnectDialog.show();
        } else if (connectState == AllStateService.ConnectState.SELECTING) {
            clickSelectingVPN(AllStateService.ConnectState.DISABLED);

        }
    }

    private void clickViewServer() {
        // The server list is blocked only while CONNECTING. Every other state opens it.
        if (connectState == AllStateService.ConnectState.CONNECTING) {
            Toast.makeText(getContext(), R.string.refresh_server_tip, Toast.LENGTH_SHORT).show();
        } else {
            clickChooseServer();
        }
    }

    private void clickPremium() {
        Intent i = new Intent(getActivity(), IapSubActivity.class);
        startActivity(i);
    }

    /**
     * Checks the network a second time through NetworkUtils, resetting to DISABLED if it fails.
     * VpnService.prepare returns null when permission is already held, and that path calls
     * onActivityResult directly with RESULT_OK so serverChange runs at once. If prepare itself
     * throws, the lockdown toast is shown. If only launching the consent screen fails, the
     * not-supported toast is shown.
     */
    public void connectVPN() {
        AppInit.init();
        if (!NetworkUtils.isConnected()) {
            clickSelectingVPN(AllStateService.ConnectState.DISABLED);
            Toast.makeText(getContext(), R.string.no_available_network, Toast.LENGTH_SHORT).show();
            Analytics.logEvent("ClickConnectNoNetwork");
            return;
        }
        try {
            Intent intent = VpnService.prepare(getActivity());
            if (intent != null) {
                try {
                    getActivity().startActivityForResult(intent, 2000);
                } catch (Exception e) {
                    e.printStackTrace();
                    clickSelectingVPN(AllStateService.ConnectState.DISABLED);
                    showVpnNotSupportedToast(R.string.vpn_not_supported);
                }
            } else {
                // permission already granted
                onActivityResult(2000, Activity.RESULT_OK, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            clickSelectingVPN(AllStateService.ConnectState.DISABLED);
            showVpnNotSupportedToast(R.string.vpn_not_supported_during_lockdown);
        }
    }

    /**
     * Stops the connection through the application context, so it works even while the fragment is
     * detaching. It then runs the ad and report step.
     */
    public void disconnectVPN() {
        AllConnectService.stopConnect(Utils.getApp());
        disconnect();
    }

    /**
     * Non-regular mode uses the current server and regular mode uses the VIP server, but the two
     * branches otherwise match. When any server is enabled, the connection waits for a ping round.
     * The listener then reads the server again at onPingFinish, so the choice made after pinging
     * is the one used. Otherwise the server read on entry is connected at once. Nothing happens
     * while the service is unbound, and any exception shows the loading-error toast.
     */
    private void serverChange() {
        ServerBean currentServer = ConfigManager.getInstance().getCurrentServer();
        ServerBean vipServer = ConfigManager.getInstance().getCurrentVipServer();
        if (loadDataService != null) {
            try {
                if (!ConfigManager.getInstance().isRegularMode()) {
                    if (ConfigManager.getInstance().isAnyEnabled()) {
                        // The listener of an earlier call is replaced. The state goes to LOADING
                        // only after the listener is in place.
                        loadDataService.removeListener(pingFinishListener);
                        loadDataService.addListener(pingFinishListener = new LoadDataService.LoadStateListener() {
                            @Override
                            public void onPingStart() {

                            }

                            @Override
                            public void onPingFinish() {
                                updateServer(ConfigManager.getInstance().getCurrentServer());
                            }

                            @Override
                            public void onConfigLoaded() {

                            }

                            @Override
                            public void onRefresh() {

                            }
                        });
                        if (stateService != null) {
                            stateService.setState(AllStateService.ConnectState.LOADING);
                        }
                    } else {
                        updateServer(currentServer);
                    }
                } else {
                    if (ConfigManager.getInstance().isAnyEnabled()) {
                        loadDataService.removeListener(pingFinishListener);
                        loadDataService.addListener(pingFinishListener = new LoadDataService.LoadStateListener() {
                            @Override
                            public void onPingStart() {

                            }

                            @Override
                            public void onPingFinish() {
                                updateServer(ConfigManager.getInstance().getCurrentVipServer());
                            }

                            @Override
                            public void onConfigLoaded() {

                            }

                            @Override
                            public void onRefresh() {

                            }
                        });
                        if (stateService != null) {
                            stateService.setState(AllStateService.ConnectState.LOADING);
                        }
                    } else {
                        updateServer(vipServer);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), R.string.vpn_loading_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Public entry used by the ping listeners. It writes a line to standard output, then connects.
     */
    public void updateServer(ServerBean serverBean) {
        System.out.println("==>check: update server");
        changeServer(serverBean);
    }

    private AppSelectionStore appPreference;

    /**
     * Copies host, seeds, password, country and ConfigManager's TCP and UDP port lists into the
     * Bundle. The port lists are wrapped in new ArrayLists because putIntegerArrayList takes an
     * ArrayList. The connect mode also comes from ConfigManager.
     */
    private void changeServer(ServerBean server) {
        if (server != null) {
            Bundle args = new Bundle();
            args.putString("bundle_host", server.getHost());
            args.putString("bundle_seeds", server.getSeeds());
            args.putString("bundle_pwd", server.getPassword());
            args.putString("bundle_country_code", server.getCountry());
            args.putString("bundle_country_name", server.getCountryName());
            args.putIntegerArrayList("bundle_tcp_ports", new ArrayList<>(ConfigManager.getInstance().getTcpPorts()));
            args.putIntegerArrayList("bundle_udp_ports", new ArrayList<>(ConfigManager.getInstance().getUdpPorts()));
            AllConnectService.startConnect(args, ConfigManager.getInstance().getConnectMode());
            Analytics.logEvent("ClickConnectStart");
        } else {
            // A null server resets to DISABLED every time, but the toast appears only while the
            // fragment is still attached.
            clickSelectingVPN(AllStateService.ConnectState.DISABLED);
            Activity activity = getActivity();
            if (!isAdded() || activity == null) {
                return;
            }
            Toast.makeText(activity, "Connect false", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isPause;    //kiểm tra xem fragment có bị pause hay không
    private boolean isDisconnect;

    private boolean resultFlag;

    /**
     * Cleared when the state is DISABLED and set on the first CONNECTED reached with manualChange
     * false, so each connection opens one report.
     */
    private boolean isConnectReportShown;

    /**
     * The context is taken first, so a detached fragment opens nothing. An interstitial is tried
     * only when the connect ad mode is 1 and the inter ad type is 1 or 2. If it shows, the report
     * opens on dismiss. For example, connect mode 1 with type 3 opens the report at once.
     */
    private void showConnectReport(final String type, final boolean flag) {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        int adsMode = AdsManager2.getInstance().getInterAdType();
        if (AdsManager2.getInstance().getConnectAdMode() == 1) {
            if ((adsMode == 1 || adsMode == 2) && InterConnectSuccess.get(getActivity()).showInterAds(getActivity(), true, new InterConnectSuccess.InterCamListener() {

                @Override
                public void onAdDismiss() {
                    ConnectReportActivity.start(context, type, flag);
                }
            })) {
                return;
            }
        }
        ConnectReportActivity.start(context, type, flag);
    }
}
