package app.prefs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void isProReadsWhatPurchasesStore() {
        assertFalse(PrefsKt.isPro(context));
        // PurchasesLambda stores the purchase state under IS_PRO in the default preferences.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("IS_PRO", true).apply();
        assertTrue(PrefsKt.isPro(context));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("IS_PRO", false).apply();
        assertFalse(PrefsKt.isPro(context));
    }
}
