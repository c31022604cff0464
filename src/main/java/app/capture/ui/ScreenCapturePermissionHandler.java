/*
 * Handles a permission answer in PermissionActivity, branching on its activity type. On success,
 * type 0 goes on to requestCapturePermission. Other types launch the system capture consent screen
 * when ProjectionHolder holds no intent, and otherwise report TRUE through CallbackHolder and
 * finish. On failure the activity always finishes, after a toast whose text depends on the type.
 */
package app.capture.ui;

import android.media.projection.MediaProjectionManager;

import app.prefs.CallbackHolder;
import app.prefs.UtilsKt;
import app.prefs.ProjectionHolder;

import com.qualedex.screen.capture.PermissionActivity;
import com.qualedex.screen.capture.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ScreenCapturePermissionHandler extends Lambda<Unit> implements Function1<Boolean, Unit> {

    public final PermissionActivity activity;

    public ScreenCapturePermissionHandler(PermissionActivity permissionActivity) {
        super(1);
        this.activity = permissionActivity;
    }

    @Override
    public Unit invoke(Boolean obj) {
        if (obj.booleanValue()) {
            if (this.activity.getActivityType() == 0) {
                PermissionActivity.requestCapturePermission(this.activity);
            } else if (ProjectionHolder.intent == null) {
                MediaProjectionManager mediaProjectionManager = this.activity.getProjectionManager();
                this.activity.startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 64);
            } else {
                // The callback is shared and optional. When none is set, the activity just
                // finishes without reporting.
                Function1 callback = CallbackHolder.callback;
                if (callback != null) {
                    callback.invoke(Boolean.TRUE);
                }
                this.activity.finish();
            }
        } else if (this.activity.getActivityType() == 0) {
            String string = this.activity.getString(R.string.cannot_start_recording);
            UtilsKt.showToast(this.activity, string, 0);
            this.activity.finish();
        } else {
            UtilsKt.toast(this.activity, R.string.cannot_take_screenshot, 0);
            this.activity.finish();
        }
        return Unit.INSTANCE;
    }
}
