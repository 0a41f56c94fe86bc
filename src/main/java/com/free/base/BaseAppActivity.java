/*
 * Subclasses pass a layout id and override the view hook; isForeground tracks the resumed state
 * for other code to read.
 */
package com.free.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base screen: sets the layout given to the constructor, then runs the view hook once.
 * setupViews and initViews are one hook under two names; overriding either one is enough.
 */
public abstract class BaseAppActivity extends AppCompatActivity {

    protected boolean initialized;
    public boolean isForeground;

    public BaseAppActivity(int contentLayoutId) {
        // AppCompatActivity inflates this layout during super.onCreate, so the views exist by the
        // time setupViews runs.
        super(contentLayoutId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    public void setupViews() {
        initViews();
    }

    public void initViews() {
    }

    /**
     * May be called before super.onCreate.
     */
    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void lockOrientation(boolean lock) {
        // Locking forces portrait; unlocking hands the choice back to the system.
        setRequestedOrientation(lock ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public void closeScreen() {
        finish();
    }

    public void onSelectionCleared() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so the flag is already false for the rest of the pause.
        isForeground = false;
        super.onPause();
    }
}
