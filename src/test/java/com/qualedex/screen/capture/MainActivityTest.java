/*
 * Robolectric tests of the main screen. Each test builds MainActivity through an
 * ActivityController kept in a field, so tearDown can destroy whichever instance is still live.
 * start() allows drawing over other apps before building, and nine tests go through it. The
 * launcher test builds the splash instead, and the two overlay-notice tests build MainActivity
 * without that permission. Tests pass state to the activity through the default shared
 * preferences, written before a start or before a pause/resume cycle. They read the results back
 * from the same preferences and from Robolectric shadows that queue started activities, services,
 * dialogs and toasts.
 */
package com.qualedex.screen.capture;

import static app.ads.util.AdsFlowsTest.hold;
import static app.ads.util.AdsFlowsTest.playStoreInstall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RatingBar;

import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.event.ResumeEvent;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The Robolectric application, used for preferences, resources and the shadow that records
     * which services were started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reassigned each time a test builds an activity. Tests that build more than one destroy the
     * previous instance themselves before building the next.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        // launcherLeadsToMainActivity never assigns the controller, so it is still null when that
        // test ends.
        if (controller != null) controller.destroy();
        // Runs after every test, after the destroy, and hands holdPurchases an empty list so
        // nothing held during one test is still held when the next begins.
        f.b.a.a.d.holdPurchases(List.of());
    }

    /**
     * The same store the activity writes keys such as OVERLAY_WARNING, USE_COUNTDOWN and
     * APPEAR_ON_TOP into, which the assertions below read back.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** MainActivity as the splash starts it, after the user allowed drawing over other apps. */
    private MainActivity start(Intent intent) {
        // Must come before buildActivity, because setup() runs create, start and resume in one
        // call and the activity checks the permission during that call.
        ShadowSettings.setCanDrawOverlays(true);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    private MainActivity start() {
        return start(new Intent(app, MainActivity.class));
    }

    /**
     * getNextStartedActivity removes the intent it returns from the shadow's queue, so a second
     * call sees the next start or null.
     */
    private String startedActivity(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void launcherLeadsToMainActivity() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is read from the manifest's launch intent and loaded by reflection,
        // so the test follows whatever activity is declared as launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        assertEquals(MainActivity.class.getName(), startedActivity(splash));
        assertTrue(splash.isFinishing());

        // With a stored consent the ads SDK is initialised before the main screen opens.
        prefs().edit().putString("IS_PERSONALIZED", "PERSONALIZED").apply();
        splash = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the work posted to the main looper, such as the ads initialisation callback, before
        // the test checks which activity the splash started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), startedActivity(splash));
        // The returned status is not inspected; the test only needs this call to return normally
        // after the splash has run.
        MobileAds.getInitializationStatus();
    }

    @Test
    public void tabAndPagerFollowEachOther() {
        MainActivity activity = start();
        // Starting the main screen with the overlay allowed also starts FloatService, which the
        // shadow application records as the next started service.
        assertEquals("com.qualedex.screen.capture.service.FloatService",
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        ViewPager pager = activity.findViewById(R.id.view_pager);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        pager.setCurrentItem(1);
        assertEquals(1, tabs.getSelectedTabPosition());
        // PorterDuffColorFilter compares by colour and mode, so this checks that the selected
        // tab's icon is tinted colorPrimary with SRC_IN.
        assertEquals(new PorterDuffColorFilter(activity.getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN),
                tabs.getTabAt(1).getIcon().getColorFilter());
        // Together with the assertion above, this checks both directions: paging selects the tab,
        // and selecting a tab moves the pager.
        tabs.getTabAt(2).select();
        assertEquals(2, pager.getCurrentItem());
    }

    /** J4: without the overlay, "record from notification" with "do not show" ticked goes on to the app, and the notice stays away. */
    @Test
    public void recordFromNotificationLeavesTheNoticeForGood() {
        // With the overlay refused the notice panel cl_overlay is shown, so its buttons can be
        // clicked.
        ShadowSettings.setCanDrawOverlays(false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ((CheckBox) activity.findViewById(R.id.cb_do_not_show)).setChecked(true);
        activity.findViewById(R.id.bt_record_from_notification).performClick();
        // The default of true makes this fail unless the click actually wrote false.
        assertFalse(prefs().getBoolean("OVERLAY_WARNING", true));
        assertEquals(View.GONE, activity.findViewById(R.id.cl_overlay).getVisibility());
        assertEquals("com.qualedex.screen.capture.service.FloatService",
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter());
        controller.destroy();
        // A fresh instance built on the same preferences checks that the stored choice keeps the
        // notice hidden on the next launch, not just in the current instance.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(View.GONE, controller.get().findViewById(R.id.cl_overlay).getVisibility());
    }

    /**
     * Depth-first search that tests the view itself before its children and returns the first
     * match, or null if the subtree has none. For a view that is not a ViewGroup the loop
     * condition is false at once, so only the view itself is checked.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** J5: below Android 10 the tabs wait for the storage permission; after a refusal the snackbar's "allow" asks again. */
    @Test
    public void belowAndroid10TheTabsWaitForTheStoragePermission() {
        // SDK_INT is a static final field, so it is overwritten by reflection. It has to be set
        // before start(), because the version check runs during setup.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        MainActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // No adapter means the tabs have not been built yet while the storage request is pending.
        assertNull(pager.getAdapter());
        assertEquals(16, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Calls the result callback directly with a refusal for request 16, the request code the
        // activity just used.
        activity.onRequestPermissionsResult(16, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        // The snackbar appears through posted work, so the looper is idled before the view tree is
        // searched for it.
        shadowOf(Looper.getMainLooper()).idle();
        SnackbarContentLayout snackbar = find(activity.getWindow().getDecorView(), SnackbarContentLayout.class);
        assertEquals(app.getString(R.string.permission_denied), snackbar.getMessageView().getText().toString());
        // Granting before the click means the action's check finds the permission held, and the
        // adapter is set by the time performClick returns.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        snackbar.getActionView().performClick();
        assertNotNull(pager.getAdapter());
    }

    /**
     * No overlay permission is set here, so the notice is visible after setup, as the first
     * assertion checks.
     */
    @Test
    public void overlayNoticeRefusedTurnsTheCountdownOffAllowedStartsTheApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cl_overlay).getVisibility());
        activity.findViewById(R.id.bt_allow_overlay).performClick();
        // The allow button starts an activity for result, and its intent is passed back unchanged
        // so the result reaches the matching request.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled result stores "0" under USE_COUNTDOWN, which turns the countdown off.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("0", prefs().getString("USE_COUNTDOWN", null));

        activity.findViewById(R.id.bt_allow_overlay).performClick();
        request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The permission is granted before the result arrives, because the activity checks the
        // permission again on RESULT_OK.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        // The default of false means only a written true passes.
        assertTrue(prefs().getBoolean("APPEAR_ON_TOP", false));
        assertEquals(View.GONE, activity.findViewById(R.id.cl_overlay).getVisibility());
        assertEquals("com.qualedex.screen.capture.service.FloatService",
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter());
    }

    @Test
    public void ratingDialogAsksFromTheFourthLaunchAndFourStarsOpenTheStore() {
        // The loop runs for launches 1, 2 and 3, each started and destroyed, so the start after it
        // is the fourth launch and the first to show the rating dialog.
        for (int launch = 1; launch < 4; launch++) {
            start();
            controller.destroy();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        MainActivity activity = start();
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) ((ViewGroup) shadowOf(rating).getView()).getChildAt(0)).setRating(4);
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets any work posted by the click run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void removeAdsButtonOffersThePurchaseUntilOneIsOwned() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.bt_remove_ads).performClick();
        // ShadowDialog tracks the most recent dialog, so the title identifies the purchase dialog
        // that the remove-ads button opened.
        assertEquals(app.getString(R.string.remove_ads_title), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        controller.destroy();

        // The purchase is held before the second start, so the activity sees it owned while
        // building and hides both remove-ads buttons.
        hold("screen_capture_purchased");
        activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.bt_remove_ads).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bt_remove_ads_2).getVisibility());
    }

    @Test
    public void rewardedFeaturesSwitchOffOnResumeOnceTheRewardIsOverTwelveHoursOld() {
        // Both ad tests call playStoreInstall on the application before starting, and store
        // PERSONALIZED consent as well.
        playStoreInstall(app);
        prefs().edit().putString("IS_PERSONALIZED", "PERSONALIZED").putBoolean("FACE_CAM", true).putString("AUDIO_SOURCE", "1")
                .putLong("REWARDED_TIMESTAMP", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(11)).apply();
        start();
        assertTrue(prefs().getBoolean("FACE_CAM", false));
        assertEquals("1", prefs().getString("AUDIO_SOURCE", null));

        // Moving the reward to 13 hours ago puts it over the limit. Only the resume that follows
        // checks it again.
        prefs().edit().putLong("REWARDED_TIMESTAMP", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(13)).apply();
        // pause() followed by resume() runs onResume a second time on the same instance, which is
        // where the reward's age is checked.
        controller.pause().resume();
        assertFalse(prefs().getBoolean("FACE_CAM", true));
        assertEquals("0", prefs().getString("AUDIO_SOURCE", null));
        assertEquals(app.getString(R.string.reward_expired), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerLoadEndsTheWaitAndTheBannerComesBackFifteenMinutesAfterAClick() {
        playStoreInstall(app);
        prefs().edit().putString("IS_PERSONALIZED", "PERSONALIZED").apply();
        MainActivity activity = start();
        // The banner's load answer arrives through posted work, so the looper is idled before the
        // wait view is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // the banner asked for an ad; its answer (here: none served) ends the wait
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.buffer_view).getVisibility());
        // The banner is the first child of the ad_view container, and it keeps this reference
        // across the resumes below.
        View banner = ((ViewGroup) activity.findViewById(R.id.ad_view)).getChildAt(0);
        // A click recorded just now keeps the banner hidden at the next resume.
        prefs().edit().putLong("LAST_BANNER_CLICK", System.currentTimeMillis()).apply();
        controller.pause().resume();
        assertEquals(View.GONE, banner.getVisibility());
        // Sixteen minutes is past the fifteen-minute window, so the next resume shows the banner
        // again.
        prefs().edit().putLong("LAST_BANNER_CLICK", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(16)).apply();
        controller.pause().resume();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void backReturnsToTheFirstTabThenLeaves() {
        MainActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(2);
        // Pressing back on a tab other than the first goes back to tab 0 and does not finish the
        // activity.
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(activity.isFinishing());
        // Pressing back again while on tab 0 finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitFromTheServiceFinishesTheMainScreen() {
        MainActivity activity = start();
        // The check runs right after post, so the activity must receive the event during the post
        // call on this thread.
        EventBus.getDefault().post(new ResumeEvent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startTabComesFromTheIntent() {
        // Tab index 2 is passed in the ACT_FRAGMENT extra and is applied during creation to both
        // the pager and the tab bar.
        MainActivity activity = start(new Intent(app, MainActivity.class).putExtra("com.qualedex.screen.capture.ACT_FRAGMENT", 2));
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.tab_layout)).getSelectedTabPosition());
    }
}
