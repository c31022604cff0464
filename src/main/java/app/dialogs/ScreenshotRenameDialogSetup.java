package app.dialogs;

import android.view.View;
import android.widget.EditText;

import com.qualedex.screen.capture.R;

import app.prefs.UtilsKt;

public final class ScreenshotRenameDialogSetup extends p.l.c.i_2 implements p.l.b.a<p.g> {
    public final k.b.c.i_2 alertDialog;
    public final ScreenshotRenameDialog dialog;
    public final View view;

    public ScreenshotRenameDialogSetup(k.b.c.i_2 alertDialog, ScreenshotRenameDialog screenshotRenameDialog, View view) {
        super(0);
        this.alertDialog = alertDialog;
        this.dialog = screenshotRenameDialog;
        this.view = view;
    }

    /**
     * Shows the keyboard for the title field. Button -1, the positive button, gets
     * ScreenshotRenameClickListener, which validates the name before any rename.
     */
    @Override
    public Object invoke() {
        k.b.c.i_2 alertDialog = this.alertDialog;
        View rootView = this.view;
        p.l.c.h.d(rootView, "view");
        EditText editText = (EditText) rootView.findViewById(R.id.et_rename_record_title);
        p.l.c.h.d(editText, "view.et_rename_record_title");
        UtilsKt.showKeyboard(alertDialog, editText);
        alertDialog.d(-1).setOnClickListener(new ScreenshotRenameClickListener(this));
        return p.g.a;
    }
}
