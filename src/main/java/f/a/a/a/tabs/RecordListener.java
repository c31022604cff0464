package f.a.a.a.tabs;

import app.event.RecordEntry;

/**
 * Receives a start callback and a callback carrying the selected RecordEntry.
 */
public interface RecordListener {

    void onStart();

    void onRecordSelected(RecordEntry entry);

}
