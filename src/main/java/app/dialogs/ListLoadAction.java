/*
 * Receives the loaded list of FileItems for the picker and posts a PickerSetupTask carrying it to
 * the activity's UI thread. The view updates therefore happen there, whichever thread delivered
 * the list.
 */
package app.dialogs;

import app.event.FileItem;

import java.util.List;

public final class ListLoadAction extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function1<List<? extends FileItem>, kotlin.Unit> {
    public final ItemsLoadTask host;

    public ListLoadAction(ItemsLoadTask loadTask) {
        super(1);
        this.host = loadTask;
    }

    @Override
    public kotlin.Unit invoke(List<? extends FileItem> obj) {
        List list = (List) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(list, "it");
        host.owner.activity.runOnUiThread(new PickerSetupTask(this, list));
        return kotlin.Unit.INSTANCE;
    }
}
