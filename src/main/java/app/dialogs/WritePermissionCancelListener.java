/*
 * A single shared cancel listener that reports false to the callback stored in
 * DialogCallbackHolder, if one is set.
 */
package app.dialogs;

import android.content.DialogInterface;

import app.prefs.DialogCallbackHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class WritePermissionCancelListener implements DialogInterface.OnCancelListener {
    public static final WritePermissionCancelListener INSTANCE = new WritePermissionCancelListener();
    @Override
    public final void onCancel(DialogInterface dialog) {
        Function1<? super Boolean, Unit> selectedCallback = DialogCallbackHolder.callback;
        if (selectedCallback != null) selectedCallback.invoke(Boolean.FALSE);
        // Clearing the holder after the call keeps a later cancel from firing the same callback a
        // second time.
        DialogCallbackHolder.callback = null;
    }
}
