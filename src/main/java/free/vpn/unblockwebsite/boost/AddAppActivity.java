/*
 * Lists the launchable apps that are not yet in AppSelectionStore and adds the ones the user
 * ticks. createMaybe scans launcher activities on an io thread, dropping this app and packages
 * already saved. loadApps shows a loading view while the scan runs and hands the result to the
 * adapter on the main thread. The add button appends the ticked packages to the store, posts a
 * MessageEvent with code 13 carrying the newly added items, and closes the screen. onDestroy
 * clears the subscription kept in the disposables field.
 */
package free.vpn.unblockwebsite.boost;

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
import unnamed.AppListAdapter;
import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeObserver;
import io.reactivex.Maybe;
import io.reactivex.MaybeOnSubscribe;
import unnamed.AppSelectionStore;
import unnamed.BaseActivity;
import io.reactivex.disposables.CompositeDisposable;
import unnamed.MessageEvent;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import free.vpn.unblockwebsite.R;
import org.greenrobot.eventbus.EventBus;
import androidx.core.view.WindowCompat;

public class AddAppActivity extends BaseActivity {
    public Toolbar toolbar;
    public RecyclerView recyclerView;
    public RelativeLayout loadingView;
    public AppListAdapter adapter;
    /**
     * Holds the list-loading subscription so that onDestroy can dispose it.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * The scan runs only when the result is subscribed to. It always signals success, even with an
     * empty list. The onComplete that follows has no effect, because a Maybe ends on its first
     * terminal signal.
     */
    public final Maybe createMaybe() {
        return Maybe.create(new MaybeOnSubscribe() {
            @Override
            public void subscribe(MaybeEmitter emitter) {
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Returns one entry per launcher activity, so a package with two launcher
                // activities produces two rows.
                List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(intent, 0);
                List<String> savedPackages = AppSelectionStore.getInstance(AddAppActivity.this).getPackages();
                List<BoostAppItem> appInfos = new ArrayList<>();
                PackageManager pm = getPackageManager();
                String thisPackageName = getPackageName();

                for (ResolveInfo resolveInfo : resolveInfos) {
                    Drawable icon = resolveInfo.loadIcon(pm);
                    String label = resolveInfo.activityInfo.loadLabel(pm).toString();
                    String packageName = resolveInfo.activityInfo.packageName;
                    if (!TextUtils.equals(thisPackageName, packageName)) {
                        BoostAppItem appInfo = new BoostAppItem(icon, label, packageName);
                        // Every row starts unticked.
                        appInfo.setSelected(false);
                        // Packages already saved are left out; for example, with [a] saved and
                        // apps a, b and c installed, only b and c are listed.
                        if (!savedPackages.contains(packageName)) {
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
        // subscribeOn moves the PackageManager scan off the main thread; observeOn brings the
        // result back to the main thread to update views.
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
        findViewById(R.id.btn_add_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addSelectedApps();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_app);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            View view = window.getDecorView();
            window.setStatusBarColor(getResources().getColor(R.color.white));
            WindowCompat.getInsetsController(window, view).setAppearanceLightStatusBars(true);
        }
        // bindViews must run before setupToolbar, which reads the toolbar field. The adapter must
        // exist before loadApps, whose result is written into it.
        bindViews();
        setupToolbar();
        adapter = new AppListAdapter(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(AddAppActivity.this);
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
     * Appends ticked packages that are not yet saved and persists the result. For example, with
     * [a] saved and b and c ticked, it saves [a, b, c] and the event carries only b and c.
     */
    public void addSelectedApps() {
        AppSelectionStore appSelectionStore = AppSelectionStore.getInstance(this);
        List<String> savedPackages = appSelectionStore.getPackages();

        // Without an adapter or a saved list, the screen closes and nothing is changed.
        if (adapter == null || savedPackages == null) {
            finish();
            return;
        }
        List<BoostAppItem> appInfos = adapter.getItems();
        List<BoostAppItem> appSelectedList = new ArrayList<>();
        for (BoostAppItem info : appInfos) {
            if (info.isSelected() && !savedPackages.contains(info.getPackageName())) {
                appSelectedList.add(info);
                // Adding the package at once means a second row for the same package is not
                // selected again.
                savedPackages.add(info.getPackageName());
            }
        }
        // When nothing new was ticked, the screen closes without saving or posting an event.
        if (appSelectedList.size() == 0) {
            finish();
            return;
        }
        appSelectionStore.savePackages(savedPackages);
        // Code 13 tells subscribers which items were just added.
        EventBus.getDefault().post(new MessageEvent(13, appSelectedList));
        finish();
    }

}
