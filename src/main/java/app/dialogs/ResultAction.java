/*
 * Handles a tap on a picker item. A folder is opened by making it the current path and reloading
 * the list; a file is accepted only when the picker is set to select files.
 */
package app.dialogs;

import app.event.FileItem;

public final class ResultAction extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function1<Object, kotlin.Unit> {
    public final FilePickerDialog host;

    public ResultAction(FilePickerDialog filePickerDialog) {
        super(1);
        this.host = filePickerDialog;
    }

    @Override
    public kotlin.Unit invoke(Object obj) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(obj, "it");
        FileItem fileItem = (FileItem) obj;
        if (fileItem.isDirectory) {
            host.setCurrentPath(fileItem.path);
            host.refreshItems();
        } else {
            FilePickerDialog filePickerDialog = host;
            // When selectFiles is false, a tapped file is ignored and nothing changes.
            if (filePickerDialog.selectFiles) {
                filePickerDialog.setCurrentPath(fileItem.path);
                host.confirmSelection();
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
