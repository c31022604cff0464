package app.ui.listeners;

import androidx.appcompat.app.AppCompatActivity;

import com.qualedex.screen.capture.ui.fragment.SaveDirectoryClickListener;

import app.prefs.PrefsKt;
import app.prefs.UtilsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class FolderSelectedCallback extends Lambda<Unit> implements Function1<Boolean, Unit> {
  public final SaveDirectoryClickListener owner;

  public FolderSelectedCallback(SaveDirectoryClickListener owner) {
    super(1);
    this.owner = owner;
  }

  @Override
  public Unit invoke(Boolean selected) {
    // A false result leaves both the preference and its summary unchanged.
    if (((Boolean) selected).booleanValue()) {
      // Store the checked document folder as the save directory and show it in the preference
      AppCompatActivity activity = owner.outer.activity;
      // Falls back to "" when nothing is stored, and that empty value is what gets saved.
      String checkedDocument = PrefsKt.getPrefs(activity).getString("CHECKED_DOCUMENT", "");
      PrefsKt.getPrefs(activity).edit().putString("SAVE_DIRECTORY", checkedDocument).apply();
      // The summary is read back through getSaveFolder rather than from the stored string.
      owner.outer.preference.setSummary(UtilsKt.humanizePath(owner.outer.activity, PrefsKt.getSaveFolder(owner.outer.activity)));
    }
    return Unit.INSTANCE;
  }
}
