/*
 * Shows a connection report for the connected or selected VPN server: its flag, name and host, the
 * connection duration, and the download and upload totals. start builds the launch intent, and the
 * intent's action tells initViews which mode to use. In the action_start mode a self-repeating
 * one-second Handler message refreshes the duration, and the TrafficManager listener updates the
 * traffic live. In any other mode the duration and totals are written once. The activity registers
 * as a traffic listener in initViews and removes itself in onDestroy.
 */
package free.vpn.unblockwebsite.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.free.ads.NativeAdvanceView;
import com.free.allconnect.ConfigManager;
import com.free.allconnect.b.BaseStateActivity;
import com.free.allconnect.bean.ServerBean;
import com.free.allconnect.traffic.TrafficManager;
import com.free.base.helper.util.MathUtils;

import unnamed.LocaleHelper;
import unnamed.MarketHelper;
import free.vpn.unblockwebsite.R;
import com.free.vpn.startup.AppInit;
import androidx.core.view.WindowCompat;

public class ConnectReportActivity extends BaseStateActivity implements Handler.Callback, TrafficManager.TrafficListener {
    public TextView statusView;
    public TextView connectTimeView;
    public TextView downloadView;
    public TextView uploadView;

    /**
     * Routes messages to this activity's handleMessage on the thread that constructs the activity,
     * which is the main thread.
     */
    public Handler messageHandler = new Handler(this);

    public CardView cardView;
    public NativeAdvanceView adView;
    /**
     * Replaced by the intent action in initViews; onTrafficUpdate and onResume compare it with
     * action_start.
     */
    public String connectAction = "action_start";

    public ConnectReportActivity() {
        super(R.layout.activity_connect_report);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    public static void start(Context context,
                             String action,
                             boolean autoCloseAd) {
        // A null context makes this a no-op.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ConnectReportActivity.class);
        intent.setAction(action);
        intent.putExtra("key_extra_show_close_ad", autoCloseAd);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void initViews() {
        AppInit.init();

        // getAction may return null, which TextUtils.equals treats as unequal to action_start, so
        // a missing action selects the disconnected mode.
        connectAction = getIntent().getAction();

        // white status bar with dark icons
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            window.setStatusBarColor(getResources().getColor(R.color.white));
            WindowCompat.getInsetsController(window, decorView).setAppearanceLightStatusBars(true);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Result");
        toolbar.setNavigationIcon(R.drawable.ic_back);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ImageView iv_country_flag = findViewById(R.id.iv_country_flag);
        TextView tv_country_name = findViewById(R.id.tv_country_name);
        TextView tv_server_ip = findViewById(R.id.tv_server_ip);
        connectTimeView = findViewById(R.id.tv_connect_time);
        downloadView = findViewById(R.id.tv_data_download);
        uploadView = findViewById(R.id.tv_data_upload);
        cardView = findViewById(R.id.cardView);
        adView = findViewById(R.id.nativeAdvanceView);
        statusView = findViewById(R.id.status_vpn);

        findViewById(R.id.tv_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketHelper.rateApp(ConnectReportActivity.this);
            }
        });

        // When a connected server exists, it takes precedence over the selected one.
        ServerBean vpnServer = ConfigManager.getInstance().getSelectedServer();
        if (ConfigManager.getInstance().hasConnectedServer()) {
            vpnServer = ConfigManager.getInstance().getConnectedServer();
        }
        // Any exception while filling the server details, including a null server, is logged, and
        // those views keep their layout content.
        try {
            vpnServer.inflateCountryFlag(iv_country_flag);
            tv_country_name.setText(vpnServer.getAliaName());
            tv_server_ip.setText(vpnServer.getHost());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.equals(connectAction, "action_start")) {
            // Starts the tick chain at once; handleMessage reschedules each later tick.
            messageHandler.sendEmptyMessage(EVENT_REFRESH_DURATION);
            if (statusView != null) {
                statusView.setText("VPN Connected");
            }
        } else {
            if (statusView != null) {
                statusView.setText("VPN Disconnected");
            }
            // In the disconnected mode the duration and totals are a one-time snapshot.
            updateDuration();
            downloadView.setText(getString(R.string.data_download, TrafficManager.getInstance().getTotalDownload()));
            uploadView.setText(getString(R.string.data_upload, TrafficManager.getInstance().getTotalUpload()));
        }
        // Registered in both modes, but onTrafficUpdate writes only in the action_start mode.
        TrafficManager.getInstance().addListener(this);

        refreshReport();
    }

    @Override
    public void onServiceReady() {
    }

    public final void refreshReport() {

    }

    @Override
    public void onConnectStateChanged() {
    }

    /**
     * Message code for the duration tick; handleMessage acts on no other value.
     */
    private static final int EVENT_REFRESH_DURATION = 100;

    @Override
    public void onTrafficUpdate(String download, String upload, String download_v, String upload_v) {
        if (TextUtils.equals(connectAction, "action_start")) {
            if (downloadView != null) {
                downloadView.setText(getString(R.string.data_download, download));
            }

            if (uploadView != null) {
                uploadView.setText(getString(R.string.data_upload, upload));
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // refresh the duration every second while the screen is in front
        if (isForeground && msg.what == EVENT_REFRESH_DURATION) {
            updateDuration();
            // The chain ends the first time a tick arrives while the screen is not in front;
            // onResume starts it again.
            messageHandler.sendEmptyMessageDelayed(EVENT_REFRESH_DURATION, 1000);
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The hasMessages check keeps a second chain from starting while a tick is still pending,
        // which would otherwise double the refresh rate.
        if (TextUtils.equals(connectAction, "action_start") && !messageHandler.hasMessages(EVENT_REFRESH_DURATION)) {
            messageHandler.sendEmptyMessage(EVENT_REFRESH_DURATION);
        }
    }

    public final void updateDuration() {
        // Splits the millisecond duration into hours, minutes and seconds by removing the part
        // already counted by each larger unit. If divide gives the whole quotient, d = 3,725,000
        // yields h = 1, m = 62 - 60 = 2 and s = 3725 - 3600 - 120 = 5.
        long d = ConfigManager.getInstance().getConnectedDuration();
        long h = MathUtils.divide(d, 1000 * 3600);
        long m = MathUtils.divide(d, 1000 * 60) - h * 60;
        long s = MathUtils.divide(d, 1000) - h * 3600 - m * 60;
        try {
            connectTimeView.setText(getString(R.string.connect_report_duration_detail, h, m, s));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the listener stops TrafficManager from calling onTrafficUpdate on a destroyed
        // screen.
        TrafficManager.getInstance().removeListener(this);
    }

}
