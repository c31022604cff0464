package app.capture.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.qualedex.screen.capture.R;

/**
 * A snackbar on a content layout PermissionDeniedHandler inflates itself, with the members it sets
 * directly; Material's own Snackbar keeps its constructor and these members private. Showing it
 * goes through Material's public show(), which queues and animates it.
 */
final class Snackbar extends BaseTransientBottomBar<Snackbar> {
    static final int[] SNACKBAR_CONTENT_STYLE_ATTRS = {R.attr.snackbarButtonStyle, R.attr.snackbarTextViewStyle};

    final FrameLayout view;
    int duration;
    boolean hasAction;

    Snackbar(ViewGroup parent, SnackbarContentLayout content,
             com.google.android.material.snackbar.ContentViewCallback contentViewCallback) {
        super(parent.getContext(), parent, content, contentViewCallback);
        view = super.view;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    /**
     * The tap runs the listener and dismisses the snackbar.
     */
    Snackbar setAction(CharSequence text, View.OnClickListener listener) {
        TextView actionView = ((SnackbarContentLayout) view.getChildAt(0)).getActionView();
        actionView.setText(text);
        actionView.setOnClickListener(v -> {
            listener.onClick(v);
            dismiss();
        });
        return this;
    }
}
