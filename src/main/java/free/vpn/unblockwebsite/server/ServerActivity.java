/*
 * Shows a one-tab list of VPN servers, lets the user pick one and starts the connection, with
 * native and interstitial ad slots around that flow. onCreate binds views, resolves the
 * VpnManager, builds the pager holding one ServerFragment, then fills it through loadServers.
 * loadServers tries the list cached on MainApplication, then a saved ServerConfig, then a network
 * request, and falls back to refreshServers and ConfigFetcher. The config-based paths merge the
 * OpenVPN and SSH lists with mergeServerLists and cache the result on MainApplication before
 * handing it to the fragment. A tap in the fragment reaches selectServer; if an interstitial is
 * loaded it is shown first, and connectAfterAd tells onResume whether to connect or finish once
 * the ad closes.
 */
package free.vpn.unblockwebsite.server;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.tabs.TabLayout;

import free.vpn.unblockwebsite.MainApplication;
import free.vpn.unblockwebsite.R;
import free.vpn.unblockwebsite.model.Server;
import free.vpn.unblockwebsite.view.CustomTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.idik.lib.cipher.so.CipherClient;

import unnamed.Analytics;
import unnamed.AppPrefs;
import unnamed.BaseActivity;
import unnamed.ConfigFetcher;
import unnamed.ServerConfig;
import unnamed.ServerConverter;
import unnamed.ServerInfo;
import unnamed.ServerListRequestHandler;
import unnamed.TabPagerAdapter;
import unnamed.VpnManager;
import unnamed.VpnRequestHandler;
import unnamed.VpnState;

public class ServerActivity extends BaseActivity {

    /**
     * Reused from VpnManager.getCurrentInstance() when one exists, otherwise created in onCreate;
     * connectSelectedServer, launchVpnAndFinish and the server callbacks all dereference it
     * without a null check.
     */
    public VpnManager serverManager;
    public ServerFragment serverFragment;
    /**
     * Set by selectServer before any interstitial is shown, so connectSelectedServer can still
     * read it after the ad closes and onResume runs.
     */
    public Server selectedServer;

    public boolean adEnabled;
    /**
     * True when the interstitial was opened from selectServer, false when it was opened from
     * onBackPressed; onResume uses it to choose between connecting and finishing.
     */
    public boolean connectAfterAd;

    @BindView(R.id.ho)
    public Toolbar toolbar;

    @BindView(R.id.in)
    public CustomTextView tvTitleToolbar;

    @BindView(R.id.h3)
    public TabLayout tabLayout;

    @BindView(R.id.jg)
    public ViewPager viewPager;

    public TabPagerAdapter pagerAdapter;
    public List<Fragment> fragments;

    public InterstitialAd fanInterstitialAd;

    @BindView(R.id.d7)
    public NativeAdLayout fanNativeAdContainer;

    @BindView(R.id.f2)
    public FrameLayout nativeContainer;

    @BindView(R.id.c3)
    public CardView cardView;

    /**
     * Replaced on each loadFanBannerAd call; the listener compares its callback's ad against this
     * field, and onDestroy destroys whatever it holds last.
     */
    public NativeBannerAd fanBannerAd;
    public LinearLayout fanAdView;

    public com.google.android.gms.ads.InterstitialAd admobInterstitialAd;

    /**
     * Holds the latest AdMob native ad so the previous one can be destroyed when a new one arrives
     * and in onDestroy.
     */
    public UnifiedNativeAd admobNativeAd;

    /**
     * Created while the activity is constructed, so it posts to the main thread; used to delay the
     * list refresh after a config fetch.
     */
    public Handler handler = new Handler();

    /**
     * Order matters: ButterKnife.bind must run before setupToolbar and setupViewPager touch the
     * bound views, and setupViewPager must create serverFragment before loadServers so the list
     * has somewhere to go.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a9);
        ButterKnife.bind(this);

        setupToolbar();

        serverManager = VpnManager.getCurrentInstance();
        if (serverManager == null) {
            serverManager = VpnManager.getInstance(this);
        }

        setupViewPager();

        loadServers();

        loadFanBannerAd();
    }

    public final void setupToolbar() {
        setSupportActionBar(toolbar);
        // Without an action bar the toolbar is left as set and no navigation listener is attached.
        if (getSupportActionBar() == null) return;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.i8);
        getSupportActionBar().setTitle("");
        // The up arrow goes through onBackPressed, so it gets the same interstitial check as the
        // system back button.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

    public final void setupViewPager() {
        fragments = new ArrayList<>();
        serverFragment = new ServerFragment();
        fragments.add(serverFragment);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Replaces each tab's view with an inflated TextView; a failure on one tab is printed and
        // skipped, so that tab keeps its default view.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            try {
                TextView v = (TextView) LayoutInflater.from(this).inflate(R.layout.aj, null);
                tabLayout.getTabAt(i).setCustomView(v);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // allows at most one ad load per minute
    public final boolean shouldShowAd() {
        // The last ad time lives on the application object, so the limit is not reset when this
        // activity is recreated.
        long lastTime = MainApplication.getInstance().lastAdTime;
        long currentTime = System.currentTimeMillis();
        // A stored time in the future, as after the clock is set back, counts as expired: it is
        // reset to now and an ad is allowed.
        if (lastTime > currentTime) {
            MainApplication.getInstance().lastAdTime = currentTime;
            return true;
        }
        // Example: last time 10,000 ms, now 70,001 ms, difference 60,001 > 60,000, so true and
        // lastAdTime becomes 70,001; at now 70,000 the difference equals the limit and the result
        // is false.
        if (currentTime - lastTime > DateUtils.MINUTE_IN_MILLIS) {
            MainApplication.getInstance().lastAdTime = currentTime;
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Acts only when an interstitial exists and adEnabled is set; on return from the ad,
        // connectAfterAd picks between connecting and closing the screen.
        if ((admobInterstitialAd == null && fanInterstitialAd == null) || !adEnabled) return;

        if (connectAfterAd) {
            connectSelectedServer();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // The AdMob interstitial is only dropped, while the FAN banner and AdMob native ad are
        // destroyed before the activity goes.
        if (admobInterstitialAd != null) {
            admobInterstitialAd = null;
        }
        if (fanBannerAd != null) {
            fanBannerAd.destroy();
        }
        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A ready interstitial is shown instead of leaving, with connectAfterAd false so onResume
        // finishes the activity afterwards; FAN is checked before AdMob.
        if (fanInterstitialAd != null && fanInterstitialAd.isAdLoaded()) {
            connectAfterAd = false;
            fanInterstitialAd.show();
        } else if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
            connectAfterAd = false;
            admobInterstitialAd.show();
        } else {
            super.onBackPressed();
        }
    }

    // connect to selected server
    public final void connectSelectedServer() {
        // Any exception is printed and swallowed, so launchVpnAndFinish is skipped and the
        // activity stays open.
        try {
            serverManager.setState(VpnState.CONNECTING);

            ServerInfo serverInfo = createConnectRequest(selectedServer);
            launchVpnAndFinish(serverInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void loadServers() {
        List<Server> servers = MainApplication.getInstance().getServers();
        // An empty cached list counts as missing and falls through to the saved config.
        if (servers != null && !servers.isEmpty()) {
            if (serverFragment != null) {
                serverFragment.setServers(servers);
            }
            return;
        }
        ServerConfig serverConfig = AppPrefs.loadServerConfig(this);
        if (serverConfig != null && serverConfig.getSshServers() != null) {
            if (serverManager == null) {
                serverManager = VpnManager.getInstance(this);
            }
            // Hands the saved config to the manager so later reads of getServerConfig, such as in
            // the request callbacks and refreshServers, see it.
            serverManager.setServerConfig(serverConfig);
            List<Server> sshServers = serverConfig.getSshServers();
            List<Server> ovpnServers = serverConfig.getOvpnConfig().getServer();
            List<Server> allServers = mergeServerLists(ovpnServers, sshServers);
            MainApplication.getInstance().setServers(allServers);

            if (serverFragment != null) {
                serverFragment.setServers(allServers);
            }
        } else {
            // request servers
            VpnRequestHandler requestHandler = new ServerListRequestHandler();
            // onSuccess ignores its argument and rereads serverManager.getServerConfig(); if that
            // still lacks an SSH list it falls back to refreshServers, as onFailure does.
            requestHandler.setCallback(new VpnRequestHandler.ConnectCallback() {

                @Override
                public void onStart() {
                    if (serverFragment != null) {
                        serverFragment.showProgress();
                    }
                }

                @Override
                public void onSuccess(Object o) {
                    ServerConfig config = serverManager.getServerConfig();
                    if (config == null || config.getSshServers() == null) {
                        refreshServers();
                    } else {
                        List<Server> ssh = config.getSshServers();
                        List<Server> ovpn = config.getOvpnConfig().getServer();
                        final List<Server> all = mergeServerLists(ovpn, ssh);
                        MainApplication.getInstance().setServers(all);

                        if (serverFragment != null)
                            serverFragment.setServers(all);
                    }
                }

                @Override
                public void onFailure() {
                    refreshServers();
                }
            });
            requestHandler.start();
        }
    }

    public final void loadAdmobNativeAd() {
        // The template is added and the card made visible before loading, so the card shows the
        // empty layout until the ad arrives or onAdFailedToLoad hides it.
        final UnifiedNativeAdView view = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.b_, null);
        nativeContainer.removeAllViews();
        nativeContainer.addView(view);
        if (cardView != null) {
            cardView.setVisibility(View.VISIBLE);
        }
        AdLoader.Builder builder = new AdLoader.Builder(this, CipherClient.admob_nt_boost_app());
        builder.forUnifiedNativeAd(unifiedNativeAd -> {
            try {
                // The earlier native ad is destroyed before its replacement is stored and shown.
                if (admobNativeAd != null) {
                    admobNativeAd.destroy();
                    admobNativeAd = null;
                }
                admobNativeAd = unifiedNativeAd;
                populateAdmobAd(unifiedNativeAd, view);
                if (cardView != null) {
                    cardView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                // A click starts a fresh load into a newly inflated view; unlike the FAN path,
                // this load is not held back by shouldShowAd.
                loadAdmobNativeAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                try {
                    if (cardView != null) {
                        cardView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    public final void populateAdmobAd(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView view) {
        // The asset views are registered on the ad view first, so the null checks below can reach
        // them through the getters.
        view.setBodyView(view.findViewById(R.id.ax));
        view.setCallToActionView(view.findViewById(R.id.ay));
        view.setIconView(view.findViewById(R.id.aw));
        view.setAdvertiserView(view.findViewById(R.id.av));

        // Each missing asset hides its view with INVISIBLE, which keeps its space in the layout;
        // present assets are filled and shown.
        if (unifiedNativeAd.getBody() == null) {
            view.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            view.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) view.getBodyView()).setText(unifiedNativeAd.getBody());
        }

        if (unifiedNativeAd.getCallToAction() == null) {
            view.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            view.getCallToActionView().setVisibility(View.VISIBLE);
            ((TextView) view.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
        }

        if (unifiedNativeAd.getIcon() == null) {
            view.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) view.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
            view.getIconView().setVisibility(View.VISIBLE);
        }

        if (unifiedNativeAd.getAdvertiser() == null) {
            view.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) view.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());
            view.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Called last, after every asset view is registered and filled.
        view.setNativeAd(unifiedNativeAd);
    }

    public final void loadFanBannerAd() {
        // When the one-minute limit refuses, neither FAN nor the AdMob fallback loads and the
        // card's visibility is left as it was.
        if (!shouldShowAd()) {
            return;
        }
        if (cardView != null) {
            cardView.setVisibility(View.VISIBLE);
        }
        fanBannerAd = new NativeBannerAd(this, CipherClient.fan_nt_home());
        fanBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Hides the card, then loadAdmobNativeAd shows it again while the AdMob fallback
                // loads.
                if (cardView != null) {
                    cardView.setVisibility(View.GONE);
                }
                loadAdmobNativeAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Drops the callback if fanBannerAd has since been replaced by a later load, so
                // only the current ad is shown.
                if (fanBannerAd == null || fanBannerAd != ad) {
                    return;
                }
                populateFanAd(fanBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // A click requests a new banner, subject to the same one-minute limit.
                loadFanBannerAd();
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });
        fanBannerAd.loadAd();
    }

    public final boolean isConfigFetchRunning() {
        return ConfigFetcher.isRunning();
    }

    public void refreshServers() {
        // Progress is shown and the list cleared even when a fetch is already running; the method
        // then returns, so this call starts no second ConfigFetcher.
        if (serverFragment != null) {
            serverFragment.showProgress();
            serverFragment.clearServers();
        }
        if (isConfigFetchRunning()) {
            return;
        }
        ConfigFetcher configFetcher = new ConfigFetcher(this);
        // When the fetch finishes, waits 500 ms before reading the config from serverManager; if
        // it still has no SSH list the list stays empty with progress showing, and a
        // NullPointerException is printed instead of crashing.
        configFetcher.setOnFinishListener(() -> handler.postDelayed(() -> {
            try {
                ServerConfig config = serverManager.getServerConfig();
                if (config != null && config.getSshServers() != null) {
                    List<Server> ssh = config.getSshServers();
                    List<Server> ovpn = config.getOvpnConfig().getServer();
                    final List<Server> all = mergeServerLists(ovpn, ssh);
                    MainApplication.getInstance().setServers(all);

                    if (serverFragment != null)
                        serverFragment.setServers(all);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }, 500));
        configFetcher.start();
    }

    public ServerInfo createConnectRequest(Server server) {
        ServerInfo info = new ServerInfo();
        // Reads the config from VpnManager.getInstance(this) rather than the serverManager field.
        ServerConfig serverConfig = VpnManager.getInstance(this).getServerConfig();
        info.profile = ServerConverter.toProfile(server, serverConfig);
        return info;
    }

    public void selectServer(Server server) {
        selectedServer = server;

        // FAN is tried before AdMob; with no ready interstitial the connection starts at once.
        if (fanInterstitialAd != null && fanInterstitialAd.isAdLoaded()) {
            connectAfterAd = true;
            fanInterstitialAd.show();
        } else if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
            connectAfterAd = true;
            admobInterstitialAd.show();
        } else {
            connectSelectedServer();
        }
    }

    public void launchVpnAndFinish(ServerInfo info) {
        // Connects, reports operation 107 to Analytics, then closes this screen.
        serverManager.connect(info);
        Analytics.sendOperation(this, 107);
        finish();
    }

    // sorts by country and numbers the extra servers of each country
    public final List<Server> mergeServerLists(List<Server> ovpnList, List<Server> sshList) {
        // Example: countries [US, DE] from OpenVPN plus [US, US] from SSH sort to [DE, US, US,
        // US]; DE and the first US keep moreServer as it was, the next two US servers get 1 and 2.
        List<Server> mergeList = new ArrayList<>();
        if (ovpnList != null) {
            mergeList.addAll(ovpnList);
        }
        if (sshList != null) {
            mergeList.addAll(sshList);
        }
        Collections.sort(mergeList, new Comparator<Server>() {
            @Override
            public int compare(Server o1, Server o2) {
                // Every server must have a non-null country(); Collections.sort is stable, so
                // servers of one country keep OpenVPN-before-SSH order.
                return o1.country().compareTo(o2.country());
            }
        });
        String name = "";
        int count = 0;
        for (int i = 0; i < mergeList.size(); i++) {
            if (TextUtils.equals(mergeList.get(i).country(), name)) {
                count++;
                mergeList.get(i).moreServer = count;
            } else {
                name = mergeList.get(i).country();
                count = 0;
            }
        }
        return mergeList;
    }

    public final void populateFanAd(NativeBannerAd nativeBannerAd) {
        // Unbinds the ad from any earlier layout before a new view is inflated and registered.
        nativeBannerAd.unregisterView();
        LayoutInflater inflater = LayoutInflater.from(this);
        fanAdView = (LinearLayout) inflater.inflate(R.layout.b3, fanNativeAdContainer, false);
        fanNativeAdContainer.removeAllViews();
        fanNativeAdContainer.addView(fanAdView);

        RelativeLayout adChoicesContainer = fanAdView.findViewById(R.id.az);
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeBannerAd, fanNativeAdContainer);
        adChoicesContainer.removeAllViews();
        // The options view goes in at index 0 of its container after clearing it, so repeated
        // loads never stack copies.
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = fanAdView.findViewById(R.id.f1);
        TextView nativeAdBody = fanAdView.findViewById(R.id.ez);
        TextView sponsoredLabel = fanAdView.findViewById(R.id.f0);
        AdIconView nativeAdIcon = fanAdView.findViewById(R.id.f3);
        TextView nativeAdCallToAction = fanAdView.findViewById(R.id.eu);
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdBody.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Only the title and call-to-action react to clicks; the icon is passed separately as the
        // ad's icon view.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeBannerAd.registerViewForInteraction(fanAdView, nativeAdIcon, clickableViews);
    }

    /**
     * Bound to the refresh view by ServerActivity_ViewBinding; always refetches, even when a
     * cached list exists.
     */
    @OnClick(R.id.eb)
    public void onClick() {
        refreshServers();
    }
}
