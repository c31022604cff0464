/*
 * Builds and shows a dialog for naming a new folder under path, and reports the new folder's path
 * back through callback. The constructor inflates the layout, shows the parent path and hands a
 * CreateFolderDialogSetup to setDialog. That setup later puts FolderCreateClickListener on the OK
 * button, which checks the name and creates the folder. Both the direct route and the SAF route
 * end in notifyCreated.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualedex.screen.capture.R;

import app.prefs.UtilsKt;

public final class CreateFolderDialog {
    public final androidx.appcompat.app.AppCompatActivity activity;
    public final String path;
    public final kotlin.jvm.functions.Function1<String, kotlin.Unit> callback;

    public CreateFolderDialog(androidx.appcompat.app.AppCompatActivity activity, String path, kotlin.jvm.functions.Function1<? super String, kotlin.Unit> callback) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "activity");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(path, "path");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callback, "callback");
        this.activity = activity;
        this.path = path;
        this.callback = (kotlin.jvm.functions.Function1<String, kotlin.Unit>) callback;
        View inflate = activity.getLayoutInflater().inflate(R.layout.dialog_create_new_folder, (ViewGroup) null);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(inflate, "view");
        TextView textView = (TextView) inflate.findViewById(R.id.folder_path);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(textView, "view.folder_path");
        // trimEnd strips every trailing slash before exactly one is appended, so "Movies//" and
        // "Movies" both display as "Movies/".
        textView.setText(kotlin.text.StringsKt.trimEnd(UtilsKt.humanizePath(activity, path), '/') + "/");
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setNegativeButton(R.string.cancel, (DialogInterface.OnClickListener) null);
        // The OK button gets no listener here. Its handler is later set on the button itself,
        // which stops AlertDialog from closing the dialog before the name has been checked.
        builder.setPositiveButton(R.string.ok, (DialogInterface.OnClickListener) null);
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(dialog, "this");
        UtilsKt.setDialog(activity, inflate, dialog, R.string.create_new_folder, "", new CreateFolderDialogSetup(dialog, this, inflate));
    }

    public final void notifyCreated(final androidx.appcompat.app.AlertDialog alertDialog, String newPath) {
        // Trailing slashes are removed before the callback sees the path, and only then is the
        // dialog closed.
        this.callback.invoke(kotlin.text.StringsKt.trimEnd(newPath, '/'));
        alertDialog.dismiss();
    }
}
