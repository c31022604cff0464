/*
 * Ends the adapter's action mode first and then asks its refresh listener to reload the records,
 * as a no-argument Kotlin function object.
 */
package app.gallery.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ResetListAction extends Lambda<Unit> implements Function0<Unit> {
    public final RecordSelectionAdapter adapter;
    public ResetListAction(final RecordSelectionAdapter recordSelectionAdapter) {
        super(0);
        this.adapter = recordSelectionAdapter;
    }
    @Override
    public Unit invoke() {
        this.adapter.finishActionMode();
        this.adapter.refreshListener.reloadRecords();
        return Unit.INSTANCE;
    }
}
