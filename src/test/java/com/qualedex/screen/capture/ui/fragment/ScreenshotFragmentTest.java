package com.qualedex.screen.capture.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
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

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.event.ShowEvent;
import app.gallery.ui.ScreenshotAdapter;
import app.gallery.ui.TabPagerAdapter;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotFragmentTest {
    private AppCompatActivity activity;
    private FrameLayout container;
    private ScreenshotFragment tab;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void tearDown() {
        container.removeAllViews();
    }

    public static Uri insertImage(Context context, String name, int dateAdded) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.SIZE, 1024);
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.getContentUri("external_primary"), values);
        // like Android, the provider stamps the insert with the current time
        values.clear();
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        context.getContentResolver().update(uri, values, null, null);
        return uri;
    }

    public static ScreenshotFragment openTab(AppCompatActivity activity, FrameLayout container, int tiles) {
        ScreenshotFragment tab = (ScreenshotFragment) new TabPagerAdapter(activity).instantiateItem(container, 1);
        waitUntil(() -> tab.getScreenshotsAdapter() != null && tab.getScreenshotsAdapter().getItemCount() == tiles);
        return tab;
    }

    private ScreenshotAdapter adapter() {
        return tab.getScreenshotsAdapter();
    }

    private View tile(int position) {
        CustomRecyclerView grid = tab.findViewById(R.id.rv_screenshots_list);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private String title(int position) {
        return ((TextView) tile(position).findViewById(R.id.tv_screenshot_title)).getText().toString();
    }

    private int imageRows() {
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.getContentUri("external_primary"), null, null, null, null)) {
            return cursor.getCount();
        }
    }

    private String displayName(Uri uri) {
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DISPLAY_NAME}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    // the list loads in the background and reaches the views through the main looper
    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    private void select(int position) {
        tile(position).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheAppsImagesNewestFirstAndReloadsOnShowEvent() {
        tab = openTab(activity, container, 0);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_screenshots_placeholder).getVisibility());
        insertImage(activity, "older.jpg", 1000);
        insertImage(activity, "newer.jpg", 2000);
        EventBus.getDefault().post(new ShowEvent());
        waitUntil(() -> adapter().getItemCount() == 2);
        assertEquals(View.GONE, tab.findViewById(R.id.tv_screenshots_placeholder).getVisibility());
        assertEquals(2, ((GridLayoutManager) ((CustomRecyclerView) tab.findViewById(R.id.rv_screenshots_list)).getLayoutManager()).getSpanCount());
        assertEquals("newer", title(0));
        assertEquals("older", title(1));
    }

    @Test
    public void openStartsTheViewerForResult132() {
        Uri uri = insertImage(activity, "shot.jpg", 1000);
        tab = openTab(activity, container, 1);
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
        select(0);
        adapter().onActionItemClicked(R.id.act_delete);
        confirm();
        waitUntil(() -> adapter().getItemCount() == 1 && imageRows() == 1);
        assertEquals("keep.jpg", adapter().screenshots.get(0).title);
    }

    @Test
    public void renameWithAnIllegalCharacterIsRefused() {
        Uri uri = insertImage(activity, "shot.jpg", 1000);
        tab = openTab(activity, container, 1);
        select(0);
        adapter().onActionItemClicked(R.id.act_rename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_rename_record_title)).setText("a:b");
        confirm();
        assertEquals(activity.getString(R.string.invalid_name), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        waitUntil(() -> true);
        assertEquals("shot.jpg", displayName(uri));
    }

    @Test
    public void sharesTheSelectionAndOpensOneWithAnotherApp() {
        Uri first = insertImage(activity, "one.jpg", 1000);
        Uri second = insertImage(activity, "two.jpg", 2000);
        tab = openTab(activity, container, 2);
        select(0);
        adapter().onActionItemClicked(R.id.act_open_with);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(second, view.getData());
        select(1);
        adapter().onActionItemClicked(R.id.act_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertTrue(streams.contains(first) && streams.contains(second));
    }
}
