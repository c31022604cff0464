package app.event;

import kotlin.jvm.internal.Intrinsics;

/**
 * Carries one path string; the constructor passes it to Intrinsics.checkNotNullParameter first.
 */
public final class PathEvent {

    public final String path;

    public PathEvent(String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        this.path = path;
    }
}
