/*
 * Reports the result of a permission request. When permission is granted, it passes the stored OTG
 * path to the request's onGranted callback and closes its dialog. When it is refused, it re-checks
 * the id kept in the request.
 */
package app.dialogs;

import app.prefs.PrefsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class PermissionResultAction extends Lambda<Unit> implements Function1<Boolean, Unit> {
    public final PermissionRequest permissionRequest;
    public PermissionResultAction(final PermissionRequest permissionRequest) {
        super(1);
        this.permissionRequest = permissionRequest;
    }
    @Override
    public Unit invoke(Boolean permissionGranted) {
        if (permissionGranted) {
            this.permissionRequest.onGranted.invoke(PrefsKt.getOtgPath(this.permissionRequest.activity));
            this.permissionRequest.dialog.dismiss();
        } else {
            // Puts the group back on the id stored in the request, so a refused choice does not
            // stay checked.
            this.permissionRequest.group.check(this.permissionRequest.checkedId);
        }
        return Unit.INSTANCE;
    }
}
