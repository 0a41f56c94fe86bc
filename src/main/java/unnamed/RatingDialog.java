/*
 * Builds a new RatingBarLayout and AlertDialog on every showDialog and records the tapped star
 * number in a field; the buttons then call the listener. The last dialog is kept, so
 * isDialogShowing and dismissDialog act on it.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

import free.vpn.unblockwebsite.R;
import free.vpn.unblockwebsite.rate.ratingstar.RatingBarLayout;

/**
 * The rating prompt: a five-star RatingBarLayout, "Later" and "Submit". Submit reports the chosen
 * stars (none chosen: nothing is reported).
 */
public class RatingDialog {
    private final Activity activity;
    private final RatingListener listener;
    private AlertDialog dialog;
    private int stars;

    public interface RatingListener {
        void onLater();

        void onRated(float rating);
    }

    public RatingDialog(Activity activity, RatingListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void showDialog() {
        // Reset on each show so that a previous rating is never resubmitted.
        stars = 0;
        RatingBarLayout ratingBar = new RatingBarLayout(activity, null);
        ratingBar.setOnClickStarListener(number -> stars = number);
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setView(ratingBar)
                .setNegativeButton(R.string.rate_later, (d, which) -> listener.onLater())
                .setPositiveButton(R.string.rate_submit, (d, which) -> {
                    // The int count is widened to float: choosing the fourth star gives
                    // onRated(4.0).
                    if (stars > 0) listener.onRated(stars);
                })
                .show();
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismissDialog() {
        // Before the first showDialog there is no dialog, and this does nothing.
        if (dialog != null) dialog.dismiss();
    }
}
