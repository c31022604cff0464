/*
 * Holds one static, shared Boolean callback slot, separate from the one in CallbackHolder.
 */
package app.prefs;

public final class DialogCallbackHolder {
    public static kotlin.jvm.functions.Function1<? super Boolean, kotlin.Unit> callback;
}
