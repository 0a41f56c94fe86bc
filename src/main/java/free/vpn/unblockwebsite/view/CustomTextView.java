/*
 * Extends the base text view with a public list of three font asset paths, in regular, medium and
 * bold weights.
 */
package free.vpn.unblockwebsite.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Arrays;
import java.util.List;

import unnamed.BaseTextView;

public class CustomTextView extends BaseTextView {


    /**
     * Arrays.asList gives a fixed-size list, so calls to add or remove throw.
     */
    public List<String> fontPaths = Arrays.asList("fonts/MavenPro-Regular.ttf", "fonts/MavenPro-Medium.ttf", "fonts/MavenPro-Bold.ttf");


    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
