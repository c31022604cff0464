package app.prefs;

/**
 * One static slot for a dialog's boolean callback. A new value replaces the old one.
 */
public final class DialogCallbackHolder {
    public static p.l.b.l_2<? super Boolean, p.g> callback;
}
