/*
 * Builds the rename dialog for a recording, prefilled with the recording's title minus its
 * extension. It also holds the activity, record and callback that the setup, click listener and
 * rename task read later. Wiring the OK button is left to RenameRecordDialogSetup, which is handed
 * to setDialog.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.qualedex.screen.capture.R;

import app.event.RecordEntry;
import app.prefs.UtilsKt;

public final class RenameRecordDialog {
    public final androidx.appcompat.app.AppCompatActivity activity;
    public final RecordEntry record;
    public final kotlin.jvm.functions.Function0<kotlin.Unit> callback;

    public RenameRecordDialog(androidx.appcompat.app.AppCompatActivity activity, RecordEntry recordEntry, kotlin.jvm.functions.Function0<kotlin.Unit> callback) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "activity");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(recordEntry, "record");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callback, "callback");
        this.activity = activity;
        this.record = recordEntry;
        this.callback = callback;
        // The field is prefilled with the title up to its last dot, or the whole title when it has
        // no dot, so "clip.mp4" shows "clip".
        View inflate = activity.getLayoutInflater().inflate(R.layout.dialog_rename_recording, (ViewGroup) null);
        ((EditText) inflate.findViewById(R.id.et_rename_record_title)).setText(kotlin.text.StringsKt.substringBeforeLast(recordEntry.title, '.', recordEntry.title));
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setNegativeButton(R.string.cancel, (DialogInterface.OnClickListener) null);
        // The button gets no listener here, so it does not close the dialog by itself;
        // RenameRecordDialogSetup attaches the real handler.
        builder.setPositiveButton(R.string.ok, (DialogInterface.OnClickListener) null);
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(inflate, "mView");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(dialog, "this");
        UtilsKt.setDialog(activity, inflate, dialog, R.string.rename, "", new RenameRecordDialogSetup(dialog, this, inflate));
    }
}
