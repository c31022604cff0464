/*
 * Ends the adapter's action mode first, then asks its screenshot refresh listener to reload the
 * screenshots.
 */
package app.gallery.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class RefreshAction extends Lambda<Unit> implements Function0<Unit> {

    public final ScreenshotAdapter owner;

    public RefreshAction(ScreenshotAdapter owner2) {
        super(0);
        owner = owner2;
    }

    @Override
    public Unit invoke() {
        owner.finishActionMode();
        owner.screenshotRefreshListener.reloadScreenshots();
        return Unit.INSTANCE;
    }
}
