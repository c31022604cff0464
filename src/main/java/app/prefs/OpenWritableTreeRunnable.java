/*
 * Follows the same flow as OpenTreeRunnable, with three differences: the dialog's flag is true,
 * the advanced-storage extra is left out, and request code 103 is used. This lets the activity
 * tell the two picker results apart.
 */
package app.prefs;

import android.app.Activity;
import android.content.Intent;

import app.dialogs.WritePermissionDialog;

public final class OpenWritableTreeRunnable implements Runnable {
    public final Activity activity;

    public OpenWritableTreeRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Activity activity = this.activity;
        // No dialog is created for an activity that is going away.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            final class OpenWritableTreeAction extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function0<kotlin.Unit> {
                public OpenWritableTreeAction() {
                    super(0);
                }

                @Override
                public kotlin.Unit invoke() {
                    Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                    // A wildcard type is set only when the plain tree intent resolves to no
                    // activity. The second check then chooses between launching the picker and
                    // showing the error toast.
                    if (intent.resolveActivity(activity.getPackageManager()) == null) {
                        intent.setType("*/*");
                    }
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        // The picker's result arrives in the activity's onActivityResult under
                        // request code 103.
                        activity.startActivityForResult(intent, 103);
                    } else {
                        String string = activity.getString(com.qualedex.screen.capture.R.string.unknown_error_occurred);
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.unknown_error_occurred)");
                        UtilsKt.showToast(activity, string, 0);
                    }
                    return kotlin.Unit.INSTANCE;
                }
            }
            new WritePermissionDialog(activity, true, new OpenWritableTreeAction());
        }
    }
}
