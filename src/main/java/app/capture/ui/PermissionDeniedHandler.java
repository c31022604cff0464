/*
 * Handles a permission answer in MainActivity. True calls onPermissionGranted. False shows an
 * indefinite snackbar with the permission_denied text and an allow action leading to
 * onAllowClicked. The snackbar is assembled by hand: a host view is found by walking up from
 * layout_main, a content layout is chosen from theme style attributes, and text, duration and
 * action are set before show.
 */
package app.capture.ui;

import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.SnackbarContentLayout;
import com.qualedex.screen.capture.MainActivity;
import com.qualedex.screen.capture.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class PermissionDeniedHandler extends Lambda<Unit> implements Function1<Boolean, Unit> {

    public final MainActivity activity;

    public PermissionDeniedHandler(MainActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public Unit invoke(Boolean obj) {
        if (!obj.booleanValue()) {
            final MainActivity activity = this.activity;
            String string = activity.getString(R.string.permission_denied);

            View view = activity.findViewById(R.id.layout_main);
            // Walk up the hierarchy to find a parent that can host the snackbar
            ViewGroup viewGroup = null;
            // The walk stops at the first CoordinatorLayout or at the FrameLayout with the
            // platform content id. Any other FrameLayout is kept as a fallback while the walk goes
            // on. For example, layout_main inside a plain FrameLayout inside the content frame
            // ends on the content frame. A parent that is not a View ends the walk with the last
            // FrameLayout seen, or null if there was none.
            while (true) {
                if (view instanceof CoordinatorLayout) {
                    viewGroup = (ViewGroup) view;
                    break;
                } else {
                    if (view instanceof FrameLayout) {
                        if (view.getId() == android.R.id.content) {
                            viewGroup = (ViewGroup) view;
                            break;
                        } else {
                            viewGroup = (ViewGroup) view;
                        }
                    }
                    if (view != null) {
                        ViewParent parent = view.getParent();
                        View parentView = null;
                        if (!(parent instanceof View)) {
                            parent = null;
                        }
                        if (parent != null) {
                            parentView = (View) parent;
                        }
                        view = parentView;
                    }
                    // This also covers layout_main not being found. A null start passes both type
                    // checks, leaves viewGroup null, and leads to the exception below.
                    if (view == null) {
                        break;
                    }
                }
            }
            if (viewGroup != null) {
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                TypedArray styleAttributes = viewGroup.getContext().obtainStyledAttributes(Snackbar.SNACKBAR_CONTENT_STYLE_ATTRS);
                int buttonStyleId = styleAttributes.getResourceId(0, -1);
                int textStyleId = styleAttributes.getResourceId(1, -1);
                styleAttributes.recycle();
                // The material layout is used only when both entries resolve to a resource.
                // getResourceId returns the -1 default otherwise, and a missing entry falls back
                // to the design layout.
                boolean hasContentStyle = buttonStyleId != -1 && textStyleId != -1;
                final SnackbarContentLayout snackbarContentLayout = (SnackbarContentLayout) inflater.inflate(hasContentStyle ? R.layout.mtrl_layout_snackbar_include : R.layout.design_layout_snackbar_include, viewGroup, false);
                Snackbar snackbar = new Snackbar(viewGroup, snackbarContentLayout, snackbarContentLayout);
                ((SnackbarContentLayout) snackbar.view.getChildAt(0)).getMessageView().setText(string);
                // -2 is the snackbar library's indefinite duration, so the message stays until it
                // is dismissed or the action is used.
                snackbar.duration = -2;
                String allow = activity.getString(R.string.allow);
                MainActivityClickListener allowListener = new MainActivityClickListener(activity);
                TextView actionView = ((SnackbarContentLayout) snackbar.view.getChildAt(0)).getActionView();
                // An empty allow string hides the action view (8 is GONE) and clears its listener.
                // A non-empty one makes it visible (0) and wires MainActivityClickListener.
                if (!TextUtils.isEmpty(allow)) {
                    snackbar.hasAction = true;
                    actionView.setVisibility(0);
                    actionView.setText(allow);
                    snackbar.setAction(allow, allowListener);
                } else {
                    actionView.setVisibility(8);
                    actionView.setOnClickListener(null);
                    snackbar.hasAction = false;
                }
                snackbar.show();
            } else {
                throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
            }
        } else {
            MainActivity mainActivity = this.activity;
            mainActivity.onPermissionGranted();
        }
        return Unit.INSTANCE;
    }
}
