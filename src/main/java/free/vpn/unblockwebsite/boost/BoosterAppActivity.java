/*
 * Shows a two-column grid of saved apps for boosting and, when one is tapped, plays a two-stage
 * percent animation before launching that app. onCreate binds the views and wires the listeners.
 * It then loads the list on an IO thread through a Maybe that reads the stored package names and
 * resolves each app's launcher icon and label. EventBus messages of type 13 can append more items
 * later. A tap shows the boosting panel, counts 0–30% and then 30–100% at 2.5 s per stage, and one
 * second later starts the app's launch intent; onPause cancels the running stage and hides the
 * panel, and onDestroy disposes the load and unregisters from EventBus.
 */
package free.vpn.unblockwebsite.boost;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import free.vpn.unblockwebsite.R;
import free.vpn.unblockwebsite.view.CustomTextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.BoostAppItem;
import unnamed.StopListener;
import unnamed.BoostListener;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import unnamed.RunningAppInfo;
import unnamed.BoostAppAdapter;
import unnamed.BoostAppStore;
import unnamed.MessageEvent;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeObserver;
import io.reactivex.MaybeOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.BoostManager;
import org.greenrobot.eventbus.Subscribe;
import unnamed.BaseActivity;
import org.greenrobot.eventbus.EventBus;

public class BoosterAppActivity extends BaseActivity {

    @BindView(R.id.iv_banner_gameboost)
    public AppCompatImageView ivBannerGameboost;
    @BindView(R.id.view_top1)
    public ConstraintLayout viewBanner;
    @BindView(R.id.iv_app_boost)
    public AppCompatImageView ivAppBoost;
    @BindView(R.id.tv_boosting_percent)
    public CustomTextView tvBoostingPercent;
    @BindView(R.id.tv_app_name)
    public CustomTextView tvAppName;
    @BindView(R.id.view_top2)
    public ConstraintLayout viewBoosting;
    @BindView(R.id.recycle_app)
    public RecyclerView recycleApp;
    @BindView(R.id.view_loading)
    public RelativeLayout viewLoading;
    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    /**
     * Supplies the saved package names read in loadAppList; obtained in onCreate through
     * BoostAppStore.getInstance.
     */
    public BoostAppStore appListProvider;
    public BoostAppAdapter appAdapter;
    /**
     * Holds the app-list subscription so onDestroy can cut it off before its callbacks touch views
     * of a destroyed activity.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    public Animation textBlinkAnimation;
    public RotateAnimation iconRotateAnimation;
    public BoostAppAdapter.OnItemClickListener itemClickListener;
    public BoostManager boostManager;

    /**
     * One animator per stage is created up front and reused for every boost; startFirstPhase and
     * startSecondPhase clear its old listeners before reconfiguring it.
     */
    public ValueAnimator firstPhaseAnimator = new ValueAnimator();
    /**
     * Kept so onPause can remove exactly this listener before cancelling; null once removed.
     */
    public Animator.AnimatorListener firstPhaseListener;

    public ValueAnimator secondPhaseAnimator = new ValueAnimator();
    public Animator.AnimatorListener secondPhaseListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boost_app);

        // Binding must come first, because setupToolbar and setupIconRotation read the bound
        // toolbar and banner image.
        ButterKnife.bind(this);
        setupToolbar();
        appListProvider = BoostAppStore.getInstance(this);
        boostManager = new BoostManager(this);
        // Registers only once, because EventBus throws if the same subscriber is registered twice.
        EventBus eventBus = EventBus.getDefault();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        setupIconRotation();
        // setupItemListener must run before the adapter is built, since the adapter receives
        // itemClickListener at construction and would otherwise get null; setupBoostListeners
        // needs the boostManager created above.
        setupItemListener();
        setupBoostListeners();

        appAdapter = new BoostAppAdapter(this, itemClickListener);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recycleApp.setLayoutManager(layoutManager);
        recycleApp.setAdapter(appAdapter);
        // Returns at once; the list arrives later on the main thread.
        loadAppsAsync();
    }

    @Override
    public void onDestroy() {
        try {
            // Disposing cuts off a pending app-list load, so its observer callbacks never run
            // after destruction.
            disposables.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBus eventBus = EventBus.getDefault();
        if (eventBus != null && eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
        if (iconRotateAnimation != null) {
            iconRotateAnimation.cancel();
            iconRotateAnimation = null;

        }
        // Cancelling the first-stage animator stops further percent updates to the text view.
        if (firstPhaseAnimator != null) {
            firstPhaseAnimator.cancel();
            firstPhaseAnimator = null;
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Only type 13 carries a list of items to append; other event types are ignored. Delivery
        // is on the main thread, where the adapter must be changed.
        if (event.getType() == 13) {
            addAppsToAdapter(event.getData());
        }
    }

    @Override
    public void onPause() {
        if (textBlinkAnimation != null) {
            textBlinkAnimation.cancel();
            // Nulled so a repeated onPause skips this block.
            textBlinkAnimation = null;
        }
        if (viewBoosting != null) {
            viewBoosting.setVisibility(View.GONE);
        }
        // The listener is removed before cancel because cancel also reports onAnimationEnd, which
        // would otherwise start the second stage or, for the second animator, post the delayed
        // launch. Nulling it makes a repeated onPause a no-op here.
        if (firstPhaseAnimator != null && firstPhaseListener != null) {
            firstPhaseAnimator.removeListener(firstPhaseListener);
            firstPhaseListener = null;
            firstPhaseAnimator.cancel();
        }
        if (secondPhaseAnimator != null && secondPhaseListener != null) {
            secondPhaseAnimator.removeListener(secondPhaseListener);
            secondPhaseListener = null;
            secondPhaseAnimator.cancel();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Setup methods
    public final void setupBoostListeners() {
        // Without a manager no listeners are set; showBoostingApp also returns early in that case.
        if (boostManager == null) return;

        // Thiết lập listener cho quá trình boost
        boostManager.setBoostListener(new BoostListener() {
            @Override
            public void onFinished() {
                if (boostManager != null) {
                    // A finished boost is handed back to the manager through finishBoost; progress
                    // reports and stop events are ignored.
                    boostManager.finishBoost();
                }
            }

            @Override
            public void onProgress(long progress, long total, List<RunningAppInfo> runningApps) {
            }
        });

        // Thiết lập listener tiến trình dừng
        boostManager.setStopListener(new StopListener() {
            @Override
            public void onStopped() {
            }

            @Override
            public void onProgress(long progress, long total) {
            }
        });
    }


    public final void setupToolbar() {
        setSupportActionBar(toolbar);
        // Without an action bar, both the back arrow and its click handler are skipped.
        if (getSupportActionBar() == null) return;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_white);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(this::onNavigationClicked);
    }

    public final void setupIconRotation() {
        // Turns a full circle around the image centre over 10 s, then back again because of
        // REVERSE mode, endlessly.
        iconRotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        iconRotateAnimation.setDuration(10000);
        iconRotateAnimation.setRepeatCount(Animation.INFINITE);
        iconRotateAnimation.setRepeatMode(Animation.REVERSE);
        // The animation is attached to the banner rather than started explicitly; onDestroy
        // cancels it.
        if (ivBannerGameboost != null) {
            ivBannerGameboost.setAnimation(iconRotateAnimation);
        }
    }

    public final void setupItemListener() {
        itemClickListener = new BoostAppAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BoostAppItem app) {
                // Every tapped tile starts a boost with that item's icon, name and package.
                showBoostingApp(app);
            }
        };
    }

    // Loading & app list
    public final void loadAppsAsync() {
        // The spinner stays visible until one of the observer callbacks below hides it.
        viewLoading.setVisibility(View.VISIBLE);
        Maybe<List<BoostAppItem>> observable = loadAppList();
        // The list is built on an IO thread and delivered on the main thread, where views and the
        // adapter may be changed.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MaybeObserver<List<BoostAppItem>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Tracked so onDestroy can dispose it.
                disposables.add(d);
            }

            @Override
            public void onSuccess(List<BoostAppItem> value) {
                // If the adapter is missing, the spinner is left showing.
                if (appAdapter != null) {
                    appAdapter.setItems(value);
                    if (viewLoading != null) {
                        viewLoading.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors leave the grid as it was and only hide the spinner.
                if (viewLoading != null) {
                    viewLoading.setVisibility(View.GONE);
                }
            }

            @Override
            public void onComplete() {
                // A Maybe signals onSuccess or onComplete but not both, so this runs only for a
                // source that completes without a value.
                if (viewLoading != null) {
                    viewLoading.setVisibility(View.GONE);
                }
            }
        });
    }

    public final void addAppsToAdapter(List<BoostAppItem> apps) {
        // Null or empty lists and a missing adapter are ignored; otherwise the items are appended
        // to what is already shown.
        if (apps != null && apps.size() != 0 && appAdapter != null) {
            appAdapter.addItems(apps);
        }
    }

    public final Maybe<List<BoostAppItem>> loadAppList() {
        return Maybe.create(new MaybeOnSubscribe<List<BoostAppItem>>() {
            @Override
            public void subscribe(MaybeEmitter<List<BoostAppItem>> e) throws Exception {
                // If the activity is already finishing, null is emitted in place of a list and
                // RxJava turns it into onError, which hides the spinner.
                if (isFinishing()) {
                    e.onSuccess(null);
                    e.onComplete();
                    return;
                }
                // Runs on the IO thread, so the store read and PackageManager lookups below stay
                // off the main thread.
                List<String> packages = appListProvider.getPackageNames();
                List<BoostAppItem> appList = new ArrayList<>();
                Drawable iconDrawable = getResources().getDrawable(R.drawable.ic_add);
                // The fixed add-apps tile is told apart by its marker package name rather than a
                // real package.
                BoostAppItem addAppItem = new BoostAppItem(iconDrawable, getResources().getString(R.string.boost_add_apps), "pkage_add_app");
                appList.add(addAppItem);
                // With no saved packages, the grid holds just the add tile.
                if (packages == null || packages.size() == 0) {
                    e.onSuccess(appList);
                    e.onComplete();
                    return;
                }
                PackageManager pm = getPackageManager();
                // Each resolved app is inserted at index 0, so saved apps come before the add tile
                // in reverse order: packages [a, b] give [b, a, add].
                for (String pkg : packages) {
                    try {
                        // A package with no launcher activity yields null, and the
                        // NullPointerException from loadIcon is caught, so that package is
                        // skipped.
                        ResolveInfo resolveInfo = resolveLauncherActivity(pkg);
                        Drawable icon = resolveInfo.loadIcon(pm);
                        String name = resolveInfo.activityInfo.loadLabel(pm).toString();
                        BoostAppItem app = new BoostAppItem(icon, name, pkg);
                        app.setDeletable(false);
                        appList.add(0, app);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                e.onSuccess(appList);
                e.onComplete();
            }
        });
    }

    public final ResolveInfo resolveLauncherActivity(String packageName) {
        // Only a package and the LAUNCHER category are set, with no action; resolveActivity
        // returns null when nothing matches.
        Intent mainIntent = new Intent();
        mainIntent.setPackage(packageName);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        return getPackageManager().resolveActivity(mainIntent, 0);
    }

    // Boosting app selection
    public final void showBoostingApp(BoostAppItem app) {
        // Without a manager, nothing happens: no panel and no animation.
        if (boostManager == null) return;
        if (viewBoosting != null) {
            viewBoosting.setVisibility(View.VISIBLE);
        }
        ivAppBoost.setImageDrawable(app.getIcon());
        tvAppName.setText(app.getName());
        boostManager.setBoosting(true);
        startBlinkAnimation();
        startFirstPhase(app.getPackageName());
    }

    public final void startBlinkAnimation() {
        // One Animation instance drives both the name and the icon, so they blink together;
        // onPause cancels it.
        textBlinkAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_nhapnhay);
        tvAppName.startAnimation(textBlinkAnimation);
        ivAppBoost.startAnimation(textBlinkAnimation);
    }

    public final void startFirstPhase(final String packageName) {
        // Integer endpoints make the animated values whole numbers, so the text runs 0%…30%.
        // Listeners of an earlier boost that onPause did not remove are dropped first.
        firstPhaseAnimator.removeAllListeners();
        firstPhaseAnimator.removeAllUpdateListeners();
        firstPhaseAnimator.setObjectValues(0, 30);
        firstPhaseListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The same package is carried into the second stage, which ends by scheduling the
                // launch.
                startSecondPhase(packageName);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };
        firstPhaseAnimator.addListener(firstPhaseListener);
        firstPhaseAnimator.addUpdateListener(animation -> updateFirstPhasePercent(animation));
        // Each stage lasts 2.5 s, so the counter reaches 100% after 5 s.
        firstPhaseAnimator.setDuration(2500L);
        firstPhaseAnimator.start();
    }

    public final void startSecondPhase(final String packageName) {
        // Clearing old listeners first keeps the reused animator from launching an app chosen in
        // an earlier boost.
        secondPhaseAnimator.removeAllListeners();
        secondPhaseAnimator.removeAllUpdateListeners();
        secondPhaseAnimator.setObjectValues(30, 100);
        // This listener posts the launch one second after the animation ends, giving about 6 s
        // from tap to launch.
        secondPhaseListener = new LaunchDelayListener(this, packageName);
        secondPhaseAnimator.addListener(secondPhaseListener);
        secondPhaseAnimator.addUpdateListener(animation -> updateSecondPhasePercent(animation));
        secondPhaseAnimator.setDuration(2500L);
        secondPhaseAnimator.start();
    }

    private void updateFirstPhasePercent(ValueAnimator animation) {
        // The animated value is an Integer, so 15 becomes "15%", which is then formatted into the
        // boosting string.
        String percentText = animation.getAnimatedValue() + "%";
        if (tvBoostingPercent != null) {
            tvBoostingPercent.setText(getResources().getString(R.string.gameboost_boosting_percent, percentText));
        }

    }

    private void updateSecondPhasePercent(ValueAnimator animation) {
        // Same formatting as the first stage, covering 30% to 100%.
        String percentText = animation.getAnimatedValue() + "%";
        if (tvBoostingPercent != null) {
            tvBoostingPercent.setText(getResources().getString(R.string.gameboost_boosting_percent, percentText));
        }
    }

    public final void launchApp(String packageName) {
        // The panel is hidden before launching, so it is gone when the user returns.
        if (viewBoosting != null) {
            viewBoosting.setVisibility(View.GONE);
        }
        // A package with no launch intent, or a failed start, is printed and ignored; the activity
        // stays as it was.
        try {
            Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onNavigationClicked(View v) {
        // The toolbar back arrow behaves like the system back button.
        onBackPressed();
    }

    // Launches the boosted app one second after the second phase ends
    static class LaunchDelayListener implements Animator.AnimatorListener {
        /**
         * Holds the activity explicitly because the nested class is static and has no outer
         * reference.
         */
        private final BoosterAppActivity activity;
        private final String packageName;

        LaunchDelayListener(BoosterAppActivity activity, String packageName) {
            this.activity = activity;
            this.packageName = packageName;
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The no-argument Handler binds to the current thread's Looper, which is the thread
            // delivering the animator callbacks.
            Handler handler = new Handler();
            handler.postDelayed(new DelayedLaunchRunnable(this), 1000);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    static class DelayedLaunchRunnable implements Runnable {
        private final LaunchDelayListener listener;

        DelayedLaunchRunnable(LaunchDelayListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            // Skips the launch when the activity is closing, for example after back was pressed
            // during the delay.
            if (listener.activity.isFinishing()) return;
            listener.activity.launchApp(listener.packageName);
        }
    }
}
