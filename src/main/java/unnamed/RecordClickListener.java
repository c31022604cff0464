/*
 * Handles clicks for a RecordFragment, with the action chosen by id. Id 0 asks the user to confirm
 * cancelling a recording that is in progress. Id 1 toggles recording but drops clicks that come
 * too close together. Id 2 sends a pause action to FloatService and flips the fragment's isPaused
 * flag.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.qualedex.screen.capture.R;
import com.qualedex.screen.capture.service.FloatService;
import com.qualedex.screen.capture.ui.fragment.RecordFragment;

import app.ui.listeners.DismissDialogClickListener;
import app.ui.listeners.CancelRecordingClickListener;

public final class RecordClickListener implements View.OnClickListener {
    // Selects which of the three click actions onClick() performs on the target fragment.
    public final int id;
    public final Object target;

    public RecordClickListener(int i, Object obj) {
        this.id = i;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.id;
        if (i != 0) {
            if (i == 1) {
                long elapsedRealtime = SystemClock.elapsedRealtime();
                RecordFragment recordFragment = (RecordFragment) this.target;
                // Despite its name, elapsedSeconds holds the last click time in milliseconds.
                // Example: a previous click at 10000 and a new one at 10250 give 250, so the click
                // is ignored; a new one at 10400 gives 400, so it toggles. The time is stored
                // after every click, even an ignored one, so a run of quick taps keeps being
                // ignored.
                if (elapsedRealtime - recordFragment.elapsedSeconds > 299) {
                    RecordFragment.toggleRecording(recordFragment);
                }
                ((RecordFragment) this.target).elapsedSeconds = SystemClock.elapsedRealtime();
            } else if (i == 2) {
                RecordFragment recordFragment2 = (RecordFragment) this.target;
                Intent intent = new Intent(recordFragment2.getContext(), FloatService.class);
                // FloatService acts on the intent action it receives through startService.
                intent.setAction("com.qualedex.screen.capture.ACT_PAUSE");
                recordFragment2.getContext().startService(intent);
                // Flipped as soon as the intent is sent, so the flag follows clicks and is not
                // confirmed by the service.
                recordFragment2.isPaused = !recordFragment2.isPaused;
            } else {
                // Any id above 2 raises NullPointerException here.
                throw null;
            }
        } else {
            RecordFragment recordFragment3 = (RecordFragment) this.target;
            // When no recording is in progress, the click does nothing.
            if (recordFragment3.isRecording) {
                AlertDialog dialog = new AlertDialog.Builder(recordFragment3.getContext()).create();
                dialog.setTitle(recordFragment3.getResources().getString(R.string.cancel_record_title));
                dialog.setMessage(recordFragment3.getResources().getString(R.string.cancel_record_description));
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(false);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, recordFragment3.getResources().getString(R.string.yes), new CancelRecordingClickListener(dialog, recordFragment3));
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, recordFragment3.getResources().getString(R.string.no), new DismissDialogClickListener(dialog));
                dialog.show();
            }
        }
    }
}
