package app.prefs;

/**
 * One static slot for a pending boolean callback. A new value replaces the old one.
 */
public final class CallbackHolder {
    public static p.l.b.l_2<? super Boolean, p.g> callback;
}
