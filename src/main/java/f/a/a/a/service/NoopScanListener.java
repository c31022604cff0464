/*
 * Stateless scan-completion callback that ignores every result; share INSTANCE rather than
 * creating more.
 */
package f.a.a.a.service;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class NoopScanListener implements MediaScannerConnection.OnScanCompletedListener {

    public static final NoopScanListener INSTANCE = new NoopScanListener();

    @Override
    public final void onScanCompleted(String s, Uri uri) {
    }
}
