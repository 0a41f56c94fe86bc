/*
 * Server picker screen: it hosts a free page and a premium page in a ViewPager with custom
 * SmartTabLayout tabs, plus an adaptive banner ad at the bottom. onCreate styles the status bar,
 * may preload an interstitial, and loads the banner. initViews wires the toolbar and pager and
 * registers with EventBus, and onDestroy unregisters it. The refresh menu item reloads the visible
 * page. A toolbar long press turns on diagnostic title and subtitle text, which each
 * PingFinishedEvent then updates. Back and the navigation icon both end in closeScreen.
 */
package com.free.vpn.config;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;


import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.free.ads.InterConnectSuccess;
import com.free.allconnect.ConfigManager;
import com.free.allconnect.b.BaseStateActivity;
import com.free.allconnect.event.PingFinishedEvent;
import com.free.base.helper.util.TimeUtils;
import com.free.vpn.config.j.FragmentFree;
import com.free.vpn.config.j.FragmentPremium;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdUnitIds;
import unnamed.AdsManager2;
import unnamed.AnalyticsInitializer;
import unnamed.ViewModelExtrasFactory;
import free.vpn.unblockwebsite.R;
import org.greenrobot.eventbus.Subscribe;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.viewpager.widget.PagerAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import org.greenrobot.eventbus.EventBus;
import com.free.base.helper.util.SpUtils;
import common.debug.log.LogUtil;
import androidx.core.view.WindowCompat;

public class ServerListTabActivity extends BaseStateActivity implements ServerFragmentListener {

    private Toolbar toolbar;
    private ViewPager viewPager;
    private SmartTabLayout tabLayout;
    private String sourceLabel = null;
    List<MultiItemEntity> serverItems = new ArrayList<>();

    /**
     * Starts false, is set by the first toolbar long press and is never reset, so the diagnostics
     * stay on for the rest of this screen's life.
     */
    private boolean toolbarInfoShown;

    public ServerListTabActivity() {
        super(R.layout.activity_servers_tab);
    }

    /**
     * Read and then incremented by nextRequestCode, so successive calls return 0, 1, 2 and so on.
     */
    private int requestCounter;

    private AdView adView;
    private FrameLayout adContainerView;

    /**
     * The banner width is the screen width in dp, truncated by the int cast. For example, 1080 px
     * at density 2.75 gives 392 dp, which is then passed to the adaptive anchored size.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    public static int nextRequestCode(ServerListTabActivity activity) {
        return activity.requestCounter++;
    }

    private InterConnectSuccess interConnectSuccess;
    private ViewGroup viewBannerAds;

    private void loadBannerAds() {
        // Ad-free users return here before any request is built or any AdView is added.
        if (AnalyticsInitializer.getInstance().isAdFree()) return;
        Bundle extras = new Bundle();
        extras.putString("collapsible", "bottom");
        AdRequest adRequest;
        // Collapsible banner extras are only sent when the ad type is not 0
        boolean shouldShowAdmob = AdsManager2.getInstance().getAdType() == 0;
        if (!shouldShowAdmob) {
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        AdSize adSize = getAdSize();
        adView = new AdView(this);
        adView.setAdUnitId(AdUnitIds.BANNER);
        adView.setAdSize(adSize);
        // The listener shows the banner container only once an ad loads, and hides it again after
        // a load failure or a click.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (viewBannerAds != null)
                    viewBannerAds.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                if (viewBannerAds != null)
                    viewBannerAds.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (viewBannerAds != null)
                    viewBannerAds.setVisibility(View.VISIBLE);

            }
        });
        // The view is added to the container before loadAd, so a loaded ad appears without a
        // further layout step.
        adContainerView.addView(adView);
        adView.loadAd(adRequest);
    }

    /**
     * Tab titles are set by position and must stay in line with the labels given to
     * FragmentPagerItems. In regular mode the pager opens on the second page.
     */
    private void setupViewPager() {
        // The page order matters: index 0 must be FragmentFree and index 1 FragmentPremium,
        // because refreshCurrentFragment casts getPage results by those indexes.
        pagerAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(),
                FragmentPagerItems.with(this).add("Region 1", FragmentFree.class).add("Region 2", FragmentPremium.class).create());
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = findViewById(R.id.viewPagerTab);
        final LayoutInflater inflater = LayoutInflater.from(this);
        final Resources res = getResources();
        tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                View tabIcon = inflater.inflate(R.layout.custom_tab_icon_and_text, container, false);
                TextView pageTitleTextView = tabIcon.findViewById(R.id.custom_tab_text);
                if (position == 0) {
                    pageTitleTextView.setText("Region 1");
                }
                if (position == 1) {
                    pageTitleTextView.setText("Region 2");
                }
                if (position == 2) {
                    pageTitleTextView.setText("History");
                }
                return tabIcon;
            }
        });
        // setViewPager comes after setCustomTabView because the tab strip is populated when the
        // pager is attached.
        tabLayout.setViewPager(viewPager);
        if (ConfigManager.getInstance().isRegularMode()) {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Any page other than 0 is treated as the premium page. Only the free page's refresh is
     * wrapped in try/catch.
     */
    private void refreshCurrentFragment() {
        if (viewPager.getCurrentItem() == 0) {
            try {
                ((FragmentFree) pagerAdapter.getPage(0)).refreshServers();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            ((FragmentPremium) pagerAdapter.getPage(1)).refreshServers();
    }

    /**
     * The intent always carries key_extra_show_close_ad set to true.
     */
    public static void start(Activity activity) {
        Intent starter = new Intent(activity, ServerListTabActivity.class);
        starter.putExtra("key_extra_show_close_ad", true);
        activity.startActivity(starter);
    }

    /**
     * Builds the diagnostics from values stored in SpUtils. The title is the load source. The
     * subtitle is the load time as HH:mm:ss followed by the stored load and ping costs, for
     * example "14:03:27 l:850 p:1200".
     */
    private void updateToolbarInfo() {
        String loadSource = SpUtils.getInstance().getString("load_source");
        long loadTime = SpUtils.getInstance().getLong("load_time");
        String serverSourceLoadCostTime = SpUtils.getInstance().getString("load_cost_time");
        String pingCostTime = SpUtils.getInstance().getString("ping_cost_time");
        toolbar.setTitle(loadSource);
        // Format ghi lại thời gian
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        String formattedTime = TimeUtils.millisToString(loadTime, sdf);
        toolbar.setSubtitle(formattedTime + " l:" + serverSourceLoadCostTime + " p:" + pingCostTime);
    }

    /**
     * EventBus registration here is paired with the unregister in onDestroy, and setupViewPager
     * needs the toolbar's activity to be set up first.
     */
    @Override
    public void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Server");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNavigationClick(view);
            }
        });
        toolbar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return onToolbarLongClick(view);
            }
        });
        setupViewPager();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onConnectStateChanged() {
        // Connection changes are only logged here, and nothing on this screen changes in response.
        LogUtil.d("connectionStatus = " + connectState);
    }

    @Override
    public void closeScreen() {
        // Both branches call finish, so the screen closes whatever the ad type and whether an
        // interstitial was prepared.
        boolean shouldShowAdmob = AdsManager2.getInstance().getAdType() == 0;

        if (!shouldShowAdmob && interConnectSuccess != null) {
            finish();

        } else {
            finish();
        }


    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return ViewModelExtrasFactory.create(this);
    }

    /**
     * Back is routed through closeScreen instead of the default handling, so it takes the same
     * path as the navigation icon.
     */
    @Override
    public void onBackPressed() {
        closeScreen();
    }

    @Override
    public void onServiceReady() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 23 the status bar turns white, and the light appearance switches its icons dark
        // so they stay visible on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            Window window = getWindow();
            View decorView = window.getDecorView();
            window.setStatusBarColor(getResources().getColor(R.color.white)); //set status bar like toolbar's color or anything else as you wish
            WindowCompat.getInsetsController(window, decorView).setAppearanceLightStatusBars(true);
        }
        // These views must be found before loadBannerAds, which adds the AdView into
        // adContainerView and toggles viewBannerAds.
        viewBannerAds = findViewById(R.id.view_banner_ads);
        adContainerView = findViewById(R.id.banner_ads_container);
        boolean shouldShowAdmob;
        shouldShowAdmob = AdsManager2.getInstance().getAdType() == 0;
        int adSplashMode = AdsManager2.getInstance().getSplashAdMode();
        // An interstitial is preloaded only when the ad type is not 0 and the splash mode is 1 or
        // 3. For example, type 2 with mode 3 loads it, while type 0 skips it in any mode.
        if (shouldShowAdmob || (adSplashMode != 1 && adSplashMode != 3)) {
        } else {
            interConnectSuccess = InterConnectSuccess.get(this);
            interConnectSuccess.loadAds();
        }
        loadBannerAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_server_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN delivery is needed because the handler writes to the toolbar, which must only be
     * touched on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PingFinishedEvent event) {

        // Ping events are ignored until a toolbar long press sets toolbarInfoShown; after that, each
        // one refreshes the toolbar details.
        if (toolbarInfoShown)
            updateToolbarInfo();
    }

    /**
     * Returning true consumes every menu selection, and only the refresh item does any work.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            refreshCurrentFragment();
        }
        return true;
    }



    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If isAdFree is true on resume, any banner loaded earlier is hidden, since loadBannerAds
        // runs only once in onCreate.
        if (AnalyticsInitializer.getInstance().isAdFree() && viewBannerAds != null) {
            viewBannerAds.setVisibility(View.GONE);
        }

    }

    /**
     * Assigned in setupViewPager and read by refreshCurrentFragment, so a refresh assumes
     * setupViewPager has already run.
     */
    private FragmentPagerItemAdapter pagerAdapter;

    public void onNavigationClick(View view) {
        closeScreen();
    }

    /**
     * Returning false reports the long click as not consumed.
     */
    public boolean onToolbarLongClick(View view) {
        toolbarInfoShown = true;
        updateToolbarInfo();
        return false;
    }

}
