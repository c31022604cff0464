/*
 * Deletes the screenshots selected in a ScreenshotAdapter, reaching the adapter through the
 * ShowInterstitialAction that created it and starts it in the background. With an empty selection
 * it does nothing. Otherwise it records where the entry with id 0 sits, gathers the selected
 * entries in list order and their positions, and deletes each one. It then posts a
 * RefreshListRunnable to the UI thread with those positions, those entries and that index.
 */
package app.gallery.ui;

import android.net.Uri;
import android.provider.MediaStore;

import app.event.ScreenshotEntry;
import app.prefs.UtilsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class DeleteRecordsAction extends Lambda<Unit> implements Function0<Unit> {

    public final ShowInterstitialAction owner;

    public DeleteRecordsAction(ShowInterstitialAction owner) {
        super(0);
        this.owner = owner;
    }

    @Override
    public Unit invoke() {
        ScreenshotAdapter adapter = this.owner.owner;
        if (!adapter.selectedIds.isEmpty()) {
            // Position of the screenshot with id 0, or -1 if there is none
            Iterator it = adapter.screenshots.iterator();
            // The position is taken before anything is removed, so it refers to the list as
            // currently shown; for entries with ids 5, 0 and 9 it is 1.
            int i = 0;
            while (true) {
                if (!it.hasNext()) {
                    i = -1;
                    break;
                }
                if (((ScreenshotEntry) it.next()).id == 0) {
                    break;
                }
                i++;
            }
            Collection selectedScreenshots = new ArrayList();
            for (Object obj : (Iterable) adapter.screenshots) {
                if (adapter.selectedIds.contains(((ScreenshotEntry) obj).id)) {
                    selectedScreenshots.add(obj);
                }
            }

            ArrayList selectedPositions = adapter.getSelectedPositions(true);
            // On Android Q or later, each entry's id is matched against the MediaStore _id column
            // of the primary external volume. Earlier versions delete the file at the entry's path
            // instead.
            if (UtilsKt.isQOrLater()) {
                for (ScreenshotEntry screenshot : (ArrayList<ScreenshotEntry>) selectedScreenshots) {
                    Uri baseUri = MediaStore.Images.Media.getContentUri("external_primary");
                    String selection = "_id = ?";
                    String[] selectionArgs = new String[]{String.valueOf(screenshot.id)};
                    adapter.activity.getContentResolver().delete(baseUri, selection, selectionArgs);
                }
            } else {
                for (ScreenshotEntry screenshot : (ArrayList<ScreenshotEntry>) selectedScreenshots) {
                    UtilsKt.deleteFile(adapter.activity, UtilsKt.toFileDirItem(new File(screenshot.path), adapter.activity), false, null);
                }
            }

            // The list change and row removals must reach the RecyclerView on the UI thread.
            adapter.activity.runOnUiThread(new RefreshListRunnable(adapter, selectedPositions, (ArrayList) selectedScreenshots, i));
        }
        return Unit.INSTANCE;
    }
}
