/*
 * Shared Android helpers for paths on internal storage, SD card and USB OTG storage, for
 * MediaStore and media scanning, for theming dialogs and views, and for formatting sizes, dates
 * and durations. Storage helpers read the Context properties sdCardPath, otgPath, treeUri and
 * otgTreeUri to decide whether a path is handled through java.io.File or through a SAF
 * DocumentFile. Some helpers also write that state: the OTG lookup fills in otgPartition and
 * otgPath, and the tree uri check clears a stored uri when its permission has not been persisted.
 * Renaming shows the usual flow: it checks whether write access is needed, goes through the SAF
 * dialog when it is, then renames, clears the old MediaStore row and rescans the new path. Helpers
 * that touch the disk or MediaStore run through runInBackground when called from the main thread.
 */
@file:JvmName("UtilsKt")

package app.prefs

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Resources
import android.database.Cursor
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.MediaMetadataRetriever
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.format.DateFormat
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.DrawableCompat
import androidx.documentfile.provider.DocumentFile
import app.event.FileItem
import app.gallery.ui.ColorDropDownAdapter
import com.google.android.cameraview.AspectRatio
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.qualedex.screen.capture.R
import java.io.File
import java.io.InputStream
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * Fixed list of candidate mount points for removable storage; the annotation silences the lint
 * check against hardcoded /sdcard paths.
 */
@SuppressLint("SdCardPath")
val SD_CARD_PATHS = arrayListOf("/storage/extsdcard", "/storage/sdcard1", "/storage/sdcard0/external_sdcard",
    "/mnt/extsdcard", "/mnt/sdcard/external_sd", "/removable/microsd", "/mnt/external_sd", "/mnt/media_rw/sdcard1",
    "/mnt/emmc", "/storage/external_SD", "/storage/ext_sd", "/data/sdext", "/data/sdext2", "/data/sdext3",
    "/data/sdext4", "/sdcard1", "/storage/removable/sdcard1", "/sdcard2", "/storage/usbdisk0", "/storage/usbdisk1",
    "/storage/usbdisk2")

/**
 * Appends the MediaStore row id to the images collection uri, so the result addresses a single
 * image.
 */
fun getImageUri(id: Long): Uri {
    return ContentUris.withAppendedId(
        when {
            // From Android Q on, the collection is taken explicitly from the primary external
            // volume; older releases use the legacy constant.
            isQOrLater() -> MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            else -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }, id
    )
}

/**
 * getColumnIndex gives -1 for an unknown column, and the cursor rejects that index, so the key
 * must be in the projection.
 */
fun Cursor.getIntVal(key: String) = getInt(getColumnIndex(key))

/**
 * Tries the usual emulated mount first and asks Environment only when that directory is absent.
 */
fun getInternalStoragePath(): String {
    var path = "/storage/emulated/0"
    if (!File(path).exists()) {
        // Trailing slashes are trimmed so that later prefix checks and substring offsets use a
        // path with no separator at the end.
        path = Environment.getExternalStorageDirectory().absolutePath.trimEnd('/')
    }
    return path
}

/**
 * OTG paths cannot be checked through File, so they go through a DocumentFile, and a missing
 * document counts as not a directory.
 */
fun Context.isPathDirectory(path: String): Boolean {
    return if (isPathOnOtg(path)) {
        getOtgDocumentFileDefault(path)?.isDirectory ?: false
    } else {
        File(path).isDirectory
    }
}

/**
 * Builds a single-document uri inside the stored OTG tree uri; returns null when no OTG tree uri
 * is stored.
 */
fun Context.getOtgDocumentFile(path: String, basePath: String?): DocumentFile? {
    // Without a stored tree uri no document uri can be built, so the remaining steps are skipped.
    if (otgTreeUri.isEmpty()) {
        return null
    }

    // The base path is captured before otgPath may be reassigned below, so the first call measures
    // its relative path from the earlier otgPath.
    val otgBasePath = basePath ?: otgPath
    if (otgPartition.isEmpty()) {
        // The partition id is the last segment of the tree uri with its encoded colon removed; for
        // example, a uri ending "tree/ABCD-1234%3A" gives "ABCD-1234".
        otgPartition = otgTreeUri.removeSuffix("%3A").substringAfterLast('/').trimEnd('/')
        // prefer the /storage mount of the partition, fall back to the raw media mount
        val otgFilePath = "/storage/$otgPartition"
        // This recursive call passes the same string as path and base, so its relative path is
        // empty and it probes the partition root; because otgPartition is already set, it does not
        // recurse again.
        otgPath = if (getOtgDocumentFile(otgFilePath, otgFilePath)?.exists() == true) {
            "/storage/$otgPartition"
        } else {
            "/mnt/media_rw/$otgPartition"
        }
    }

    // Uri.encode also escapes '/', so "DCIM/a.jpg" becomes "DCIM%2Fa.jpg", which is the form a SAF
    // document id uses after the colon.
    val relativePath = Uri.encode(path.substring(otgBasePath.length).trimStart('/'))
    // The document uri has the form treeUri/document/partition%3Arelative, which names the file
    // directly without walking the tree.
    val uri = Uri.parse("$otgTreeUri/document/$otgPartition%3A$relativePath")
    return DocumentFile.fromSingleUri(this, uri)
}

/**
 * Removes "/" plus the last segment; a string without a slash comes back unchanged because that
 * suffix is not present.
 */
fun String.getParentPath() = removeSuffix("/${getFileName()}")

/**
 * Returns the given path first, then every descendant depth-first; an unreadable directory
 * (listFiles returns null) adds no children.
 */
fun listFilesRecursively(file: File): ArrayList<String> {
    val paths = arrayListOf(file.absolutePath)
    if (file.isDirectory) {
        file.listFiles()?.forEach {
            paths.addAll(listFilesRecursively(it))
        }
    }

    return paths
}

/**
 * Maps the numeric permission codes 1, 2 and 3 to manifest permissions; any other code gives an
 * empty string.
 */
fun getPermissionForType(type: Int): String {
    return when (type) {
        1 -> Manifest.permission.WRITE_EXTERNAL_STORAGE
        2 -> Manifest.permission.RECORD_AUDIO
        3 -> Manifest.permission.CAMERA
        else -> ""
    }
}

fun Context.getOtgDocumentFileDefault(path: String, basePath: String? = null) = getOtgDocumentFile(path, null)

/**
 * Matches the whole path exactly, not by prefix, so any path other than root, internal storage or
 * OTG is labelled as SD card.
 */
fun Context.getReadablePath(path: String): String {
    return getString(
        when (path) {
            "/" -> R.string.root
            internalStoragePath -> R.string.internal
            otgPath -> R.string.usb
            else -> R.string.sd_card
        }
    )
}

/**
 * Tries the direct uri built by getFastDocFile first, and walks the tree with getDocumentFile only
 * when that gives null.
 */
fun Context.getSomeDocFile(path: String) = getFastDocFile(path) ?: getDocumentFile(path)

/**
 * Walks from the stored tree root one segment at a time with findFile, which costs one child
 * listing per segment.
 */
fun Context.getDocumentFile(path: String): DocumentFile? {
    val isOTG = isPathOnOtg(path)

    // The relative part is whatever follows the OTG or SD root, so the path must start with that
    // root for the offset to be right.
    var relativePath = path.substring(if (isOTG) otgPath.length else sdCardPath.length)
    if (relativePath.startsWith(File.separator)) {
        relativePath = relativePath.substring(1)
    }

    return try {
        val fullUri = Uri.parse(if (isOTG) otgTreeUri else treeUri)
        var document = DocumentFile.fromTreeUri(applicationContext, fullUri)
        // Empty segments are dropped, so doubled slashes do not trigger a lookup of an empty name.
        val parts = relativePath.split("/").filter { it.isNotEmpty() }
        for (part in parts) {
            document = document?.findFile(part)
        }
        document
    } catch (e: Exception) {
        null
    }
}

fun Cursor.getStringVal(key: String): String = getString(getColumnIndex(key))

/**
 * Picks the uri form by API level: the raw path on Q and later, a FileProvider content uri on
 * Nougat and later, and a file uri before that.
 */
fun Context.getUriFromPath(path: String): Uri {
    return try {
        when {
            isQOrLater() -> Uri.parse(path)
            isNougatOrLater() -> {
                val newPath = File(path)
                // The authority is the package name plus ".provider", which has to match the
                // provider declared for this app.
                val uri = FileProvider.getUriForFile(this, "${applicationContext.packageName}.provider", newPath)
                uri
            }
            else -> {
                Uri.fromFile(File(path))
            }
        }
    } catch (ignored: Exception) {
        // If FileProvider rejects the file, the path is parsed as a plain uri string instead.
        Uri.parse(path)
    }
}

fun EditText.getTrimmedValue() = text.toString().trim()

fun getVideoUri(id: Long): Uri {
    return ContentUris.withAppendedId(
        when {
            isQOrLater() -> MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            else -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        }, id
    )
}

fun View.gone() {
    this.visibility = View.GONE
}

/**
 * Returns true when a SAF tree picker was started and the callback was stored to be called later,
 * or false when the callback has already run.
 */
fun Activity.handleSafDialog(path: String, callback: (success: Boolean) -> Unit): Boolean {
    // Unless the package name starts with the prefix checked here, the SAF flow is skipped and the
    // path is treated as writable.
    if (!packageName.startsWith("com.sampledev")) {
        callback(true)
        return false
    }

    // Only SD card paths need a tree uri, and only when the SD card is not the default storage; a
    // stored uri whose permission has lapsed is cleared by hasProperStoredTreeUri.
    val hasProperAccess = if (isOnSdCard(path) && !isSdCardDefaultStorage()) {
        treeUri.isNotEmpty() && hasProperStoredTreeUri(false)
    } else {
        true
    }

    if (!hasProperAccess) {
        // The picker runs on the UI thread; the result handler is expected to call
        // safPermissionCallback.
        runOnUiThread(OpenTreeRunnable(this))
        safPermissionCallback = callback
        return true
    }

    // OTG access is checked only after SD card access passes, so a path needs at most one picker
    // per call.
    val hasProperOTGAccess = if (isPathOnOtg(path)) {
        otgTreeUri.isNotEmpty() && hasProperStoredTreeUri(true)
    } else {
        true
    }

    if (!hasProperOTGAccess) {
        runOnUiThread(OpenWritableTreeRunnable(this))
        safPermissionCallback = callback
        return true
    }

    // Every check passed, so the callback is told the path is usable right away.
    callback(true)
    return false
}

/**
 * Treats any attached USB device whose first interface is of the mass-storage class as OTG
 * storage; any exception gives false.
 */
fun Context.hasOtgConnected(): Boolean {
    return try {
        (getSystemService(Context.USB_SERVICE) as UsbManager).deviceList.any { it.value.getInterface(0).interfaceClass == UsbConstants.USB_CLASS_MASS_STORAGE }
    } catch (e: Exception) {
        false
    }
}

/**
 * Converts the numeric code with getPermissionForType before asking ContextCompat.
 */
fun Context.hasPermission(permission: Int) = ContextCompat.checkSelfPermission(this, getPermissionForType(permission)) == PackageManager.PERMISSION_GRANTED

/**
 * Looks for the stored SD or OTG tree uri among the persisted uri permissions; the string compare
 * has to be exact.
 */
fun Context.hasProperStoredTreeUri(isOtg: Boolean): Boolean {
    val currentUri = if (isOtg) otgTreeUri else treeUri
    var hasProperUri = false
    val persistedUriPermissions = contentResolver.persistedUriPermissions
    if (!persistedUriPermissions.isEmpty()) {
        // any stops at the first match, and the flag records the match for the code below.
        persistedUriPermissions.any {
            if (it.uri.toString() == currentUri) {
                hasProperUri = true
                return@any true
            }
            return@any false
        }
    }

    // A stored uri without a persisted grant is erased, so later isNotEmpty checks report that
    // access is missing and the picker is shown again.
    if (!hasProperUri) {
        if (isOtg) {
            otgTreeUri = ""
        } else {
            treeUri = ""
        }
    }

    return hasProperUri
}

/**
 * Replaces the storage root at the start of a path with its readable label, for example
 * "/storage/emulated/0/DCIM" becomes the internal storage label followed by "/DCIM".
 */
fun Context.humanizePath(path: String): String {
    var updatedPath = path.trimEnd('/')
    // The base is found from the untrimmed path, so a trailing slash does not change which root
    // matches.
    val basePath = path.getBasePath(this)
    when {
        // For paths outside every known root the base is "/", and the label is put in front of the
        // whole path rather than replacing anything.
        basePath == "/" -> updatedPath = "${getReadablePath(basePath)}$updatedPath"
        else -> {
            val basePathText = getReadablePath(basePath)
            // replaceFirst here takes a regex, and the root is at the start, so its first
            // occurrence is the leading one.
            updatedPath = updatedPath.replaceFirst(basePath, basePathText)
        }
    }

    return updatedPath
}

fun View.invisible() {
    this.visibility = View.INVISIBLE
}

/**
 * Reports whether a wired or Bluetooth audio output is attached, but only when the
 * headphone-warning preference is on.
 */
fun Context.isHeadphonePlugged(): Boolean {
    // getDevices needs Marshmallow, and the preference defaults to true, so the check runs unless
    // the user has turned it off.
    if (!isMarshmallowOrLater() || !getSharedPref(this).getBoolean("HEADPHONE_WARNING", true)) {
        return false
    }

    (getSystemService(Context.AUDIO_SERVICE) as AudioManager).apply {
        // Returns as soon as one matching output is found; wired headphones, wired headsets, A2DP
        // and SCO Bluetooth all count.
        getDevices(AudioManager.GET_DEVICES_OUTPUTS).forEach { device ->
            if (device.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || device.type == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                device.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || device.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
            ) {
                return true
            }
        }
    }

    return false
}

/**
 * Rejects a name that contains any path separator, control character or character from the listed
 * reserved set; an empty string passes.
 */
fun String.isValidFileName(): Boolean {
    val chars = arrayOf('/', '\n', '\r', '\t', '\u0000', '`', '?', '*', '\\', '<', '>', '|', '\"', ':')
    chars.forEach {
        if (this.contains(it)) {
            return false
        }
    }

    return true
}

fun isMarshmallowOrLater(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
}

fun isNougatOrLater(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
}

/**
 * Scales only the alpha channel; for example, alpha 255 with factor 0.3 gives 76.5, which rounds
 * to 77.
 */
fun adjustAlpha(color: Int, factor: Float): Int {
    val alpha = (Color.alpha(color) * factor).roundToInt()
    val red = Color.red(color)
    val green = Color.green(color)
    val blue = Color.blue(color)
    return Color.argb(alpha, red, green, blue)
}

fun isOreoOrLater(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
}

/**
 * mutate() gives this drawable its own state, so the SRC_IN tint does not spread to other users of
 * the same resource.
 */
fun Drawable.applyColorFilter(color: Int) = mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN)

/**
 * A plain prefix test against the stored SD root; an empty root never matches.
 */
fun Context.isOnSdCard(path: String) = sdCardPath.isNotEmpty() && path.startsWith(sdCardPath)

fun View.applyRippleEffect() {
    val ripple = context.getDrawable(R.drawable.bg_ripple) as RippleDrawable
    background = ripple
}

fun isPieOrLater(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
}

fun Context.getDialogBackgroundColor() = resources.getColor(R.color.dialogBgColor)

/**
 * A plain prefix test against otgPath; an empty otgPath never matches.
 */
fun Context.isPathOnOtg(path: String) = otgPath.isNotEmpty() && path.startsWith(otgPath)

fun Activity.deleteFile(file: FileItem, isRecursive: Boolean = false,
                        callback: ((wasSuccess: Boolean) -> Unit)? = null) {
    // The work is handed to DeleteFileAction, which runs through runInBackground, so the caller is
    // not blocked when it is on the main thread.
    runInBackground(DeleteFileAction(this, file, isRecursive, callback));
}

fun isQOrLater() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

/**
 * Removes the MediaStore row whose _data column equals the path; directories are left alone.
 */
fun Context.deleteFromMediaStore(path: String) {
    if (isPathDirectory(path)) {
        return
    }

    runInBackground {
        try {
            // The generic "external" files collection covers images, video and other media, so one
            // delete reaches the row whatever its type.
            val fileUri = MediaStore.Files.getContentUri("external")
            contentResolver.delete(fileUri, "_data = ?", arrayOf(path))
        } catch (ignored: Exception) {
        }
    }
}

/** Copies a capture or an edited screenshot into MediaStore (Movies or Pictures, owned by this app) and returns its uri. */
fun Context.publish(file: File, isVideo: Boolean): String {
    // The file name is used as the display name, and the relative path puts videos in Movies and
    // images in Pictures on the primary volume.
    val values = ContentValues().apply {
        put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
        put(MediaStore.MediaColumns.MIME_TYPE, if (isVideo) "video/mp4" else "image/jpeg")
        put(MediaStore.MediaColumns.RELATIVE_PATH, if (isVideo) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES)
    }
    // Uses VOLUME_EXTERNAL_PRIMARY and RELATIVE_PATH, both of which are available only from
    // Android Q on.
    val collection = if (isVideo) MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
    else MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
    // A null row or stream throws, so the caller gets an exception rather than an empty uri.
    val uri = contentResolver.insert(collection, values)!!
    // Both streams are closed by use, even when the copy fails.
    contentResolver.openOutputStream(uri)!!.use { out -> file.inputStream().use { it.copyTo(out) } }
    // The local file is deleted only after the copy has finished, and the returned string is the
    // content uri of the new row.
    file.delete()
    return uri.toString()
}

/**
 * Write access through SAF is needed only for SD card or OTG paths, and not when the SD card is
 * itself the default storage.
 */
fun Context.needWritePermission(path: String) = (isOnSdCard(path) || isPathOnOtg(path)) && !isSdCardDefaultStorage()

/**
 * Children are deleted first because a non-empty directory cannot be deleted; the results for
 * children are ignored and only the top-level delete is returned.
 */
fun deleteRecursively(file: File): Boolean {
    if (file.isDirectory) {
        // An unreadable directory listing skips the children and just tries to delete the
        // directory itself.
        val files = file.listFiles() ?: return file.delete()

        for (child in files) {
            deleteRecursively(child)
        }
    }

    return file.delete()
}

/** A shortcut for attaching a GlobalLayoutListener, which gets called only once, and automatically gets removed afterwards */
fun View.onGlobalLayout(callback: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The listener is removed before the callback runs, so a layout pass started by the
            // callback cannot invoke it a second time.
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            callback()
        }
    })
}

/**
 * True when the default external storage directory equals the SD card root, compared without
 * regard to case.
 */
fun Context.isSdCardDefaultStorage(): Boolean {
    return sdCardPath.isNotEmpty() && Environment.getExternalStorageDirectory().absolutePath.equals(sdCardPath, true)
}

/**
 * A name without a dot gives lastIndexOf -1, and substring then throws.
 */
fun String.removeExtension() = substring(0, lastIndexOf('.'))

/**
 * Uses the system display metrics and truncates; for example, 3 dp at density 2.625 gives 7.875,
 * which becomes 7.
 */
fun dpToPx(dp: Int): Int {
    val r = Resources.getSystem()
    val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), r.displayMetrics)
    return px.toInt()
}

/**
 * Renames via File when no SAF access is needed, otherwise hands the rename to
 * RenameDocumentAction after the SAF dialog.
 */
fun Activity.renameFile(oldPath: String, newPath: String, callback: ((success: Boolean) -> Unit)? = null) {
    // The target path decides the route, because that is where write access is required.
    if (needWritePermission(newPath)) {
        handleSafDialog(newPath, RenameDocumentAction(this, oldPath, callback, newPath))
        return
    }

    val oldFile = File(oldPath)
    val newFile = File(newPath)

    // renameTo gives false on failure, and the callback is then sent false on the UI thread.
    if (oldFile.renameTo(newFile)) {
        // A renamed directory is rescanned as a single path, while a renamed file goes through the
        // recursive scan; in both cases the old path is removed from MediaStore first.
        if (newFile.isDirectory) {
            deleteFromMediaStore(oldPath)
            rescanPaths(arrayListOf(newPath), ScanPathAction(this, callback, newPath))
        } else {
            deleteFromMediaStore(oldPath)
            scanPathsRecursively(arrayListOf(newPath), NotifyCallbackAction(this, callback))
        }
    } else {
        runOnUiThread(FailureCallbackRunnable(callback))
    }
}

/** Runs the callback on a new thread when called from the main thread, otherwise runs it directly */
fun runInBackground(callback: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        Thread(Runnable {
            callback()
        }).start()
    } else {
        callback()
    }
}

/**
 * Sends a scan broadcast for each path, then scans them all and runs the callback once every path
 * has reported completion.
 */
fun Context.rescanPaths(paths: ArrayList<String>, callback: (() -> Unit)?) {
    // With no paths MediaScannerConnection would never call back, so the callback runs
    // immediately.
    if (paths.isEmpty()) {
        callback?.invoke()
        return
    }

    paths.forEach {
        val path = it
        Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).apply {
            data = Uri.fromFile(File(path))
            sendBroadcast(this)
        }
    }

    // cnt counts down with each completed path, so the callback runs after the last one; for
    // example, three paths run it on the third completion.
    var cnt = paths.size
    MediaScannerConnection.scanFile(applicationContext, paths.toTypedArray(), null) { _, _ ->
        if (--cnt == 0) {
            callback?.invoke()
        }
    }
}

/**
 * OTG paths are opened through the document's content uri, and if no document is found the !!
 * throws; all other paths open as plain files.
 */
fun Context.openInputStreamSync(path: String): InputStream? {
    return if (isPathOnOtg(path)) {
        applicationContext.contentResolver.openInputStream(getSomeDocFile(path)?.uri!!)
    } else {
        File(path).inputStream()
    }
}

/**
 * Expands each path into itself plus all its descendants before scanning, so a directory's
 * contents are indexed too.
 */
fun Context.scanPathsRecursively(paths: ArrayList<String>, callback: (() -> Unit)?) {
    val allPaths = ArrayList<String>()
    for (path in paths) {
        allPaths.addAll(listFilesRecursively(File(path)))
    }

    rescanPaths(allPaths, callback)
}

/**
 * The timestamp is in seconds, and it is widened to Long before multiplying so that large values
 * do not overflow Int.
 */
fun formatDate(timestamp: Int, context: Context): String {
    val cal = Calendar.getInstance(Locale.ENGLISH)
    cal.timeInMillis = timestamp * 1000L
    // Only the first letter of the locale's short date pattern is used, to decide whether day,
    // year or month comes first.
    val format = (DateFormat.getDateFormat(context) as SimpleDateFormat).toLocalizedPattern()

    val shortDateFormat = when {
        format.startsWith("d") -> "dd MMM yyyy"
        format.startsWith("y") -> "yyyy MMM dd"
        else -> "MMM dd yyyy"
    }

    // Follows the user's 12/24-hour setting, so the result looks like "05 Mar 2020, 14:30" or "05
    // Mar 2020, 02:30 PM" in a day-first locale.
    val timeFormat = if (DateFormat.is24HourFormat(context)) "HH:mm" else "hh:mm aa"
    val dateFormat = "$shortDateFormat, $timeFormat"
    return DateFormat.format(dateFormat, cal).toString()
}

fun Context.getSecondaryTextColor() = resources.getColor(R.color.secondaryTextColor)

/**
 * Uses 1024-based units; for example, 1536 bytes gives log base 1024 of about 1.06, which
 * truncates to group 1 and prints "1.5 kB".
 */
fun formatSize(size: Long): String {
    if (size <= 0) {
        return "0 B"
    }

    val units = arrayOf("B", "kB", "MB", "GB", "TB")
    // The group index is the integer part of the log of the size in base 1024, and it indexes the
    // units array, which only goes up to TB.
    val digitGroups = (Math.log10(size.toDouble()) / Math.log10(1024.0)).toInt()

    return DecimalFormat("#,##0.#").format(size / 1024.0.pow(digitGroups)) + " " + units[digitGroups]
}

/**
 * Applies theme colors to the content and buttons, adds an optional custom title, shows the dialog
 * and then runs the callback.
 */
fun Activity.setDialog(view: View, dialog: AlertDialog, titleId: Int = 0, titleText: String = "", callback: (() -> Unit)? = null) {
    // A destroyed or finishing activity cannot show a dialog, so nothing is done.
    if (isDestroyed || isFinishing) {
        return
    }

    if (view is ViewGroup) updateTextColors(view) else if (view is TextView) {
        view.setTextColor(getTextColor())
        view.setLinkTextColor(getAdjustedPrimaryColor())
    }

    var title: TextView? = null
    // A title view is inflated only when a title id or text is given; text takes priority over the
    // id.
    if (titleId != 0 || titleText.isNotEmpty()) {
        title = layoutInflater.inflate(R.layout.dialog_title, null) as TextView
        val titleTextView = title!!.findViewById<TextView>(R.id.tv_dialog_title)
        if (titleText.isNotEmpty()) {
            titleTextView.text = titleText
        } else {
            titleTextView.setText(titleId)
        }
        titleTextView.setTextColor(getTextColor())
    }

    dialog.setView(view)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setCustomTitle(title)
    dialog.setCanceledOnTouchOutside(true)
    // AlertDialog creates its buttons during show(), so the button colors below must be set after
    // this call.
    dialog.show()
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getTextColor())
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getTextColor())
    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(getTextColor())
    // The background drawable is tinted with the dialog color before it is set on the window.
    val backgroundDrawable = resources.getColoredDrawable(R.drawable.bg_dialog, getDialogBackgroundColor())
    dialog.window?.setBackgroundDrawable(backgroundDrawable)

    callback?.invoke()
}

fun Context.getAdjustedPrimaryColor() = resources.getColor(R.color.colorPrimary)

fun Context.showErrorToast(msg: String, length: Int = Toast.LENGTH_LONG) =
    showToast(String.format(getString(R.string.an_error_occurred), msg), length)

/**
 * Returns the known storage root a path starts with; internal storage is checked first, and
 * unknown paths map to "/".
 */
fun String.getBasePath(context: Context): String {
    return when {
        startsWith(context.internalStoragePath) -> context.internalStoragePath
        context.isOnSdCard(this) -> context.sdCardPath
        context.isPathOnOtg(this) -> context.otgPath
        else -> "/"
    }
}

/**
 * Forces the soft keyboard open, focuses the field, and after the next layout moves the cursor to
 * the end of the existing text.
 */
fun AlertDialog.showKeyboard(editText: EditText) {
    window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    editText.requestFocus();
    editText.onGlobalLayout {
        editText.apply {
            setSelection(editText.text.toString().length)
        }
    }
}

/**
 * Both mutate() calls act on the same drawable; mutating keeps the tint and alpha off the shared
 * state of the resource.
 */
fun Resources.getColoredDrawable(id: Int, color: Int, alpha: Int = 255): Drawable {
    val drawable = getDrawable(id)
    drawable.mutate().applyColorFilter(color)
    drawable.mutate().setAlpha(alpha)
    return drawable
}

fun Context.getTextColor() = resources.getColor(R.color.defaultTextColor)

/**
 * A yyyyMMdd_HHmmss stamp sorts in time order as a plain string.
 */
fun getTimestampForFileName(): String {
    return SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date(System.currentTimeMillis()))
}

/**
 * The child count comes from listFiles, which gives null for a plain file, so files report 0
 * children.
 */
fun File.toFileDirItem(context: Context): FileItem {
    val absolutePath = absolutePath
    val isDirectory = context.isPathDirectory(absolutePath)
    val size = length()
    val modified = this.lastModified()

    return FileItem(absolutePath, name, isDirectory, listFiles()?.size ?: 0, size, modified)
}

/**
 * Sums file sizes under a DocumentFile tree, skipping files whose names start with a dot.
 */
fun getDocumentFileSize(dir: DocumentFile): Long {
    var size = 0L
    if (dir.exists()) {
        for (file in dir.listFiles()) {
            size += if (file.isDirectory) {
                getDocumentFileSize(file)
            } else {
                // The continue leaves the += without adding anything, so hidden files contribute
                // nothing.
                if (file.name!!.startsWith(".")) continue
                file.length()
            }
        }
    }

    return size
}

fun Context.toast(id: Int, length: Int) {
    showToast(getString(id), length)
}

/**
 * Sums file sizes under a directory; hidden files are skipped, and so are all files directly
 * inside a hidden directory.
 */
fun getFolderSize(file: File): Long {
    var size: Long = 0
    if (file.exists()) {
        val fileList = file.listFiles()
        fileList?.let {
            for (i in it.indices) {
                size += if (it[i].isDirectory) {
                    getFolderSize(it[i])
                } else {
                    // Only files are filtered here; hidden subdirectories are still entered, but
                    // their own files are then skipped by the parent test.
                    if (it[i].isHidden || file.isHidden) continue
                    it[i].length()
                }
            }
        }
    }
    return size
}

/**
 * Centers the message text and shows the toast on the main thread, posting it there when called
 * from another thread; failures are ignored.
 */
fun Context.showToast(msg: String, length: Int) {
    try {
        Toast.makeText(this, msg, length).apply {
            (view?.findViewById<TextView>(android.R.id.message) as TextView?)?.gravity = Gravity.CENTER

            if (Looper.myLooper() == Looper.getMainLooper()) {
                show()
            } else {
                Handler(Looper.getMainLooper()).post {
                    show()
                }
            }
        }
    } catch (ignored: Exception) {
    }
}

fun Context.toastDefault(id: Int, length: Int = Toast.LENGTH_SHORT) {
    toast(id, length)
}

/**
 * Formats seconds as mm:ss, adding hh only from one hour on; for example, 125 gives "02:05" and
 * 3725 gives "01:02:05".
 */
fun formatDuration(duration: Int): String {
    val sb = StringBuilder(8)

    val hours = duration / 3600
    val minutes = duration % 3600 / 60
    val seconds = duration % 60

    if (duration >= 3600) {
        sb.append(String.format(Locale.getDefault(), "%02d", hours)).append(":")
    }

    sb.append(String.format(Locale.getDefault(), "%02d", minutes)).append(":")
    sb.append(String.format(Locale.getDefault(), "%02d", seconds))
    return sb.toString()
}

fun Context.showToastDefault(msg: String, length: Int = Toast.LENGTH_SHORT) {
    showToast(msg, length)
}

/**
 * Looks up a MIME type by lowercase extension among a few video types and jpg; any other extension
 * gives an empty string.
 */
fun String.getMimeType(): String {
    val types = HashMap<String, String>()
    types["3gp"] = "video/3gpp"
    types["avi"] = "video/x-msvideo"
    types["flv"] = "video/x-flv"
    types["mkv"] = "video/x-matroska"
    types["mp4"] = "video/mp4"
    types["mp4v"] = "video/mp4"
    types["jpg"] = "image/jpeg"
    return types.getOrElse(getFileExtension().lowercase(Locale.getDefault()), { "" })
}

/**
 * Recolors the children of a view group by type and recurses into nested groups; a color argument
 * of 0 means the default color is used.
 */
fun Context.updateTextColors(viewGroup: ViewGroup, _textColor: Int = 0, _accentColor: Int = 0) {
    val textColor = if (_textColor == 0) getTextColor() else _textColor

    val dialogBg = getDialogBackgroundColor()

    val accentColor = if (_accentColor == 0) resources.getColor(R.color.colorPrimary) else _accentColor

    // The children are copied into a list first, so replacing a spinner's adapter cannot change
    // what is being iterated.
    val allChildren = (0 until viewGroup.childCount).map { viewGroup.getChildAt(it) }
    allChildren.forEach {
        // Switches, buttons, check boxes and edit fields are TextViews too, so they come first.
        when (it) {
            is AppCompatSpinner -> Unit.apply {
                it.apply {
                    val spinner = this
                    // A spinner without an adapter is skipped; return@forEach only leaves the step
                    // for this child.
                    val spinnerAdapter = spinner.adapter ?: return@forEach
                    // The items are copied out of the old adapter, so the colored adapter shows
                    // the same entries.
                    val items = Array(spinnerAdapter.count) {
                        spinner.adapter.getItem(it)
                    }

                    // The selection is saved before the adapter is swapped and restored after,
                    // because setting a new adapter resets the position.
                    val pos = spinner.selectedItemPosition
                    val padding = resources.getDimension(R.dimen.activity_margin).toInt()
                    adapter = ColorDropDownAdapter(context, android.R.layout.simple_spinner_item, items, textColor, dialogBg, padding)
                    setSelection(pos)

                    // The earlier listener is wrapped rather than replaced, so its callbacks still
                    // run after the selected view is recolored.
                    val previousListener = onItemSelectedListener
                    val listener = object : AdapterView.OnItemSelectedListener {
                        override fun onNothingSelected(parent: AdapterView<*>?) {
                        }

                        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                            view?.apply {
                                (view as TextView).setTextColor(textColor)
                            }
                            previousListener?.onItemSelected(parent, view, position, id)
                        }
                    }

                    onItemSelectedListener = listener
                    // The spinner arrow background is tinted with the text color.
                    background.applyColorFilter(textColor)
                }
            }
            is SwitchCompat -> it.apply {
                setTextColor(textColor)
                // Unchecked thumbs use the deactivated color and checked thumbs use the accent;
                // the track uses the accent at 30% alpha.
                val colorStateList = ColorStateList(
                    arrayOf(
                        intArrayOf(-android.R.attr.state_checked),
                        intArrayOf(android.R.attr.state_checked)
                    ),
                    intArrayOf(
                        resources.getColor(R.color.deactivated_thumb),
                        accentColor
                    )
                )

                DrawableCompat.wrap(thumbDrawable).setTintList(colorStateList)
                DrawableCompat.wrap(trackDrawable).setTintList(
                    ColorStateList(
                        arrayOf(
                            intArrayOf(-android.R.attr.state_checked),
                            intArrayOf(android.R.attr.state_checked)
                        ),
                        intArrayOf(
                            resources.getColor(R.color.track_deactivated),
                            adjustAlpha(accentColor, 0.3f)
                        )
                    )
                )
            }
            is AppCompatRadioButton -> it.setTextColor(textColor)
            is AppCompatCheckBox -> it.setTextColor(textColor)
            is EditText -> it.apply {
                // The underline background is mutated before tinting so other fields sharing the
                // drawable keep their color.
                background?.mutate()?.applyColorFilter(accentColor)
                setTextColor(textColor)
                setHintTextColor(adjustAlpha(textColor, 0.5f))
                setLinkTextColor(accentColor)
            }
            is FloatingActionButton -> it.apply {
                backgroundTintList = ColorStateList.valueOf(accentColor)
                // Weighted brightness of the accent: at 149 or above the icon is dark grey,
                // otherwise white; for example, pure white scores 255 and gets dark grey.
                val contrastColor = if ((Color.red(accentColor) * 299 + Color.green(accentColor) * 587 + Color.blue(accentColor) * 114) / 1000 >= 149) {
                    0xFF333333.toInt()
                } else {
                    Color.WHITE
                }
                setColorFilter(contrastColor, PorterDuff.Mode.SRC_IN)
            }
            is SeekBar -> it.apply {
                progressDrawable.applyColorFilter(accentColor)
                thumb.applyColorFilter(accentColor)
            }
            is Button -> it.setTextColor(textColor)
            is TextView -> {
                it.setTextColor(textColor)
                it.setLinkTextColor(accentColor)
            }
            is ViewGroup -> updateTextColors(it, textColor, accentColor)
        }
    }
}

fun Context.getFaceCamSize(): Int {
    // The stored setting is an index string defaulting to "2", which falls to the else branch and
    // gives 150; an unlisted index also gives 150.
    return when (getSharedPref(this).getString("FACE_CAM_SIZE", "2")!!.toInt()) {
        0 -> 50
        1 -> 100
        3 -> 200
        4 -> 250
        else -> 150
    }
}

fun View.visible() {
    this.visibility = View.VISIBLE
}

/**
 * Builds an SD card document uri directly from the stored tree uri without walking the tree; OTG
 * paths use the OTG builder instead.
 */
fun Context.getFastDocFile(path: String): DocumentFile? {
    if (isPathOnOtg(path)) {
        return getOtgDocumentFileDefault(path)
    }

    if (sdCardPath.isEmpty()) {
        return null
    }

    val relativePath = Uri.encode(path.substring(sdCardPath.length).trimStart('/'))
    // The volume id is the last non-empty segment of the SD root; for example,
    // "/storage/ABCD-1234" gives "ABCD-1234".
    val basePath = sdCardPath.split("/").findLast { !it.isEmpty() }?.trimStart('/') ?: return null

    // The relative part is encoded with Uri.encode, so slashes become %2F and the whole relative
    // path forms a single document id.
    val uriString = "${treeUri}/document/$basePath%3A$relativePath"
    val uri = Uri.parse(uriString)
    return DocumentFile.fromSingleUri(this@getFastDocFile, uri)
}

fun View.visibleIf(visible: Boolean) = if (visible) visible() else gone()

/**
 * Everything after the last dot; a string without a dot comes back whole.
 */
fun String.getFileExtension() = substring(lastIndexOf(".") + 1)

/**
 * Everything after the last slash; a string without a slash comes back whole.
 */
fun String.getFileName() = substring(lastIndexOf("/") + 1)

/**
 * Relies on getMimeType, so only the listed video extensions count as video.
 */
fun File.isVideoType() = absolutePath.getMimeType().startsWith("video")

/**
 * The duration in seconds, rounded; null when the file cannot be read.
 */
fun String.getFileDurInSeconds(): Int? = try {
    val retriever = MediaMetadataRetriever()
    // The duration metadata is in milliseconds; for example, 12600 becomes 12.6 and rounds to 13.
    retriever.setDataSource(this)
    (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toLong() / 1000.0).roundToInt()
} catch (e: Exception) {
    null
}

/**
 * "1280x720", or "" when the file cannot be read.
 */
fun String.getVideoResolution(): String = try {
    val retriever = MediaMetadataRetriever()
    retriever.setDataSource(this)
    // Width comes first; if either value is missing, the !! throws and the catch gives "".
    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)!! + "x" + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)!!
} catch (e: Exception) {
    ""
}

/**
 * A stored face cam ratio such as "16:9" gives AspectRatio.of(16, 9).
 */
fun parseAspectRatio(ratio: String) = ratio.split(":").let { AspectRatio.of(it[0].toInt(), it[1].toInt()) }
