/*
 * Installs a freshly loaded folder listing into the picker dialog. It sorts the items under the
 * folder's sort flags, builds a new FilePickerAdapter, and wires the breadcrumb view and the
 * scroller with its bubble callback. The scroll state of the previous path is saved in pathHistory
 * before the adapter is swapped, and any state saved for the current path is then restored. Last,
 * loading is cleared and currentPath becomes lastPath.
 */
package app.dialogs

import app.event.FileItem
import app.gallery.ui.FilePickerAdapter
import app.prefs.getFolderSorting
import app.prefs.onGlobalLayout
import com.qualedex.screen.capture.R
import com.qualedex.screen.capture.ui.view.CustomRecyclerView
import com.qualedex.screen.capture.ui.view.CustomScroller
import com.qualedex.screen.capture.ui.view.RiceGrains
import androidx.recyclerview.widget.LinearLayoutManager

class PickerSetupTask(private val entity: ListLoadAction, private val objects: List<FileItem>) : Runnable {

	override fun run() {
		val fileItem = entity.host.owner
		val items = objects as ArrayList<FileItem>
		// If the listing has no directories and no load, reload or sort is pending, the owner is
		// refreshed instead and nothing is installed.
		if (items.find { it.isDirectory } == null && !fileItem.loading && !fileItem.reloadPending && !fileItem.sortPending) {
            fileItem.refresh()
            return
		}

        // The flags are set before sorting, and BubbleTextFunction later reads this same static
        // field to choose the bubble text.
        FileItem.SORT_FLAGS = getFolderSorting(fileItem.activity, fileItem.currentPath)
		items.sort()

		val fileActivity = fileItem.activity

        val fileView = fileItem.dialogView

		val recyclerView = fileView.findViewById<CustomRecyclerView>(R.id.rv_filepicker)
        val instance = ResultAction(fileItem)
		val fileAdapter = FilePickerAdapter(fileActivity, items, recyclerView, instance)

		val linearlayoutmanager : LinearLayoutManager = fileView.findViewById<CustomRecyclerView>(R.id.rv_filepicker).layoutManager as LinearLayoutManager
		// The key is lastPath with trailing slashes trimmed, the same form used for the lookup of
		// currentPath below. This is taken before the new adapter replaces the old rows.
		fileItem.pathHistory[fileItem.lastPath.trimEnd('/')] = linearlayoutmanager.onSaveInstanceState()!!

		fileView.findViewById<CustomRecyclerView>(R.id.rv_filepicker).adapter = fileAdapter

		fileView.findViewById<RiceGrains>(R.id.ricegrains_filepicker).setRiceGrain(fileItem.currentPath)

		fileView.findViewById<CustomScroller>(R.id.customscroller_filepicker).setAllowBubbleDisplay(true)

        fileView.findViewById<CustomScroller>(R.id.customscroller_filepicker).setViews(fileView.findViewById<CustomRecyclerView>(R.id.rv_filepicker), bubbleTextCallback = BubbleTextFunction(fileView, fileItem, fileAdapter, items, linearlayoutmanager))

		// If there is no entry, or the entry is of another type, the layout manager keeps its
		// current state.
		val savedState = fileItem.pathHistory[fileItem.currentPath.trimEnd('/')]
		if (savedState is LinearLayoutManager.SavedState) {
            linearlayoutmanager.onRestoreInstanceState(savedState)
        }
        fileView.findViewById<CustomRecyclerView>(R.id.rv_filepicker).onGlobalLayout(ScrollOffsetAction(fileView))

		fileItem.loading = false
		fileItem.lastPath = fileItem.currentPath
	}
}
