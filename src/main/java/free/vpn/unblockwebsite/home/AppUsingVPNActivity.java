/*
 * Lets the user choose which launchable apps use the VPN, backed by the package list in
 * VpnAppStore. createMaybe scans launcher activities on an io thread and moves stored packages to
 * the top of the list, unticked. loadApps shows a loading view until the adapter has the list. The
 * check icon saves every unticked package as the new stored list, posts a VpnStateEvent and closes
 * the screen. onDestroy clears the subscription kept in the disposables field.
 */
package free.vpn.unblockwebsite.home;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import unnamed.BoostAppItem;
import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeObserver;
import io.reactivex.Maybe;
import io.reactivex.MaybeOnSubscribe;
import unnamed.BaseActivity;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.AppListAdapter;
import unnamed.VpnAppStore;
import unnamed.VpnStateEvent;
import free.vpn.unblockwebsite.R;
import org.greenrobot.eventbus.EventBus;
import androidx.core.view.WindowCompat;

public class AppUsingVPNActivity extends BaseActivity {
    public Toolbar toolbar;
    public RecyclerView recyclerView;
    public RelativeLayout loadingView;
    public AppListAdapter adapter;
    /**
     * Set in onCreate before loading starts; saveSelectedApps does nothing while it is null.
     */
    public VpnAppStore vpnAppStore;
    /**
     * Holds the list-loading subscription so that onDestroy can dispose it.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    private void onBackClicked(View view) {
        onBackPressed();
    }

    public final Maybe createMaybe() {
        return Maybe.create(new MaybeOnSubscribe() {
            @Override
            public void subscribe(MaybeEmitter emitter) {
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Returns one entry per launcher activity, so a package with two launcher
                // activities produces two rows.
                List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(intent, 0);


                // If the screen is closing, the source returns without any signal and no list is
                // delivered.
                if (isFinishing()) {
                    return;
                }

                List<String> storedPackages = VpnAppStore.getInstance(AppUsingVPNActivity.this).getPackages();
                List<BoostAppItem> appInfos = new ArrayList<>();
                PackageManager pm = getPackageManager();
                String thisPackageName = getPackageName();

                for (ResolveInfo resolveInfo : resolveInfos) {
                    Drawable icon = resolveInfo.loadIcon(pm);
                    String label = resolveInfo.activityInfo.loadLabel(pm).toString();
                    String packageName = resolveInfo.activityInfo.packageName;
                    // This app itself is never listed.
                    if (!TextUtils.equals(thisPackageName, packageName)) {
                        BoostAppItem appInfo = new BoostAppItem(icon, label, packageName);
                        // Stored apps are listed first
                        if (storedPackages.contains(packageName)) {
                            // Inserting each one at index 0 reverses the stored apps' scan order:
                            // with x then y scanned, the list starts y, x. They are shown
                            // unticked, and since unticked packages are what gets saved, they stay
                            // stored unless the user ticks them.
                            appInfo.setSelected(false);
                            appInfos.add(0, appInfo);
                        } else {
                            // Apps that are not stored are appended in scan order after the stored
                            // ones.
                            appInfos.add(appInfo);
                        }
                    }
                }
                emitter.onSuccess(appInfos);
                emitter.onComplete();
            }
        });
    }

    public final void loadApps() {
        loadingView.setVisibility(View.VISIBLE);
        Maybe appListSource = createMaybe();
        // subscribeOn moves the PackageManager scan off the main thread; observeOn delivers the
        // list to the main thread to update views.
        appListSource.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MaybeObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onSuccess(Object appInfos) {
                showApps((List<BoostAppItem>) appInfos);
            }

            public void showApps(List<BoostAppItem> appInfos) {
                // The loading view is hidden only after the items reach the adapter.
                if (adapter != null) {
                    adapter.setItems(appInfos);
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            }

            // A failed scan only hides the loading view and shows no message.
            @Override
            public void onError(Throwable e) {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onComplete() {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * If there is no action bar, the method returns before the navigation click listener is set.
     */
    public final void setupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() == null) {
            return;
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(this::onBackClicked);
    }

    public final void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recycle_app);
        loadingView = findViewById(R.id.view_loading);

        // The check icon saves the current selection.
        findViewById(R.id.iv_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelectedApps();
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_using_vpn);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            View view = window.getDecorView();
            window.setStatusBarColor(getResources().getColor(R.color.white));
            WindowCompat.getInsetsController(window, view).setAppearanceLightStatusBars(true);
        }
        // bindViews must run before setupToolbar, which reads the toolbar field. The store and
        // adapter must be set before loadApps.
        bindViews();
        setupToolbar();
        vpnAppStore = VpnAppStore.getInstance(this);
        adapter = new AppListAdapter(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(AppUsingVPNActivity.this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
        loadApps();
    }

    @Override
    public void onDestroy() {
        try {
            // Disposes the pending scan so its callback does not touch views after destroy.
            disposables.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Replaces the stored list with every package whose row is unticked. For example, rows a
     * (ticked), b and c (unticked) save [b, c]. A package with two unticked rows is added twice.
     */
    public void saveSelectedApps() {
        // With no adapter or store, the method returns and the screen stays open.
        if (adapter == null || vpnAppStore == null) {
            return;
        }
        List<BoostAppItem> appInfos = adapter.getItems();
        List<String> unselectedPackages = new ArrayList<>();
        for (BoostAppItem info : appInfos) {
            if (!info.isSelected()) {
                unselectedPackages.add(info.getPackageName());
            }
        }
        VpnAppStore.getInstance(this).savePackages(unselectedPackages);
        // Posts VpnStateEvent with true after saving, then closes the screen.
        EventBus.getDefault().post(new VpnStateEvent(true));
        finish();
    }
}
