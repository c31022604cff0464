/*
 * Runs after a rename's rescan completes. It removes the old path from the media store, then
 * reports success to the rename's callback on the UI thread through ReportSuccessRunnable.
 */
package app.prefs;

public final class DeleteDoneAction extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final RenameDocumentAction owner;

    public DeleteDoneAction(RenameDocumentAction renameDocumentAction) {
        super(0);
        this.owner = renameDocumentAction;
    }

    @Override
    public kotlin.Unit invoke() {
        RenameDocumentAction renameDocumentAction = this.owner;
        UtilsKt.deleteFromMediaStore(renameDocumentAction.activity, renameDocumentAction.oldPath);
        // The success report is posted only after the media store removal has returned.
        this.owner.activity.runOnUiThread(new ReportSuccessRunnable(this));
        return kotlin.Unit.INSTANCE;
    }
}
