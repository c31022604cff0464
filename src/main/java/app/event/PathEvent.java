package app.event;

import p.l.c.h;

/**
 * Carries one path string; the constructor passes it to h.e first.
 */
public final class PathEvent {

    public final String path;

    public PathEvent(String path) {
        h.e(path, "path");
        this.path = path;
    }
}
