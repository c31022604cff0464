/*
 * Fills one recording row. The frame is marked selected when the adapter's selectedIds contains
 * the entry id, and all four texts take the title color. The row then shows the formatted date,
 * the duration, a human-readable size and the title without its extension, and Glide loads the
 * thumbnail from the entry path.
 */
package app.gallery.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.event.RecordEntry;
import app.prefs.UtilsKt;

import com.bumptech.glide.Glide;
import com.qualedex.screen.capture.R;

import java.text.DecimalFormat;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Single [RecordEntry] binder.
 */
public final class RecordingItemBinder extends Lambda<Unit> implements Function2<View, Integer, Unit> {
    public final RecordSelectionAdapter adapter;
    public final RecordEntry item;

    public RecordingItemBinder(RecordSelectionAdapter recordSelectionAdapter, RecordEntry recordEntry) {
        super(2);
        this.adapter = recordSelectionAdapter;
        this.item = recordEntry;
    }

    @Override
    public Unit invoke(View itemView, Integer position) {
        RecordSelectionAdapter adapter = this.adapter;
        RecordEntry item = this.item;

        FrameLayout recording_frame = (FrameLayout) itemView.findViewById(R.id.recording_frame);
        // The frame may be absent from the layout, so selection state is only shown when it
        // exists.
        if (recording_frame != null) {
            recording_frame.setSelected(adapter.selectedIds.contains(item.id));
        }
        for (final TextView it : (Iterable<TextView>) kotlin.collections.CollectionsKt.arrayListOf(new TextView[] { (TextView) itemView.findViewById(R.id.tv_video_title), (TextView) itemView.findViewById(R.id.tv_video_date), (TextView) itemView.findViewById(R.id.tv_record_duration), (TextView) itemView.findViewById(R.id.tv_recording_size) })) {
            it.setTextColor(adapter.getTitleTextColor());
        }
        // newFileName ends up holding the formatted size text.
        String newFileName = null;
        // The entry with id 0 gets the primary color title. This must come after the loop above,
        // or the title-color tint would overwrite it.
        if (item.id == 0) {
            TextView tv_video_title = (TextView) itemView.findViewById(R.id.tv_video_title);
            Context context = itemView.getContext();
            tv_video_title.setTextColor(UtilsKt.getAdjustedPrimaryColor(context));
        }
        TextView tv_video_date = (TextView) itemView.findViewById(R.id.tv_video_date);
        int i = item.time;
        Context context = itemView.getContext();
        tv_video_date.setText(UtilsKt.formatDate(i, context));
        TextView tv_record_duration = (TextView) itemView.findViewById(R.id.tv_record_duration);
        tv_record_duration.setText(UtilsKt.formatDuration(item.duration));
        TextView tv_recording_size = (TextView) itemView.findViewById(R.id.tv_recording_size);
        int size = item.size;
        if ((size <= 0)) newFileName = "0 B"; else {
            String[] units = { "B", "kB", "MB", "GB", "TB" };
            double sizeDouble = (double)size;
            // digit is the whole power of 1024 below size. For example, 1536 gives
            // log10(1536)/log10(1024) ≈ 1.06, so digit is 1. Because size is an int, digit never
            // goes past 3 (GB).
            int digit = (int) (Math.log10(sizeDouble) / Math.log10(1024.0));
            // Continuing the example, 1536/1024 = 1.5 gives "1.5 kB". The pattern keeps at most
            // one decimal and groups thousands, so 1000 prints as "1,000 B".
            newFileName = new DecimalFormat("#,##0.#").format(sizeDouble / Math.pow(1024.0, digit)) + ' ' + units[digit];
        }
        tv_recording_size.setText(newFileName);
        TextView tv_video_title = (TextView) itemView.findViewById(R.id.tv_video_title);
        tv_video_title.setText(UtilsKt.removeExtension(item.title));
        Glide.with(itemView.getContext()).load(item.path).into((ImageView) itemView.findViewById(R.id.iv_thumbnail));
        return Unit.INSTANCE;
    }
}
