/*
 * Holds Robolectric shadows, which take effect only where a test's config lists them; NoSdkSandbox
 * applies from SDK 34 on.
 */
package norlarix.pccdev;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/** Robolectric fakes TabActivity, TabHost and TabSpec; these empty shadows let the real ones run MainActivity's tabs. */
public class TabShadows {
    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {}

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}

    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false, minSdk = 34)
    public static class NoSdkSandbox {
        /**
         * Gives false for every intent, so an activity start never takes the SDK sandbox path; the
         * class is named by string because it is outside the public SDK.
         */
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context c, Intent i) { return false; }
    }
}
