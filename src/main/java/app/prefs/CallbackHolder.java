/*
 * Holds one static, shared slot for a callback that takes a Boolean.
 */
package app.prefs;

public final class CallbackHolder {
    public static kotlin.jvm.functions.Function1<? super Boolean, kotlin.Unit> callback;
}
