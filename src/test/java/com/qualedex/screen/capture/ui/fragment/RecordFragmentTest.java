/*
 * Tests the Records tab, RecordFragment, inside a plain AppCompatActivity, created through
 * position 0 of TabPagerAdapter against Robolectric's MediaStore. Rows are added by
 * insertRecording with an explicit DATE_ADDED, and that date sets their newest-first order. The
 * list loads asynchronously, so openTab and the checks poll with waitUntil. Recording controls are
 * checked through the intents the tab sends to FloatService and through events posted as the
 * service would post them. The tests cover listing, the fast scroller, playback, multi-selection,
 * deleting, renaming, sharing and the file helpers.
 */
package com.qualedex.screen.capture.ui.fragment;

import static com.qualedex.screen.capture.ui.fragment.ScreenshotFragmentTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.qualedex.screen.capture.R;
import com.qualedex.screen.capture.VideoPlayerActivity;
import com.qualedex.screen.capture.service.FloatService;
import com.qualedex.screen.capture.ui.view.CustomRecyclerView;
import com.qualedex.screen.capture.ui.view.CustomScroller;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.event.PathEvent;
import app.event.StateEvent;
import app.event.StopEvent;
import app.event.TimeEvent;
import app.event.ToggleEvent;
import app.gallery.ui.RecordSelectionAdapter;
import app.gallery.ui.TabPagerAdapter;
import app.prefs.UtilsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@RunWith(RobolectricTestRunner.class)
public class RecordFragmentTest {
    private ActivityController<AppCompatActivity> controller;
    private AppCompatActivity activity;
    private FrameLayout container;
    private RecordFragment tab;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = controller.get();
        container = new FrameLayout(activity);
        // The container is set as the content view so that the tab's views are attached to a
        // window and get laid out.
        activity.setContentView(container);
    }

    @After
    public void tearDown() {
        // The tab's views are removed before the activity is destroyed.
        container.removeAllViews();
        controller.destroy();
    }

    /**
     * Inserts an mp4 row with the given duration in ms and size in bytes; the app becomes its
     * owner unless a test changes OWNER_PACKAGE_NAME afterwards.
     */
    private Uri insertRecording(String name, int dateAdded, long durationMs, int size) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DURATION, durationMs);
        values.put(MediaStore.Video.Media.SIZE, size);
        Uri uri = activity.getContentResolver().insert(MediaStore.Video.Media.getContentUri("external_primary"), values);
        // the provider stamps the insert time; the test sets its own
        values.clear();
        // DATE_ADDED is set in a second update so that the insert cannot overwrite the value the
        // test chose.
        values.put(MediaStore.Video.Media.DATE_ADDED, dateAdded);
        activity.getContentResolver().update(uri, values, null, null);
        return uri;
    }

    private void openTab(int rows) {
        // Position 0 of the pager adapter is the Records tab.
        tab = (RecordFragment) new TabPagerAdapter(activity).instantiateItem(container, 0);
        // The adapter is set only after the asynchronous load, so the row count is checked only
        // once it exists.
        waitUntil(() -> adapter() != null);
        assertEquals(rows, adapter().getItemCount());
    }

    private RecordSelectionAdapter adapter() {
        return (RecordSelectionAdapter) ((CustomRecyclerView) tab.findViewById(R.id.rv_videos_list)).getAdapter();
    }

    private View row(int position) {
        // Idling 20 ms lets pending layout and binding run; without it
        // findViewHolderForAdapterPosition can return null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        CustomRecyclerView list = tab.findViewById(R.id.rv_videos_list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Counts every video row, whoever owns it, to confirm what was removed from the store.
     */
    private int storedRows() {
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Video.Media.getContentUri("external_primary"), null, null, null, null)) {
            return cursor.getCount();
        }
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    // the "n / total" title the selection puts into the action bar
    private String selectionTitle() {
        TextView title = findTitle(activity.getWindow().getDecorView());
        return title == null ? null : title.getText().toString();
    }

    /**
     * Depth-first search that returns the first TextView whose text matches digits, a slash and
     * digits, such as "3 / 4"; it returns null when no selection title is shown.
     */
    private static TextView findTitle(View view) {
        if (view instanceof TextView && ((TextView) view).getText().toString().matches("\\d+ / \\d+")) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView title = findTitle(((ViewGroup) view).getChildAt(i));
                if (title != null) return title;
            }
        }
        return null;
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Builds a motion event with down and event times both set to now and no meta state.
     */
    static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /**
     * Returns the services the fragment started, one at a time in the order they were started.
     */
    private Intent nextServiceIntent() {
        return shadowOf(activity.getApplication()).getNextStartedService();
    }

    @Test
    public void listsTheAppsRecordingsNewestFirst() {
        // 65400 ms shows as "01:05" (65 s, with the part below a second dropped), and 1572864
        // bytes as "1.5 MB" (1.5 × 1048576).
        insertRecording("older.mp4", 1000, 65400, 1572864);
        // 3725000 ms is 3725 s, which is 1 h 2 min 5 s, shown as "01:02:05"; its later date puts
        // it on row 0.
        insertRecording("newer.mp4", 2000, 3725000, 2048);
        // a video another app owns is not listed
        ContentValues foreign = new ContentValues();
        foreign.put(MediaStore.MediaColumns.OWNER_PACKAGE_NAME, "com.other.app");
        // The owner is changed after the insert, so this row is not among the two that openTab
        // expects.
        activity.getContentResolver().update(insertRecording("foreign.mp4", 2500, 1000, 10), foreign, null, null);
        openTab(2);
        assertEquals(View.GONE, tab.findViewById(R.id.tv_videos_placeholder).getVisibility());
        assertEquals("newer", text(row(0), R.id.tv_video_title));
        assertEquals("01:02:05", text(row(0), R.id.tv_record_duration));
        assertEquals("older", text(row(1), R.id.tv_video_title));
        assertEquals("01:05", text(row(1), R.id.tv_record_duration));
        assertEquals("1.5 MB", text(row(1), R.id.tv_recording_size));
        assertEquals(UtilsKt.getTextColor(activity), ((TextView) row(1).findViewById(R.id.tv_recording_size)).getCurrentTextColor());
        // a finished recording reloads the list
        insertRecording("newest.mp4", 3000, 1000, 10);
        // A StopEvent reloads the list, so the newly inserted row appears at the top.
        EventBus.getDefault().post(new StopEvent());
        waitUntil(() -> adapter().getItemCount() == 3 && "newest".equals(text(row(0), R.id.tv_video_title)));
    }

    @Test
    public void scrollerBubbleShowsTheTitleUnderTheThumb() {
        // Thirty rows, clip00 to clip29, with rising dates, so the list runs from clip29 at the
        // top down to clip00.
        for (int i = 0; i < 30; i++) insertRecording(String.format("clip%02d.mp4", i), 1000 + i, 1000, 10);
        openTab(30);
        CustomRecyclerView list = tab.findViewById(R.id.rv_videos_list);
        CustomScroller scroller = tab.findViewById(R.id.records_custom_scroller);
        // a finger drag on the list shows the thumb
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 300));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 250));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 200));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 200));
        assertTrue(scroller.isScrollable);
        assertEquals(1f, scroller.thumb.getAlpha(), 0f);
        float x = scroller.getWidth() - 1;
        // A touch at half the scroller's height expects position 15 of 30, which is clip29 − 15 =
        // clip14; the bubble shows the display name with its extension.
        scroller.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, scroller.getHeight() / 2f));
        assertEquals("clip14.mp4", scroller.label.getText().toString());
        assertEquals(1f, scroller.label.getAlpha(), 0f);
        // Dragging the thumb to the bottom shows the last row, clip00, and leaves the list unable
        // to scroll further down.
        scroller.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, scroller.getHeight()));
        scroller.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, scroller.getHeight()));
        assertEquals("clip00.mp4", scroller.label.getText().toString());
        assertFalse(list.canScrollVertically(1));
    }

    @Test
    public void aTappedRowPlaysInThePlayer() {
        Uri uri = insertRecording("clip.mp4", 1000, 1000, 10);
        openTab(1);
        // Tapping a row starts VideoPlayerActivity for result with request code 37 and the row's
        // content URI as the path.
        row(0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(37, started.requestCode);
        assertEquals(VideoPlayerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(uri.toString(), started.intent.getStringExtra("path"));

        ActivityController<VideoPlayerActivity> playing = Robolectric.buildActivity(VideoPlayerActivity.class, started.intent).setup();
        VideoPlayerActivity player = playing.get();
        VideoView video = player.findViewById(R.id.video_view);
        assertEquals(uri.toString(), shadowOf(video).getVideoURIString());
        // A tap on the buffer view sets the fullscreen system UI flag.
        player.findViewById(R.id.buffer_view).performClick();
        assertTrue((player.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        // When playback completes, the player finishes with RESULT_OK.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        playing.destroy();

        // a recording still in processing plays once its final path arrives
        Intent processing = new Intent(activity, VideoPlayerActivity.class).putExtra("path", activity.getCacheDir() + "/clip.mp4");
        ActivityController<VideoPlayerActivity> waiting = Robolectric.buildActivity(VideoPlayerActivity.class, processing).setup();
        assertEquals(View.VISIBLE, waiting.get().findViewById(R.id.tv_loading).getVisibility());
        EventBus.getDefault().post(new PathEvent(uri.toString()));
        assertEquals(uri.toString(), shadowOf((VideoView) waiting.get().findViewById(R.id.video_view)).getVideoURIString());
        waiting.destroy();
    }

    @Test
    public void longPressDragTapAndTitleSelect() {
        for (int i = 0; i < 4; i++) insertRecording("clip" + i + ".mp4", 1000 + i, 1000, 10);
        openTab(4);
        CustomRecyclerView list = tab.findViewById(R.id.rv_videos_list);
        // A long press starts the selection with that row, titled "1 / 4".
        row(0).performLongClick();
        assertEquals("1 / 4", selectionTitle());
        // dragging from the pressed row over the third selects the rows between
        View third = row(2);
        // Moving to inside the third row and lifting selects rows 0 to 2, giving "3 / 4".
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, third.getX() + 10, third.getY() + 10));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, third.getX() + 10, third.getY() + 10));
        assertEquals("3 / 4", selectionTitle());
        assertEquals(3, adapter().getSelectedRecords().size());
        // a tap toggles
        row(1).performClick();
        assertEquals("2 / 4", selectionTitle());
        // a tap on the title selects all, a second one ends the selection
        findTitle(activity.getWindow().getDecorView()).performClick();
        assertEquals("4 / 4", selectionTitle());
        findTitle(activity.getWindow().getDecorView()).performClick();
        assertEquals(null, selectionTitle());
        assertTrue(adapter().getSelectedRecords().isEmpty());
        // a second long press selects the range from the first
        row(2).performLongClick();
        row(0).performLongClick();
        assertEquals("3 / 4", selectionTitle());
    }

    @Test
    public void deleteAfterConfirmationRemovesTheRow() {
        insertRecording("a.mp4", 1000, 1000, 10);
        insertRecording("b.mp4", 2000, 1000, 10);
        openTab(2);
        // Row 0 is b.mp4, because its date of 2000 is newer than a.mp4's.
        row(0).performLongClick();
        adapter().onActionItemClicked(R.id.act_delete);
        // The confirmation quotes the display name with its extension.
        assertEquals("Are you sure you want to delete \"b.mp4\"?", text(dialog().getWindow().getDecorView(), R.id.tv_message));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> adapter().getItemCount() == 1);
        // The store keeps one row and the list shows a, so the deletion removed the row itself.
        assertEquals(1, storedRows());
        assertEquals("a", text(row(0), R.id.tv_video_title));
        assertEquals(null, selectionTitle());
    }

    /** The delete (below Android 10) and rename routines tell their caller how they ended. */
    @Test
    public void fileRoutinesReportTheirOutcome() throws Exception {
        List<Boolean> results = new ArrayList<>();
        // Collects each routine's result in callback order.
        Function1<Boolean, Unit> report = result -> {
            results.add(result);
            return Unit.INSTANCE;
        };
        File clip = new File(activity.getFilesDir(), "clip.mp4");
        assertTrue(clip.createNewFile());
        File folder = new File(activity.getFilesDir(), "clips");
        assertTrue(new File(folder, "inner").mkdirs());
        // Renaming a file that does not exist reports false; deleting the existing clip reports
        // true.
        UtilsKt.renameFile(activity, new File(activity.getFilesDir(), "missing.mp4").getPath(), clip.getPath() + ".new", report);
        UtilsKt.deleteFile(activity, UtilsKt.toFileDirItem(clip, activity), false, report);
        // The routines report asynchronously, so each step waits for its result before the next
        // call.
        waitUntil(() -> results.size() == 2);
        // a folder that is not empty is deleted only when forced
        UtilsKt.deleteFile(activity, UtilsKt.toFileDirItem(folder, activity), false, report);
        waitUntil(() -> results.size() == 3);
        UtilsKt.deleteFile(activity, UtilsKt.toFileDirItem(folder, activity), true, report);
        waitUntil(() -> results.size() == 4);
        assertEquals(List.of(false, true, false, true), results);
        assertFalse(clip.exists() || folder.exists());
    }

    @Test
    public void renameChangesTheTitle() {
        insertRecording("clip.mp4", 1000, 1000, 10);
        openTab(1);
        row(0).performLongClick();
        adapter().onActionItemClicked(R.id.act_rename);
        EditText name = dialog().findViewById(R.id.et_rename_record_title);
        // The rename field is prefilled with the title without its extension.
        assertEquals("clip", name.getText().toString());
        name.setText("holiday");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The new title shows after the asynchronous rename reloads the list, and the dialog is
        // closed.
        waitUntil(() -> adapter().getItemCount() == 1 && "holiday".equals(text(row(0), R.id.tv_video_title)));
        assertFalse(dialog().isShowing());
    }

    @Test
    public void anEmptyRenameIsRefused() {
        insertRecording("clip.mp4", 1000, 1000, 10);
        openTab(1);
        row(0).performLongClick();
        adapter().onActionItemClicked(R.id.act_rename);
        ((EditText) dialog().findViewById(R.id.et_rename_record_title)).setText(" ");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void shareAndOpenWithHandTheVideoToOtherApps() {
        Uri uri = insertRecording("clip.mp4", 1000, 1000, 10);
        openTab(1);
        row(0).performLongClick();
        // Sharing starts a chooser that wraps a send intent typed video/mp4 with the row's URI as
        // the stream.
        adapter().onActionItemClicked(R.id.act_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", send.getType());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Open-with sends ACTION_VIEW with the URI and mime type, and grants read permission to
        // the receiving app.
        adapter().onActionItemClicked(R.id.act_open_with);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri, view.getData());
        assertEquals("video/mp4", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void recordPauseCancelAndStateEvents() {
        openTab(0);
        // With no rows, the placeholder shows, and on opening the tab asks the service for its
        // state with ACT_GET_INFO.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_videos_placeholder).getVisibility());
        assertEquals("com.qualedex.screen.capture.ACT_GET_INFO", nextServiceIntent().getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The record button starts FloatService with ACT_RECORD.
        tab.findViewById(R.id.bt_record).performClick();
        Intent record = nextServiceIntent();
        assertEquals(FloatService.class.getName(), record.getComponent().getClassName());
        assertEquals("com.qualedex.screen.capture.ACT_RECORD", record.getAction());

        // StateEvent(true, false) marks a running recording that is not processing, and
        // TimeEvent(65) shows "01:05".
        EventBus.getDefault().post(new StateEvent(true, false));
        EventBus.getDefault().post(new TimeEvent(65));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.bt_cancel).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.bt_pause).getVisibility());
        assertEquals("01:05", text(tab, R.id.tv_duration));
        // While recording, the record button shows the stop icon, and the cancel and pause buttons
        // are visible.
        assertEquals(R.drawable.ic_stop_white, shadowOf(((FloatingActionButton) tab.findViewById(R.id.bt_record)).getDrawable()).getCreatedFromResId());

        tab.findViewById(R.id.bt_pause).performClick();
        assertEquals("com.qualedex.screen.capture.ACT_PAUSE", nextServiceIntent().getAction());
        // A ToggleEvent reporting a pause switches the pause button to the record icon.
        EventBus.getDefault().post(new ToggleEvent(true));
        assertEquals(R.drawable.ic_record_orange, shadowOf(((FloatingActionButton) tab.findViewById(R.id.bt_pause)).getDrawable()).getCreatedFromResId());
        // Cancelling asks for confirmation; the ACT_CANCEL intent is checked after idling the
        // looper, and the controls then return to the idle state.
        tab.findViewById(R.id.bt_cancel).performClick();
        assertEquals("Cancel recording?", shadowOf(dialog()).getTitle().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.qualedex.screen.capture.ACT_CANCEL", nextServiceIntent().getAction());
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.bt_cancel).getVisibility());
        assertEquals(R.drawable.ic_record_white, shadowOf(((FloatingActionButton) tab.findViewById(R.id.bt_record)).getDrawable()).getCreatedFromResId());

        // while processing only the spinner and its label show
        EventBus.getDefault().post(new StateEvent(true, true));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_processing).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.tv_duration).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A record click during processing sends ACT_STOP.
        tab.findViewById(R.id.bt_record).performClick();
        assertEquals("com.qualedex.screen.capture.ACT_STOP", nextServiceIntent().getAction());
    }
}
