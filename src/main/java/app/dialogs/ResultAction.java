package app.dialogs;

import app.event.FileItem;

public final class ResultAction extends p.l.c.i_2 implements p.l.b.l_2<Object, p.g> {
    public final FilePickerDialog host;

    public ResultAction(FilePickerDialog filePickerDialog) {
        super(1);
        this.host = filePickerDialog;
    }

    @Override
    public Object c(Object obj) {
        p.l.c.h.e(obj, "it");
        FileItem fileItem = (FileItem) obj;
        // A directory is entered and the list reloaded. A file is taken as the result only when
        // selectFiles is set; otherwise the tap does nothing.
        if (fileItem.isDirectory) {
            host.setCurrentPath(fileItem.path);
            host.refreshItems();
        } else {
            FilePickerDialog filePickerDialog = host;
            if (filePickerDialog.selectFiles) {
                // The file path is stored as currentPath before confirmSelection runs.
                filePickerDialog.setCurrentPath(fileItem.path);
                host.confirmSelection();
            }
        }
        return p.g.a;
    }
}
