/*
 * Subclasses call showLoading and hideLoading around their work, and at most one dialog is open at
 * a time.
 */
package com.free.base;

import android.app.ProgressDialog;

import androidx.fragment.app.Fragment;

/**
 * Base fragment: a loading dialog and the active flag (true while resumed).
 */
public abstract class BaseAppFragment extends Fragment {

    public boolean active;
    private ProgressDialog loadingDialog;

    public void showLoading(int messageRes) {
        // Dismisses any dialog still showing, so repeated calls never stack dialogs.
        hideLoading();
        // Indeterminate and untitled; the message comes from the string resource.
        loadingDialog = ProgressDialog.show(getActivity(), null, getString(messageRes), true);
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /** The counterpart of onServiceReady: the bound state service went away. */
    public void onServiceLost() {
    }

    @Override
    public void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    public void onPause() {
        active = false;
        super.onPause();
    }
}
