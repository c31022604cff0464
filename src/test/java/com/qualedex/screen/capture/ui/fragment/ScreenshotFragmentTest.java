/*
 * Robolectric tests for the screenshot tab, which is page 1 of TabPagerAdapter. Each test seeds
 * the MediaStore image table through the activity's content resolver, then opens the tab in a
 * FrameLayout that setUp made the activity's content view. It waits for the background load to
 * fill the adapter, then drives tiles, action items and dialogs and checks the grid, the started
 * intents and the provider rows. insertImage, openTab, waitUntil and confirm are public static, so
 * SettingFragmentTest also uses waitUntil.
 */
package com.qualedex.screen.capture.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import com.qualedex.screen.capture.ImageViewerActivity;
import com.qualedex.screen.capture.R;
import com.qualedex.screen.capture.ui.view.CustomRecyclerView;
import com.qualedex.screen.capture.ui.view.CustomScroller;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.event.DismissEvent;
import app.event.ShowEvent;
import app.gallery.ui.ScreenshotAdapter;
import app.gallery.ui.TabPagerAdapter;
import app.prefs.UtilsKt;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotFragmentTest {
    private ActivityController<AppCompatActivity> controller;
    private AppCompatActivity activity;
    private FrameLayout container;
    /**
     * Assigned by each test through openTab, so adapter, tile, title, columns and select may only
     * run after that call.
     */
    private ScreenshotFragment tab;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so the activity is resumed before any fragment is
        // attached to the container.
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = controller.get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void tearDown() {
        container.removeAllViews();
        controller.destroy();
    }

    /**
     * Returns the new row's content Uri, which tests later compare with intent data and stream
     * lists; dateAdded decides list order, so newer.jpg at 2000 is listed before older.jpg at
     * 1000.
     */
    public static Uri insertImage(Context context, String name, int dateAdded) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.SIZE, 1024);
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.getContentUri("external_primary"), values);
        // like Android, the provider stamps the insert with the current time
        values.clear();
        // values was cleared first, so this update writes only DATE_ADDED and replaces the time
        // the insert stamped.
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        context.getContentResolver().update(uri, values, null, null);
        return uri;
    }

    /**
     * instantiateItem at position 1 builds the screenshot fragment inside container; the adapter
     * appears only once the background load has run, and the count check makes a test fail at once
     * if the seeded rows and the listed tiles disagree.
     */
    public static ScreenshotFragment openTab(AppCompatActivity activity, FrameLayout container, int tiles) {
        ScreenshotFragment tab = (ScreenshotFragment) new TabPagerAdapter(activity).instantiateItem(container, 1);
        waitUntil(() -> tab.getScreenshotsAdapter() != null);
        assertEquals(tiles, tab.getScreenshotsAdapter().getItemCount());
        return tab;
    }

    private ScreenshotAdapter adapter() {
        return tab.getScreenshotsAdapter();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so only
     * tiles that are bound can be read here.
     */
    private View tile(int position) {
        CustomRecyclerView grid = tab.findViewById(R.id.rv_screenshots_list);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The title view shows the name without its extension, so newer.jpg reads as "newer".
     */
    private String title(int position) {
        return ((TextView) tile(position).findViewById(R.id.tv_screenshot_title)).getText().toString();
    }

    /**
     * The span count is 2 in portrait and 4 after the landscape qualifier in the first test.
     */
    private int columns() {
        return ((GridLayoutManager) ((CustomRecyclerView) tab.findViewById(R.id.rv_screenshots_list)).getLayoutManager()).getSpanCount();
    }

    /**
     * The query has no selection, so it counts every image row on the volume, and the delete test
     * uses it to see that the row left the provider and not only the adapter.
     */
    private int imageRows() {
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.getContentUri("external_primary"), null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Reads the first row only, since the query by item Uri is expected to match one image.
     */
    private String displayName(Uri uri) {
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DISPLAY_NAME}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    // lists and dialogs load in the background and reach the views through the main looper
    public static void waitUntil(BooleanSupplier condition) {
        // Each round advances the main looper by 20 ms of fake time and sleeps 10 ms of real time
        // so background threads can progress; the deadline is wall-clock time, so a stuck load
        // fails after 30 seconds instead of hanging.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("the background work did not finish within 30 s");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The last idle runs work posted just as the condition turned true, such as view updates
        // that follow an adapter change.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    private void select(int position) {
        // A long click starts selection on that tile, and the idle runs the UI work it posts
        // before the test picks an action item.
        tile(position).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses the positive button of the most recent dialog, which must be an androidx AlertDialog
     * or the cast fails, then drains the main looper so the click's effects are visible.
     */
    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheAppsImagesNewestFirstAndReloadsOnShowEvent() {
        // an image another app owns is not listed
        ContentValues foreign = new ContentValues();
        // Setting OWNER_PACKAGE_NAME to another package makes this row belong to another app, so
        // the tab must open with 0 tiles and show its placeholder.
        foreign.put(MediaStore.MediaColumns.OWNER_PACKAGE_NAME, "com.other.app");
        activity.getContentResolver().update(insertImage(activity, "foreign.jpg", 3000), foreign, null, null);
        tab = openTab(activity, container, 0);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_screenshots_placeholder).getVisibility());
        insertImage(activity, "older.jpg", 1000);
        insertImage(activity, "newer.jpg", 2000);
        // Rows inserted after the tab opened show up only after this ShowEvent makes the tab
        // reload.
        EventBus.getDefault().post(new ShowEvent());
        waitUntil(() -> adapter().getItemCount() == 2);
        assertEquals(View.GONE, tab.findViewById(R.id.tv_screenshots_placeholder).getVisibility());
        assertEquals(2, columns());
        assertEquals("newer", title(0));
        assertEquals("older", title(1));
        // The date text of each tile takes its colour from UtilsKt.getTextColor.
        assertEquals(UtilsKt.getTextColor(activity), ((TextView) tile(1).findViewById(R.id.tv_screenshot_date)).getCurrentTextColor());
        // a changed save folder rebuilds the grid, with 4 columns in landscape
        RuntimeEnvironment.setQualifiers("+land");
        EventBus.getDefault().post(new DismissEvent());
        waitUntil(() -> columns() == 4);
        assertEquals("newer", title(0));
    }

    @Test
    public void scrollerBubbleShowsTheTitleUnderTheThumb() {
        // dateAdded runs from 1000 for shot00 to 1039 for shot39, so newest first puts shot39 at
        // the top and shot00 at the bottom of the grid.
        for (int i = 0; i < 40; i++) insertImage(activity, String.format("shot%02d.jpg", i), 1000 + i);
        tab = openTab(activity, container, 40);
        CustomRecyclerView grid = tab.findViewById(R.id.rv_screenshots_list);
        CustomScroller scroller = tab.findViewById(R.id.screenshots_customscroller);
        // a finger drag on the grid shows the thumb; dragging it to the end shows the oldest title
        grid.dispatchTouchEvent(RecordFragmentTest.touch(MotionEvent.ACTION_DOWN, 100, 300));
        grid.dispatchTouchEvent(RecordFragmentTest.touch(MotionEvent.ACTION_MOVE, 100, 200));
        grid.dispatchTouchEvent(RecordFragmentTest.touch(MotionEvent.ACTION_UP, 100, 200));
        // A touch at the scroller's bottom edge moves the thumb to the end of the list, and the
        // bubble there shows the oldest entry with its extension, "shot00.jpg".
        scroller.dispatchTouchEvent(RecordFragmentTest.touch(MotionEvent.ACTION_DOWN, scroller.getWidth() - 1, scroller.getHeight()));
        assertEquals("shot00.jpg", scroller.label.getText().toString());
    }

    @Test
    public void openStartsTheViewerForResult132() {
        Uri uri = insertImage(activity, "shot.jpg", 1000);
        tab = openTab(activity, container, 1);
        // A plain click on a tile opens the viewer for result with request code 132, passing the
        // image's content Uri as a string in the "path" extra.
        tile(0).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImageViewerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(132, started.requestCode);
        assertEquals(uri.toString(), started.intent.getStringExtra("path"));
    }

    @Test
    public void deletesTheSelectedImagesAfterConfirmation() {
        insertImage(activity, "keep.jpg", 1000);
        insertImage(activity, "drop.jpg", 2000);
        tab = openTab(activity, container, 2);
        // drop.jpg has the larger dateAdded, so it sits at position 0 and is the one deleted; the
        // wait needs both the adapter and the provider to be down to one row.
        select(0);
        adapter().onActionItemClicked(R.id.act_delete);
        confirm();
        waitUntil(() -> adapter().getItemCount() == 1 && imageRows() == 1);
        assertEquals("keep.jpg", adapter().screenshots.get(0).title);
    }

    @Test
    public void renameRefusesAnIllegalCharacterAndRenamesTheImage() {
        Uri uri = insertImage(activity, "shot.jpg", 1000);
        tab = openTab(activity, container, 1);
        select(0);
        adapter().onActionItemClicked(R.id.act_rename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.et_rename_record_title);
        // A colon makes the name invalid: the confirm shows the invalid_name toast and leaves the
        // dialog open for another try.
        name.setText("a:b");
        confirm();
        assertEquals(activity.getString(R.string.invalid_name), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        name.setText("holiday");
        confirm();
        // The rename reaches the provider with the extension kept, so "holiday" becomes
        // holiday.jpg in DISPLAY_NAME, and the dialog closes.
        waitUntil(() -> "holiday".equals(title(0)));
        assertEquals("holiday.jpg", displayName(uri));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sharesTheSelectionAndOpensOneWithAnotherApp() {
        Uri first = insertImage(activity, "one.jpg", 1000);
        Uri second = insertImage(activity, "two.jpg", 2000);
        tab = openTab(activity, container, 2);
        // two.jpg is newer, so position 0 holds the second Uri, which open-with sends as the data
        // of an ACTION_VIEW intent.
        select(0);
        adapter().onActionItemClicked(R.id.act_open_with);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(second, view.getData());
        // The share must carry both Uris, so the tile chosen before open-with is still selected
        // and this long click adds the other.
        select(1);
        adapter().onActionItemClicked(R.id.act_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertTrue(streams.contains(first) && streams.contains(second));
    }
}
