package app.dialogs;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.qualedex.screen.capture.R;

import app.event.RecordEntry;
import app.prefs.UtilsKt;

/**
 * Rename dialog for a recording. callback runs on the UI thread once the background rename
 * returns.
 */
public final class RenameRecordDialog {
    public final k.b.c.j_2 activity;
    public final RecordEntry record;
    public final p.l.b.a<p.g> callback;

    public RenameRecordDialog(k.b.c.j_2 activity, RecordEntry recordEntry, p.l.b.a<p.g> callback) {
        p.l.c.h.e(activity, "activity");
        p.l.c.h.e(recordEntry, "record");
        p.l.c.h.e(callback, "callback");
        this.activity = activity;
        this.record = recordEntry;
        this.callback = callback;
        // The field is prefilled from the record title. On save the old extension is always
        // appended to whatever is typed.
        View inflate = activity.getLayoutInflater().inflate(R.layout.dialog_rename_recording, (ViewGroup) null);
        ((EditText) inflate.findViewById(R.id.et_rename_record_title)).setText(p.p.e.t(recordEntry.title, '.', (String) null, 2));
        k.b.c.i_2.a builder = new k.b.c.i_2.a(activity);
        builder.b(R.string.cancel, (DialogInterface.OnClickListener) null);
        // OK gets a null listener here; RenameRecordDialogSetup installs the real handler.
        builder.c(R.string.ok, (DialogInterface.OnClickListener) null);
        k.b.c.i_2 dialog = builder.a();
        p.l.c.h.d(inflate, "mView");
        p.l.c.h.d(dialog, "this");
        UtilsKt.setDialog(activity, inflate, dialog, R.string.rename, null, new RenameRecordDialogSetup(dialog, this, inflate), 8);
    }
}
