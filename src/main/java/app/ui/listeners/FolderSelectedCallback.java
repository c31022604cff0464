package app.ui.listeners;

import androidx.appcompat.app.AppCompatActivity;

import androidx.preference.Preference;

import app.prefs.PrefsKt;
import app.prefs.UtilsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class FolderSelectedCallback extends Lambda<Unit> implements Function1<Boolean, Unit> {
  public final AppCompatActivity activity;
  public final Preference preference;

  public FolderSelectedCallback(AppCompatActivity activity, Preference preference) {
    super(1);
    this.activity = activity;
    this.preference = preference;
  }

  @Override
  public Unit invoke(Boolean selected) {
    // A false result leaves both the preference and its summary unchanged.
    if (((Boolean) selected).booleanValue()) {
      // Store the checked document folder as the save directory and show it in the preference
      // Falls back to "" when nothing is stored, and that empty value is what gets saved.
      String checkedDocument = PrefsKt.getSharedPref(activity).getString("CHECKED_DOCUMENT", "");
      PrefsKt.getSharedPref(activity).edit().putString("SAVE_DIRECTORY", checkedDocument).apply();
      // The summary is read back through getSaveFolder rather than from the stored string.
      preference.setSummary(UtilsKt.humanizePath(activity, PrefsKt.getSaveFolder(activity)));
    }
    return Unit.INSTANCE;
  }
}
