/*
 * Selectable list adapter over a list of recordings, backing an action mode that uses menu_action.
 * Rows use item_record and are filled by RecordingItemBinder, and drag selection is wired in the
 * constructor through DragSelectListener. Selection is held as ids in selectedIds, so lookups scan
 * records linearly. The action handlers turn those ids back into entries to delete after
 * confirmation, rename, open, share or select all, and onPrepareMenu limits rename and open-with
 * to a single selection.
 */
package app.gallery.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.event.RecordEntry;
import app.prefs.UtilsKt;
import f.a.a.a.tabs.RecordListener;
import app.dialogs.MessageDialog;
import app.dialogs.RenameRecordDialog;
import com.qualedex.screen.capture.R;
import com.qualedex.screen.capture.ui.view.CustomRecyclerView;
import com.qualedex.screen.capture.ui.view.CustomScroller;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public final class RecordSelectionAdapter extends SelectableAdapter {

    public final RecordListener refreshListener;

    public ArrayList<RecordEntry> records;

    public RecordSelectionAdapter(AppCompatActivity activity, ArrayList<RecordEntry> records,
                                  RecordListener refreshRecordListener,
                                  CustomRecyclerView recyclerView, CustomScroller fastScroller,
                                  Function1<Object, Unit> itemClick) {
        super(activity, recyclerView, fastScroller, itemClick);
        this.records = records;
        refreshListener = refreshRecordListener;
        // This uses the inherited recyclerView field, so it has to come after the super
        // constructor call.
        this.recyclerView.setupDragListener(new DragSelectListener(this));
    }

    /**
     * Returns the first record with that id, or null when none matches; the cost grows with the
     * size of the list.
     */
    public final RecordEntry findRecordById(int id) {
        Object obj = null;
        Iterator it = records.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Object next = it.next();
            if (((RecordEntry) next).id == id) {
                obj = next;
                break;
            }
        }
        return (RecordEntry) obj;
    }

    /**
     * Keeps the order of records, not the order in which the items were selected.
     */
    public final ArrayList<RecordEntry> getSelectedRecords() {
        Iterable iterable = records;
        Collection arrayList = new ArrayList();
        for (Object next : iterable) {
            if (selectedIds.contains(((RecordEntry) next).id)) {
                arrayList.add(next);
            }
        }
        return (ArrayList) arrayList;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public int getMenuResId() {
        return R.menu.menu_action;
    }

    @Override
    public boolean isItemSelectable(int position) {
        return true;
    }

    @Override
    public void onActionItemClicked(int id) {
        // Every action needs at least one selected id; with none, a click does nothing.
        if (!selectedIds.isEmpty()) {
            if (id != R.id.act_delete) {
                if (id != R.id.act_open_with) {
                    // Rename and open-with act on CollectionsKt.first(selectedIds), which cannot
                    // throw here because the set was just checked to be non-empty. If that id no
                    // longer matches a record, nothing happens.
                    if (id == R.id.act_rename) {
                        RecordEntry record =
                                findRecordById(((Number) CollectionsKt.first(selectedIds)).intValue());
                        if (record != null) {
                            new RenameRecordDialog(activity, record, new ResetListAction(this));
                            return;
                        }
                        return;
                    } else if (id != R.id.act_select_all) {
                        if (id == R.id.act_share) {
                            // Each selected recording's URI is added as a stream, so a single
                            // chooser shares all of them as video/mp4.
                            androidx.core.app.ShareCompat.IntentBuilder builder = androidx.core.app.ShareCompat.IntentBuilder.from(activity);
                            for (RecordEntry record2 : getSelectedRecords()) {
                                builder.addStream(UtilsKt.getUriFromPath(activity, record2.path));
                            }
                            builder.setType("video/mp4");
                            builder.setChooserTitle("Share video\u2026");
                            builder.startChooser();
                            return;
                        }
                        return;
                    }
                    selectAll();
                    return;
                }
                RecordEntry record3 =
                        findRecordById(((Number) CollectionsKt.first(selectedIds)).intValue());
                if (record3 != null) {
                    // The same URI is set as the data with the video/mp4 type. When no activity
                    // can handle the intent, a toast is shown instead of letting the exception
                    // escape.
                    Uri uri = UtilsKt.getUriFromPath(activity, record3.path);
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    intent.setDataAndType(uri, "video/mp4");
                    if (UtilsKt.isNougatOrLater()) {
                        intent.setFlags(1);
                    }
                    try {
                        activity.startActivity(intent);
                        return;
                    } catch (ActivityNotFoundException unused) {
                        UtilsKt.showToastDefault(activity, "No application found to open this video", 0);
                        return;
                    }
                } else {
                    return;
                }
            } else {
                // With one selection, the question names the recording in quotes. With 3, the
                // plural resource is looked up for count 3 and given 3 as its format argument. The
                // result fills the confirmation_delete string, and the deletion itself is left to
                // the ShowInterstitialAction2 passed to the dialog.
                int count = selectedIds.size();
                RecordEntry firstRecord = CollectionsKt.first(getSelectedRecords());
                // A single recording is named, several are counted
                String items;
                if (count == 1) {
                    items = "\"" + firstRecord.title + "\"";
                } else {
                    items = resources.getQuantityString(R.plurals.delete_recordings, count, Integer.valueOf(count));
                }
                String baseString = resources.getString(R.string.confirmation_delete);
                String question = String.format(baseString, Arrays.copyOf(new Object[]{items}, 1));
                new MessageDialog(activity, question, 0, 0,
                        0, new ShowInterstitialAction2(this), 28);
                return;
            }
        }
    }

    @Override
    public void onActionModeEnd() {
    }

    @Override
    public void onActionModeStart() {
    }

    @Override
    public void onBindViewHolder(SelectHolder holder, int position) {
        SelectHolder selectHolder = (SelectHolder) holder;
        RecordEntry record = (RecordEntry) records.get(position);
        selectHolder.bindClickListeners(record, true, true, new RecordingItemBinder(this, record));
        tagHolder(selectHolder);
    }

    @Override
    public SelectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(R.layout.item_record, parent);
    }

    @Override
    public void onPrepareMenu(Menu menu) {
        // Rename and open-with are hidden unless isSingleSelected() reports true, matching the
        // handlers that act on the first selected id only.
        MenuItem findItem = menu.findItem(R.id.act_rename);
        findItem.setVisible(isSingleSelected());
        findItem = menu.findItem(R.id.act_open_with);
        findItem.setVisible(isSingleSelected());
    }

    @Override
    public int findPositionById(int id) {
        // Returns the index of the first record with that id, or -1 when no record has it.
        Iterable arrayList = records;
        int index = 0;
        for (Object next : arrayList) {
            if (((RecordEntry) next).id == id) {
                return index;
            }
            index++;
        }
        return -1;
    }

    @Override
    public Integer getIdAt(int position) {
        // Positions outside the list give null instead of an exception.
        RecordEntry record = (RecordEntry) CollectionsKt.getOrNull(records, position);
        return record != null ? Integer.valueOf(record.id) : null;
    }
}
