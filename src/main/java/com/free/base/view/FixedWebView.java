/*
 * A WebView whose constructors all pass the caller's context through getFixedContext before
 * reaching the matching WebView constructor. On API 25 and lower the view is built on a context
 * derived from a fresh Configuration; on later versions it gets the caller's context unchanged.
 */
package com.free.base.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class FixedWebView extends WebView {
    public FixedWebView(Context context) {
        super(getFixedContext(context));
    }

    public FixedWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
    }

    public FixedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(getFixedContext(context), attrs, defStyleAttr);
    }

    /**
     * WebView only has this four-argument constructor from Lollipop on, and the annotation only
     * silences lint for older targets.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FixedWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(getFixedContext(context), attrs, defStyleAttr, defStyleRes);
    }

    // Up to API 25 the WebView gets a context built from an empty configuration
    private static Context getFixedContext(Context context) {
        // N_MR1 is API 25, so the check includes that level.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1)
            return context.createConfigurationContext(new Configuration());
        return context;
    }
}
