/*
 * A RecyclerView adapter for a file picker, built on SelectableAdapter with selection turned off
 * for every row. Each row's id is the hash code of its path; getIdAt and findPositionById map
 * between ids and positions. Binding fills the name and the details. Folders show a tinted icon
 * and their child count. Files show their size and a Glide thumbnail. APK files use their app
 * icon, GIFs load as a still bitmap, and, when thumbnails are enabled, paths on OTG storage are
 * rewritten into a document-tree content URI. Recycled rows cancel their pending Glide load.
 */
package app.gallery.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.event.FileItem;
import app.prefs.PrefsKt;
import app.prefs.UtilsKt;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.qualedex.screen.capture.R;
import com.qualedex.screen.capture.ui.view.CustomRecyclerView;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class FilePickerAdapter extends SelectableAdapter {
    public final List<FileItem> files;
    public final Drawable fileIcon;
    public final Drawable folderIcon;
    public final boolean showThumbnails;
    public float textSize;
    public FilePickerAdapter(AppCompatActivity activity, List<? extends FileItem> fileItemDirs, CustomRecyclerView recyclerView, Function1<Object, Unit> itemClick) {
        super(activity, recyclerView, null, itemClick);
        this.files = (List<FileItem>) fileItemDirs;
        // Both icons are tinted with the title text color, and the later setAlpha(180) leaves them
        // about 70% opaque (180/255).
        this.fileIcon = UtilsKt.getColoredDrawable(activity.getResources(), R.drawable.ic_file, getTitleTextColor(), 255);
        this.folderIcon = UtilsKt.getColoredDrawable(activity.getResources(), R.drawable.ic_folder, getTitleTextColor(), 255);
        // Read once here, so a later change to the thumbnail setting only applies to a newly built
        // adapter.
        this.showThumbnails = PrefsKt.isThumbnailsEnabled(activity);
        this.fileIcon.setAlpha(180);
        this.folderIcon.setAlpha(180);
        // getDimension returns pixels, which is why the binder passes unit 0 (pixels) to
        // setTextSize.
        this.textSize = this.resources.getDimension(R.dimen.bigger_txt);
    }
    @Override
    public int findPositionById(int id) {
        int index = 0;
        for (FileItem element : files) {
            // Path hash codes can collide; the first matching row wins. When nothing matches, the
            // method returns -1.
            if ((element.path.hashCode() == id)) return index;
            ++index;
        }
        return -1;
    }
    @Override
    public Integer getIdAt(int position) {
        return files.get(position).path.hashCode();
    }
    @Override
    public int getCount() {
        return files.size();
    }
    @Override
    public int getItemCount() {
        return files.size();
    }
    @Override
    public boolean isItemSelectable(int position) {
        // Returns false for every position, so no file row can ever become selected.
        return false;
    }
    @Override
    public void onBindViewHolder(SelectHolder holder, int position) {
        final SelectHolder selectHolder = (SelectHolder) holder;
        final FileItem item = files.get(position);
        // The lambda fills the row; it runs with the row's view and position.
        selectHolder.bindClickListeners(item, true, false, new Function2<View, Integer, Unit>() {
            @Override
            public Unit invoke(View itemView, Integer position) {
                TextView tv_list_item_name = itemView.findViewById(R.id.tv_list_item_name);
                tv_list_item_name.setText(item.name);
                ((TextView) itemView.findViewById(R.id.tv_list_item_name)).setTextSize(0, textSize);
                ((TextView) itemView.findViewById(R.id.tv_list_item_name)).setTextColor(getTitleTextColor());
                ((TextView) itemView.findViewById(R.id.tv_list_item_details)).setTextSize(0, textSize);
                ((TextView) itemView.findViewById(R.id.tv_list_item_details)).setTextColor(getTitleTextColor());
                if ((item.isDirectory)) {
                    TextView tv_list_item_details = itemView.findViewById(R.id.tv_list_item_details);
                    int children = item.childCount;
                    // getQuantityString picks the plural form from children and formats the count
                    // into it, so 1 and 5 give different wording.
                    String str = activity.getResources().getQuantityString(R.plurals.items, children, children);
                    tv_list_item_details.setText(str);
                    ((ImageView) itemView.findViewById(R.id.iv_list_item)).setImageDrawable(folderIcon);
                } else {
                    TextView tv_list_item_details = itemView.findViewById(R.id.tv_list_item_details);
                    tv_list_item_details.setText(UtilsKt.formatSize(item.size));
                    Object element = item.path;
                    // Every file load center-crops and falls back to the tinted file icon if Glide
                    // fails.
                    Object baseOptions = new RequestOptions().centerCrop().error(fileIcon);
                    RequestOptions requestOptions = (RequestOptions) baseOptions;
                    // Matches case-insensitively, so "APP.APK" also counts as an APK.
                    if (kotlin.text.StringsKt.endsWith(item.name, ".apk", true)) {
                        Context context = itemView.getContext();
                        // Flag 1 is PackageManager.GET_ACTIVITIES; a null result means the archive
                        // could not be parsed, and the path is kept.
                        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo((String)element, 1);
                        if (packageInfo != null) {
                            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                            // loadIcon reads resources from these source paths, so both must point
                            // at the archive file itself.
                            applicationInfo.sourceDir = (String) element;
                            applicationInfo.publicSourceDir = (String) element;
                            Context context2 = itemView.getContext();
                            PackageManager packageManager = context2.getPackageManager();
                            // element is now a Drawable. The ".gif" test then sees its toString,
                            // and the instanceof String check below fails, so the OTG rewrite is
                            // skipped.
                            element = applicationInfo.loadIcon(packageManager);
                        }
                    }
                    // Glide.with rejects a destroyed activity, so loading is skipped once the
                    // activity is finishing or gone.
                    if (!activity.isDestroyed() && !activity.isFinishing()) {
                        // GIFs are requested as a Bitmap, so the row shows a still frame instead
                        // of the animation.
                        if ((kotlin.text.StringsKt.endsWith(element.toString(), ".gif", true))) {
                            RequestManager glideRequestManager = Glide.with(activity);
                            RequestBuilder<Bitmap> asBitmap = glideRequestManager.asBitmap();
                            asBitmap.load(element);
                            Object thumbnailView = itemView.findViewById(R.id.iv_list_item);
                            asBitmap.apply(requestOptions).into((ImageView) thumbnailView);
                        } else {
                            // The OTG rewrite needs both the thumbnail setting and an element that
                            // is still a plain path.
                            if (showThumbnails && (element instanceof String)) {
                                if (UtilsKt.isPathOnOtg(activity, (String)element)) {
                                    AppCompatActivity otgContext = activity;
                                    StringBuilder stringBuilder = new StringBuilder();
                                    // Builds treeUri + "/document/" + partition + "%3A" (an
                                    // encoded colon) + the encoded relative path.
                                    stringBuilder.append(PrefsKt.getOtgTreeUri(otgContext));
                                    stringBuilder.append("/document/");
                                    stringBuilder.append(PrefsKt.getOtgPartition(otgContext));
                                    stringBuilder.append("%3A");
                                    String otgPath = PrefsKt.getOtgPath(otgContext);
                                    // Assumes element starts with the OTG root. For example, root
                                    // "/storage/OTG" and "/storage/OTG/dcim/a.jpg" give
                                    // "/dcim/a.jpg", which the loop below turns into
                                    // "%2Fdcim%2Fa.jpg".
                                    String relativePath = ((String) element).substring(otgPath.length());
                                    // replaces every "/" of the relative path with "%2F"
                                    int index = kotlin.text.StringsKt.indexOf(relativePath, "/", 0, false);
                                    if (index >= 0) {
                                        int length = relativePath.length();
                                        // The initial capacity is only a sizing hint; the builder
                                        // grows past it as slashes are replaced.
                                        int bufferCapacity = length - 1 + 3;
                                        if (bufferCapacity < 0) throw new OutOfMemoryError();
                                        StringBuilder replaced = new StringBuilder(bufferCapacity);
                                        int currentOffset = 0;
                                        do {
                                            replaced.append(relativePath, currentOffset, index).append("%2F");
                                            currentOffset = index + 1;
                                            if (index >= relativePath.length()) break;
                                        } while ((index = kotlin.text.StringsKt.indexOf(relativePath, "/", currentOffset, false)) > 0);
                                        // Appends whatever follows the last slash; in the example
                                        // above that is "a.jpg".
                                        replaced.append(relativePath, currentOffset, relativePath.length());
                                        String string = replaced.toString();
                                        relativePath = string;
                                    }
                                    stringBuilder.append(relativePath);
                                    String string = stringBuilder.toString();
                                    // Glide now loads the thumbnail through the content URI
                                    // instead of the raw OTG path.
                                    element = string;
                                }
                            }
                            RequestBuilder<Drawable> drawableBuilder = Glide.with(activity).asDrawable();
                            drawableBuilder.load(element);
                            DrawableTransitionOptions transition = DrawableTransitionOptions.withCrossFade();
                            drawableBuilder.transition(transition);
                            Object thumbnailView = itemView.findViewById(R.id.iv_list_item);
                            drawableBuilder.apply(requestOptions).into((ImageView) thumbnailView);
                        }
                    }
                }
                return Unit.INSTANCE;
            }
        });
        tagHolder(selectHolder);
    }
    @Override
    public SelectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the filepicker_list_item layout.
        return createHolder(R.layout.filepicker_list_item, parent);
    }
    @Override
    public void onPrepareMenu(Menu menu) {
    }
    @Override
    public void onViewRecycled(SelectHolder holder) {
        SelectHolder selectHolder = (SelectHolder) holder;
        // Clearing cancels any load still pending for the recycled view and drops its image, so a
        // reused row does not flash the previous file's thumbnail. The same destroyed-activity
        // guard as in binding applies.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            RequestManager glideRequestManager = Glide.with(activity);
            Object thumbnailView = selectHolder.itemView.findViewById(R.id.iv_list_item);
            glideRequestManager.clear((ImageView) thumbnailView);
        }
    }
    @Override
    public void onActionItemClicked(int id) {
    }
    @Override
    public void onActionModeStart() {
    }
    @Override
    public void onActionModeEnd() {
    }
    /**
     * Returns 0 and, like the empty action-mode hooks around it, does nothing here, which matches
     * rows never being selectable.
     */
    @Override
    public int getMenuResId() {
        return 0;
    }
}
