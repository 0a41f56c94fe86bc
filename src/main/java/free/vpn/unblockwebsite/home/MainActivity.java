/*
 * Runs the home screen of a VPN client. It has a power button that connects or disconnects through
 * the shared VpnManager, a status area with an uptime clock, the selected server's flag and name,
 * and native ad slots. VpnEventHandler receives each state change from the manager, cancels
 * pending delayed work, starts or resets the uptime timer and then redraws through
 * refreshConnectionState. On creation the activity restores the server list from saved config,
 * picks a server and registers an in-app broadcast receiver that can trigger a reconnect. It also
 * loads a Facebook native ad that falls back to AdMob on error. A second ad, shown before the
 * per-app VPN screen opens, blocks the back button while its panel is visible.
 */
package free.vpn.unblockwebsite.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.github.javiersantos.appupdater.AppUpdater;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import free.vpn.unblockwebsite.MainApplication;
import free.vpn.unblockwebsite.R;
import free.vpn.unblockwebsite.alarm.AlarmReceiver;
import free.vpn.unblockwebsite.boost.BoosterAppActivity;
import free.vpn.unblockwebsite.model.Server;
import free.vpn.unblockwebsite.more.AboutActivity;
import free.vpn.unblockwebsite.server.ServerActivity;
import free.vpn.unblockwebsite.view.CircularProgressView;
import free.vpn.unblockwebsite.view.CustomTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.idik.lib.cipher.so.CipherClient;

import unnamed.FlagResolver;
import unnamed.Analytics;
import unnamed.ServerInfo;
import unnamed.VpnState;
import unnamed.ServerConverter;
import unnamed.ServerConfig;
import unnamed.VpnStateListener;
import unnamed.RatingDialog;
import unnamed.VpnManager;
import unnamed.VpnRequestHandler;
import androidx.appcompat.app.AlertDialog;
import unnamed.BaseActivity;
import unnamed.AppPrefs;
import unnamed.VpnController;
import unnamed.AppSelectionStore;
import unnamed.MarketHelper;

public class MainActivity extends BaseActivity {

    // Các biến khởi tạo toàn cục
    public VpnState connectionState;
    public VpnManager vpnManager;
    /*
     * Trạng thái khác
     */
    public boolean backPressedOnce;
    /**
     * One-shot flag, set in onResume and consumed by maybeShowRatingDialog on the next call.
     */
    public boolean skipNextRatingDialog;
    /**
     * True from the moment startUptimeTimer schedules a timer until stopUptimeTimer runs. Together
     * with uptimeTimer it keeps a second timer from being scheduled while one is running.
     */
    public boolean timerRunning;
    public Timer uptimeTimer;

    // Tiến trình hiển thị
    @BindView(R.id.cb)
    public CircularProgressView cirProgress;
    @BindView(R.id.e6)
    public AppCompatImageView ivFlagServer;
    @BindView(R.id.ea)
    public AppCompatImageView ivPower;
    @BindView(R.id.e9)
    public AppCompatImageView ivProtectionIcon;
    @BindView(R.id.e_)
    public AppCompatImageView ivIpIcon;
    @BindView(R.id.ig)
    public CustomTextView tvStatus;
    @BindView(R.id.id)
    public CustomTextView tvServerName;
    @BindView(R.id.il)
    public CustomTextView tvProtectionTitle;
    @BindView(R.id.im)
    public CustomTextView tvIpTitle;
    @BindView(R.id.ij)
    public CustomTextView tvTime;
    @BindView(R.id.iz)
    public ConstraintLayout viewAppUsingVpn;
    @BindView(R.id.j4)
    public RelativeLayout viewCloseAds;
    @BindView(R.id.j0)
    public View btnconnect;
    @BindView(R.id.iw)
    public LinearLayout viewAds;
    @BindView(R.id.jc)
    public LinearLayout viewNativeChooserver;
    @BindView(R.id.j5)
    public View viewConnect;

    // Quảng cáo
    @BindView(R.id.f2)
    public FrameLayout nativeContainer;
    /**
     * fanNativeAd is the home ad and fanChooseServerAd is the ad shown before the app list. Each
     * load call replaces its field, and the listeners ignore a loaded ad that is no longer the
     * current field value.
     */
    public NativeAd fanNativeAd, fanChooseServerAd;
    @BindView(R.id.d7)
    public NativeAdLayout fanNativeAdContainer;
    @BindView(R.id.d6)
    public NativeAdLayout fanNativeChooseServer;
    @BindView(R.id.c3)
    public CardView cardView;
    public LinearLayout fanNativeAdView;

    // Các handler
    public Runnable updateTimeTask, connectTimeoutTask;
    /**
     * mainHandler carries delayed connect attempts and delayHandler carries the connect timeout.
     * onStateChanged clears both on every state change it handles, so any state change cancels a
     * connect still waiting out its delay. mainHandler is created during field initialisation and
     * the others in onCreate, so all three post to the main thread.
     */
    public Handler timerHandler, delayHandler, mainHandler = new Handler();

    /**
     * Registered with vpnManager in onCreate and removed first thing in onDestroy, so state
     * changes stop reaching this activity once it is being destroyed.
     */
    public VpnStateListener vpnStateListener = new VpnEventHandler();

    public RatingDialog ratingDialog;
    public OperationReceiver operationReceiver;
    public AppSelectionStore settings;
    /**
     * AdMob native ad currently on screen. It is destroyed before a newer one replaces it, and
     * again in onDestroy.
     */
    public UnifiedNativeAd nativeAd;

    public LinearLayout chooseServerAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a7);

        ButterKnife.bind(this);

        cirProgress.setThickness(6);
        cirProgress.setProgress(100);

        // Khởi tạo connection manager
        vpnManager = VpnManager.getInstance(this);
        vpnManager.addListener(vpnStateListener);

        settings = AppSelectionStore.getInstance(this);

        FlagResolver.getInstance();

        // Khởi tạo handlers
        timerHandler = new Handler();
        delayHandler = new Handler();
        // Posted 30 s after a CONNECTING state. It is removed when delayHandler is cleared by the
        // next state change, so it only fires if the connection stays in CONNECTING for the whole
        // window.
        connectTimeoutTask = () -> vpnManager.onConnectTimeout();
        updateTimeTask = this::updateUptimeDisplay;

        // The "later" choice is cleared on every creation, so it suppresses the rating prompts
        // only until the activity is created again. The "rated" flag is not touched here.
        AppSelectionStore.getInstance(this).setRatingLater(false);
        ratingDialog = new RatingDialog(this, new RatingDialog.RatingListener() {
            @Override
            public void onLater() {
                AppSelectionStore.getInstance(MainActivity.this).setRatingLater(true);
            }

            @Override
            public void onRated(float rating) {
                // Ratings of 4 or less show a toast, and higher ones open MarketHelper. Both mark
                // the app as rated, so maybeShowRatingDialog and onBackPressed stop showing the
                // dialog.
                if (rating <= 4) {
                    AppSelectionStore.getInstance(MainActivity.this).setRated(true);
                    Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.d8), Toast.LENGTH_SHORT).show();
                } else {
                    MarketHelper.rateApp(MainActivity.this);
                    AppSelectionStore.getInstance(MainActivity.this).setRated(true);
                }
            }
        });

        // The receiver is registered as not exported, so only broadcasts sent from inside this app
        // reach it. It is unregistered in onDestroy.
        operationReceiver = new OperationReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("handler_operation");
        ContextCompat.registerReceiver(this, operationReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Khởi tạo giao diện ban đầu
        initConnectionState();

        // The per-app VPN entry is shown only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && viewAppUsingVpn != null)
            viewAppUsingVpn.setVisibility(View.VISIBLE);

        loadFanNativeAd();

        // In onCreate the forced, non-cancelable update check starts only while no update is
        // pending. onResume starts the same check when the pending flag is set.
        if (!AppSelectionStore.getInstance(this)
                .isUpdatePending()) {
            AppUpdater appUpdater = new AppUpdater(this, R.mipmap.ic_launcher);
            appUpdater.isForceUpdate(true);
            appUpdater.setCancelable(false);
            appUpdater.start();
        }

        // Both alarms are registered through AlarmReceiver each time the activity is created.
        scheduleAlarms();
    }

    @Override
    public void onDestroy() {
        vpnManager.removeListener(vpnStateListener);
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (operationReceiver != null) {
            // unregisterReceiver throws if the receiver is not registered, so the call is wrapped.
            // Nulling the field afterwards prevents a second attempt.
            try {
                unregisterReceiver(operationReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            operationReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (AppSelectionStore.getInstance(this)
                .isUpdatePending()) {
            AppUpdater appUpdater = new AppUpdater(this, R.mipmap.ic_launcher);
            appUpdater.isForceUpdate(true);
            appUpdater.setCancelable(false);
            appUpdater.start();
        }

        // Cập nhật trạng thái kết nối
        if (vpnManager.isConnected()) {
            if (vpnManager.getState() != connectionState) {
                // The manager is connected but reports a state this activity has not seen, so
                // CONNECTED is pushed again to replay it through the listener. The flag makes
                // maybeShowRatingDialog skip the rating dialog for that replayed event only.
                skipNextRatingDialog = true;
                vpnManager.setState(VpnState.CONNECTED);
            } else {
                showConnectedUi();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Bắt đầu timer nếu VPN đang kết nối
        startUptimeTimer();

        Analytics.trackOpen(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Dừng timer
        stopUptimeTimer();
    }

    @OnClick(R.id.j0)
    public void onClick() {
        handlePowerClick();
    }

    @OnClick(R.id.iz)
    public void clickAppUsingVpn() {
        showChooserAd();
    }

    @OnClick({R.id.i4, R.id.e3})
    public void closeAdsAndStartAppUsingVpn() {
        if (viewNativeChooserver != null)
            viewNativeChooserver.setVisibility(View.GONE);
        startActivity(new Intent(this, AppUsingVPNActivity.class));
    }

    @OnClick(R.id.ic)
    public void clickRate() {
        // The app is marked rated before the store page opens, so the rating dialog and the
        // back-press prompt stop appearing even if the user never rates.
        settings.setRated(true);
        MarketHelper.rateApp(this);
    }

    @OnClick(R.id.j9)
    public void clickGameBoost() {
        startActivity(new Intent(this, BoosterAppActivity.class));
    }

    /**
     * Bắt đầu timer hiển thị thời gian kết nối
     */
    public final void startUptimeTimer() {
        // A timer is created only when the VPN is connected and no timer is currently running, so
        // repeated calls from onStart and state changes do not stack timers.
        if (vpnManager != null && vpnManager.isConnected()) {
            if (uptimeTimer == null || !timerRunning) {
                // Stopping first cancels any leftover Timer object before the new one replaces it.
                stopUptimeTimer();
                timerRunning = true;
                uptimeTimer = new Timer();
                // java.util.Timer runs its task on its own background thread, so each tick only
                // posts updateTimeTask to timerHandler, which redraws the TextView on the main
                // thread. The first tick comes after 1000 ms and then one follows every 1000 ms.
                uptimeTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timerHandler.post(updateTimeTask);
                    }
                }, 1000, 1000);
            }
        }
    }

    public final void scheduleAlarms() {
        AlarmReceiver.setAlarm(this);
        AlarmReceiver.setNotificationAlarm(this);
    }

    /**
     * Hiển thị quảng cáo trước khi mở màn hình các ứng dụng dùng VPN
     */
    public final void showChooserAd() {
        // When no chooser ad is due, this skips straight to the app list without touching the ad
        // views.
        if (!shouldShowChooserAds()) {
            closeAdsAndStartAppUsingVpn();
            return;
        }
        // The panel is shown with the close button invisible and the ad area gone.
        // fillFanChooseServerView reveals both once an ad has loaded. The display time is stored
        // before the ad request starts.
        if (viewNativeChooserver != null)
            viewNativeChooserver.setVisibility(View.VISIBLE);
        if (viewCloseAds != null)
            viewCloseAds.setVisibility(View.INVISIBLE);
        if (viewAds != null)
            viewAds.setVisibility(View.GONE);
        AppSelectionStore.getInstance(this)
                .setChooserAdTime(System.currentTimeMillis());
        loadFanChooseServerAd();
    }

    public final boolean shouldShowChooserAds() {
        return AppSelectionStore.getInstance(this)
                .shouldShowChooserAd();
    }

    public final boolean isRatingDialogDue() {
        // 5 * 60 * 1000 = 300000 ms. The last display time lives in MainApplication, so the limit
        // holds across activity instances. A prompt shown at t is not repeated before t + 300001
        // ms.
        return System.currentTimeMillis() - MainApplication.getInstance().lastRatingTime > 5 * 60 * 1000;
    }

    /**
     * Hiển thị hộp thoại đánh giá sau khi kết nối, tối đa một lần mỗi 5 phút
     */
    public final void maybeShowRatingDialog() {
        if (skipNextRatingDialog) {
            skipNextRatingDialog = false;
        } else if (ratingDialog != null && !this.settings.isRated() && !this.settings.isRatingLater()) {
            if (this.isRatingDialogDue()) {
                ratingDialog.showDialog();
                MainApplication.getInstance().lastRatingTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Dừng timer hiển thị uptime
     */
    public final void stopUptimeTimer() {
        // Safe to call repeatedly: a null timer is skipped, and the flag is cleared either way.
        timerRunning = false;
        if (uptimeTimer != null) {
            uptimeTimer.cancel();
            uptimeTimer = null;
        }
    }

    /**
     * Xử lý khi người dùng nhấn vào circle button
     */
    public final void handlePowerClick() {
        // A tap while connected only disconnects; any other tap connects or opens the list.
        if (vpnManager.getState() == VpnState.CONNECTED) {
            vpnManager.disconnect();
        } else {
            connectOrChooseServer();
        }
    }

    /**
     * Cập nhật hiển thị thời gian kết nối
     */
    public final void updateUptimeDisplay() {
        // The start time is persisted in AppPrefs, so the clock continues across activity
        // restarts. A missing or non-positive value is set to now, so the first tick shows
        // 00:00:00.
        long savedStartTime = AppPrefs.getConnectTime(this);
        if (savedStartTime <= 0) {
            savedStartTime = System.currentTimeMillis();
            AppPrefs.setConnectTime(this, savedStartTime);
        }

        long elapsed = (System.currentTimeMillis() - savedStartTime) / 1000;
        if (elapsed < 0) {
            // Mốc bắt đầu nằm trong tương lai: đặt lại về thời điểm hiện tại.
            AppPrefs.setConnectTime(this, System.currentTimeMillis());
            elapsed = 0;
        }

        // Worked example: elapsed = 90061 s is at least 86400, so d = 1 and 3661 s remain. That
        // gives h = 1, m = 1 and s = 1.
        int h, m, s, d = 0;
        if (elapsed >= 24 * 60 * 60) { //  ngày
            d = (int) (elapsed / (24 * 60 * 60));
            elapsed -= 24 * 60 * 60 * d;
            h = (int) (elapsed / (3600));
            elapsed -= h * 3600;
            m = (int) (elapsed / 60);
            s = (int) (elapsed % 60);
        } else if (elapsed < 24 * 60 * 60 && elapsed >= 60 * 60) { // giờ
            h = (int) (elapsed / (3600));
            elapsed -= h * 3600;
            m = (int) (elapsed / 60);
            s = (int) (elapsed % 60);
        } else if (elapsed < 60 * 60 && elapsed >= 60) { // phút
            h = 0;
            m = (int) (elapsed / 60);
            s = (int) (elapsed % 60);
        } else { // giây
            h = 0;
            m = 0;
            s = (int) elapsed;
        }

        // Days are folded back into hours, so the 90061 s example prints "25:01:01". %02d only
        // sets a minimum width, so 100 hours prints as "100".
        String hh = String.format(Locale.US, "%02d", d > 0 ? h + d * 24 : h);
        String mm = String.format(Locale.US, "%02d", m);
        String ss = String.format(Locale.US, "%02d", s);
        setUptimeText(String.format(Locale.US, "%s:%s:%s", hh, mm, ss));
    }

    public final void setUptimeText(String uptime) {
        if (tvTime != null) {
            tvTime.setText(uptime);
        }
    }

    /**
     * Reset hiển thị thời gian kết nối
     */
    public final void resetTimeDisplay() {
        // Clears the clock text and cancels the timer. It runs on IDLE without a running service
        // and on DISCONNECT.
        setUptimeText("00:00:00");
        stopUptimeTimer();
    }

    /**
     * The work runs 100 ms later on mainHandler, and any state change or onCancelConnect before
     * then drops it. Only when the server source is SOURCE_DEFAULT and the manager is neither
     * connected nor connecting is the selected server re-applied. If no server is selected,
     * ServerActivity opens and no connect is attempted. In every other case connect is called
     * directly. synchronized only covers the posting, because the body runs on the main thread.
     */
    public synchronized void connectOrChooseServer(){
        mainHandler.postDelayed(()->{
            if (vpnManager.getServerSource() == VpnManager.SOURCE_DEFAULT && !vpnManager.isConnected()
                    && !vpnManager.isConnecting()) {

                ServerInfo serverInfo = vpnManager.getSelectedServer();
                if (serverInfo == null) {
                    startActivity(new Intent(MainActivity.this, ServerActivity.class));
                    return;
                } else {
                    vpnManager.selectServer(serverInfo);
                }
            }

            vpnManager.connect();
        },100);

    }


    /**
     * Xử lý các sự kiện kết nối VPN
     */
    public class VpnEventHandler implements VpnStateListener {

        @Override
        public void onStateChanged(VpnState state) {
            // The state is stored before the early return, so onResume sees even the states this
            // handler ignores.
            connectionState = state;
            // A CONNECTING event during a reconnect is swallowed. It leaves pending tasks, the
            // button, the clock and the UI untouched, and no new timeout is armed.
            if (vpnManager.isReconnecting() && state == VpnState.CONNECTING) {
                return;
            }

            // Dừng mọi thao tác đang timeout chờ
            mainHandler.removeCallbacksAndMessages(null);
            delayHandler.removeCallbacksAndMessages(null);
            if (btnconnect != null) btnconnect.setEnabled(true);

            if (state == VpnState.IDLE) {
                // IDLE while the VPN service is still running keeps the clock going. Only a
                // stopped service resets it.
                if (vpnManager.isServiceRunning()) {
                    startUptimeTimer();
                } else
                    resetTimeDisplay();
            } else if (state == VpnState.CONNECTING) {
                // Hết thời gian chờ kết nối sau 30s
                delayHandler.postDelayed(connectTimeoutTask, 30_000L);
            } else if (state == VpnState.CONNECTED) {
                MainActivity.this.maybeShowRatingDialog();
                // Khởi động mốc hiển thị thời gian kết nối.
                startUptimeTimer();
            } else if (state == VpnState.ERROR) {
                // ERROR and FAIL both stop the VPN without a completion callback. The UI is then
                // redrawn from whatever state the manager reports.
                vpnManager.stopVpn(null);
            } else if (state == VpnState.FAIL) {
                vpnManager.stopVpn(null);
            } else if (state == VpnState.DISCONNECT) {
                resetTimeDisplay();
            } else if (state == VpnState.NET_ERROR) {
                Toast.makeText(MainActivity.this, R.string.d9, Toast.LENGTH_SHORT).show();
            }

            // The redraw reads the manager's current state rather than the event argument, so the
            // UI follows the manager even if the state changed again inside the handling above.
            refreshConnectionState();
        }

        @Override
        public void onServerPrepared(ServerInfo server) {
        }

        @Override
        public void onPermissionRequired() {
            try {
                // Request code 19990 is matched in onActivityResult. Approval there calls connect,
                // and cancellation shows a dialog that links to the system VPN settings.
                startActivityForResult(vpnManager.getPrepareIntent(), 19990);
            } catch (Exception e) {
                // If the permission screen cannot be started, a toast is shown and the state is
                // forced back to IDLE, which runs onStateChanged again and redraws the
                // disconnected UI.
                Toast.makeText(MainActivity.this, R.string.cc, Toast.LENGTH_LONG).show();
                vpnManager.setState(VpnState.IDLE);
            }
        }

        @Override
        public void onNoOp() {
            // Just do nothing
        }

        @Override
        public void onCancelConnect() {
            // Drops a connect still waiting in mainHandler, as posted by connectOrChooseServer or
            // by the receiver.
            mainHandler.removeCallbacksAndMessages(null);
        }

        @Override
        public void onDisconnected() {
            showDisconnectedUi();
        }

        @Override
        public void onStopped() {
            showDisconnectedUi();
        }

        @Override
        public void onShowFailureDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(R.string.da);
            builder.setMessage(R.string.d_);
            builder.setNegativeButton(R.string.c0, null);
            builder.create()
                    .show();
        }

        @Override
        public void onFinalizeConnection() {
            // The connection is cleared first. The report is sent only while AppPrefs says it has
            // not been sent, and a failure is printed without stopping the UI update.
            vpnManager.clearConnection();
            if (!AppPrefs.isReportSent(MainActivity.this)) {
                try {
                    VpnController.getInstance()
                            .sendReport();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            showDisconnectedUi();
        }

        @Override
        public void setButtonEnabled(boolean enabled) {
            // Lets the manager disable the power button. The next handled state change enables it
            // again.
            if (btnconnect != null) btnconnect.setEnabled(enabled);
        }

        @Override
        public void onServerChanged(ServerInfo server) {
            // The server argument is ignored. The view is rebuilt from the manager's current
            // selection.
            refreshSelectedServer();
        }

        @Override
        public void onServerReleased(ServerInfo server) {
            // Just do nothing
        }
    }

    public final void refreshConnectionState() {
        VpnState state = vpnManager.getState();

        // A live connection takes priority over the reported state, so the connected UI is shown
        // even if the state field lags behind.
        if (vpnManager.isConnected()) {
            showConnectedUi();
            return;
        }

        if (state == VpnState.CONNECTING) {
            showConnectingUi();
            return;
        }

        if (state == VpnState.DISCONNECT || state == VpnState.NET_ERROR) {
            showDisconnectedUi();
            return;
        }

        // This branch and the fallback below both show the disconnected UI. ERROR, FAIL and every
        // other state not matched above therefore end the same way.
        if (state == VpnState.IDLE || (state == VpnState.CONNECTED && !vpnManager.isServiceRunning())) {
            showDisconnectedUi();
            return;
        }

        showDisconnectedUi();
    }

    public final void refreshSelectedServer() {
        ServerInfo selectedServer = vpnManager.getSelectedServer();
        // Servers without a profile are ignored, and the previous flag and name stay on screen.
        if (selectedServer != null && selectedServer.profile != null) {
            updateSelectedServer(selectedServer);
        }
    }

    /**
     * Hides the spinner and switches the power icon, background, status text and colour, both
     * titles and both icons to their connected resources. showDisconnectedUi sets the same views
     * to their disconnected resources.
     */
    public final void showConnectedUi() {
        if (cirProgress != null) cirProgress.setVisibility(View.GONE);
        if (ivPower != null) ivPower.setImageResource(R.drawable.ip);
        if (viewConnect != null) viewConnect.setBackgroundResource(R.drawable.jj);
        if (tvStatus != null) {
            tvStatus.setText(R.string.ce);
            tvStatus.setTextColor(ContextCompat.getColor(this, R.color.a5));
        }
        if (tvProtectionTitle != null) tvProtectionTitle.setText(R.string.bs);
        if (tvIpTitle != null) tvIpTitle.setText(R.string.bu);
        if (ivProtectionIcon != null) ivProtectionIcon.setImageResource(R.drawable.it);
        if (ivIpIcon != null) ivIpIcon.setImageResource(R.drawable.it);
    }

    /**
     * Only the spinner and the status text change. Icons, colours and titles keep whatever the
     * previous state drew.
     */
    public final void showConnectingUi() {
        if (cirProgress != null) cirProgress.setVisibility(View.VISIBLE);
        if (tvStatus != null) tvStatus.setText(R.string.cf);
    }

    public final void showDisconnectedUi() {
        if (cirProgress != null) cirProgress.setVisibility(View.GONE);
        if (ivPower != null) ivPower.setImageResource(R.drawable.io);
        if (viewConnect != null) viewConnect.setBackgroundResource(R.drawable.jk);
        if (tvStatus != null) {
            tvStatus.setText(R.string.cg);
            tvStatus.setTextColor(ContextCompat.getColor(this, R.color.a4));
        }
        if (tvProtectionTitle != null) tvProtectionTitle.setText(R.string.bt);
        if (tvIpTitle != null) tvIpTitle.setText(R.string.bv);
        if (ivProtectionIcon != null) ivProtectionIcon.setImageResource(R.drawable.in);
        if (ivIpIcon != null) ivIpIcon.setImageResource(R.drawable.in);
    }

    public final void initSelectedServer() {
        VpnState state = vpnManager.getState();
        // When connected, the manager's server is shown as-is. Otherwise the last entry of the
        // merged list is chosen: the list is sorted by country, so this is the final server of the
        // alphabetically last country.
        if (state == VpnState.CONNECTED) {
            updateSelectedServer(vpnManager.getSelectedServer());
        } else {
            List<Server> servers = MainApplication.getInstance().getServers();
            if (servers != null && !servers.isEmpty()) {
                int max = servers.size() - 1;
                ServerInfo serverInfo = this.createServerInfo(servers.get(max));

                // Marking the source as SOURCE_RESTORED means connectOrChooseServer will not
                // re-apply the selection before connecting, because it does that only for
                // SOURCE_DEFAULT.
                vpnManager.setServerSource(VpnManager.SOURCE_RESTORED);
                vpnManager.selectServer(serverInfo);
                updateSelectedServer(serverInfo);
                vpnManager.selectServer(serverInfo);
            } else {
                // Chưa có server nào: hiển thị trạng thái chưa chọn server.
                updateSelectedServer(null);
            }
        }
    }

    @OnClick(R.id.dv)
    public void clickAbout() {
        startActivity(new Intent(MainActivity.this, AboutActivity.class));
    }

    @OnClick(R.id.ji)
    public void selectServer() {
        startActivity(new Intent(MainActivity.this, ServerActivity.class));
    }

    public final void loadSavedServers() {
        List<Server> servers = MainApplication.getInstance().getServers();
        // Returns at once when MainApplication already holds servers, so the saved config is
        // parsed only once per process.
        if (servers != null && !servers.isEmpty()) {
            return;
        }

        ServerConfig sc = AppPrefs.loadServerConfig(MainActivity.this);
        if (sc != null) {
            List<Server> cache = sc.getSshServers();
            // The saved config is ignored entirely when it has no SSH server list.
            if (cache == null) {
                return;
            }

            if (vpnManager == null) {
                vpnManager = VpnManager.getInstance(this);
            }

            // The config is handed to the manager before merging, because createServerInfo later
            // reads it from there to build each profile.
            vpnManager.setServerConfig(sc);

            List<Server> configured = sc.getOvpnConfig()
                    .getServer();
            // The OVPN servers from the config come first, followed by the cached list. The merge
            // sorts both together and numbers repeated countries.
            servers = this.mergeServers(configured, cache);
            MainApplication.getInstance().setServers(servers);
        }
    }

    public final void initConnectionState() {
        if (vpnManager == null) {
            vpnManager = VpnManager.getInstance(this);
        }

        // Only CONNECTED and CONNECTING change the UI here. Any other state leaves the layout as
        // inflated until a listener event or onResume redraws it.
        VpnState state = vpnManager.getState();
        if (state == VpnState.CONNECTED) {
            showConnectedUi();
        } else if (state == VpnState.CONNECTING) {
            showConnectingUi();
        }
        // Load servers trước tiên
        loadSavedServers();
        // Sau đó mới khởi tạo server đã chọn
        initSelectedServer();
    }

    /**
     * Ngắt kết nối hiện tại rồi kết nối lại; trả về false nếu VPN chưa kết nối.
     */
    public final boolean reconnectIfConnected() {
        // Returns false without side effects when there is no live connection. The receiver then
        // falls back to a plain connect.
        if (!vpnManager.isConnected()) {
            return false;
        }

        vpnManager.stopVpn(new VpnRequestHandler.ConnectCallback() {
            @Override
            public void onSuccess(Object tag) {
                // After a successful stop, the state is set to IDLE, and 240 ms later
                // connectOrChooseServer adds its own 100 ms delay. The new attempt therefore
                // starts about 340 ms after the stop. On failure or cancel no reconnect happens.
                vpnManager.setState(VpnState.IDLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectOrChooseServer();
                    }
                }, 240);
            }

            @Override
            public void onFailure() {
            }

            @Override
            public void onCancel() {
            }
        });
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The result of the VPN permission request started in onPermissionRequired.
        if (requestCode == 19990 && resultCode == RESULT_OK) {
            vpnManager.connect();

        } else if (requestCode == 19990 && resultCode == RESULT_CANCELED) {
            // If the user cancels the permission request, a dialog offers to open the system VPN
            // settings. A failure to start that screen is only printed.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.a9));
            builder.setMessage(getString(R.string.a8));
            builder.setPositiveButton(getString(R.string.cz), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        startActivity(new Intent("android.net.vpn.SETTINGS").setFlags(Intent
                                .FLAG_ACTIVITY_NEW_TASK));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.create()
                    .show();

        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            // Request code 1001 with RESULT_OK triggers a reconnect, but only if a connection is
            // live. Other results for this code fall through to super.
            this.reconnectIfConnected();
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Only the profile is filled in. It is converted with the server config the manager holds,
     * which loadSavedServers supplies.
     */
    public ServerInfo createServerInfo(Server server) {
        ServerInfo info = new ServerInfo();
        info.profile = ServerConverter.toProfile(server, VpnManager.getInstance(this)
                .getServerConfig());
        return info;
    }

    // Gộp hai danh sách, sắp xếp theo quốc gia và đánh số các server cùng quốc gia.
    public final List<Server> mergeServers(List<Server> configed, List<Server> cache) {
        // The result is a new list, so neither input list changes order. The Server objects
        // themselves are shared, and the loop below writes moreServer on them.
        List<Server> servers = new ArrayList<>();
        if (configed != null) servers.addAll(configed);
        if (cache != null) servers.addAll(cache);

        // Collections.sort is stable, so within one country the configured servers stay ahead of
        // the cached ones, in their original order.
        Collections.sort(servers, new Comparator<Server>() {
            @Override
            public int compare(Server lhs, Server rhs) {
                return lhs.country()
                        .compareTo(rhs.country());
            }
        });
        String lastCountry = "";
        int nth = 0;
        int count = servers.size();
        // Example: after sorting the countries read DE, DE, US, US, US. The second DE gets
        // moreServer 1, and the second and third US get 1 and 2. The first server of each country
        // is never written, so it keeps its existing value.
        for (int i = 0; i < count; i++) {
            if (TextUtils.equals(servers.get(i)
                    .country(), lastCountry)) {
                servers.get(i).moreServer = ++nth;
            } else {
                lastCountry = servers.get(i)
                        .country();
                nth = 0;
            }
        }

        return servers;
    }

    public final void loadFanChooseServerAd() {
        // Each call creates a new ad object and replaces the field. The listener's identity check
        // drops results from earlier requests.
        fanChooseServerAd = new NativeAd(this, CipherClient.fan_choose_server());
        fanChooseServerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // If the ad fails, the panel is hidden and the app list opens directly, so the
                // user is never left on an empty panel.
                MainActivity.this.closeAdsAndStartAppUsingVpn();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The ad is drawn only if it is still the current request, so a late result from
                // an earlier load cannot overwrite a newer one.
                if (getFanChooseServerAd(MainActivity.this) == null || getFanChooseServerAd(MainActivity.this) != ad) {
                    return;
                }
                triggerFillFanChooseServerView(MainActivity.this, getFanChooseServerAd(MainActivity.this));
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        fanChooseServerAd.loadAd();
    }


    @Override
    public void onBackPressed() {
        if (viewNativeChooserver != null) {
            // Back is ignored while the chooser ad panel is showing. It can only be left through
            // its close controls or the ad error path.
            if (viewNativeChooserver.getVisibility() == View.VISIBLE) return;
        }

        // An open rating dialog is dismissed first. Exiting needs a double press, and that path
        // only applies once the user has rated or chosen "later".
        if (ratingDialog != null && ratingDialog.isDialogShowing()) {
            ratingDialog.dismissDialog();
        } else if (this.settings.isRatingLater() || this.settings.isRated()) {
            if (backPressedOnce) {
                super.onBackPressed();
            } else {
                Toast.makeText(this, this.getString(R.string.ca), Toast.LENGTH_SHORT)
                        .show();
                backPressedOnce = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);
            }
        } else {
            // Until the user rates or defers, back opens the rating dialog instead of leaving.
            ratingDialog.showDialog();
        }
    }

    public final void loadAdmobNativeAd() {
        // The ad view is inflated and the card shown before the request, so the slot is visible
        // while loading. A failed load hides the card again.
        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ba, null);
        nativeContainer.removeAllViews();
        nativeContainer.addView(adView);

        if (cardView != null) cardView.setVisibility(View.VISIBLE);

        AdLoader.Builder builder = new AdLoader.Builder(this, CipherClient.admob_nt_home());

        builder.forUnifiedNativeAd(unifiedNativeAd -> {
            try {
                // The previous AdMob ad is destroyed before being replaced, so only one is held at
                // a time.
                if (nativeAd != null) {
                    nativeAd.destroy();
                    nativeAd = null;
                }
                nativeAd = unifiedNativeAd;
                fillAdmobNativeView(unifiedNativeAd, adView);
                if (cardView != null)
                    cardView.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }

        });

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

                try {
                    if (cardView != null)
                        cardView.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }
        });

        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }


    public final void loadFanNativeAd() {

        // The card is shown optimistically. A FAN error hides it and falls back to AdMob, which
        // shows it again when it starts loading.
        if (cardView != null) cardView.setVisibility(View.VISIBLE);
        this.fanNativeAd = new NativeAd(this, CipherClient.fan_native_ad_home());
        fanNativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (cardView != null)
                    cardView.setVisibility(View.GONE);
                loadAdmobNativeAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (getFanNativeAd(MainActivity.this) == null || getFanNativeAd(MainActivity.this) != ad) {
                    return;
                }
                triggerFillFanNativeAdView(MainActivity.this, getFanNativeAd(MainActivity.this));
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Each click starts loading a fresh FAN ad for the home slot.
                triggerLoadFanNativeAd(MainActivity.this);
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        fanNativeAd.loadAd();

    }

    public final void fillFanChooseServerView(NativeAd fanNativeAd) {
        // These two views were hidden by showChooserAd and are revealed only now that an ad is
        // ready.
        if (viewCloseAds != null) viewCloseAds.setVisibility(View.VISIBLE);
        if (viewAds != null) viewAds.setVisibility(View.VISIBLE);

        // Detaches the ad from any views registered earlier before the new layout is registered.
        fanNativeAd.unregisterView();

        chooseServerAdView = (LinearLayout)
                LayoutInflater.from(this).inflate(R.layout.b0, fanNativeChooseServer, false);
        fanNativeChooseServer.removeAllViews();
        fanNativeChooseServer.addView(chooseServerAdView);

        LinearLayout adChoicesContainer = chooseServerAdView.findViewById(R.id.az);
        // The ad choices control is placed at index 0 of its container after the container is
        // emptied, so only one control is present.
        AdOptionsView adOptionsView = new AdOptionsView(this, fanNativeAd, fanNativeChooseServer);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        AdIconView nativeAdIcon = chooseServerAdView.findViewById(R.id.ew);
        TextView nativeAdTitle, nativeAdSocialContext;
        nativeAdTitle = chooseServerAdView.findViewById(R.id.f1);
        nativeAdSocialContext = chooseServerAdView.findViewById(R.id.f0);

        MediaView nativeAdMedia = chooseServerAdView.findViewById(R.id.ey);

        TextView nativeAdBody = chooseServerAdView.findViewById(R.id.et);
        TextView nativeAdCallToAction = chooseServerAdView.findViewById(R.id.eu);


        nativeAdTitle.setText(fanNativeAd.getAdvertiserName());
        nativeAdSocialContext.setText(fanNativeAd.getSponsoredTranslation());
        nativeAdBody.setText(fanNativeAd.getAdBodyText());
        nativeAdCallToAction.setVisibility(
                fanNativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(fanNativeAd.getAdCallToAction());

        // Only the title and the call-to-action button respond to clicks. The media and icon views
        // are passed separately to registerViewForInteraction.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        fanNativeAd.registerViewForInteraction(
                chooseServerAdView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    public final void fillFanNativeAdView(NativeAd fanNativeAd) {

        // Same steps as fillFanChooseServerView, but into the home container. The inflated view is
        // kept in fanNativeAdView.
        fanNativeAd.unregisterView();

        // Add the Ad view into the ad container.
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflate the Ad view.
        fanNativeAdView = (LinearLayout) inflater.inflate(R.layout.b0, fanNativeAdContainer, false);
        fanNativeAdContainer.removeAllViews();
        fanNativeAdContainer.addView(fanNativeAdView);
        // Create native UI using the ad metadata.
        LinearLayout adChoicesContainer = fanNativeAdView.findViewById(R.id.az);
        AdOptionsView adOptionsView = new AdOptionsView(this, fanNativeAd, fanNativeAdContainer);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = fanNativeAdView.findViewById(R.id.ew);
        TextView nativeAdTitle, nativeAdSocialContext;
        nativeAdTitle = fanNativeAdView.findViewById(R.id.f1);
        nativeAdSocialContext = fanNativeAdView.findViewById(R.id.f0);

        MediaView nativeAdMedia = fanNativeAdView.findViewById(R.id.ey);

        TextView nativeAdBody = fanNativeAdView.findViewById(R.id.et);
        TextView nativeAdCallToAction = fanNativeAdView.findViewById(R.id.eu);


        nativeAdTitle.setText(fanNativeAd.getAdvertiserName());
        nativeAdSocialContext.setText(fanNativeAd.getSponsoredTranslation());
        nativeAdBody.setText(fanNativeAd.getAdBodyText());
        nativeAdCallToAction.setVisibility(
                fanNativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(fanNativeAd.getAdCallToAction());

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);


        fanNativeAd.registerViewForInteraction(
                fanNativeAdView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    public final void fillAdmobNativeView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        // The asset views are attached to the UnifiedNativeAdView before setNativeAd, so the SDK
        // knows which views show which asset.
        adView.setMediaView(adView.findViewById(R.id.b0));
        adView.setBodyView(adView.findViewById(R.id.ax));
        adView.setCallToActionView(adView.findViewById(R.id.ay));
        adView.setIconView(adView.findViewById(R.id.aw));
        adView.setAdvertiserView(adView.findViewById(R.id.av));

        if (nativeAd.getBody() == null) {
            // A missing asset is hidden with INVISIBLE rather than GONE, so the layout keeps its
            // space and does not shift.
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Called last, after every asset view is set and filled.
        adView.setNativeAd(nativeAd);
    }


    /**
     * These static helpers only forward to the matching instance members of the given activity.
     */
    public static VpnManager getVpnManager(MainActivity mainActivity) {
        return mainActivity.vpnManager;
    }

    public static void triggerShowRatingDialog(MainActivity mainActivity) {
        mainActivity.maybeShowRatingDialog();
    }

    public static void triggerRefreshConnectionState(MainActivity mainActivity) {
        mainActivity.refreshConnectionState();
    }

    public static void triggerRefreshSelectedServer(MainActivity mainActivity) {
        mainActivity.refreshSelectedServer();
    }

    public static void triggerShowDisconnectedUi(MainActivity mainActivity) {
        mainActivity.showDisconnectedUi();
    }

    public static boolean triggerReconnectIfConnected(MainActivity mainActivity) {
        return mainActivity.reconnectIfConnected();
    }

    public static void triggerLoadAdmobNative(MainActivity mainActivity) {
        mainActivity.loadAdmobNativeAd();
    }

    public static NativeAd getFanNativeAd(MainActivity mainActivity) {
        return mainActivity.fanNativeAd;
    }

    public static void triggerLoadFanNativeAd(MainActivity mainActivity) {
        mainActivity.loadFanNativeAd();
    }

    public static void triggerFillFanChooseServerView(MainActivity mainActivity, NativeAd fanChooseServerAd) {
        mainActivity.fillFanChooseServerView(fanChooseServerAd);
    }

    public static NativeAd getFanChooseServerAd(MainActivity mainActivity) {
        return mainActivity.fanChooseServerAd;
    }

    public static void triggerFillFanNativeAdView(MainActivity mainActivity, NativeAd fanNativeAd) {
        mainActivity.fillFanNativeAdView(fanNativeAd);
    }

    public static Runnable getUpdateTimeTask(MainActivity activity) {
        return activity.updateTimeTask;
    }

    public static Handler getTimerHandler(MainActivity activity) {
        return activity.timerHandler;
    }

    public static Handler getMainHandler(MainActivity activity) {
        return activity.mainHandler;
    }

    public static Handler getDelayHandler(MainActivity mainActivity) {
        return mainActivity.delayHandler;
    }

    public static void triggerStartUptimeTimer(MainActivity activity) {
        activity.startUptimeTimer();
    }

    public static void triggerResetTimeDisplay(MainActivity activity) {
        activity.resetTimeDisplay();
    }

    public static Runnable getConnectTimeoutTask(MainActivity activity) {
        return activity.connectTimeoutTask;
    }

    /**
     * Stores the state on the activity and returns the same value.
     */
    public static VpnState setConnectionState(MainActivity activity, VpnState state) {
        activity.connectionState = state;
        return state;
    }

    public class OperationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "handler_operation")) {
                // -1 is used when the extra is missing, so such broadcasts are ignored.
                int operation = intent.getIntExtra("operation", -1);
                if (operation == 107) {
                    // If there is a live connection, the VPN is stopped and then reconnected.
                    // Otherwise connect is posted after 100 ms on mainHandler, where the next
                    // state change or onCancelConnect can still cancel it.
                    if (!triggerReconnectIfConnected(MainActivity.this)) {
                        getMainHandler(MainActivity.this).postDelayed(() -> MainActivity.getVpnManager(MainActivity.this).connect(), 100);
                    }
                }
            }
        }
    }

    public final void updateSelectedServer(ServerInfo server) {
        // A null server shows the placeholder name and flag, as initSelectedServer does when no
        // servers are loaded.
        if (server == null) {
            tvServerName.setText(R.string.cx);
            ivFlagServer.setImageResource(R.drawable.iv);
            return;
        }

        // The flag comes from the argument's profile country, so the server passed in must have a
        // non-null profile.
        ivFlagServer.setImageResource(FlagResolver.getInstance()
                .getFlagRes(server.profile.country()));
        try {
            // The name is built from a Locale with only a country set and is shown in the device
            // language. It is read from the manager's current selection rather than from the
            // argument. Any exception is printed and the previous name stays.
            tvServerName.setText(new Locale("", vpnManager.getSelectedServer().profile.country()).getDisplayCountry());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
