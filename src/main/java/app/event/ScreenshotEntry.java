/*
 * Immutable value type for one screenshot, with id, title, path, time and size all set once by the
 * constructor. A null title or path is rejected through Intrinsics checks. equals and hashCode use
 * the same five fields, so equal entries hash alike.
 */
package app.event;

import kotlin.jvm.internal.Intrinsics;

public final class ScreenshotEntry {

    public final int id;
    public final String title;
    public final String path;
    public final int time;
    public final int size;


    public ScreenshotEntry(int id, String title, String path, int time, int size) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(path, "path");
        this.id = id;
        this.title = title;
        this.path = path;
        this.time = time;
        this.size = size;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ScreenshotEntry)) return false;
        ScreenshotEntry entry = (ScreenshotEntry) obj;
        // Two entries are equal only when all five fields match. The two strings are compared with
        // Intrinsics.areEqual.
        return id == entry.id && Intrinsics.areEqual(title, entry.title) && Intrinsics.areEqual(path, entry.path)
                && time == entry.time && size == entry.size;
    }

    @Override
    public int hashCode() {
        // The hash starts from id and folds in each later field as 31 times the total plus that
        // field's hash. For example, id 2 becomes 62 + title.hashCode() after the title step.
        int result = id;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + time;
        result = 31 * result + size;
        return result;
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();
        // The label is "Screenshot(" rather than the class name.
        builder.append("Screenshot(").append("id=").append(id).append(", ");
        builder.append("title=").append(title).append(", ");
        builder.append("path=").append(path).append(", ");
        builder.append("time=").append(time).append(", ");
        builder.append("size=").append(size).append(")");
        return builder.toString();
    }
}
