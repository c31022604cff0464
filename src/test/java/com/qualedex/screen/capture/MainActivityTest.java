package com.qualedex.screen.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import app.event.ResumeEvent;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.destroy();
    }

    /** MainActivity as the splash starts it, after the user allowed drawing over other apps. */
    private MainActivity start(Intent intent) {
        ShadowSettings.setCanDrawOverlays(true);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    private MainActivity start() {
        return start(new Intent(app, MainActivity.class));
    }

    private String startedActivity(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void launcherLeadsToMainActivity() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        assertEquals(MainActivity.class.getName(), startedActivity(splash));
        assertTrue(splash.isFinishing());

        // With a stored consent the ads SDK is initialised before the main screen opens.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("IS_PERSONALIZED", "PERSONALIZED").apply();
        splash = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), startedActivity(splash));
        MobileAds.getInitializationStatus();
    }

    @Test
    public void tabAndPagerFollowEachOther() {
        MainActivity activity = start();
        assertEquals("com.qualedex.screen.capture.service.FloatService",
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        ViewPager pager = activity.findViewById(R.id.view_pager);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        pager.setCurrentItem(1);
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(new PorterDuffColorFilter(activity.getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN),
                tabs.getTabAt(1).getIcon().getColorFilter());
        tabs.getTabAt(2).select();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void refusingTheOverlayTurnsTheCountdownOff() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cl_overlay).getVisibility());
        activity.findViewById(R.id.bt_allow_overlay).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(app).getString("USE_COUNTDOWN", null));
    }

    @Test
    public void backReturnsToTheFirstTabThenLeaves() {
        MainActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(2);
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitFromTheServiceFinishesTheMainScreen() {
        MainActivity activity = start();
        EventBus.getDefault().post(new ResumeEvent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startTabComesFromTheIntent() {
        MainActivity activity = start(new Intent(app, MainActivity.class).putExtra("com.qualedex.screen.capture.ACT_FRAGMENT", 2));
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.tab_layout)).getSelectedTabPosition());
    }
}
