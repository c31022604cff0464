/*
 * Builds the storage-access explanation dialog. otgMode picks the layout and the illustrations.
 * The OK button dismisses the dialog and then runs callback. Cancelling goes through the shared
 * WritePermissionCancelListener, so the holder callback is told false and callback is not run. The
 * built dialog is kept in dialog.
 */
package app.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import app.prefs.UtilsKt;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.qualedex.screen.capture.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class WritePermissionDialog {
    public final boolean otgMode;
    public final Function0<Unit> callback;
    public AlertDialog dialog;
    public WritePermissionDialog(Activity activity, boolean otgMode, Function0<Unit> callback) {
        this.otgMode = otgMode;
        this.callback = callback;
        // The two layouts have different image views, so the Glide targets below must match the
        // layout inflated here.
        View view = activity.getLayoutInflater().inflate(otgMode ? R.layout.dialog_write_permission_otg : R.layout.dialog_write_permission, null);
        DrawableTransitionOptions transitionOptions = DrawableTransitionOptions.withCrossFade();
        // The request manager comes from the activity, so Glide ties these image loads to that
        // activity's lifecycle.
        RequestManager with = Glide.get(activity).getRequestManagerRetriever().get(activity);
        // The OTG layout has one illustration. The other layout fills two image views, so each
        // branch must look up only ids present in its own layout.
        if (otgMode) with.load(Integer.valueOf(R.drawable.ic_allow_otg_storage)).transition(transitionOptions).into((ImageView) view.findViewById(R.id.iv_write_permissions_dialog_otg));
        else {
            with.load(Integer.valueOf(R.drawable.ic_allow_storage)).transition(transitionOptions).into((ImageView) view.findViewById(R.id.iv_write_permissions_dialog));
            with.load(Integer.valueOf(R.drawable.ic_show_sd)).transition(transitionOptions).into((ImageView) view.findViewById(R.id.iv_write_permissions_dialog_sd));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                WritePermissionDialog self = WritePermissionDialog.this;
                // The dialog closes before callback runs, so anything the callback opens is not
                // stacked under this dialog.
                self.dialog.dismiss();
                self.callback.invoke();
            }
        });
        // Cancel does not reach callback. It only notifies whatever function DialogCallbackHolder
        // currently holds.
        builder.setOnCancelListener(WritePermissionCancelListener.INSTANCE);
        AlertDialog create = builder.create();
        UtilsKt.setDialog(activity, view, create, R.string.confirm_storage_access_title, "", null);
        // The OK handler reads this field. That works because a button can only be clicked after
        // the constructor has stored the dialog.
        this.dialog = create;
    }
}
