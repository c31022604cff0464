/*
 * Deletes the recordings selected in a RecordSelectionAdapter through runInBackground, then
 * updates the adapter's list on the UI thread. Once that work has been handed off, it shows the
 * loaded interstitial ad to users who are not pro. The background part remembers where the entry
 * with id 0 sat, collects the selected entries and their positions, and deletes each one from
 * MediaStore or from disk. If the entry with id 0 was among the deleted ones, the entry now at its
 * old index, or else the last one, is reported as selected.
 */
package app.gallery.ui;

import android.net.Uri;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.util.InterstitialHolder;
import app.event.RecordEntry;
import app.prefs.PrefsKt;
import app.prefs.UtilsKt;

import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ShowInterstitialAction2 extends Lambda<Unit> implements Function0<Unit> {
    public final RecordSelectionAdapter adapter;
    public ShowInterstitialAction2(final RecordSelectionAdapter recordSelectionAdapter) {
        super(0);
        this.adapter = recordSelectionAdapter;
    }
    @Override
    public Unit invoke() {
        UtilsKt.runInBackground(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                final RecordSelectionAdapter host = adapter;
                // With nothing selected, no deletion or list update happens, though the ad check
                // below still runs.
                if (!host.selectedIds.isEmpty()) {
                    // index of the record with id 0, or -1 when there is none
                    Iterator<RecordEntry> recordIterator = host.records.iterator();
                    int intValue = 0;
                    while (true) {
                        if (!recordIterator.hasNext()) {
                            intValue = -1;
                            break;
                        }
                        if (recordIterator.next().id == 0) break;
                        intValue++;
                    }
                    // Taken before any removal, so it is the entry's old index; it becomes -1 if
                    // no entry had id 0.
                    final int newRecordingIndex = intValue;
                    final ArrayList<RecordEntry> list = new ArrayList<>();
                    for (final RecordEntry record : host.records) {
                        if ((host.selectedIds.contains(record.id))) {
                            list.add(record);
                        }
                    }
                    // Positions are captured now, before records change, so removeItems later gets
                    // the rows as they were displayed.
                    final ArrayList selectedItems = host.getSelectedPositions(true);
                    // When isQOrLater holds, rows are deleted by _id from the external_primary video
                    // collection. Otherwise the file at each record's path is deleted.
                    if (UtilsKt.isQOrLater()) {
                        for (final RecordEntry record : list) {
                            Uri fileUri = MediaStore.Video.Media.getContentUri("external_primary");
                            String[] selectionArgs = { String.valueOf(record.id) };
                            // The id is passed as a selection argument instead of being placed
                            // into the where clause text.
                            host.activity.getContentResolver().delete(fileUri, "_id = ?", selectionArgs);
                        }
                    } else {
                        for (final RecordEntry record : list) {
                            UtilsKt.deleteFile(host.activity, UtilsKt.toFileDirItem(new File(record.path), host.activity), false, null);
                        }
                    }
                    host.activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            // The adapter's list changes only on the UI thread, with its rows.
                            host.records.removeAll(list);
                            // When nothing is left, the list is reloaded and action mode ends,
                            // instead of removing single rows.
                            if (host.records.isEmpty()) {
                                host.refreshListener.reloadRecords();
                                host.finishActionMode();
                            } else {
                                host.removeItems(selectedItems);
                                // collectionSizeOrDefault returns the list's size here, so ids
                                // starts with one slot per deleted record.
                                ArrayList<Integer> ids = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(list, 10));
                                for (final RecordEntry record : list) {
                                    ids.add(record.id);
                                }
                                if (ids.contains(0)) {
                                    // Clamped to the new last index. For example, an old index of
                                    // 2 with two records left gives min(2, 1) = 1. records is
                                    // non-empty in this branch, so the index is at least 0.
                                    final int index = Math.min(newRecordingIndex, host.records.size() - 1);
                                    final RecordEntry last = host.records.get(index);
                                    host.refreshListener.onRecordSelected(last);
                                }
                            }
                        }
                    });
                }
                return Unit.INSTANCE;
            }
        });
        AppCompatActivity activity = adapter.activity;
        InterstitialAd interstitialAd = InterstitialHolder.interstitialAd;
        // Shown only when an ad object exists, the user is not pro, and the ad has finished
        // loading.
        if (interstitialAd != null && !PrefsKt.isPro(activity) && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        return Unit.INSTANCE;
    }
}
