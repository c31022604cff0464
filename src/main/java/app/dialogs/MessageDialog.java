/*
 * Builds a confirmation dialog with a message, a positive button and an optional negative button.
 * Pressing positive goes through ConfirmClickListener, which dismisses the dialog and runs
 * callback. The negative button has no listener, so it only closes the dialog without calling
 * back.
 */
package app.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualedex.screen.capture.R;

import app.prefs.UtilsKt;

public final class MessageDialog {
    public final kotlin.jvm.functions.Function0<kotlin.Unit> callback;
    public androidx.appcompat.app.AlertDialog alertDialog;

    // defaultsMask marks the optional arguments that take their default values
    public MessageDialog(Activity activity, String message, int messageId, int positiveId, int negativeId, kotlin.jvm.functions.Function0<kotlin.Unit> callback, int defaultsMask) {
        // Bits 2, 4, 8 and 16 default message, messageId, positiveId and negativeId in that order.
        // For example, a mask of 6 empties message and picks the proceed_delete text.
        if ((defaultsMask & 2) != 0) {
            message = "";
        }
        if ((defaultsMask & 4) != 0) {
            messageId = R.string.proceed_delete;
        }
        if ((defaultsMask & 8) != 0) {
            positiveId = R.string.yes;
        }
        if ((defaultsMask & 16) != 0) {
            negativeId = R.string.no;
        }
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "activity");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callback, "callback");
        this.callback = callback;
        View inflate = activity.getLayoutInflater().inflate(R.layout.message_dialog, (ViewGroup) null);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(inflate, "view");
        TextView textView = (TextView) inflate.findViewById(R.id.tv_message);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(textView, "view.tv_message");
        // An empty message falls back to the string resource messageId, so a caller can pass
        // either literal text or a resource.
        if (message.length() == 0) {
            message = activity.getResources().getString(messageId);
        }
        textView.setText(message);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setPositiveButton(positiveId, new ConfirmClickListener(this));
        // A negativeId of 0 leaves out the negative button entirely.
        if (negativeId != 0) {
            builder.setNegativeButton(negativeId, (DialogInterface.OnClickListener) null);
        }
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(dialog, "builder.create()");
        UtilsKt.setDialog(activity, inflate, dialog, 0, "", null);
        // Stored last, after setDialog. ConfirmClickListener reads this field only when clicked,
        // by which point it has been set.
        this.alertDialog = dialog;
    }
}
