/*
 * Fills one screenshot row when invoked with the row view and its position, which is not read. It
 * marks the card frame selected when the entry's id is in the adapter's selectedIds and sets both
 * text views to the adapter's title colour, with a separate colour for the title of id 0. It then
 * writes the title without its extension and the formatted date, and has Glide load the image at
 * the entry's path into the thumbnail.
 */
package app.gallery.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;

import app.event.ScreenshotEntry;
import app.prefs.UtilsKt;
import com.qualedex.screen.capture.R;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class BindItemAction extends Lambda<Unit> implements Function2<View, Integer, Unit> {

    public final ScreenshotAdapter owner;

    public final ScreenshotEntry screenshot;

    public BindItemAction(ScreenshotAdapter owner, ScreenshotEntry screenshot) {
        // The arity of 2 matches the two arguments of invoke.
        super(2);
        this.owner = owner;
        this.screenshot = screenshot;
    }

    @Override
    public Unit invoke(View itemView, Integer itemPosition) {
        SelectableAdapter adapter = this.owner;
        ScreenshotEntry screenshot = this.screenshot;
        CardView screenshotFrame = (CardView) itemView.findViewById(R.id.screenshot_frame);
        if (screenshotFrame != null) {
            screenshotFrame.setSelected(adapter.selectedIds.contains(screenshot.id));
        }
        // Both texts are reset on every bind so that a row view reused for another entry does not
        // keep the colour given to id 0. The override below must run after this loop, or the loop
        // would overwrite it.
        for (TextView view : CollectionsKt.listOf(new TextView[]{(TextView) itemView.findViewById(R.id.tv_screenshot_title), (TextView) itemView.findViewById(R.id.tv_screenshot_date)})) {
            view.setTextColor(adapter.getTitleTextColor());
        }
        // The screenshot with id 0 gets the accent colour in its title
        if (screenshot.id == 0) {
            ((TextView) itemView.findViewById(R.id.tv_screenshot_title)).setTextColor(UtilsKt.getAdjustedPrimaryColor(itemView.getContext()));
        }
        TextView textView = (TextView) itemView.findViewById(R.id.tv_screenshot_title);
        textView.setText(UtilsKt.removeExtension(screenshot.title));
        TextView date = (TextView) itemView.findViewById(R.id.tv_screenshot_date);
        date.setText(UtilsKt.formatDate(screenshot.time, itemView.getContext()));
        Glide.with(itemView.getContext()).load(screenshot.path).into((ImageView) itemView.findViewById(R.id.iv_thumbnail));
        return Unit.INSTANCE;
    }
}
