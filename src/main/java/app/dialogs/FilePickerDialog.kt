package app.dialogs

import android.os.Parcelable
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.prefs.runInBackground
import app.prefs.setDialog
import com.qualedex.screen.capture.R
import java.io.File

/**
 * Folder picker: lists currentPath (folders first), a tap on a folder enters it, and OK hands the
 * folder shown to callback; a tap on the breadcrumb goes up. A file is returned on tap only when selectFiles is set.
 */
class FilePickerDialog(
    @JvmField val activity: AppCompatActivity,
    var currentPath: String,
    @JvmField val selectFiles: Boolean,
    @Suppress("UNUSED_PARAMETER") showHidden: Boolean,
    @JvmField val callback: (String) -> Unit
) {
    var loading = false
    var reloadPending = false
    var sortPending = false
    var lastPath = ""
    val pathHistory = HashMap<String, Parcelable>()
    val dialogView: View = activity.layoutInflater.inflate(R.layout.dialog_file_picker, null)
    lateinit var alertDialog: AlertDialog

    init {
        alertDialog = AlertDialog.Builder(activity)
            .setPositiveButton(R.string.ok) { _, _ -> confirmSelection() }
            .setNegativeButton(R.string.cancel, null)
            .create()
        activity.setDialog(dialogView, alertDialog)
        // A tap on the breadcrumb goes up to the parent folder.
        dialogView.findViewById<View>(R.id.ricegrains_filepicker).setOnClickListener {
            currentPath = File(currentPath).parent ?: currentPath
            refreshItems()
        }
        refreshItems()
    }

    /**
     * Lists currentPath off the UI thread; PickerSetupTask shows the result and clears loading.
     */
    fun refreshItems() {
        loading = true
        runInBackground(ItemsLoadTask(this))
    }

    fun refresh() = refreshItems()

    fun confirmSelection() {
        NameSubmitAction(this).invoke(currentPath)
    }
}
