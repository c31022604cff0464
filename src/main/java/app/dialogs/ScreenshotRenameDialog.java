/*
 * Builds the rename dialog for a screenshot, reusing the recording rename layout and its title
 * field, and prefills the field with the screenshot's title minus its extension. The activity,
 * screenshot and callback kept here are read later by the setup, the click listener and the rename
 * task. Wiring the OK button is left to ScreenshotRenameDialogSetup, passed to setDialog.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.qualedex.screen.capture.R;

import app.event.ScreenshotEntry;
import app.prefs.UtilsKt;

public final class ScreenshotRenameDialog {
    public final androidx.appcompat.app.AppCompatActivity activity;
    public final ScreenshotEntry screenshot;
    public final kotlin.jvm.functions.Function0<kotlin.Unit> callback;

    public ScreenshotRenameDialog(androidx.appcompat.app.AppCompatActivity activity, ScreenshotEntry screenshotEntry, kotlin.jvm.functions.Function0<kotlin.Unit> callback) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "activity");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(screenshotEntry, "screenshot");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callback, "callback");
        this.activity = activity;
        this.screenshot = screenshotEntry;
        this.callback = callback;
        // The field shows the title up to its last dot, or the full title when there is no dot, so
        // "shot.png" appears as "shot".
        View inflate = activity.getLayoutInflater().inflate(R.layout.dialog_rename_recording, (ViewGroup) null);
        ((EditText) inflate.findViewById(R.id.et_rename_record_title)).setText(kotlin.text.StringsKt.substringBeforeLast(screenshotEntry.title, '.', screenshotEntry.title));
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setNegativeButton(R.string.cancel, (DialogInterface.OnClickListener) null);
        // A null listener plus a later direct button handler means a bad name does not close the
        // dialog on its own.
        builder.setPositiveButton(R.string.ok, (DialogInterface.OnClickListener) null);
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(inflate, "view");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(dialog, "this");
        UtilsKt.setDialog(activity, inflate, dialog, R.string.rename, "", new ScreenshotRenameDialogSetup(dialog, this, inflate));
    }
}
