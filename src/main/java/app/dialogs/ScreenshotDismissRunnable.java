/*
 * Runs on the UI thread after a screenshot rename: it calls the rename dialog's callback first,
 * then dismisses the dialog.
 */
package app.dialogs;

public final class ScreenshotDismissRunnable implements Runnable {
    public final ScreenshotRenameClickListener.ScreenshotRenameTask task;

    public ScreenshotDismissRunnable(ScreenshotRenameClickListener.ScreenshotRenameTask screenshotRenameTask) {
        this.task = screenshotRenameTask;
    }

    @Override
    public final void run() {
        this.task.listener.owner.dialog.callback.invoke();
        this.task.listener.owner.alertDialog.dismiss();
    }
}
