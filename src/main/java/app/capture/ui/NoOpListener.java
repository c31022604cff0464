/*
 * A single shared instance whose callback ignores the text it receives.
 */
package app.capture.ui;

import f.d.a.a;

public final class NoOpListener implements a.b {
    public static final NoOpListener instance = new NoOpListener();

    @Override
    public final void a(String text) {
    }
}
