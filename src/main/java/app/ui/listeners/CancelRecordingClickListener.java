/*
 * Handles the confirming button of a cancel-recording dialog. It sends the cancel action to
 * FloatService and clears the fragment's paused and recording flags. It then returns the buttons
 * to their idle state: only on Nougat or later is the pause icon reset and the button hidden,
 * while the record icon is always restored and the cancel button always hidden. An interstitial
 * may be shown before the dialog is dismissed last.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.qualedex.screen.capture.R;
import com.qualedex.screen.capture.service.FloatService;
import com.qualedex.screen.capture.ui.fragment.RecordFragment;

import app.ads.util.InterstitialHolder;
import app.prefs.PrefsKt;
import app.prefs.UtilsKt;

public final class CancelRecordingClickListener implements DialogInterface.OnClickListener {
  public final AlertDialog dialog;
  public final RecordFragment fragment;

  public CancelRecordingClickListener(AlertDialog dialog, RecordFragment fragment) {
    this.dialog = dialog;
    this.fragment = fragment;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int which) {
    RecordFragment fragment = this.fragment;
    Intent intent = new Intent(fragment.getContext(), FloatService.class);
    intent.setAction("com.qualedex.screen.capture.ACT_CANCEL");
    fragment.getContext().startService(intent);
    fragment.isPaused = false;
    fragment.isRecording = false;
    if (UtilsKt.isNougatOrLater()) {
      ((FloatingActionButton) fragment.findViewById(R.id.bt_pause)).setImageDrawable(fragment.getPauseIcon());
      FloatingActionButton view = (FloatingActionButton) fragment.findViewById(R.id.bt_pause);
      UtilsKt.invisible(view);
    }
    ((FloatingActionButton) fragment.findViewById(R.id.bt_record)).setImageDrawable(fragment.getRecordIcon());
    FloatingActionButton view2 = (FloatingActionButton) fragment.findViewById(R.id.bt_cancel);
    UtilsKt.invisible(view2);
    AlertDialog dialog = this.dialog;
    Context context = dialog.getContext();
    // Show the loaded interstitial unless ads are turned off
    InterstitialAd interstitialAd = InterstitialHolder.interstitialAd;
    // The ad is shown only when one exists, has loaded and the user is not pro; otherwise
    // cancelling goes on without an ad.
    if (interstitialAd != null && !PrefsKt.isPro(context) && interstitialAd.isLoaded()) {
      interstitialAd.show();
    }
    // Dismisses the dialog stored at construction, not the dialogInterface passed to onClick.
    dialog.dismiss();
  }
}
