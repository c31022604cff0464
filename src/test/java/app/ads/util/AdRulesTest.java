package app.ads.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.preference.PreferenceManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** One ad click, stored the way the ad listeners store it. */
    private void click() {
        AdsKt.setLastAdsClick(context, AdsKt.checkAdsCounter(context));
    }

    @Test
    public void clicksCountForThreeHoursAndTheThirdBansFor36Hours() {
        click();
        click();
        // The last click now lies three hours back, so the count starts again.
        AdsKt.setLastAdsClick(context, System.currentTimeMillis() - TimeUnit.HOURS.toMillis(3));
        click();
        click();
        assertTrue(AdsKt.isNotBanned(context));
        long before = System.currentTimeMillis();
        click();
        assertFalse(AdsKt.isNotBanned(context));
        long ban = PreferenceManager.getDefaultSharedPreferences(context).getLong("BAN_TIMESTAMP", 0L);
        assertTrue(ban >= before + TimeUnit.HOURS.toMillis(36));
        assertTrue(ban <= System.currentTimeMillis() + TimeUnit.HOURS.toMillis(36));
    }

    @Test
    public void timeWindowsAtTheirEdges() {
        long now = System.currentTimeMillis();
        assertTrue(AdsKt.hasMinutesPassed(now - TimeUnit.MINUTES.toMillis(15), 15));
        assertFalse(AdsKt.hasMinutesPassed(now - TimeUnit.MINUTES.toMillis(15) + 1000, 15));
        assertFalse(AdsKt.hasMinutesPassed(now + 1000, 0));
        assertTrue(AdsKt.isWithinTwelveHours(now - TimeUnit.HOURS.toMillis(12) + 1000));
        assertFalse(AdsKt.isWithinTwelveHours(now - TimeUnit.HOURS.toMillis(12) - 1000));
        assertTrue(AdsKt.isWithinTwelveHours(now + TimeUnit.HOURS.toMillis(1)));
    }
}
