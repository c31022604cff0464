package app.dialogs;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.qualedex.screen.capture.R;

import app.event.ScreenshotEntry;
import app.prefs.UtilsKt;

/**
 * Rename dialog for a screenshot. callback runs on the UI thread once the background rename
 * returns.
 */
public final class ScreenshotRenameDialog {
    public final k.b.c.j_2 activity;
    public final ScreenshotEntry screenshot;
    public final p.l.b.a<p.g> callback;

    public ScreenshotRenameDialog(k.b.c.j_2 activity, ScreenshotEntry screenshotEntry, p.l.b.a<p.g> callback) {
        p.l.c.h.e(activity, "activity");
        p.l.c.h.e(screenshotEntry, "screenshot");
        p.l.c.h.e(callback, "callback");
        this.activity = activity;
        this.screenshot = screenshotEntry;
        this.callback = callback;
        // Reuses the recording rename layout. The field is prefilled from the title, and on save
        // the old extension is always appended.
        View inflate = activity.getLayoutInflater().inflate(R.layout.dialog_rename_recording, (ViewGroup) null);
        ((EditText) inflate.findViewById(R.id.et_rename_record_title)).setText(p.p.e.t(screenshotEntry.title, '.', (String) null, 2));
        k.b.c.i_2.a builder = new k.b.c.i_2.a(activity);
        builder.b(R.string.cancel, (DialogInterface.OnClickListener) null);
        // OK gets a null listener here; ScreenshotRenameDialogSetup installs the real handler.
        builder.c(R.string.ok, (DialogInterface.OnClickListener) null);
        k.b.c.i_2 dialog = builder.a();
        p.l.c.h.d(inflate, "view");
        p.l.c.h.d(dialog, "this");
        UtilsKt.setDialog(activity, inflate, dialog, R.string.rename, null, new ScreenshotRenameDialogSetup(dialog, this, inflate), 8);
    }
}
