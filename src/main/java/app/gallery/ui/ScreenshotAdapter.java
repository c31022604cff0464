/*
 * Backs a selectable grid of screenshots. It binds each ScreenshotEntry to a holder and maps
 * between list positions and entry ids for the inherited selection set, selectedIds. It also runs
 * the action-mode commands on the chosen ids. Every lookup resolves an id against the screenshots
 * list by a linear scan. Rename and open-with act on the first selected id, while share and delete
 * act on every selected entry.
 */
package app.gallery.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualedex.screen.capture.R;
import com.qualedex.screen.capture.ui.view.CustomRecyclerView;
import com.qualedex.screen.capture.ui.view.CustomScroller;

import app.event.ScreenshotEntry;
import app.prefs.UtilsKt;
import f.a.a.a.tabs.ScreenshotListener;
import app.dialogs.MessageDialog;
import app.dialogs.ScreenshotRenameDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class ScreenshotAdapter extends SelectableAdapter {
  /**
   * Positions, getItemCount, getCount and every id lookup read this list, so its order is the
   * order shown.
   */
  public ArrayList<ScreenshotEntry> screenshots;
  public final ScreenshotListener screenshotRefreshListener;

  public ScreenshotAdapter(AppCompatActivity activity, ArrayList<ScreenshotEntry> screenshots, ScreenshotListener screenshotRefreshListener, CustomRecyclerView customRecyclerView, CustomScroller customScroller, Function1<Object, Unit> itemClick) {
    super(activity, customRecyclerView, customScroller, itemClick);
    this.screenshots = screenshots;
    this.screenshotRefreshListener = screenshotRefreshListener;
    recyclerView.setupDragListener(new DragSelectListener(this));
  }

  /**
   * Keeps the order of the screenshots list, not the order of selection; selected ids that match
   * no entry are left out.
   */
  public final ArrayList<ScreenshotEntry> getSelectedScreenshots() {
    Iterable screenshots = this.screenshots;
    ArrayList list = new ArrayList();
    for (Object item : screenshots) {
      ScreenshotEntry screenshot = (ScreenshotEntry) item;
      if (selectedIds.contains(screenshot.id)) {
        list.add(item);
      }
    }
    return list;
  }

  @Override
  public int getItemCount() {
    return screenshots.size();
  }

  @Override
  public void onBindViewHolder(SelectHolder holder, int position) {
    SelectHolder selectHolder = (SelectHolder) holder;
    Object screenshot = screenshots.get(position);
    ScreenshotEntry screenshot2 = (ScreenshotEntry) screenshot;
    selectHolder.bindClickListeners(screenshot2, true, true, new BindItemAction(this, screenshot2));
    tagHolder(selectHolder);
  }

  @Override
  public SelectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(R.layout.item_screenshot, parent);
  }

  @Override
  public void onActionItemClicked(int id) {
    // With nothing selected, every command is ignored, select-all included.
    if (selectedIds.isEmpty()) {
      return;
    }
    switch (id) {
      case R.id.act_select_all:
        selectAll();
        break;
      case R.id.act_open_with:
        // onPrepareMenu shows open-with only for a single selection, so the first id is the chosen
        // one; null means that id matches no listed entry.
        ScreenshotEntry screenshot = findById((Integer) CollectionsKt.first(selectedIds));
        if (screenshot != null) {
          Uri uri = UtilsKt.getUriFromPath(activity, screenshot.path);
          Intent resIntent = new Intent("android.intent.action.VIEW", uri);
          resIntent.setDataAndType(uri, "image/jpeg");
          // Flag value 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving app
          // read the content URI; setFlags replaces any flags set before.
          if (UtilsKt.isNougatOrLater()) {
            resIntent.setFlags(1);
          }
          try {
            activity.startActivity(resIntent);
            break;
          } catch (ActivityNotFoundException e) {
            UtilsKt.showToastDefault(activity, "No application found to open this image", 0);
            break;
          }
        }
        break;
      case R.id.act_rename:
        ScreenshotEntry screenshot2 = findById((Integer) CollectionsKt.first(selectedIds));
        if (screenshot2 != null) {
          new ScreenshotRenameDialog(activity, screenshot2, new RefreshAction(this));
          break;
        }
        break;
      case R.id.act_share:
        ShareCompat.IntentBuilder shareBuilder = ShareCompat.IntentBuilder.from(activity);
        // Adds one stream per selected entry, in list order, so a multi-selection is shared as
        // several images through one chooser.
        for (ScreenshotEntry screenshot3 : getSelectedScreenshots()) {
          shareBuilder.addStream(UtilsKt.getUriFromPath(activity, screenshot3.path));
        }
        shareBuilder.setType("image/jpeg");
        shareBuilder.setChooserTitle("Share image\u2026");
        shareBuilder.startChooser();
        break;
      case R.id.act_delete:
        int itemsCnt = selectedIds.size();
        ScreenshotEntry firstScreenshot = CollectionsKt.first(getSelectedScreenshots());
        // Example: a single selection gives the title in quotes, such as "shot1", while three give
        // the delete_screenshots plural for quantity 3. Either text fills the one argument of
        // confirmation_delete.
        String str = itemsCnt == 1 ? "\"" + firstScreenshot.title + "\"" : resources.getQuantityString(R.plurals.delete_screenshots, itemsCnt, Integer.valueOf(itemsCnt));
        String string = resources.getString(R.string.confirmation_delete);
        String baseString = String.format(string, Arrays.copyOf(new Object[]{str}, 1));
        // Only the confirmation dialog is built here, with a ShowInterstitialAction holding this
        // adapter passed as its callback.
        new MessageDialog(activity, baseString, 0, 0, 0, new ShowInterstitialAction(this), 28);
        break;
    }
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
  public void onActionModeStart() {
  }

  @Override
  public void onActionModeEnd() {
  }

  @Override
  public void onPrepareMenu(Menu menu) {
    // Rename and open-with only apply to a single selected screenshot
    MenuItem item = menu.findItem(R.id.act_rename);
    item.setVisible(isSingleSelected());
    item = menu.findItem(R.id.act_open_with);
    item.setVisible(isSingleSelected());
  }

  @Override
  public Integer getIdAt(int position) {
    // getOrNull turns an out-of-range position into null instead of throwing.
    ScreenshotEntry screenshot = (ScreenshotEntry) CollectionsKt.getOrNull(screenshots, position);
    return screenshot != null ? screenshot.id : null;
  }

  @Override
  public int getCount() {
    return screenshots.size();
  }

  /**
   * Returns the index of the first entry whose id matches, or -1 when none does; for ids 4, 9, 7,
   * looking up 7 yields 2.
   */
  @Override
  public int findPositionById(int id) {
    Iterable screenshots = this.screenshots;
    Iterator iterator = screenshots.iterator();
    int index = 0;
		while (true) {
			if (iterator.hasNext()) {
				Object item = iterator.next();
				if (((ScreenshotEntry) item).id == id) {
					return index;
				}
				index++;
			} else {
				return -1;
			}
		}
  }

  /**
   * Same scan as findPositionById, but it returns the first matching entry itself, or null when
   * nothing matches.
   */
  public final ScreenshotEntry findById(int id) {
    Iterable screenshots = this.screenshots;
    Iterator iterator = screenshots.iterator();
		Object needToFindItem;
		while (true) {
			if (iterator.hasNext()) {
				needToFindItem = iterator.next();
				if (((ScreenshotEntry) needToFindItem).id == id) {
					break;
				}
			} else {
				needToFindItem = null;
				break;
			}
		}
		return (ScreenshotEntry) needToFindItem;
  }

}
