package app.dialogs;

import android.view.View;
import android.widget.EditText;

import com.qualedex.screen.capture.R;

import app.prefs.UtilsKt;

public final class CreateFolderDialogSetup extends p.l.c.i_2 implements p.l.b.a<p.g> {
    public final k.b.c.i_2 alertDialog;
    public final CreateFolderDialog dialog;
    public final View view;

    public CreateFolderDialogSetup(k.b.c.i_2 alertDialog, CreateFolderDialog createFolderDialog, View view) {
        super(0);
        this.alertDialog = alertDialog;
        this.dialog = createFolderDialog;
        this.view = view;
    }

    /**
     * Shows the keyboard for the name field. Button -1 is the positive button, and its listener
     * becomes FolderCreateClickListener, which validates before anything is created.
     */
    @Override
    public Object invoke() {
        k.b.c.i_2 alertDialog = this.alertDialog;
        View rootView = this.view;
        p.l.c.h.d(rootView, "view");
        EditText editText = (EditText) rootView.findViewById(R.id.folder_name);
        p.l.c.h.d(editText, "view.folder_name");
        UtilsKt.showKeyboard(alertDialog, editText);
        alertDialog.d(-1).setOnClickListener(new FolderCreateClickListener(this));
        return p.g.a;
    }
}
