/*
 * Applies a finished deletion on the UI thread by first removing the deleted entries from the
 * adapter's list. If the list is then empty, it reloads everything and ends action mode. Otherwise
 * it removes the given rows from the view and, when id 0 was among the deleted entries, selects
 * the entry that moved into its place.
 */
package app.gallery.ui;

import app.event.ScreenshotEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class RefreshListRunnable implements Runnable {
    public final ScreenshotAdapter owner;
    /**
     * DeleteRecordsAction passes row positions here for removeItems, and passes as index the
     * former position of the entry with id 0.
     */
    public final ArrayList items;
    public final ArrayList selectedItems;
    public final int index;

    public RefreshListRunnable(ScreenshotAdapter owner, ArrayList items, ArrayList selectedItems, int index) {
        this.owner = owner;
        this.items = items;
        this.selectedItems = selectedItems;
        this.index = index;
    }

    @Override
    public final void run() {
        this.owner.screenshots.removeAll(this.selectedItems);
        if (this.owner.screenshots.isEmpty()) {
            this.owner.screenshotRefreshListener.reloadScreenshots();
            this.owner.finishActionMode();
            return;
        }
        this.owner.removeItems(this.items);
        Iterable selectedItems = this.selectedItems;
        Collection screenshotsIds = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(selectedItems, 10));
        for (ScreenshotEntry screenshot : (Iterable<ScreenshotEntry>) selectedItems) {
            screenshotsIds.add(Integer.valueOf(screenshot.id));
        }
        // The screenshot with id 0 was deleted: hand over the one now at its place
        if (((List) screenshotsIds).contains(0)) {
            // Clamping to the last index covers deletions at the end of the list: if id 0 was at
            // position 5 and only 3 entries remain, the entry at 2 is selected.
            int newScreenshotIndex = Math.min(index, this.owner.screenshots.size() - 1);
            Object item = this.owner.screenshots.get(newScreenshotIndex);
            this.owner.screenshotRefreshListener.selectScreenshot((ScreenshotEntry) item);
        }
    }
}
