/*
 * Shows an about screen with the app version, links to policy, terms, rating, feedback, sharing,
 * subscription management and language screens, and a privacy-settings entry. onCreate binds the
 * views, registers with the default EventBus, sets up the toolbar, fills in the version, and then
 * requests consent information through the User Messaging Platform. When that update succeeds, a
 * consent form is loaded and shown if required. After it is dismissed, the hidden privacy entry
 * and its divider become visible only when privacy options are required. A CloseEvent on the bus
 * finishes the task, and onDestroy unregisters from the bus.
 */
package free.vpn.unblockwebsite.more;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.AnalyticsInitializer;
import unnamed.BaseActivity;
import unnamed.CloseEvent;
import unnamed.LocaleHelper;
import unnamed.MarketHelper;
import free.vpn.unblockwebsite.R;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import androidx.core.view.WindowCompat;

public class AboutActivity extends BaseActivity {
    public TextView versionView;
    public TextView privacySettingView;
    public View privacyDividerView;
    public TextView titleView;
    public Toolbar toolbar;

    /**
     * Assigned in requestConsentInfo and read by isPrivacyOptionsRequired, so it is null until
     * requestConsentInfo has run.
     */
    public ConsentInformation consentInformation;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // white status bar with dark icons
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            window.setStatusBarColor(getResources().getColor(R.color.white));
            WindowCompat.getInsetsController(window, decorView).setAppearanceLightStatusBars(true);
        }

        // Must run before setupToolbar, which reads toolbar and titleView, and before versionView
        // is written.
        bindViews();
        // Registration lets onEvent receive CloseEvent; onDestroy undoes it.
        EventBus.getDefault().register(this);
        setupToolbar();

        try {
            // Reads this package's own info; for a versionName of 2.1 the view shows "V 2.1". A
            // lookup failure is only logged, and the view keeps its layout text.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionView.setText("V " + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        requestConsentInfo();
    }

    public final void requestConsentInfo() {
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        // The update runs asynchronously. Success leads to the form step, while the failure
        // listener does nothing, so the privacy entry stays hidden.
        consentInformation.requestConsentInfoUpdate(this, params, new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
            @Override
            public void onConsentInfoUpdateSuccess() {
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        AboutActivity.this,
                        formError -> onFormDismissed(formError));
            }

            // show the privacy setting entry once the consent form is done
            private void onFormDismissed(FormError formError) {
                // formError is not examined; only the privacy-options requirement status decides
                // whether the entry appears.
                if (isPrivacyOptionsRequired()) {
                    if (privacySettingView != null) {
                        privacySettingView.setVisibility(View.VISIBLE);
                    }
                    if (privacyDividerView != null) {
                        privacyDividerView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, new ConsentInformation.OnConsentInfoUpdateFailureListener() {
            @Override
            public void onConsentInfoUpdateFailure(FormError formError) {
            }
        });
    }

    public final void setupToolbar() {
        setSupportActionBar(toolbar);
        // Without an action bar, the method returns before the title text and the navigation
        // listener are set.
        if (getSupportActionBar() == null) {
            return;
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        // The action bar title is blanked so the screen title appears only in titleView.
        getSupportActionBar().setTitle("");
        titleView.setText(getString(R.string.about_title));

        // The toolbar's navigation icon behaves like the system back button.
        toolbar.setNavigationOnClickListener(this::navigateBack);
    }

    private void navigateBack(View view) {
        onBackPressed();
    }

    public final void bindViews() {
        titleView = findViewById(R.id.tv_title_toolbar);
        toolbar = findViewById(R.id.toolbar);
        versionView = findViewById(R.id.tv_version);
        privacySettingView = findViewById(R.id.tv_privacy_setting);
        privacyDividerView = findViewById(R.id.divider_privacy_setting);

        findViewById(R.id.tv_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The policy and terms entries both open PolicyActivity and differ only in the
                // boolean key_policy extra: true here, false for terms.
                startActivity(new Intent(AboutActivity.this, PolicyActivity.class)
                        .putExtra("key_policy", true));
            }
        });
        findViewById(R.id.tv_tos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AboutActivity.this, PolicyActivity.class)
                        .putExtra("key_policy", false));
            }
        });
        findViewById(R.id.tv_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketHelper.rateApp(AboutActivity.this);
            }
        });
        findViewById(R.id.tv_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketHelper.sendFeedback(AboutActivity.this, getPackageName(), "contact@mail.example");
            }
        });
        findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share link is built from this app's package name.
                String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                MarketHelper.shareApp(AboutActivity.this, url);
            }
        });

        findViewById(R.id.tv_sub_manager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsInitializer.getInstance().openSubscriptionManager(AboutActivity.this);
            }
        });

        // Bound here, but the entry stays hidden until onFormDismissed makes it visible.
        findViewById(R.id.tv_privacy_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacyOptions();
            }
        });

        findViewById(R.id.tv_language).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AboutActivity.this, LanguageActivity.class));
            }
        });
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * LanguageActivity posts CloseEvent after a language change; ThreadMode.MAIN delivers it on
     * the main thread, and finishAndRemoveTask closes this screen together with its task.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseEvent event) {
        finishAndRemoveTask();
    }

    public boolean isPrivacyOptionsRequired() {
        // Depends on consentInformation having been set by requestConsentInfo.
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public void showPrivacyOptions() {
        UserMessagingPlatform.showPrivacyOptionsForm(this, formError -> onPrivacyFormDismissed(formError));
    }

    /**
     * Dismissing the privacy options form needs no follow-up, and the error is ignored.
     */
    public static void onPrivacyFormDismissed(FormError formError) {
    }
}
