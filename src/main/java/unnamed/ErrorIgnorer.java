/*
 * Holds two shared one-argument Kotlin functions that both return null, for use where a Function1
 * is expected.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/** Callback that ignores the throwable it receives; both instances behave alike. */
public final class ErrorIgnorer extends Lambda implements Function1 {
    public static final ErrorIgnorer ERROR_IGNORER = new ErrorIgnorer(0);
    public static final ErrorIgnorer ERROR_IGNORER_ALT = new ErrorIgnorer(1);
    public final int id;

    public ErrorIgnorer(int i) {
        // Gives the Kotlin Lambda base an arity of 1.
        super(1);
        this.id = i;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object th) {
        int i = this.id;
        if (i == 0 || i == 1) {
            return null;
        }
        // Only an id outside 0 and 1 reaches this, and it raises NullPointerException.
        throw null;
    }
}
