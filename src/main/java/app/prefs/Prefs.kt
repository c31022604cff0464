@file:JvmName("PrefsKt")

package app.prefs

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.qualedex.screen.capture.R
import java.io.File

/**
 * The default preferences, the same file the settings screen writes and listens to.
 */
fun getSharedPref(context: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

fun isPro(context: Context) = getSharedPref(context).getBoolean("IS_PRO", false)

fun setUseOverlay(context: Context, useOverlay: Boolean) = getSharedPref(context).edit().putBoolean("APPEAR_ON_TOP", useOverlay).apply()

fun setOverlayWarningShown(context: Context, show: Boolean) = getSharedPref(context).edit().putBoolean("OVERLAY_WARNING", show).apply()

fun isFaceCam(context: Context) = getSharedPref(context).getBoolean("FACE_CAM", false)

fun setFaceCam(context: Context, faceCam: Boolean) = getSharedPref(context).edit().putBoolean("FACE_CAM", faceCam).apply()

fun getAudioSource(context: Context) = getSharedPref(context).getString("AUDIO_SOURCE", "0")!!

fun setAudioSource(context: Context, source: String) = getSharedPref(context).edit().putString("AUDIO_SOURCE", source).apply()

fun isAudioOn(context: Context) = getSharedPref(context).getBoolean("AUDIO", false)

fun getResolution(context: Context) = getSharedPref(context).getString("RESOLUTION", "720")!!

fun getOrientation(context: Context) = getSharedPref(context).getString("ORIENTATION", "0")!!

fun getCountDownSeconds(context: Context) = getSharedPref(context).getString("USE_COUNTDOWN", "3")!!

fun getFaceCamRatio(context: Context) = getSharedPref(context).getString("FACE_CAM_RATIO", context.getString(R.string.default_ratio))!!

/**
 * The ratios the front camera supports, as stored by the service once the camera has opened; null
 * before that.
 */
fun getFaceCamRatioSet(context: Context): Set<String>? = getSharedPref(context).getStringSet("FACE_CAM_RATIO_SET", null)

fun getSaveFolder(context: Context) = getSharedPref(context).getString("SAVE_DIRECTORY", "${getInternalStoragePath()}/${context.getString(R.string.app_name)}")!!

/**
 * Below Android Q screenshots go to a folder inside the save folder, so it follows SAVE_DIRECTORY.
 * The save folder is made here, since its caller makes only the last folder.
 */
fun Context.getScreenShotFolder() = "${getSaveFolder(this).also { File(it).mkdirs() }}/Screenshots"

/**
 * The sort flags of FileItem.SORT_FLAGS kept for one folder.
 */
fun getFolderSorting(context: Context, path: String) = getSharedPref(context).getInt("SORT_FOLDER_$path", 0)

fun Context.getFloatingX() = getSharedPref(this).getInt("FLOATING_X", 0)

fun isThumbnailsEnabled(context: Context) = getSharedPref(context).getBoolean("SHOW_THUMBNAILS", true)

fun isNotificationHidden(context: Context) = getSharedPref(context).getBoolean("HIDE_NOTIFICATION", false)

var Context.otgPath: String
    get() = getSharedPref(this).getString("OTG_PATH", "")!!
    set(otgPath) = getSharedPref(this).edit().putString("OTG_PATH", otgPath).apply()

var Context.otgTreeUri: String
    get() = getSharedPref(this).getString("OTG_TREE_URI", "")!!
    set(otgTreeUri) = getSharedPref(this).edit().putString("OTG_TREE_URI", otgTreeUri).apply()

var Context.otgPartition: String
    get() = getSharedPref(this).getString("OTG_PARTITION", "")!!
    set(otgPartition) = getSharedPref(this).edit().putString("OTG_PARTITION", otgPartition).apply()

var Context.treeUri: String
    get() = getSharedPref(this).getString("TREE_URI", "")!!
    set(treeUri) = getSharedPref(this).edit().putString("TREE_URI", treeUri).apply()

/**
 * Until a path is stored, the first of SD_CARD_PATHS that exists; SafDeleteCallback stores "" to
 * forget a card whose access was lost.
 */
val Context.sdCardPath: String
    get() = getSharedPref(this).getString("SD_CARD_PATH", SD_CARD_PATHS.firstOrNull { File(it).exists() } ?: "")!!

val Context.internalStoragePath: String
    get() = getInternalStoragePath()

/**
 * Kept by handleSafDialog for the outcome of the folder picker it opens.
 */
var safPermissionCallback: ((Boolean) -> Unit)? = null
