/*
 * Robolectric tests for the settings tab, which is page 2 of TabPagerAdapter. Setup builds a
 * themed activity, instantiates the page, idles the main looper, then finds the inner
 * PreferenceScreenFragment by R.id.fragment_settings and registers Events on the default EventBus.
 * Tests act on preferences by key and check SharedPreferences, started activities and services,
 * permission requests, dialogs and the recorded events. The picker tests build FilePickerDialog
 * directly and use ScreenshotFragmentTest.waitUntil for its background listing. The tests that
 * call BillingManager.initBillingClient end it with BillingManager.destroy in a finally block.
 */
package com.qualedex.screen.capture.ui.fragment;

import static app.ads.util.AdsFlowsTest.awaitToast;
import static app.ads.util.AdsFlowsTest.hold;
import static app.ads.util.AdsFlowsTest.playStoreInstall;
import static com.qualedex.screen.capture.ui.fragment.ScreenshotFragmentTest.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualedex.screen.capture.AboutActivity;
import com.qualedex.screen.capture.R;
import com.qualedex.screen.capture.service.FloatService;
import com.qualedex.screen.capture.ui.view.CustomScroller;
import com.qualedex.screen.capture.ui.view.MyListPreference;
import com.qualedex.screen.capture.ui.view.MyPreference;
import com.qualedex.screen.capture.ui.view.MySwitchPreferenceCompat;
import com.qualedex.screen.capture.ui.view.RiceGrains;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import app.ads.util.BillingManager;
import app.ads.util.BillingQueryTask;
import app.dialogs.BubbleTextFunction;
import app.dialogs.FilePickerDialog;
import app.event.DismissEvent;
import app.event.FileItem;
import app.event.FlagEvent;
import app.event.PauseEvent;
import app.event.ResetEvent;
import app.gallery.ui.FilePickerAdapter;
import app.gallery.ui.TabPagerAdapter;
import app.prefs.PrefsKt;
import app.prefs.UtilsKt;
import app.ui.listeners.FolderSelectedCallback;
import kotlin.Unit;

/** The Settings tab as MainActivity's pager shows it: page 2 of TabPagerAdapter. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    /**
     * Records each event of these four types in the order it was posted, so tests check the
     * sequence by index.
     */
    public static class Events {
        public final List<Object> posted = new ArrayList<>();
        @Subscribe public void on(PauseEvent e) { posted.add(e); }
        @Subscribe public void on(ResetEvent e) { posted.add(e); }
        @Subscribe public void on(FlagEvent e) { posted.add(e); }
        @Subscribe public void on(DismissEvent e) { posted.add(e); }
    }

    /**
     * The default shared preferences of the application, which the assertions read to see what
     * each preference stored.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private final Events events = new Events();
    private ActivityController<AppCompatActivity> controller;
    private AppCompatActivity activity;
    private SettingFragment.PreferenceScreenFragment screen;

    @Before
    public void showPage2() {
        // The front-camera feature is declared before the activity and page are created.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        controller = Robolectric.buildActivity(AppCompatActivity.class);
        activity = controller.get();
        // The theme is set before setup() so it is in place when the activity and the settings
        // views inflate.
        activity.setTheme(R.style.AppTheme);
        controller.setup();
        FrameLayout pager = new FrameLayout(activity);
        activity.setContentView(pager);
        new TabPagerAdapter(activity).instantiateItem(pager, 2);
        // Half a second of looper time lets the page's fragment transaction and posted work finish
        // before the inner screen is looked up.
        idle(Duration.ofMillis(500));
        screen = (SettingFragment.PreferenceScreenFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_settings);
        // Registered only after the page is built, so events posted during setup are not in
        // posted.
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        // The default bus is process-wide, so unregistering keeps this test's recorder from
        // receiving later tests' events.
        EventBus.getDefault().unregister(events);
        controller.destroy();
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void page2HostsThePreferenceScreenWithItsDefaults() {
        // Out of the box the resolution is "720", the countdown is "3", and the audio source stays
        // disabled while audio recording is off.
        assertEquals("720", ((MyListPreference) screen.findPreference("RESOLUTION")).getValue());
        assertEquals("3", ((MyListPreference) screen.findPreference("USE_COUNTDOWN")).getValue());
        assertFalse(screen.findPreference("AUDIO_SOURCE").isEnabled());
    }

    @Test
    public void videoCountdownAndHideFloatingAreStored() {
        MyListPreference resolution = screen.findPreference("RESOLUTION");
        // Calling the change listener first and storing only when it accepts mirrors how a list
        // preference applies a user's pick, so any veto in the listener is exercised.
        if (resolution.callChangeListener("1080")) resolution.setValue("1080");
        MyListPreference countdown = screen.findPreference("USE_COUNTDOWN");
        if (countdown.callChangeListener("0")) countdown.setValue("0");
        screen.findPreference("HIDE_FLOAT_RECORDING").performClick();
        assertEquals("1080", prefs.getString("RESOLUTION", null));
        assertEquals("0", prefs.getString("USE_COUNTDOWN", null));
        assertTrue(prefs.getBoolean("HIDE_FLOAT_RECORDING", false));
    }

    @Test
    public void audioAsksForTheMicrophoneAndTurnsOffWhenRefused() {
        MySwitchPreferenceCompat audio = screen.findPreference("AUDIO");
        audio.performClick();
        assertTrue(screen.findPreference("AUDIO_SOURCE").isEnabled());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(audio.isChecked());
        assertFalse(prefs.getBoolean("AUDIO", true));
    }

    @Test
    public void faceCamPostsItsEvents() {
        // The camera permission is granted first, so turning face cam on needs no permission
        // request and enables the size list.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.findPreference("FACE_CAM").performClick();
        assertTrue(screen.findPreference("FACE_CAM_SIZE").isEnabled());
        ((MyListPreference) screen.findPreference("FACE_CAM_SIZE")).setValue("4");
        ((MyListPreference) screen.findPreference("FACE_CAM_RATIO")).setValue("16:9");
        // The three recorded posts are checked in order: a FlagEvent with enabled true, then a
        // PauseEvent, then a ResetEvent.
        assertTrue(((FlagEvent) events.posted.get(0)).enabled);
        assertTrue(events.posted.get(1) instanceof PauseEvent);
        assertTrue(events.posted.get(2) instanceof ResetEvent);
    }

    @Test
    public void internalAudioAndFaceCamOnAPlayStoreInstallFallBackWithoutAReward() {
        playStoreInstall(activity);
        MyListPreference source = screen.findPreference("AUDIO_SOURCE");
        // Choosing source "1" opens a dialog; its neutral button declines, and the stored source
        // goes back to "0".
        if (source.callChangeListener("1")) source.setValue("1");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(Duration.ZERO);
        assertEquals("0", prefs.getString("AUDIO_SOURCE", null));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MySwitchPreferenceCompat faceCam = screen.findPreference("FACE_CAM");
        // Face cam is switched on first and turned off again once the neutral button of its dialog
        // declines, which also disables the size list.
        faceCam.performClick();
        assertTrue(faceCam.isChecked());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(Duration.ZERO);
        assertFalse(faceCam.isChecked());
        assertFalse(screen.findPreference("FACE_CAM_SIZE").isEnabled());
    }

    @Test
    public void internalAudioFallsBackWhenBuyingFindsNoProduct() {
        BillingManager.initBillingClient(activity);
        try {
            playStoreInstall(activity);
            MyListPreference source = screen.findPreference("AUDIO_SOURCE");
            if (source.callChangeListener("1")) source.setValue("1");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // buy app
            assertEquals(activity.getString(R.string.please_try_again), awaitToast());
            assertEquals("0", prefs.getString("AUDIO_SOURCE", null));
        } finally {
            BillingManager.destroy();
        }
    }

    @Test
    public void appearOnTopOpensOverlaySettingsAndStartsTheServiceOnTheGrant() {
        MySwitchPreferenceCompat appearOnTop = screen.findPreference("APPEAR_ON_TOP");
        // Turning the switch on sends the user to the overlay permission page; the state is
        // checked again on resume, so pause and resume stand in for returning from that page.
        appearOnTop.performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        // With the permission granted, resume starts FloatService and leaves the switch checked
        // but disabled.
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FloatService.class.getName(), service.getComponent().getClassName());
        assertTrue(appearOnTop.isChecked());
        assertFalse(appearOnTop.isEnabled());

        // Revoked in system settings: the switch leads to the permission page again.
        ShadowSettings.setCanDrawOverlays(false);
        // Once the permission is revoked, resume unchecks and re-enables the switch, and granting
        // it again starts the service again on the next resume.
        controller.pause().resume();
        assertFalse(appearOnTop.isChecked());
        assertTrue(appearOnTop.isEnabled());
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        assertEquals(FloatService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void pickerEntersAFolderGoesUpAndItsPathBecomesTheSaveDirectory() throws Exception {
        // The tree is root containing the Videos folder with a.mp4 and b.mp4, plus a.txt, so root
        // lists 2 entries and the folder row is first with details "2 items".
        File root = new File(activity.getFilesDir(), "picker");
        File videos = new File(root, "Videos");
        assertTrue(videos.mkdirs());
        assertTrue(new File(videos, "a.mp4").createNewFile());
        assertTrue(new File(videos, "b.mp4").createNewFile());
        assertTrue(new File(root, "a.txt").createNewFile());
        MyPreference saveDirectory = screen.findPreference("SAVE_DIRECTORY");
        // Below Android 10 the SAVE_DIRECTORY click opens the picker with this callback.
        FilePickerDialog picker = new FilePickerDialog(activity, root.getPath(), false, true, dir -> {
            // The chosen path is stored as CHECKED_DOCUMENT and handed to handleSafDialog with a
            // FolderSelectedCallback bound to the save-directory preference.
            PrefsKt.getSharedPref(activity).edit().putString("CHECKED_DOCUMENT", dir).apply();
            UtilsKt.handleSafDialog(activity, dir, new FolderSelectedCallback(activity, saveDirectory));
            return Unit.INSTANCE;
        });
        RecyclerView list = waitForListing(picker);
        assertEquals(2, list.getAdapter().getItemCount());
        View folderRow = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("2 items", ((TextView) folderRow.findViewById(R.id.tv_list_item_details)).getText().toString());
        folderRow.performClick();
        list = waitForListing(picker);
        assertEquals(videos.getPath(), picker.getCurrentPath());
        assertEquals(2, list.getAdapter().getItemCount());
        // Clicking the RiceGrains view goes one level up, from Videos back to root.
        picker.getDialogView().findViewById(R.id.ricegrains_filepicker).performClick();
        list = waitForListing(picker);
        assertEquals(root.getPath(), picker.getCurrentPath());
        // The folder row is clicked again so the picker is in Videos when the positive button
        // picks the current path.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitForListing(picker);
        picker.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        // The callback path stores the folder as SAVE_DIRECTORY, sets the humanized path as the
        // summary and posts a DismissEvent.
        assertEquals(videos.getPath(), prefs.getString("SAVE_DIRECTORY", null));
        assertEquals(UtilsKt.humanizePath(activity, videos.getPath()), saveDirectory.getSummary());
        assertTrue(events.posted.get(0) instanceof DismissEvent);
    }

    @Test
    public void pickerSortsAFolderByItsStoredOrderAndTheBubbleShowsThatKey() throws Exception {
        File root = new File(activity.getFilesDir(), "sorted");
        assertTrue(root.mkdirs());
        // b.mp4 is larger and older than a.mp4, so under the stored order it is listed first even
        // though a.mp4 comes first by name.
        File older = new File(root, "b.mp4");
        Files.write(older.toPath(), new byte[10]);
        assertTrue(older.setLastModified(new GregorianCalendar(2020, Calendar.JUNE, 15).getTimeInMillis()));
        File newer = new File(root, "a.mp4");
        Files.write(newer.toPath(), new byte[1]);
        assertTrue(newer.setLastModified(new GregorianCalendar(2021, Calendar.JUNE, 15).getTimeInMillis()));
        // Each folder keeps its own sort order under "SORT_FOLDER_" plus its path.
        PrefsKt.getSharedPref(activity).edit().putInt("SORT_FOLDER_" + root.getPath(), 2).apply(); // by date modified
        FilePickerDialog picker = new FilePickerDialog(activity, root.getPath(), false, true, dir -> Unit.INSTANCE);
        RecyclerView list = waitForListing(picker);
        assertEquals("b.mp4", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_list_item_name)).getText().toString());
        ArrayList<FileItem> shown = new ArrayList<>(List.of(UtilsKt.toFileDirItem(older, activity)));
        // The bubble text for index 0 of a list holding only the older file must show its modified
        // date, with the year 2020 and the month Jun, not its name.
        new BubbleTextFunction(picker.getDialogView(), picker, (FilePickerAdapter) list.getAdapter(), shown, (LinearLayoutManager) list.getLayoutManager()).invoke(0);
        String bubble = ((CustomScroller) picker.getDialogView().findViewById(R.id.customscroller_filepicker)).label.getText().toString();
        assertTrue(bubble, bubble.contains("2020") && bubble.contains("Jun"));
    }

    private RecyclerView waitForListing(FilePickerDialog picker) {
        // Waits for the dialog's background listing, then measures and lays out the list at 1000
        // by 1000, because a RecyclerView binds no view holders until it has been laid out.
        waitUntil(() -> !picker.getLoading());
        RecyclerView list = picker.getDialogView().findViewById(R.id.rv_filepicker);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    @Test
    public void aboutOpensTheScreenWithNameAndVersion() {
        // The About preference starts AboutActivity, which is then built from that same intent to
        // check the name and version text in its content view.
        screen.findPreference("ABOUT").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class, intent).setup();
        TextView text = (TextView) ((FrameLayout) about.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Screen Recorder\n1.0", text.getText().toString());
        about.destroy();
    }

    @Test
    public void removeAdsIsOfferedToFreeUsersOnly() throws Exception {
        BillingManager.initBillingClient(activity);
        try {
            // A free user sees REMOVE_ADS enabled; buying with no product found gives the
            // please_try_again toast and the user stays free.
            assertTrue(screen.findPreference("REMOVE_ADS").isEnabled());
            screen.findPreference("REMOVE_ADS").performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(activity.getString(R.string.please_try_again), awaitToast());
            assertFalse(PrefsKt.isPro(activity));

            // The view is added under R.id.ad_view, the id of MainActivity's banner slot.
            RelativeLayout adView = new RelativeLayout(activity); // MainActivity's banner slot
            adView.setId(R.id.ad_view);
            activity.addContentView(adView, new FrameLayout.LayoutParams(1, 1));
            // After the held purchase is queried and the activity resumes, REMOVE_ADS is disabled.
            hold("screen_capture_purchased");
            BillingManager.runWhenBillingReady(new BillingQueryTask(activity));
            idle(Duration.ZERO);
            controller.pause().resume();
            assertFalse(screen.findPreference("REMOVE_ADS").isEnabled());
        } finally {
            // The finally block runs even when an assertion fails, so the held purchases and the
            // billing client are reset before later tests.
            f.b.a.a.d.holdPurchases(List.of());
            BillingManager.destroy();
        }
    }

    @Test
    public void removeAdsIsReachedThroughTheAdsPreferences() {
        // IS_EEA is read again on resume, which makes the ads-preferences entry act on click.
        prefs.edit().putBoolean("IS_EEA", true).apply();
        controller.pause().resume();
        screen.findPreference("ADS_PREFERENCES").performClick();
        idle(Duration.ZERO);
        // Picking item 2 of the ads-preferences list opens the remove-ads dialog, checked by its
        // title.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // ad-free
        idle(Duration.ZERO);
        assertEquals(activity.getString(R.string.remove_ads_title), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
    }
}
