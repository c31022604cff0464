/*
 * Lists one folder for FilePickerDialog, which runs this off the UI thread through
 * runInBackground. Each entry of the owner's current path becomes a FileItem built with the
 * owner's activity, in the order listFiles returns. The whole list is then passed to
 * ListLoadAction.
 */
package app.dialogs;

import java.io.File;
import java.util.ArrayList;

import app.event.FileItem;
import app.prefs.UtilsKt;

/**
 * Lists the owner's current folder and hands the items to ListLoadAction.
 */
public final class ItemsLoadTask extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final FilePickerDialog owner;

    public ItemsLoadTask(FilePickerDialog filePickerDialog) {
        super(0);
        this.owner = filePickerDialog;
    }

    @Override
    public kotlin.Unit invoke() {
        ArrayList<FileItem> items = new ArrayList<>();
        // listFiles returns null when the path is not a readable directory, for example after the
        // folder was deleted; items then stays empty, and the empty list is still handed on.
        File[] files = new File(owner.getCurrentPath()).listFiles();
        if (files != null) {
            for (File file : files) {
                items.add(UtilsKt.toFileDirItem(file, owner.activity));
            }
        }
        new ListLoadAction(this).invoke(items);
        return kotlin.Unit.INSTANCE;
    }
}
