package app.capture.ui;

import android.app.Activity;
import android.media.projection.MediaProjectionManager;

import app.screen.capture.ui.extensions.CallbackHolder;
import app.screen.capture.ui.extensions.ContextKt;
import app.screen.capture.ui.extensions.PrefsKt;
import app.screen.capture.ui.extensions.ProjectionHolder;

import com.qualedex.screen.capture.PermissionActivity;
import com.qualedex.screen.capture.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Handles the audio permission result. Recording goes on with or without audio.
 */
public final class AudioPermissionHandler extends Lambda implements Function1<Boolean, Unit> {

    public final PermissionActivity activity;

    public AudioPermissionHandler(PermissionActivity permissionActivity) {
        super(1);
        this.activity = permissionActivity;
    }

    @Override
    public Unit invoke(Boolean obj) {
        // On denial, audio is turned off in prefs and the user is told, then the flow carries on.
        if (!obj.booleanValue()) {
            PermissionActivity permissionActivity = this.activity;
            PrefsKt.getPrefs(permissionActivity).edit().putBoolean("AUDIO", false).apply();
            Activity activity = this.activity;
            String string = activity.getString(R.string.audio_disabled);
            ContextKt.toast(activity, string, 0, 2);
        }
        // With no projection held, capture consent is asked for first. The result comes back with
        // request code 64.
        if (ProjectionHolder.mediaProjection == null) {
            PermissionActivity permissionActivity = this.activity;
            MediaProjectionManager mediaProjectionManager = permissionActivity.mediaProjectionManager;
            permissionActivity.startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 64);
        } else if (!ContextKt.isHeadphonePlugged(this.activity) || !PrefsKt.getShowHeadphonePluggedSP(this.activity) || !Intrinsics.areEqual(PrefsKt.getAudioSourceSP(this.activity), "0")) {
            this.activity.finish();
            Function1 callback = CallbackHolder.callback;
            if (callback != null) {
                callback.invoke(Boolean.TRUE);
            }
        } else {
            PermissionActivity.showHeadphoneWarningDialog(this.activity, new FinishAfterPermissionAction(this));
        }
        return Unit.INSTANCE;
    }
}
