package app.dialogs;

import app.event.FileItem;

import java.util.List;

public final class ListLoadAction extends p.l.c.i_2 implements p.l.b.l_2<List<? extends FileItem>, p.g> {
    public final ItemsLoadTask host;

    public ListLoadAction(ItemsLoadTask loadTask) {
        super(1);
        this.host = loadTask;
    }

    @Override
    public Object c(Object obj) {
        List list = (List) obj;
        p.l.c.h.e(list, "it");
        // Hands the list to PickerSetupTask through runOnUiThread, so setup runs on the UI thread
        // whatever thread delivered the list.
        host.owner.activity.runOnUiThread(new PickerSetupTask(this, list));
        return p.g.a;
    }
}
