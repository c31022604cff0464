/*
 * Runs on the UI thread after a recording rename: it calls the rename dialog's callback, then
 * dismisses the dialog.
 */
package app.dialogs;

public final class RecordDismissRunnable implements Runnable {
    public final RecordRenameClickListener.RecordRenameTask task;

    public RecordDismissRunnable(RecordRenameClickListener.RecordRenameTask recordRenameTask) {
        this.task = recordRenameTask;
    }

    @Override
    public final void run() {
        this.task.listener.owner.dialog.callback.invoke();
        this.task.listener.owner.alertDialog.dismiss();
    }
}
