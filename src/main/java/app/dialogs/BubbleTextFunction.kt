/*
 * Builds the text for the file picker's fast-scroll bubble at a list position and passes it to the
 * CustomScroller. The text follows FileItem.SORT_FLAGS: the size, the extension or name, the
 * modified date, or else the plain name. A position outside the list gives an empty bubble, since
 * getOrNull returns null there.
 */
package app.dialogs

import android.text.format.DateFormat
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.event.FileItem
import app.gallery.ui.FilePickerAdapter
import app.prefs.formatSize
import com.qualedex.screen.capture.R
import com.qualedex.screen.capture.ui.view.CustomScroller
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class BubbleTextFunction(private val entity: View, @Suppress("UNUSED_PARAMETER") picker: FilePickerDialog, @Suppress("UNUSED_PARAMETER") adapter: FilePickerAdapter, private val filist: ArrayList<FileItem>, @Suppress("UNUSED_PARAMETER") linearlayoutmanager: LinearLayoutManager) : Function1<Int, Unit> {
    override fun invoke(position: Int) {
        val item = filist.getOrNull(position)
        val scroller = entity.findViewById<CustomScroller>(R.id.customscroller_filepicker)
        val bubbleText: String = if (item != null) {
            val context = entity.context
            // 按当前排序方式生成滚动条气泡文字
            val sorting = FileItem.SORT_FLAGS
            // Bits are tested from 8 down to 2, so when several are set the higher one wins. For
            // example, flags 10 (8 and 2) show the size, not the date.
            val text: String? = if ((sorting and 8) != 0) {
                formatSize(item.size)
            } else if ((sorting and 4) != 0) {
                item.getExtensionOrName().lowercase()
            } else if ((sorting and 2) != 0) {
                val calendar = Calendar.getInstance(Locale.ENGLISH)
                // modified is in milliseconds, as File.lastModified gives it.
                calendar.timeInMillis = item.modified
                val pattern = (DateFormat.getDateFormat(context) as SimpleDateFormat).toLocalizedPattern()
                // Only the day/month/year order comes from the locale's short date pattern. A
                // pattern starting with d gives e.g. 05 Mar 2021, one starting with y gives 2021
                // Mar 05, and any other gives Mar 05 2021.
                val datePattern = if (pattern.startsWith("d")) "dd MMM yyyy" else if (pattern.startsWith("y")) "yyyy MMM dd" else "MMM dd yyyy"
                val timePattern = if (DateFormat.is24HourFormat(context)) "HH:mm" else "hh:mm aa"
                DateFormat.format("$datePattern, $timePattern", calendar).toString()
            } else {
                item.name
            }
            text ?: ""
        } else {
            ""
        }
        scroller.updateBubbleText(bubbleText)
    }
}
