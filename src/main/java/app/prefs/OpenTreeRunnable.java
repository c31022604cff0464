/*
 * Shows a write-permission dialog unless the activity is finishing or destroyed. The action given
 * to the dialog asks the system to let the user pick a document tree. The picker's result returns
 * to the activity's onActivityResult with request code 102. If no app can handle the picker, an
 * unknown-error toast is shown instead.
 */
package app.prefs;

import android.app.Activity;
import android.content.Intent;

import app.dialogs.WritePermissionDialog;

public final class OpenTreeRunnable implements Runnable {
    public final Activity activity;

    public OpenTreeRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Activity activity = this.activity;
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            final class OpenTreeAction extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function0<kotlin.Unit> {
                public OpenTreeAction() {
                    super(0);
                }

                @Override
                public kotlin.Unit invoke() {
                    Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                    // This extra asks the picker to show advanced storage locations.
                    intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
                    if (intent.resolveActivity(activity.getPackageManager()) == null) {
                        // If nothing matches the bare intent, a wildcard type is added and
                        // resolution is tried once more.
                        intent.setType("*/*");
                    }
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivityForResult(intent, 102);
                    } else {
                        String string = activity.getString(com.qualedex.screen.capture.R.string.unknown_error_occurred);
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.unknown_error_occurred)");
                        UtilsKt.showToast(activity, string, 0);
                    }
                    return kotlin.Unit.INSTANCE;
                }
            }
            new WritePermissionDialog(activity, false, new OpenTreeAction());
        }
    }
}
