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
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.qualedex.screen.capture.ui.fragment.ScreenshotFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import iamutkarshtiwari.github.io.ananas.editimage.EditImageActivity;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerActivityTest {
    private Uri image;
    private ImageViewerActivity viewer;

    @Before
    public void setUp() {
        image = insertImage(RuntimeEnvironment.getApplication(), "shot.jpg", 1000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewerActivity.class).putExtra("path", image.toString());
        viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
    }

    @Test
    public void aTapTogglesTheControls() {
        View image = viewer.findViewById(R.id.image_view);
        image.performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.ll_action).getVisibility());
        image.performClick();
        assertEquals(View.GONE, viewer.findViewById(R.id.ll_action).getVisibility());
    }

    @Test
    public void deletePostsTheEventThatReloadsTheTab() {
        AppCompatActivity main = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout container = new FrameLayout(main);
        main.setContentView(container);
        ScreenshotFragment tab = openTab(main, container, 1);
        viewer.findViewById(R.id.bt_delete).performClick();
        confirm();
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
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(image, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/jpeg", share.getType());
    }

    @Test
    public void editGoesThroughTheRewardedGateAndOpensTheEditorForAProUser() {
        shadowOf(viewer.getPackageManager()).setInstallSourceInfo(viewer.getPackageName(), "com.android.vending", "com.android.vending");
        viewer.findViewById(R.id.bt_edit).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(viewer).getNextStartedActivity());
        PreferenceManager.getDefaultSharedPreferences(viewer).edit().putBoolean("IS_PRO", true).apply();
        viewer.findViewById(R.id.bt_edit).performClick();
        ShadowActivity.IntentForResult started = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(EditImageActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(132, started.requestCode);
        assertEquals(image.toString(), started.intent.getStringExtra("source_path"));
        String output = started.intent.getStringExtra("output_path");
        assertTrue(output.startsWith(viewer.getCacheDir().getPath()) && output.endsWith(".jpg"));
        shadowOf(viewer).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertTrue(viewer.isFinishing());
    }
}
