/*
 * Shows a subscription purchase screen that loads prices and starts purchases through the shared
 * AnalyticsInitializer instance. onCreate binds the three price views and five click targets,
 * registers a close listener on that instance, and asks it for SKU details. The SKU callback hops
 * to the UI thread, and applySkuDetails matches each returned SKU id against three known ids,
 * storing the match in a field and writing its price into a view. Each purchase click launches a
 * flow only once its SKU field is filled, so taps before the query returns do nothing. The screen
 * finishes when the close listener fires or when onResume finds the user already ad-free.
 */
package free.vpn.unblockwebsite.iap;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

import free.vpn.unblockwebsite.view.CustomTextView;

import java.util.List;

import unnamed.AnalyticsInitializer;
import unnamed.BaseActivity;
import unnamed.LocaleHelper;
import free.vpn.unblockwebsite.R;
import com.android.billingclient.api.SkuDetailsResponseListener;
import androidx.core.view.WindowCompat;

public class IapSubActivity extends BaseActivity {
    public CustomTextView weekCostView;
    public CustomTextView monthCostView;
    public CustomTextView yearCostView;
    /**
     * Shared singleton set in onCreate and used for SKU queries, purchase flows and the close
     * callback.
     */
    public AnalyticsInitializer billingManager;

    /**
     * Each SKU field stays null until applySkuDetails sees its id; the purchase methods check for
     * null before launching a flow.
     */
    public SkuDetails oneMonthSku;
    public SkuDetails oneMonthNewSku;
    public SkuDetails oneYearSku;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    public final void applySkuDetails(List<SkuDetails> skuDetails) {
        // A null or empty list shows a toast and leaves every SKU field as it was.
        if (skuDetails == null || skuDetails.isEmpty()) {
            Toast.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Ids other than the three known ones are ignored, and if an id appears twice the later
        // entry wins. The one-month price goes into the week view, and the newer one-month price
        // into the month view.
        for (SkuDetails skuDetail : skuDetails) {
            if (skuDetail.getSku().equals("swiftvpn_one_month")) {
                oneMonthSku = skuDetail;
                showOneMonthPrice();
            } else if (skuDetail.getSku().equals("swiftvpn_one_month_new")) {
                oneMonthNewSku = skuDetail;
                showOneMonthNewPrice();
            } else if (skuDetail.getSku().equals("swiftvpn_one_year")) {
                oneYearSku = skuDetail;
                showOneYearPrice();
            }
        }
    }

    public final void querySkuDetails() {
        billingManager.querySkuDetails(new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List list) {
                // Posting to the UI thread keeps the view writes on the main thread whatever
                // thread delivers the callback; a finishing activity skips them.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        applySkuList(IapSubActivity.this, list);
                    }
                });
            }
        });
    }

    public static void applySkuList(IapSubActivity activity, List<SkuDetails> skuList) {
        activity.applySkuDetails(skuList);
    }

    public final void bindViews() {
        weekCostView = findViewById(R.id.tv_cost_week);
        monthCostView = findViewById(R.id.tv_cost_month);
        yearCostView = findViewById(R.id.tv_cost_year);

        // Click targets map by layout id: the week view buys the one-month SKU, the remove-ads
        // view the newer one-month SKU, and the year view the yearly SKU.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeScreen();
            }
        });
        findViewById(R.id.view_week).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseOneMonth();
            }
        });
        findViewById(R.id.view_remove_ads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseOneMonthNew();
            }
        });
        findViewById(R.id.viewYear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseOneYear();
            }
        });
        findViewById(R.id.tv_restore_purchase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restorePurchases();
            }
        });
    }

    public void closeScreen() {
        finish();
    }

    public void purchaseOneMonthNew() {
        if (oneMonthNewSku == null) {
            return;
        }
        billingManager.launchPurchaseFlow(this, oneMonthNewSku);
    }

    public void purchaseOneMonth() {
        if (oneMonthSku == null) {
            return;
        }
        billingManager.launchPurchaseFlow(this, oneMonthSku);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iap_sub);

        // white status bar with dark icons
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            window.setStatusBarColor(getResources().getColor(R.color.white));
            WindowCompat.getInsetsController(window, decorView).setAppearanceLightStatusBars(true);
        }

        bindViews();

        billingManager = AnalyticsInitializer.getInstance();
        // Whenever the billing singleton calls onClose, this screen finishes; onDestroy clears the
        // listener so the singleton stops holding a reference to a destroyed activity.
        billingManager.setCloseListener(new AnalyticsInitializer.BillingCloseListener() {
            @Override
            public void onClose() {
                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Runs after bindViews so the price views exist when the results are applied.
        querySkuDetails();
    }

    @Override
    public void onDestroy() {
        if (billingManager != null) {
            billingManager.setCloseListener(null);
        }
        super.onDestroy();
    }

    /**
     * Asks the singleton to query purchases again; the screen closes only if that leads to onClose
     * or to isAdFree being true on a later resume.
     */
    public void restorePurchases() {
        AnalyticsInitializer.getInstance().queryPurchases(true);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, including the return from a purchase flow, so an already
        // ad-free user does not stay on this screen.
        boolean purchased = AnalyticsInitializer.getInstance().isAdFree();
        if (purchased) {
            finish();
        }
    }

    public void purchaseOneYear() {
        if (oneYearSku == null) {
            return;
        }
        billingManager.launchPurchaseFlow(this, oneYearSku);
    }

    public final void showOneMonthNewPrice() {
        if (oneMonthNewSku == null) {
            return;
        }
        String cost = oneMonthNewSku.getPrice();
        if (monthCostView != null) {
            monthCostView.setText(cost);
        }
    }

    public final void showOneMonthPrice() {
        if (oneMonthSku == null) {
            return;
        }
        String cost = oneMonthSku.getPrice();
        if (weekCostView != null) {
            weekCostView.setText(cost);
        }
    }

    public final void showOneYearPrice() {
        // Called only from applySkuDetails, directly after oneYearSku is assigned.
        String cost = oneYearSku.getPrice();
        if (yearCostView != null) {
            yearCostView.setText(cost);
        }
    }

}
