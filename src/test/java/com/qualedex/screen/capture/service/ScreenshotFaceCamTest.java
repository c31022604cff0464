/*
 * Tests screenshots taken from FloatService's notification buttons, and the face-cam view shown
 * while recording. Unlike RecordingTest, setUp holds no projection consent, so each test grants it
 * itself or leaves it unset to reach the permission prompt. Screenshots are checked by the image
 * rows the app owns in MediaStore and by the popup they open. The face cam is checked by changing
 * prefs and posting the events the service reacts to.
 */
package com.qualedex.screen.capture.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;

import com.google.android.cameraview.CameraView;
import com.qualedex.screen.capture.ImageViewerActivity;
import com.qualedex.screen.capture.NotificationActivity;
import com.qualedex.screen.capture.PermissionActivity;
import com.qualedex.screen.capture.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import app.event.FlagEvent;
import app.event.PauseEvent;
import app.event.ResetEvent;
import app.event.ShowEvent;
import app.prefs.CallbackHolder;
import app.prefs.PrefsKt;
import app.prefs.UtilsKt;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotFaceCamTest {
    private final ServiceTestSupport support = new ServiceTestSupport();
    /**
     * Primary external image collection that ownedRows counts screenshots in.
     */
    private final Uri images = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
    private FloatService service;

    @Before
    public void setUp() {
        ShadowSettings.setCanDrawOverlays(true);
        service = support.start();
    }

    @After
    public void tearDown() throws Exception {
        support.stop();
    }

    @Test
    public void screenshotSavesAJpegRowAndOpensThePopup() {
        support.holdConsent();
        // Clicks the button in the inflated notification view, which sends its PendingIntent to
        // the service.
        support.press(R.id.nt_screenshot);
        assertEquals(1, support.ownedRows(images));
        assertNotNull(support.last(ShowEvent.class));
        // A ShowEvent is posted and the floating view is visible after the shot.
        assertEquals(View.VISIBLE, service.floatingView.getVisibility());
        Intent started = support.nextStarted(NotificationActivity.class);
        // The default of true means this passes only when the service explicitly set is_video to
        // false.
        assertFalse(started.getBooleanExtra("is_video", true));
        NotificationActivity popup = support.open(NotificationActivity.class, started);
        // For an image, the preview opens ImageViewerActivity with the same path.
        popup.findViewById(R.id.iv_video).performClick();
        assertEquals(started.getStringExtra("path"), support.nextStarted(ImageViewerActivity.class).getStringExtra("path"));
        popup.findViewById(R.id.iv_close).performClick();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void belowAndroid10AScreenshotMakesTheMissingSaveFolder() {
        File save = new File(support.app.getFilesDir(), "Recorder");
        PrefsKt.getSharedPref(support.app).edit().putString("SAVE_DIRECTORY", save.getPath()).apply();
        // Reports API 28 so that the screenshot is written into the save directory, which does not
        // exist yet.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        support.holdConsent();
        support.press(R.id.nt_screenshot);
        // Exactly one file is expected in the Screenshots subfolder the service created under the
        // save directory.
        assertEquals(1, new File(save, "Screenshots").list().length);
    }

    @Test
    public void refusedConsentShowsTheMessageAndWritesNothing() {
        // Without consent, the press starts PermissionActivity with ACT_TYPE 1 and leaves a
        // callback in CallbackHolder.
        support.press(R.id.nt_screenshot);
        assertEquals(1, support.nextStarted(PermissionActivity.class).getIntExtra("com.qualedex.screen.capture.ACT_TYPE", -1));
        // Answering the callback with false plays a refusal, which must show the toast and write
        // no row.
        CallbackHolder.callback.invoke(false);
        assertEquals(support.app.getString(R.string.cannot_take_screenshot), ShadowToast.getTextOfLatestToast());
        assertEquals(0, support.ownedRows(images));
    }

    @Test
    public void faceCamFollowsTheSettingsAndIsReleasedOnStop() {
        PrefsKt.getSharedPref(support.app).edit().putString("USE_COUNTDOWN", "0").apply();
        support.holdConsent();
        support.send("ACT_RECORD");
        // No camera view while the FACE_CAM pref is unset.
        assertNull(service.cameraView);
        PrefsKt.getSharedPref(support.app).edit().putBoolean("FACE_CAM", true).apply();
        // After FACE_CAM is switched on, a FlagEvent makes the service show the camera, and idling
        // lets its posted work attach the view.
        EventBus.getDefault().post(new FlagEvent(true));
        support.idle();
        assertTrue(service.cameraView.isAttachedToWindow());
        assertTrue(PrefsKt.getFaceCamRatioSet(support.app).contains("16:9"));
        PrefsKt.getSharedPref(support.app).edit().putString("FACE_CAM_SIZE", "4").apply();
        EventBus.getDefault().post(new PauseEvent());
        // A size pref of "4" applied through PauseEvent gives the view a width of 250 dp.
        assertEquals(UtilsKt.dpToPx(250), service.cameraView.getLayoutParams().width);
        PrefsKt.getSharedPref(support.app).edit().putString("FACE_CAM_RATIO", "16:9").apply();
        // ResetEvent applies the 16:9 ratio pref to the camera view.
        EventBus.getDefault().post(new ResetEvent());
        CameraView camera = service.cameraView;
        camera.measure(View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        // At an exact width of 160 px, a 16:9 ratio gives 160 * 9 / 16 = 90 px of height.
        assertEquals(90, camera.getMeasuredHeight());
        support.send("ACT_STOP");
        // Stopping removes the camera view from the window and clears the service's reference.
        assertNull(service.cameraView);
        assertFalse(camera.isAttachedToWindow());
    }
}
