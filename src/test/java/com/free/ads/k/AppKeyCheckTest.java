/*
 * Checks that the 32-character code TransformHelper derives for the running app matches the code
 * derived from the fixed package name, and that this code is neither an entry of AdsManager's
 * comma-separated appKey nor a substring of it.
 */
package com.free.ads.k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import com.free.ads.AdsManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppKeyCheckTest {

    @Test
    public void placeholderKeyRefusesThisApp() {
        Context context = RuntimeEnvironment.getApplication();
        String code = TransformHelper.getAppCode(context);
        assertEquals(32, code.length());
        assertEquals(code, TransformHelper.transform("free.vpn.unblockwebsite"));
        for (String key : AdsManager.getInstance().appKey.split(",")) {
            assertFalse(key.equals(code));
        }
        // The contains check also catches the code inside a longer entry, which the per-entry
        // equals check would miss.
        assertFalse(AdsManager.getInstance().appKey.contains(TransformHelper.transform(context.getPackageName())));
    }
}
