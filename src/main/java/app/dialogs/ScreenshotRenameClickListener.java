/*
 * Handles OK in the screenshot rename dialog. It rejects an empty or invalid name with a toast,
 * otherwise starts ScreenshotRenameTask in the background and may show an interstitial ad. The
 * task keeps the screenshot's existing extension and renames through an image content update when
 * isQOrLater holds, or through renameFile otherwise. It then posts ScreenshotDismissRunnable to
 * the UI thread, so the dialog closes only after the rename step returns.
 */
package app.dialogs;

import android.content.ContentValues;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.ads.InterstitialAd;
import com.qualedex.screen.capture.R;

import java.io.File;

import app.ads.util.InterstitialHolder;
import app.event.ScreenshotEntry;
import app.prefs.PrefsKt;
import app.prefs.UtilsKt;

public final class ScreenshotRenameClickListener implements View.OnClickListener {
    public final ScreenshotRenameDialogSetup owner;

    public ScreenshotRenameClickListener(ScreenshotRenameDialogSetup screenshotRenameDialogSetup) {
        this.owner = screenshotRenameDialogSetup;
    }

    // Renames the screenshot in the background, then closes the dialog on the UI thread
    final class ScreenshotRenameTask extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function0<kotlin.Unit> {
        final ScreenshotRenameClickListener listener = ScreenshotRenameClickListener.this;
        /**
         * The trimmed, already checked name from onClick.
         */
        final String title;

        ScreenshotRenameTask(String title) {
            super(0);
            this.title = title;
        }

        @Override
        public kotlin.Unit invoke() {
            if (UtilsKt.isQOrLater()) {
                ScreenshotRenameDialog screenshotRenameDialog = listener.owner.dialog;
                ScreenshotEntry screenshotEntry = screenshotRenameDialog.screenshot;
                String fileExtension = UtilsKt.getFileExtension(screenshotEntry.title);
                // If getFileExtension gives "png" for the current title, then "beach" and
                // "beach.png" both end as "beach.png", while "beach.jpg" becomes "beach.jpg.png".
                String baseName = kotlin.text.StringsKt.removeSuffix(title, "." + fileExtension);
                String newName = baseName + "." + fileExtension;
                ContentValues contentValues = new ContentValues();
                // The title column keeps the text before the first dot, or the whole name without
                // one; the display-name column gets the name with extension.
                contentValues.put("title", kotlin.text.StringsKt.substringBefore(title, '.', title));
                contentValues.put("_display_name", newName);
                // The null selection leaves the content URI built from the screenshot id as the
                // only target of the update.
                screenshotRenameDialog.activity.getContentResolver().update(UtilsKt.getImageUri(screenshotEntry.id), contentValues, (String) null, (String[]) null);
            } else {
                ScreenshotRenameDialog screenshotRenameDialog = listener.owner.dialog;
                ScreenshotEntry screenshotEntry = screenshotRenameDialog.screenshot;
                String fileExtension = UtilsKt.getFileExtension(screenshotEntry.title);
                String oldPath = screenshotEntry.path;
                String baseName = kotlin.text.StringsKt.removeSuffix(title, "." + fileExtension);
                String newName = baseName + "." + fileExtension;
                // The new name is placed in the old file's parent folder, so the screenshot is
                // renamed in place and not moved.
                String absolutePath = new File(UtilsKt.getParentPath(oldPath), newName).getAbsolutePath();
                androidx.appcompat.app.AppCompatActivity activity = screenshotRenameDialog.activity;
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(absolutePath, "newPath");
                UtilsKt.renameFile(activity, oldPath, absolutePath, null);
            }
            // Posted because dismissing the dialog and calling back must happen on the UI thread,
            // not on this background task.
            listener.owner.dialog.activity.runOnUiThread(new ScreenshotDismissRunnable(this));
            return kotlin.Unit.INSTANCE;
        }
    }

    @Override
    public final void onClick(View view) {
        View rootView = this.owner.view;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(rootView, "view");
        EditText editText = (EditText) rootView.findViewById(R.id.et_rename_record_title);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(editText, "view.et_rename_record_title");
        String trimmedValue = UtilsKt.getTrimmedValue(editText);
        if (trimmedValue.length() == 0) {
            ScreenshotRenameDialog screenshotRenameDialog = this.owner.dialog;
            String string = screenshotRenameDialog.activity.getString(R.string.enter_name);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string, "activity.getString(R.string.enter_name)");
            UtilsKt.showToastDefault(screenshotRenameDialog.activity, string, 0);
        } else if (!UtilsKt.isValidFileName(trimmedValue)) {
            ScreenshotRenameDialog screenshotRenameDialog2 = this.owner.dialog;
            String string2 = screenshotRenameDialog2.activity.getString(R.string.invalid_name);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string2, "activity.getString(R.string.invalid_name)");
            UtilsKt.showToastDefault(screenshotRenameDialog2.activity, string2, 0);
        } else {
            // The ad check below runs right away, without waiting for the background rename.
            UtilsKt.runInBackground(new ScreenshotRenameTask(trimmedValue));
            androidx.appcompat.app.AppCompatActivity activity = this.owner.dialog.activity;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "$this$showInterstitial");
            InterstitialAd interstitialAd = InterstitialHolder.interstitialAd;
            // An ad is shown only when one is held and loaded and isPro is false for this
            // activity.
            if (interstitialAd != null && !PrefsKt.isPro(activity) && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }
}
