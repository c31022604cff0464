package app.dialogs;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualedex.screen.capture.R;

import app.prefs.UtilsKt;

/**
 * Asks for a folder name under path and passes the created folder's path to callback.
 */
public final class CreateFolderDialog {
    public final k.b.c.j_2 activity;
    public final String path;
    public final p.l.b.l_2<String, p.g> callback;

    public CreateFolderDialog(k.b.c.j_2 activity, String path, p.l.b.l_2<? super String, p.g> callback) {
        p.l.c.h.e(activity, "activity");
        p.l.c.h.e(path, "path");
        p.l.c.h.e(callback, "callback");
        this.activity = activity;
        this.path = path;
        this.callback = (p.l.b.l_2<String, p.g>) callback;
        View inflate = activity.getLayoutInflater().inflate(R.layout.dialog_create_new_folder, (ViewGroup) null);
        p.l.c.h.d(inflate, "view");
        TextView textView = (TextView) inflate.findViewById(R.id.folder_path);
        p.l.c.h.d(textView, "view.folder_path");
        textView.setText(p.p.e.v(UtilsKt.humanizePath(activity, path), '/') + "/");
        k.b.c.i_2.a builder = new k.b.c.i_2.a(activity);
        // Both buttons get null listeners here; CreateFolderDialogSetup later gives the OK button
        // its real handler.
        builder.b(R.string.cancel, (DialogInterface.OnClickListener) null);
        builder.c(R.string.ok, (DialogInterface.OnClickListener) null);
        k.b.c.i_2 dialog = builder.a();
        p.l.c.h.d(dialog, "this");
        // CreateFolderDialogSetup is handed to setDialog so it can wire up the keyboard and the OK
        // button.
        UtilsKt.setDialog(activity, inflate, dialog, R.string.create_new_folder, null, new CreateFolderDialogSetup(dialog, this, inflate), 8);
    }

    /**
     * Runs the callback before dismissing. Both the direct mkdirs route and FolderCreateCallback
     * end here.
     */
    public final void notifyCreated(final k.b.c.i_2 alertDialog, String newPath) {
        this.callback.c(p.p.e.v(newPath, '/'));
        alertDialog.dismiss();
    }
}
