/*
 * Launches the system folder picker from the activity held by a PermissionRequest, as a
 * no-argument Kotlin function object, and shows an error toast when no installed activity can
 * handle the request.
 */
package app.dialogs;

import android.content.Intent;

import app.prefs.UtilsKt;

import com.qualedex.screen.capture.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class OpenDocumentTreeAction extends Lambda<Unit> implements Function0<Unit> {
    public final PermissionRequest permissionRequest;
    public OpenDocumentTreeAction(final PermissionRequest permissionRequest) {
        super(0);
        this.permissionRequest = permissionRequest;
    }
    @Override
    public Unit invoke() {
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
        // If nothing resolves the plain tree intent, a wildcard MIME type is added and resolution
        // is tried once more before giving up.
        if (intent.resolveActivity(this.permissionRequest.activity.getPackageManager()) == null) {
            intent.setType("*/*");
        }
        if (intent.resolveActivity(this.permissionRequest.activity.getPackageManager()) != null) {
            // The picked folder comes back to the activity's onActivityResult under request code
            // 103.
            this.permissionRequest.activity.startActivityForResult(intent, 103);
        } else {
            UtilsKt.toastDefault(this.permissionRequest.activity, R.string.unknown_error_occurred, 0);
        }
        return Unit.INSTANCE;
    }
}
