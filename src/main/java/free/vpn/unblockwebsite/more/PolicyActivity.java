/*
 * Shows one of two bundled HTML documents, the privacy policy or the terms, in a WebView under a
 * toolbar whose title matches. The caller picks the page with the boolean extra "key_policy": true
 * means the policy, and false or missing means the terms. onCreate reads it before setupToolbar
 * and loadUrl so the title and the page agree. The progress bar stays visible until the page
 * finishes, and any load error also hides it and shows a short toast.
 */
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
import free.vpn.unblockwebsite.R;
import androidx.core.view.WindowCompat;

public class PolicyActivity extends BaseActivity {
    public TextView titleView;
    public Toolbar toolbar;
    public WebView webView;
    public ProgressBar progressBar;
    public final String termsUrl = "file:///android_asset/terms_and_conditions.html";
    public final String privacyUrl = "file:///android_asset/privacy_policy.html";
    public boolean showPolicy;

    /**
     * Routes the toolbar's up arrow through the normal back handling, so it closes this screen
     * like the system back button.
     */
    private void goBack(View v) {
        onBackPressed();
    }

    /**
     * Needs bindViews to have run and showPolicy to be set first. The action bar title is blanked
     * so only the custom title view shows the page name.
     */
    public final void setupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() == null) return;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setTitle("");

        titleView.setText(getString(showPolicy ? R.string.about_policy : R.string.about_tos));
        toolbar.setNavigationOnClickListener(this::goBack);
    }

    public final void bindViews() {
        titleView = findViewById(R.id.tv_title_toolbar);
        toolbar = findViewById(R.id.toolbar);
        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.progress_bar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);

        // The white status bar with dark icons is applied only from API 23 up, where a light
        // status bar appearance is supported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = this.getWindow();
            View decorView = window.getDecorView();
            window.setStatusBarColor(getResources().getColor(R.color.white));
            WindowCompat.getInsetsController(window, decorView).setAppearanceLightStatusBars(true);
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
                // Hides the spinner and shows a toast for any failed request; the HTTP and SSL
                // error callbacks below repeat the same handling, so the spinner is never left
                // running after a failure.
                try {
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(PolicyActivity.this, getString(R.string.toast_load_false), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                try {
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(PolicyActivity.this, getString(R.string.toast_load_false), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                try {
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(PolicyActivity.this, getString(R.string.toast_load_false), Toast.LENGTH_SHORT).show();
            }
        });
        // JavaScript and the wide viewport are enabled so the bundled HTML can run its scripts and
        // lay out by its own viewport settings.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setUseWideViewPort(true);
        webView.loadUrl(showPolicy ? privacyUrl : termsUrl);
    }
}
