/*
 * Robolectric tests for the image viewer. A tap toggles its controls, delete removes the image and
 * reloads an open screenshots tab, and share starts a chooser. Edit is gated for non-pro users and
 * opens the editor for pro ones, and a saved edit adds a tile to the main screen. Returning from a
 * viewer shows a loaded interstitial unless the user is pro. setUp inserts a JPEG row with
 * insertImage and opens the viewer on its URI through the path extra. tearDown destroys the
 * viewer, any main-screen activity a test built, and the static interstitial.
 */
package com.qualedex.screen.capture;

import static com.qualedex.screen.capture.ui.fragment.ScreenshotFragmentTest.confirm;
import static com.qualedex.screen.capture.ui.fragment.ScreenshotFragmentTest.insertImage;
import static com.qualedex.screen.capture.ui.fragment.ScreenshotFragmentTest.openTab;
import static com.qualedex.screen.capture.ui.fragment.ScreenshotFragmentTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.InterstitialAd;
import com.qualedex.screen.capture.ui.fragment.ScreenshotFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.OutputStream;

import app.ads.util.AdsFlowsTest;
import app.ads.util.InterstitialHolder;
import app.gallery.ui.TabPagerAdapter;
import iamutkarshtiwari.github.io.ananas.editimage.EditImageActivity;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerActivityTest {
    private Uri image;
    private ActivityController<ImageViewerActivity> controller;
    private ImageViewerActivity viewer;
    /**
     * Holds the main-screen activity a test builds so tearDown can destroy it. It stays null in
     * tests that build none.
     */
    private ActivityController<? extends AppCompatActivity> main;

    @Before
    public void setUp() {
        // The row's URI reaches the viewer as a string in the path extra.
        image = insertImage(RuntimeEnvironment.getApplication(), "shot.jpg", 1000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewerActivity.class).putExtra("path", image.toString());
        controller = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup();
        viewer = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
        if (main != null) main.destroy();
        InterstitialHolder.interstitialAd = null;
    }

    @Test
    public void aTapTogglesTheControls() {
        View image = viewer.findViewById(R.id.image_view);
        // Each click flips ll_action: it is visible after the first click and gone after the
        // second.
        image.performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.ll_action).getVisibility());
        image.performClick();
        assertEquals(View.GONE, viewer.findViewById(R.id.ll_action).getVisibility());
    }

    @Test
    public void deletePostsTheEventThatReloadsTheTab() {
        main = Robolectric.buildActivity(AppCompatActivity.class).setup();
        FrameLayout container = new FrameLayout(main.get());
        main.get().setContentView(container);
        // openTab puts the screenshots tab, index 1, into a plain container, so the delete has a
        // tab to reload without building MainActivity.
        ScreenshotFragment tab = openTab(main.get(), container, 1);
        viewer.findViewById(R.id.bt_delete).performClick();
        confirm();
        // waitUntil polls until the tab's adapter is empty. Then the viewer must be finishing and
        // the empty-list placeholder visible.
        waitUntil(() -> tab.getScreenshotsAdapter().getItemCount() == 0);
        assertTrue(viewer.isFinishing());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_screenshots_placeholder).getVisibility());
        container.removeAllViews();
    }

    @Test
    public void shareStartsAChooserWithTheImage() {
        viewer.findViewById(R.id.bt_share).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT, whose stream must be the viewed
        // image's URI.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(image, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/jpeg", share.getType());
    }

    @Test
    public void editGoesThroughTheRewardedGateAndOpensTheEditorForAProUser() {
        AdsFlowsTest.playStoreInstall(viewer);
        viewer.findViewById(R.id.bt_edit).performClick();
        // For a Play Store install without IS_PRO, edit only shows the rewarded dialog and starts
        // no activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(viewer).getNextStartedActivity());
        // Writing IS_PRO directly makes the next edit skip the gate.
        PreferenceManager.getDefaultSharedPreferences(viewer).edit().putBoolean("IS_PRO", true).apply();
        viewer.findViewById(R.id.bt_edit).performClick();
        ShadowActivity.IntentForResult started = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(EditImageActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(132, started.requestCode);
        assertEquals(image.toString(), started.intent.getStringExtra("source_path"));
        String output = started.intent.getStringExtra("output_path");
        // The edit goes to a new .jpg under the viewer's cache directory, not over the source.
        assertTrue(output.startsWith(viewer.getCacheDir().getPath()) && output.endsWith(".jpg"));
        shadowOf(viewer).receiveResult(started.intent, Activity.RESULT_CANCELED, null); // a cancelled edit
        // A cancelled edit sets no result, and the viewer still closes.
        assertNull(shadowOf(viewer).getResultIntent());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aSavedEditIsPublishedAndListedAsOneMoreTile() throws Exception {
        try (OutputStream out = viewer.getContentResolver().openOutputStream(image)) {
            // A real 4 x 4 JPEG is written into the inserted row, so the editor has a picture to
            // load and save.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ShadowSettings.setCanDrawOverlays(true);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        TabPagerAdapter pages = (TabPagerAdapter) ((ViewPager) main.get().findViewById(R.id.view_pager)).getAdapter();
        // Page 1 of the pager holds the screenshots list.
        RecyclerView tiles = pages.getPageViews()[1].findViewById(R.id.rv_screenshots_list);
        waitUntil(() -> tiles.getAdapter() != null && tiles.findViewHolderForAdapterPosition(0) != null);
        tiles.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        controller.destroy();
        // The intent the main screen started is replayed in a fresh viewer, so the edit runs on
        // the request that came from the main screen.
        controller = Robolectric.buildActivity(ImageViewerActivity.class, opened).setup();
        viewer = controller.get();
        viewer.findViewById(R.id.bt_edit).performClick();
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        ActivityController<EditImageActivity> editor = Robolectric.buildActivity(EditImageActivity.class, edit).setup();
        ViewGroup editorViews = (ViewGroup) ((ViewGroup) editor.get().findViewById(android.R.id.content)).getChildAt(0);
        editorViews.getChildAt(1).performClick(); // Save
        // Robolectric doesn't pass results between activities, so they are handed back by hand:
        // the editor's to the viewer, then the viewer's to the main screen.
        shadowOf(viewer).receiveResult(edit, shadowOf(editor.get()).getResultCode(), shadowOf(editor.get()).getResultIntent());
        editor.destroy();
        shadowOf(main.get()).receiveResult(opened, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        waitUntil(() -> tiles.getAdapter().getItemCount() == 2); // the tab lists only the app's own rows
    }

    // a tap on the first row of a main-screen tab opens its viewer, which comes back with RESULT_OK
    private void openAndReturn(int page, int list) {
        TabPagerAdapter pages = (TabPagerAdapter) ((ViewPager) main.get().findViewById(R.id.view_pager)).getAdapter();
        RecyclerView rows = pages.getPageViews()[page].findViewById(list);
        waitUntil(() -> rows.getAdapter() != null && rows.findViewHolderForAdapterPosition(0) != null);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The started viewer is never built. Its intent is answered directly with RESULT_OK and no
        // data.
        shadowOf(main.get()).receiveResult(shadowOf(main.get()).getNextStartedActivity(), Activity.RESULT_OK, null);
    }

    @Test
    public void backFromAViewerTheMainScreenShowsALoadedInterstitialToNonProUsers() {
        ContentValues video = new ContentValues();
        video.put(MediaStore.Video.Media.DISPLAY_NAME, "clip.mp4");
        video.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        // A video row is inserted so the videos list on page 0 has a first row to tap.
        viewer.getContentResolver().insert(MediaStore.Video.Media.getContentUri("external_primary"), video);
        ShadowSettings.setCanDrawOverlays(true);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        int[] shown = {0};
        // Reports itself loaded and counts show calls, so each display can be checked without the
        // ads SDK.
        InterstitialHolder.interstitialAd = new InterstitialAd(viewer) {
            @Override public boolean isLoaded() { return true; }
            @Override public void show() { shown[0]++; }
        };
        openAndReturn(0, R.id.rv_videos_list);
        // Each return from a viewer with RESULT_OK shows the interstitial once, whichever tab the
        // viewer came from.
        assertEquals(1, shown[0]);
        openAndReturn(1, R.id.rv_screenshots_list);
        assertEquals(2, shown[0]);
        // Once IS_PRO is set the count stays at 2, because no interstitial is shown to a pro user.
        PreferenceManager.getDefaultSharedPreferences(viewer).edit().putBoolean("IS_PRO", true).apply();
        openAndReturn(1, R.id.rv_screenshots_list);
        assertEquals(2, shown[0]);
    }
}
