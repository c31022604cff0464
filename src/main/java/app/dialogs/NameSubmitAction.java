package app.dialogs;

public final class NameSubmitAction extends p.l.c.i_2 implements p.l.b.l_2<String, p.g> {
    public final FilePickerDialog owner;

    public NameSubmitAction(FilePickerDialog filePickerDialog) {
        super(1);
        this.owner = filePickerDialog;
    }

    /**
     * Passes the entered name to the owner's callback, then dismisses. If alertDialog is still
     * null, the callback has already run and the method ends in an exception.
     */
    @Override
    public Object c(Object obj) {
        String value = (String) obj;
        p.l.c.h.e(value, "it");
        this.owner.callback.c(value);
        k.b.c.r_2 alertDialog = this.owner.alertDialog;
        if (alertDialog != null) {
            alertDialog.dismiss();
            return p.g.a;
        }
        p.l.c.h.j("alertDialog");
        throw null;
    }
}
