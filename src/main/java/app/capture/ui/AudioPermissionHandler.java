/*
 * Continues PermissionActivity's flow after the audio permission answer. A denial turns the AUDIO
 * preference off and shows a toast, but screen capture goes ahead either way. With no
 * ProjectionHolder intent it asks the system for capture consent. Otherwise it finishes and
 * reports TRUE through the shared CallbackHolder callback, or it first shows the headphone warning
 * dialog with FinishAfterPermissionAction as its completion step.
 */
package app.capture.ui;

import android.app.Activity;
import android.media.projection.MediaProjectionManager;

import app.prefs.CallbackHolder;
import app.prefs.UtilsKt;
import app.prefs.PrefsKt;
import app.prefs.ProjectionHolder;

import com.qualedex.screen.capture.PermissionActivity;
import com.qualedex.screen.capture.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class AudioPermissionHandler extends Lambda<Unit> implements Function1<Boolean, Unit> {

    public final PermissionActivity activity;

    public AudioPermissionHandler(PermissionActivity permissionActivity) {
        super(1);
        this.activity = permissionActivity;
    }

    @Override
    public Unit invoke(Boolean obj) {
        if (!obj.booleanValue()) {
            PermissionActivity permissionActivity = this.activity;
            PrefsKt.getSharedPref(permissionActivity).edit().putBoolean("AUDIO", false).apply();
            Activity activity = this.activity;
            String string = activity.getString(R.string.audio_disabled);
            UtilsKt.showToast(activity, string, 0);
        }
        // With no intent in the shared ProjectionHolder, the system consent screen is launched
        // with request code 64 and its result goes back to the activity.
        if (ProjectionHolder.intent == null) {
            PermissionActivity permissionActivity = this.activity;
            MediaProjectionManager mediaProjectionManager = permissionActivity.getProjectionManager();
            permissionActivity.startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 64);
        } else if (!UtilsKt.isHeadphonePlugged(this.activity) || !PrefsKt.getSharedPref(this.activity).getBoolean("HEADPHONE_WARNING", true) || !Intrinsics.areEqual(PrefsKt.getAudioSource(this.activity), "0")) {
            this.activity.finish();
            Function1 callback = CallbackHolder.callback;
            if (callback != null) {
                callback.invoke(Boolean.TRUE);
            }
        } else {
            PermissionActivity.showWarningDialog(this.activity, new FinishAfterPermissionAction(this));
        }
        return Unit.INSTANCE;
    }
}
