/*
 * Array adapter whose drop-down rows take the colours and padding given at construction.
 * getDropDownView builds each row with super.getView, so the open list uses the same item layout
 * as the closed view, and that layout must contain android.R.id.text1. That text gets equal
 * padding on all four sides, a new solid background drawable on every call and the text colour.
 */
package app.gallery.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public final class ColorDropDownAdapter<T> extends ArrayAdapter<T> {
    public final int backgroundColor;
    public final int padding;
    public final int textColor;

    public ColorDropDownAdapter(Context context, int textResourceId, T[] items, int textColor, int backgroundColor, int padding) {
        super(context, textResourceId, items);
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.padding = padding;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        int i = this.padding;
        textView.setPadding(i, i, i, i);
        textView.setBackground(new ColorDrawable(this.backgroundColor));
        textView.setTextColor(this.textColor);
        return view;
    }
}
