/*
 * Chooses the font weight from the style the view was inflated with, and shares loaded typefaces
 * across all instances.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Text view in the app's MavenPro font from assets/fonts (the files CustomTextView names): Bold
 * for bold text, Regular otherwise. A font file that is missing leaves the system font.
 */
public class BaseTextView extends AppCompatTextView {
    /**
     * Keyed by asset path and shared by every instance, so each file is loaded at most once per
     * process unless loading fails.
     */
    private static final Map<String, Typeface> FONTS = new HashMap<>();

    public BaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String path = getTypeface() != null && getTypeface().isBold() ? "fonts/MavenPro-Bold.ttf" : "fonts/MavenPro-Regular.ttf";
        Typeface font = FONTS.get(path);
        if (font == null) {
            try {
                font = Typeface.createFromAsset(context.getAssets(), path);
            } catch (RuntimeException e) {
                // Returning here keeps the inherited typeface and caches nothing, so the next view
                // tries the load again.
                return;
            }
            FONTS.put(path, font);
        }
        setTypeface(font);
    }
}
