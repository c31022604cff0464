/*
 * Passes a chosen value to the FilePickerDialog's callback and then dismisses the picker's dialog,
 * running the callback first.
 */
package app.dialogs;

public final class NameSubmitAction extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function1<String, kotlin.Unit> {
    public final FilePickerDialog owner;

    public NameSubmitAction(FilePickerDialog filePickerDialog) {
        super(1);
        this.owner = filePickerDialog;
    }

    @Override
    public kotlin.Unit invoke(String obj) {
        String value = (String) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, "it");
        this.owner.callback.invoke(value);
        androidx.appcompat.app.AppCompatDialog alertDialog = this.owner.alertDialog;
        // A null alertDialog means it was never assigned.
        // throwUninitializedPropertyAccessException then throws, so the trailing throw is never
        // reached.
        if (alertDialog != null) {
            alertDialog.dismiss();
            return kotlin.Unit.INSTANCE;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("alertDialog");
        throw null;
    }
}
