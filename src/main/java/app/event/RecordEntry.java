/*
 * Immutable value type for one recording, with seven fields that are all set once by the
 * constructor. The constructor rejects a null title, path or resolution through Intrinsics checks.
 * equals, hashCode and toString all use the same seven fields in declaration order, so equal
 * entries also share a hash code.
 */
package app.event;

import kotlin.jvm.internal.Intrinsics;

public final class RecordEntry {

    public final int id;
    public final String title;
    public final String path;
    public final int time;
    public final int duration;
    public final int size;
    public final String resolution;


    public RecordEntry(int id, String title, String path, int time, int duration, int size,
                       String resolution) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(resolution, "resolution");
        this.id = id;
        this.title = title;
        this.path = path;
        this.time = time;
        this.duration = duration;
        this.size = size;
        this.resolution = resolution;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof RecordEntry)) return false;
        RecordEntry entry = (RecordEntry) obj;
        // Two entries are equal only when all seven fields match. Strings are compared with
        // Intrinsics.areEqual, which counts two nulls as equal.
        return id == entry.id && Intrinsics.areEqual(title, entry.title)
                && Intrinsics.areEqual(path, entry.path) && time == entry.time
                && duration == entry.duration && size == entry.size
                && Intrinsics.areEqual(resolution, entry.resolution);
    }

    @Override
    public int hashCode() {
        // The hash starts from id, then each field multiplies the running total by 31 and adds its
        // own hash. For example, id 1 becomes 31 + title.hashCode() after the title step. int
        // overflow simply wraps around.
        int result = id;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + time;
        result = 31 * result + duration;
        result = 31 * result + size;
        result = 31 * result + (resolution != null ? resolution.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();
        // The label is "Record(" rather than the class name, giving output such as "Record(id=1,
        // title=a, ...)".
        builder.append("Record(").append("id=").append(id).append(", ");
        builder.append("title=").append(title).append(", ");
        builder.append("path=").append(path).append(", ");
        builder.append("time=").append(time).append(", ");
        builder.append("duration=").append(duration).append(", ");
        builder.append("size=").append(size).append(", ");
        builder.append("resolution=").append(resolution).append(")");
        return builder.toString();
    }
}
