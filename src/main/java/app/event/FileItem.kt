package app.event

import java.util.Locale

open class FileItem(
    @JvmField val path: String,
    @JvmField val name: String,
    @JvmField var isDirectory: Boolean,
    @JvmField var childCount: Int,
    @JvmField var size: Long,
    var modified: Long
) :
    Comparable<FileItem> {


    /**
     * Directories always sort before files, whatever SORT_FLAGS holds.
     */
    override fun compareTo(other: FileItem): Int {

        var result = -1

        if (isDirectory && other.isDirectory.not()) {
            result = -1
        } else if (isDirectory.not() && other.isDirectory) {
            result = 1
        } else {
            // Bit 1 sorts by lowercased name, otherwise bit 8 by size and bit 2 by modified time.
            // With none of them set, items sort by the text after the last dot.
            if (SORT_FLAGS and 1 != 0) {
                result =
                    (name.lowercase(Locale.getDefault())).compareTo(other.name.lowercase(Locale.getDefault()))
            } else if (SORT_FLAGS and 8 != 0) {
                result = when {
                    size == other.size -> 0
                    size > other.size -> 1
                    else -> -1
                }
            } else if (SORT_FLAGS and 2 == 0) {
                result = (getExtensionOrName().lowercase(Locale.getDefault())).compareTo(other.getExtensionOrName().lowercase(Locale.getDefault()))
            } else {
                result = when {
                    modified == other.modified -> 0
                    modified > other.modified -> 1
                    else -> -1
                }
            }

            // Descending order only flips items of the same kind; directories stay first
            if (SORT_FLAGS and 0x7c != 0) {
                // Any bit in 0x7c (4 through 64) reverses the order.
                result = -1 * result
            }
        }

        return result
    }

    companion object {

        /**
         * This is shared by every FileItem, so set it before sorting.
         */
        var SORT_FLAGS = 0
    }


    // Directories use their name, files the part of the path after the last dot
    fun getExtensionOrName(): String {

        return if (isDirectory) {
            name
        } else {
            // "a.tar.gz" gives "gz". A name with no dot gives "", which sorts before any
            // extension.
            path.substringAfterLast('.', "")
        }
    }

    override fun toString(): String {
        return "FileItemDir(name=$name, path=$path, size=$size, isDirectory=$isDirectory, children=$childCount, modified=$modified)"
    }
}
