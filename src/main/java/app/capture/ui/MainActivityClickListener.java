/*
 * Click listener that forwards any click to MainActivity.onAllowClicked for the held activity.
 * PermissionDeniedHandler wires it as the snackbar's allow action.
 */
package app.capture.ui;

import android.view.View;

import com.qualedex.screen.capture.MainActivity;

public final class MainActivityClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public MainActivityClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.onAllowClicked(this.activity);
    }
}
