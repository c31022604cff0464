package f.a.a.a.tabs;

import app.event.RecordEntry;

/**
 * Reloads the recordings list, and opens the selected RecordEntry.
 */
public interface RecordListener {

    void reloadRecords();

    void onRecordSelected(RecordEntry entry);

}
