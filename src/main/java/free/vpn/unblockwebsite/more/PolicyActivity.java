package free.vpn.unblockwebsite.more;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import unnamed.BaseActivity;
import unnamed.ColorRes;
import unnamed.DrawableRes;
import unnamed.IdRes;
import unnamed.LayoutRes;
import unnamed.StatusBarHelper;
import unnamed.StringRes;

public class PolicyActivity extends BaseActivity {
    public TextView titleView;
    public Toolbar toolbar;
    public WebView webView;
    public ProgressBar progressBar;
    public final String termsUrl = "file:///android_asset/terms_and_conditions.html";
    public final String privacyUrl = "file:///android_asset/privacy_policy.html";
    public boolean showPolicy;

    private void goBack(View v) {
        onBackPressed();
    }

    public final void setupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() == null) return;
        getSupportActionBar().r(true);
        getSupportActionBar().s(DrawableRes.ic_back);
        getSupportActionBar().u("");

        titleView.setText(getString(showPolicy ? StringRes.about_policy : StringRes.about_tos));
        toolbar.setNavigationOnClickListener(this::goBack);
    }

    public final void bindViews() {
        titleView = findViewById(IdRes.tv_title_toolbar);
        toolbar = findViewById(IdRes.toolbar);
        webView = findViewById(IdRes.web_view);
        progressBar = findViewById(IdRes.progress_bar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_policy);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = this.getWindow();
            View decorView = window.getDecorView();
            window.setStatusBarColor(getResources().getColor(ColorRes.white));
            StatusBarHelper statusBarHelper = StatusBarHelper.create(window, decorView);
            statusBarHelper.setLightStatusBar(true);
        }
        bindViews();

        showPolicy = getIntent().getBooleanExtra("key_policy", false);
        setupToolbar();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                try {
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(PolicyActivity.this, getString(StringRes.toast_load_false), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                try {
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(PolicyActivity.this, getString(StringRes.toast_load_false), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                try {
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(PolicyActivity.this, getString(StringRes.toast_load_false), Toast.LENGTH_SHORT).show();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setUseWideViewPort(true);
        webView.loadUrl(showPolicy ? privacyUrl : termsUrl);
    }
}
