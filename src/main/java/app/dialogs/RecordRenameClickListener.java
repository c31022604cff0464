/*
 * Handles OK in the recording rename dialog. It checks the typed name, starts the rename as a
 * background task and may show an interstitial ad. RecordRenameTask renames while keeping the
 * recording's existing extension, through a media content update when isQOrLater holds and through
 * renameFile otherwise. When the task ends it posts RecordDismissRunnable to the UI thread to call
 * back and close the dialog, so the dialog stays open while the rename runs.
 */
package app.dialogs;

import android.content.ContentValues;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.ads.InterstitialAd;
import com.qualedex.screen.capture.R;

import java.io.File;

import app.ads.util.InterstitialHolder;
import app.event.RecordEntry;
import app.prefs.PrefsKt;
import app.prefs.UtilsKt;

public final class RecordRenameClickListener implements View.OnClickListener {
    public final RenameRecordDialogSetup owner;

    public RecordRenameClickListener(RenameRecordDialogSetup renameRecordDialogSetup) {
        this.owner = renameRecordDialogSetup;
    }

    // Renames the recording in the background, then closes the dialog on the UI thread
    final class RecordRenameTask extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function0<kotlin.Unit> {
        final RecordRenameClickListener listener = RecordRenameClickListener.this;
        /**
         * The trimmed name the user typed, already checked by onClick.
         */
        final String title;

        RecordRenameTask(String title) {
            super(0);
            this.title = title;
        }

        @Override
        public kotlin.Unit invoke() {
            if (UtilsKt.isQOrLater()) {
                RenameRecordDialog renameRecordDialog = listener.owner.dialog;
                RecordEntry recordEntry = renameRecordDialog.record;
                String fileExtension = UtilsKt.getFileExtension(recordEntry.title);
                // The extension always comes from the existing title. If getFileExtension gives
                // "mp4", then "trip" and "trip.mp4" both become "trip.mp4", while "trip.mov"
                // becomes "trip.mov.mp4".
                String baseName = kotlin.text.StringsKt.removeSuffix(title, "." + fileExtension);
                String newName = baseName + "." + fileExtension;
                ContentValues contentValues = new ContentValues();
                // The title column gets the text before the first dot, or the whole name if there
                // is none, so "my.trip" stores "my". The display-name column gets the full name
                // with extension.
                contentValues.put("title", kotlin.text.StringsKt.substringBefore(title, '.', title));
                contentValues.put("_display_name", newName);
                // With no selection, the update targets only the row named by the content URI
                // built from the record id.
                renameRecordDialog.activity.getContentResolver().update(UtilsKt.getVideoUri(recordEntry.id), contentValues, (String) null, (String[]) null);
            } else {
                RenameRecordDialog renameRecordDialog = listener.owner.dialog;
                RecordEntry recordEntry = renameRecordDialog.record;
                String fileExtension = UtilsKt.getFileExtension(recordEntry.title);
                String oldPath = recordEntry.path;
                String baseName = kotlin.text.StringsKt.removeSuffix(title, "." + fileExtension);
                String newName = baseName + "." + fileExtension;
                // The renamed file stays in the old file's folder; only the name part changes.
                String absolutePath = new File(UtilsKt.getParentPath(oldPath), newName).getAbsolutePath();
                androidx.appcompat.app.AppCompatActivity activity = renameRecordDialog.activity;
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(absolutePath, "newPath");
                UtilsKt.renameFile(activity, oldPath, absolutePath, null);
            }
            // Dismissing touches the UI, so it is posted to the UI thread instead of being done
            // from this background task.
            listener.owner.dialog.activity.runOnUiThread(new RecordDismissRunnable(this));
            return kotlin.Unit.INSTANCE;
        }
    }

    @Override
    public final void onClick(View view) {
        View rootView = this.owner.view;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(rootView, "mView");
        EditText editText = (EditText) rootView.findViewById(R.id.et_rename_record_title);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(editText, "mView.et_rename_record_title");
        String trimmedValue = UtilsKt.getTrimmedValue(editText);
        if (trimmedValue.length() == 0) {
            RenameRecordDialog renameRecordDialog = this.owner.dialog;
            String string = renameRecordDialog.activity.getString(R.string.enter_name);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string, "activity.getString(R.string.enter_name)");
            UtilsKt.showToastDefault(renameRecordDialog.activity, string, 0);
        } else if (!UtilsKt.isValidFileName(trimmedValue)) {
            RenameRecordDialog renameRecordDialog2 = this.owner.dialog;
            String string2 = renameRecordDialog2.activity.getString(R.string.invalid_name);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string2, "activity.getString(R.string.invalid_name)");
            UtilsKt.showToastDefault(renameRecordDialog2.activity, string2, 0);
        } else {
            // The rename runs in the background while the ad check below runs at once, so an ad
            // may appear before the rename has finished.
            UtilsKt.runInBackground(new RecordRenameTask(trimmedValue));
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
