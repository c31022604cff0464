/*
 * Base RecyclerView adapter that adds multi-selection through an action mode. Subclasses supply
 * the count, the id and position mapping, the menu and which rows are selectable. The selection is
 * kept as item ids, and every change goes through setSelected, which notifies the row, can refresh
 * the "selected / total" title, and ends the action mode once nothing is selected. A long press
 * starts the mode, selects the row, starts drag selection and, if an earlier anchor exists,
 * selects the range between them. Ending the mode deselects everything and resets the anchor.
 */
package app.gallery.ui

import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.recyclerview.widget.RecyclerView
import f.a.a.a.base.AbstractToggle
import app.prefs.getTextColor
import com.qualedex.screen.capture.R
import com.qualedex.screen.capture.ui.view.CustomRecyclerView
import com.qualedex.screen.capture.ui.view.CustomScroller

abstract class SelectableAdapter(@JvmField val activity : AppCompatActivity, @JvmField protected val recyclerView: CustomRecyclerView, val scroller : CustomScroller?, private val itemClick: (Any) -> Unit) : RecyclerView.Adapter<SelectableAdapter.SelectHolder>() {

    @JvmField protected val resources = activity.resources!!
    private var titleView: TextView? = null

    private var actionMode: ActionMode? = null
    protected val titleTextColor = activity.getTextColor()

    // 当前选中的项目 id
    @JvmField protected val selectedIds = LinkedHashSet<Int>() // 使用 id 而不是 position

    // 范围选择：上一次长按选择的位置
    var lastSelectedPosition = RecyclerView.NO_POSITION

    /**
     * A new adapter resets the shared scroller's offsets to zero.
     */
    init {
        if (scroller != null) {
            scroller.currentScrollY = 0
            scroller.currentScrollX = 0
        }
    }

    /**
     * Its enabled flag marks selection mode: it is set on create and cleared on destroy. Clicks
     * check it to choose between toggling a row and calling itemClick.
     */
    protected val selectionCallback: AbstractToggle = object: AbstractToggle() {
        override fun onPrepareActionMode(actionMode: ActionMode, menu: Menu): Boolean {
            this@SelectableAdapter.onPrepareMenu(menu)
            return true
        }

        override fun onDestroyActionMode(actionMode: ActionMode) {
            enabled = false
            // 退出选择模式，把所有选中项的 isSelected 复位
            val itorc = selectedIds.clone() as HashSet<*>
            itorc.forEach { id ->
                val pos = findPositionById(id as Int)
                if (pos != RecyclerView.NO_POSITION) {
                    setSelected(false, pos, false)
                }
            }
            updateTitle()
            selectedIds.clear()
            titleView?.text = ""
            this@SelectableAdapter.actionMode = null
            lastSelectedPosition = RecyclerView.NO_POSITION
            onActionModeEnd()
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            this@SelectableAdapter.onActionItemClicked(item.itemId)
            return true
        }

        override fun onCreateActionMode(actionMode: ActionMode, menu: Menu): Boolean {
            enabled = true
            this@SelectableAdapter.actionMode = actionMode
            titleView = activity.layoutInflater.inflate(R.layout.actionbar_title, null) as TextView
            titleView!!.layoutParams = ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT)
            actionMode.setCustomView(titleView)
            titleView!!.setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View) {
                    // Tapping the title toggles: with every item selected it leaves selection
                    // mode, otherwise it selects all.
                    if ((this@SelectableAdapter.getCount()) == selectedIds.size) {
                        finishActionMode()
                    } else {
                        selectAll()
                    }
                }
            })
            activity.menuInflater.inflate(getMenuResId(), menu)
            onActionModeStart()
            return true
        }
    }

    fun isSingleSelected(): Boolean {
        return selectedIds.size == 1
    }

    fun selectAll() {
        // 全选所有可选项
        for (pos in 0 until itemCount) {
            setSelected(true, pos, false)
        }
        // Select-all drops the range anchor, so the next long press selects only its own row.
        lastSelectedPosition = RecyclerView.NO_POSITION
        updateTitle()
    }

    private fun updateTitle() {
        val count = getCount()
        // Shows for example "3 / 10". The selected count is capped at the total, so the title
        // never shows more selected than getCount() returns.
        val new = "${kotlin.math.min(selectedIds.size, count)} / $count"
        if (titleView?.text != new) {
            titleView?.text = new
            // The mode is invalidated only on a real change, which runs onPrepareActionMode so the
            // subclass can update the menu.
            actionMode?.invalidate()
        }
    }

    abstract fun getCount() : Int

    abstract fun onPrepareMenu(menu: Menu)

    /**
     * Returns RecyclerView.NO_POSITION for an id that is no longer listed; every caller here skips
     * such ids.
     */
    abstract fun findPositionById(id: Int): Int

    /**
     * Null means the position has no id, so setSelected ignores it.
     */
    abstract fun getIdAt(position: Int): Int?

    abstract fun getMenuResId(): Int

    abstract fun isItemSelectable(position: Int): Boolean

    abstract fun onActionModeStart()

    abstract fun onActionModeEnd()

    abstract fun onActionItemClicked(id: Int)

    fun finishActionMode() {
        actionMode?.finish()
    }

    /**
     * Positions are notified in the given order. getSelectedPositions sorts descending by default,
     * so each removal leaves the lower positions still to be notified in place.
     */
    fun removeItems(positions: ArrayList<Int>) {
        for (i in positions.iterator()) {
            notifyItemRemoved(i)
        }
        // Finishing the mode also clears the selection and the anchor.
        finishActionMode()
        scroller?.refresh()
    }

    fun getSelectedPositions(desc: Boolean = true): ArrayList<Int> {
        val list = ArrayList<Int>()
        selectedIds.toList().forEach {
            val pos = findPositionById(it)
            if (pos != RecyclerView.NO_POSITION) list.add(pos)
        }
        if (desc) list.sortDescending()
        return list
    }

    /**
     * Nothing happens when selecting a non-selectable row, when the position has no id, or when
     * the state already matches. Since the mode ends once the set is empty, deselecting the last
     * item leaves selection mode.
     */
    fun setSelected(select: Boolean, position: Int, updatesTitle: Boolean) {
        if (select && !isItemSelectable(position)) return
        val id = getIdAt(position) ?: return
        if ((select && selectedIds.contains(id)) || (!select && !selectedIds.contains(id)))  return
        if (select) {
            selectedIds.add(id)
        } else {
            selectedIds.remove(id)
        }
        notifyItemChanged(position)
        if (updatesTitle) updateTitle()
        if (selectedIds.isEmpty()) {
            finishActionMode()
        }
    }

    /**
     * Storing the holder as the item view's tag lets code that has only the view get back its
     * holder.
     */
    fun tagHolder(holder: SelectHolder) {
        holder.itemView.tag = holder
    }

    protected fun createHolder(layoutResId: Int, parent: ViewGroup): SelectHolder {
        val view = activity.layoutInflater.inflate(layoutResId, parent, false)
        return SelectHolder(view)
    }

    open inner class SelectHolder(view: View) : RecyclerView.ViewHolder(view) {

        private fun onItemClick(holder: SelectHolder, any: Any) {
            val adapter = this@SelectableAdapter
            if (adapter.selectionCallback.enabled) {
                // In selection mode a click toggles the row; otherwise the bound item goes to
                // itemClick. Either way the range anchor is cleared.
                val position = holder.adapterPosition
                val id = adapter.getIdAt(position)
                val selected = adapter.selectedIds.contains(id)
                adapter.setSelected(!selected, position, true)
            } else {
                adapter.itemClick(any)
            }
            adapter.lastSelectedPosition = RecyclerView.NO_POSITION
        }

        /**
         * Calls callback with the view and current position before setting listeners. With
         * clickable false, any listeners left on a recycled view are removed. Returns itemView.
         */
        fun bindClickListeners(any: Any, clickable: Boolean, selectable: Boolean, callback: (View, Int) -> Unit) : View {
            val view = itemView
            callback(view, adapterPosition)
            if (clickable) {
                view.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        onItemClick(this@SelectHolder, any)
                    }
                })
                view.setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(view: View): Boolean {
                        if (selectable) { // 长按进入选择模式，并启动拖选
                            val position = adapterPosition
                            val adapter = this@SelectableAdapter
                            // The action mode is started only once; later long presses add to the
                            // current selection.
                            if (!adapter.selectionCallback.enabled) {
                                adapter.activity.delegate.startSupportActionMode(adapter.selectionCallback)
                            }
                            adapter.setSelected(true, position, true)
                            // 启动拖选链接到列表
                            adapter.recyclerView.setDragSelectActive(position)
                            // 如果存在上一次的锚点，长按将造成范围选择
                            if (adapter.lastSelectedPosition != RecyclerView.NO_POSITION) {
                                // For example, anchor 2 and a long press at 6 select 2 to 6.
                                // setSelected skips rows in that range that are not selectable or
                                // have no id.
                                val start = kotlin.math.min(adapter.lastSelectedPosition, position)
                                val end = kotlin.math.max(adapter.lastSelectedPosition, position)
                                for (i in start..end) {
                                    adapter.setSelected(true, i, false)
                                }
                                adapter.updateTitle()
                            }
                            // This row becomes the anchor for the next long press.
                            adapter.lastSelectedPosition = position
                        } else {
                            // On a row that cannot be selected, a long press acts as a click.
                            onItemClick(this@SelectHolder, any)
                        }
                        return true
                    }
                })
            } else {
                view.setOnClickListener(null)
                view.setOnLongClickListener(null)
            }
            return view
        }

    }
}
