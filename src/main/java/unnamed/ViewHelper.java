/*
 * Single helper that resolves the theme's selectableItemBackground to a drawable and sets it as
 * the view's foreground, so the ripple draws over the content without replacing the background.
 */
package unnamed;

import android.os.Build;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

public class ViewHelper {
    /**
     * Puts the theme's selectableItemBackground ripple over the view (API 23+, where views have a
     * foreground).
     */
    public static void addRipple(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        TypedValue value = new TypedValue();
        if (view.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true)) {
            view.setForeground(ContextCompat.getDrawable(view.getContext(), value.resourceId));
        }
    }
}
