/*
 * Checks that isInstalledFromPlayStore is false with no install source set, and true when the
 * installer is either com.android.vending or com.google.android.feedback. The same application
 * context is reused throughout, and each setInstallSourceInfo call replaces the source recorded
 * for this package.
 */
package app.ads.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallSourceUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eitherPlayStoreInstallerCounts() {
        // No install source has been recorded yet, so this check must be false.
        assertFalse(InstallSourceUtils.isInstalledFromPlayStore(context));
        shadowOf(context.getPackageManager()).setInstallSourceInfo(context.getPackageName(), "com.android.vending", "com.android.vending");
        assertTrue(InstallSourceUtils.isInstalledFromPlayStore(context));
        shadowOf(context.getPackageManager()).setInstallSourceInfo(context.getPackageName(), "com.google.android.feedback", "com.google.android.feedback");
        assertTrue(InstallSourceUtils.isInstalledFromPlayStore(context));
    }
}
