/*
 * Maps a styleable name to its attribute array, and only RatingBarLayout is known. The caller must
 * recycle a returned TypedArray, as with any obtainStyledAttributes result.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import free.vpn.unblockwebsite.R;

/**
 * Obtains the styled attributes of a declare-styleable given by name; null for an unknown name.
 */
public class StyledAttributesHelper {
    public static TypedArray obtainTypedArray(Context context, String styleableName, AttributeSet attrs) {
        if ("RatingBarLayout".equals(styleableName)) {
            return context.obtainStyledAttributes(attrs, R.styleable.RatingBarLayout);
        }
        return null;
    }
}
