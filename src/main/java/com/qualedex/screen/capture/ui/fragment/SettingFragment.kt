/*
 * A custom layout that, once attached to a window, puts a nested preference screen into the
 * activity's R.id.fragment_settings container. The screen loads R.xml.preferences, fills list
 * values that were never stored with defaults from the app.prefs helpers, and wires switches for
 * audio, face cam and overlay to permission requests and rewarded-ad gating. Permission requests
 * go through the companion requestPermission, which parks a callback in permissionCallback that
 * onRequestPermissionsResult invokes for request code 46. Rewarded dialogs are handed the fragment
 * as a Consumer, and onResult takes back gated choices when no reward was earned in the last
 * twelve hours. While resumed, the fragment also turns some shared preference changes into
 * EventBus events, and onResume re-syncs enabled states with pro status, permissions and the face
 * cam switch.
 */
package com.qualedex.screen.capture.ui.fragment

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import com.qualedex.screen.capture.AboutActivity
import com.qualedex.screen.capture.R
import com.qualedex.screen.capture.service.FloatService
import com.qualedex.screen.capture.ui.view.MyListPreference
import com.qualedex.screen.capture.ui.view.MyPreference
import com.qualedex.screen.capture.ui.view.MySwitchPreferenceCompat
import com.qualedex.screen.capture.ui.view.RemoveAdsPreference
import app.ads.util.AdsKt.getLastRewardedTimeSP
import app.ads.util.InstallSourceUtils.isInstalledFromPlayStore
import app.ads.util.AdsKt.isWithinTwelveHours
import app.ads.util.AdsKt.loadConsent
import app.ads.util.AdsKt.removeAdsDialog
import app.ads.util.AdsKt.showRewardedDialog
import f.a.a.a.base.Consumer
import app.dialogs.FilePickerDialog
import app.event.DismissEvent
import app.event.FlagEvent
import app.event.PauseEvent
import app.event.ResetEvent
import app.prefs.getAudioSource
import app.prefs.getCountDownSeconds
import app.prefs.getFaceCamRatio
import app.prefs.getFaceCamRatioSet
import app.prefs.getOrientation
import app.prefs.getResolution
import app.prefs.getSaveFolder
import app.prefs.getSharedPref
import app.prefs.isAudioOn
import app.prefs.isFaceCam
import app.prefs.isPro
import app.ui.listeners.BaseOverlayLayout
import app.ui.listeners.FolderSelectedCallback
import app.prefs.getPermissionForType
import app.prefs.handleSafDialog
import app.prefs.hasPermission
import app.prefs.humanizePath
import app.prefs.isMarshmallowOrLater
import app.prefs.isOreoOrLater
import app.prefs.isQOrLater
import org.greenrobot.eventbus.EventBus

/**
 * A view rather than a fragment: it hosts the settings screen by asking the surrounding activity's
 * fragment manager to fill a container.
 */
class SettingFragment(context: Context, attributeSet: AttributeSet) :
    BaseOverlayLayout(context, attributeSet) {

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The 500 ms main-thread delay gives the layout time to be in place before the
        // transaction. Each attach commits a new PreferenceScreenFragment that replaces any
        // earlier one. The context is cast to AppCompatActivity, which throws if the view was
        // inflated with any other context.
        Handler(Looper.getMainLooper()).postDelayed({
            // Without the container in the hierarchy, no transaction is attempted.
            if ((context as AppCompatActivity).findViewById<FrameLayout>(R.id.fragment_settings) != null) {
                try {
                    // A transaction on a destroyed or finishing activity would fail.
                    // commitAllowingStateLoss lets the commit go through even after the activity's
                    // state has been saved.
                    if (!(context as AppCompatActivity).isDestroyed && !(context as AppCompatActivity).isFinishing) {
                        (context as AppCompatActivity).supportFragmentManager
                            .beginTransaction()
                            .replace(R.id.fragment_settings, PreferenceScreenFragment())
                            .commitAllowingStateLoss()
                    }
                } catch (e: Exception) {

                }
            }
        }, 500)
    }

    /**
     * Settings screen. While resumed it turns shared preference changes into EventBus events, and
     * it reverts gated options in onResult.
     */
    class PreferenceScreenFragment : PreferenceFragmentCompat(), Consumer<Any>, SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Callback of the single pending permission request. requestPermission clears it first, so
         * an earlier request's callback can't fire for a later result.
         */
        private var permissionCallback: ((Boolean) -> Unit)? = null
        
        /**
         * Keys cast with a non-null type (RESOLUTION, FACE_CAM, APPEAR_ON_TOP, etc.) must exist in
         * the XML, or the cast throws. Keys cast to a nullable type are skipped when absent.
         */
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.preferences, rootKey)

            (findPreference<Preference>("RESOLUTION") as MyListPreference).apply {
                // A null value means nothing has been stored for the key yet, so the helper's
                // default is shown without overwriting a user choice.
                if (value == null) {
                    value = getResolution(requireContext())
                }
            }

            (findPreference<Preference>("BIT_RATE") as MyListPreference).apply {
                if (value == null) {
                    // On a fresh install nothing is stored, so the list shows "4000000". The same
                    // pattern gives FRAME_RATE "30".
                    value = getSharedPref(requireContext()).getString("BIT_RATE", "4000000")
                }
            }

            (findPreference<Preference>("FRAME_RATE") as MyListPreference).apply {
                if (value == null) {
                    value = getSharedPref(requireContext()).getString("FRAME_RATE", "30")
                }
            }


            (findPreference<Preference>("ORIENTATION") as MyListPreference).apply {
                if (value == null) {
                    value = getOrientation(requireContext())
                }
            }

            (findPreference<Preference>("AUDIO") as MySwitchPreferenceCompat?)?.apply {
                isChecked = isAudioOn(requireContext())

                // Preference runs its own onClick before this listener, so isChecked is already
                // the toggled state. Returning false lets normal click handling continue.
                onPreferenceClickListener = Preference.OnPreferenceClickListener {
                    if (isChecked) {
                        // Only switching on needs the permission of type 2. On denial the switch
                        // is flipped back, and that value is persisted as well.
                        requestPermission(this@PreferenceScreenFragment, this@PreferenceScreenFragment, 2) { isGranted ->
                            if (!isGranted) {
                                isChecked = false
                            }
                        }
                    }
                    false
                }

                if (isQOrLater()) {
                    // From Android Q on, AUDIO_SOURCE is enabled exactly while the audio switch is
                    // on. Returning true accepts the change.
                    onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                        (findPreference<Preference>("AUDIO_SOURCE") as MyListPreference?)?.isEnabled =
                            newValue as Boolean
                        true
                    }
                }
            }

            (findPreference<Preference>("USE_COUNTDOWN") as MyListPreference).apply {
                if (value == null) {
                    value = getCountDownSeconds(requireContext())
                }
            }

            (findPreference<Preference>("HIDE_FLOAT_RECORDING") as MySwitchPreferenceCompat?)?.apply {
                isChecked = getSharedPref(requireContext()).getBoolean("HIDE_FLOAT_RECORDING", false)
            }

            (findPreference<Preference>("AUDIO_SOURCE") as MyListPreference?)?.apply {
                if (value == null) {
                    value = getAudioSource(requireContext())
                }
                // Below Q the audio source list is always disabled.
                isEnabled = if (isQOrLater()) (findPreference<Preference>("AUDIO") as MySwitchPreferenceCompat).isChecked else false
                // Choosing source "1" as a non-pro Play Store install with no reward in the last
                // twelve hours shows a rewarded dialog. The value is still accepted (true), and
                // onResult sets it back to "0" if no reward followed.
                onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                    if (newValue == "1" &&
                        isPro(requireContext()) == false &&
                        isWithinTwelveHours(getLastRewardedTimeSP(requireContext())) == false &&
                        isInstalledFromPlayStore(requireContext())
                    ) {

                        showRewardedDialog(requireActivity(), this@PreferenceScreenFragment)
                    }
                    true
                }
            }

            (findPreference<Preference>("FACE_CAM") as MySwitchPreferenceCompat).apply {
                // Without a front camera the switch is disabled and gets no listener.
                if (requireContext().packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
                    isChecked = isFaceCam(requireContext())

                    onPreferenceClickListener = Preference.OnPreferenceClickListener {
                        if (isChecked) {
                            // turning on FaceCam
                            requestPermission(this@PreferenceScreenFragment, this@PreferenceScreenFragment, 3) { isGranted ->
                                if (isGranted) {
                                    // This is the same gate as for audio source "1". When the gate
                                    // applies, the ratio and size options stay as they were until
                                    // onResume re-syncs them from the switch.
                                    if (isPro(requireContext()) == false &&
                                        isWithinTwelveHours(getLastRewardedTimeSP(requireContext())) == false &&
                                        isInstalledFromPlayStore(requireContext())
                                    ) {
                                        // show rewarded dialog
                                        showRewardedDialog(requireActivity(), this@PreferenceScreenFragment)
                                    } else {
                                        setFaceCamOptionsEnabled(true)
                                    }
                                    // The event is posted whether or not the rewarded dialog was
                                    // shown.
                                    EventBus.getDefault().post(FlagEvent(isChecked))
                                } else {
                                    // Permission of type 3 was denied, so the switch returns to
                                    // off.
                                    isChecked = false
                                }
                            }
                        } else {
                            //turning off FaceCam
                            setFaceCamOptionsEnabled(false)
                        }
                        false
                    }
                } else {
                    isEnabled = false
                }
            }

            (findPreference<Preference>("APPEAR_ON_TOP") as MySwitchPreferenceCompat).apply {
                if (isMarshmallowOrLater()) {
                    // Once the overlay permission is held, the switch is locked on. Only the
                    // system settings page can revoke it, and onResume then unchecks and unlocks
                    // it.
                    isChecked = Settings.canDrawOverlays(requireContext())
                    if (Settings.canDrawOverlays(requireContext())) {
                        isEnabled = false
                    }
                    // Opens the system overlay permission page for this package. The result is
                    // only seen when onResume checks canDrawOverlays again.
                    onPreferenceClickListener = Preference.OnPreferenceClickListener {
                        //Open the permission page
                        requireContext().run {
                            val uri: Uri = Uri.parse("package:$packageName")
                            val intent: Intent =
                                Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri)
                            startActivity(intent)
                        }
                        false
                    }
                } else {
                    isEnabled = false
                }
            }

            (findPreference<Preference>("FACE_CAM_RATIO") as MyListPreference?)?.apply {
                // If the helper returns a set, its items serve as both labels and stored values.
                // With null, the XML entries are kept.
                getFaceCamRatioSet(requireContext())?.let {
                    entries = it.toTypedArray()
                    entryValues = it.toTypedArray()
                }
                // The ratio and size lists start enabled only while the face cam switch is on.
                isEnabled = (findPreference<Preference>("FACE_CAM") as MySwitchPreferenceCompat).isChecked
                if (value == null) {
                    value = getFaceCamRatio(requireContext())
                }
            }

            (findPreference<Preference>("FACE_CAM_SIZE") as MyListPreference?)?.apply {
                isEnabled = (findPreference<Preference>("FACE_CAM") as MySwitchPreferenceCompat).isChecked
                if (value == null)
                    value = getSharedPref(requireContext()).getString("FACE_CAM_SIZE", "2")
            }

            // This local shadows the fragment's context for the listeners below. It throws if the
            // host is not an AppCompatActivity.
            val context = getContext() as AppCompatActivity

            (findPreference<Preference>("SAVE_DIRECTORY") as MyPreference?)?.apply {
                // From Q on, the folder can't be changed here. Below Q, the summary shows the
                // current save folder in readable form.
                if (isQOrLater()) {
                    isEnabled = false
                } else {
                    setSummary(context.humanizePath(getSaveFolder(context)))

                    onPreferenceClickListener = Preference.OnPreferenceClickListener {
                        lateinit var callback: ((String) -> Unit)
                        // The picked directory is stored under CHECKED_DOCUMENT before the SAF
                        // dialog is started with a FolderSelectedCallback for this preference.
                        callback = { dir ->
                            getSharedPref(context).edit().putString("CHECKED_DOCUMENT", dir).apply()

                            context.handleSafDialog(dir, FolderSelectedCallback(context, this))
                        }

                        FilePickerDialog(
                            context,
                            getSaveFolder(context),
                            false,
                            true,
                            callback
                        )
                        false
                    }
                }
            }


            (findPreference<Preference>("ABOUT") as MyPreference?)?.apply {
                onPreferenceClickListener = Preference.OnPreferenceClickListener {
                    context.startActivity(Intent(context, AboutActivity::class.java))
                    false
                }
            }

            (findPreference<Preference>("REMOVE_ADS") as RemoveAdsPreference?)?.apply {
                onPreferenceClickListener = Preference.OnPreferenceClickListener {
                    removeAdsDialog(context)
                    false
                }
            }

            (findPreference<Preference>("ADS_PREFERENCES") as MyPreference?)?.apply {
                onPreferenceClickListener = Preference.OnPreferenceClickListener {
                    // If the consent flow reports "ADS_FREE", the remove-ads dialog follows.
                    loadConsent(context) {
                        if (it == "ADS_FREE") {
                            removeAdsDialog(context)
                        }
                    }
                    false
                }
            }
        }

        /**
         * Both face cam dependents follow the flag. Any that are absent from the screen are
         * skipped.
         */
        private fun setFaceCamOptionsEnabled(isEnabled: Boolean) {
            (findPreference<Preference>("FACE_CAM_RATIO") as MyListPreference?)?.apply {
                this.isEnabled = isEnabled
            }
            (findPreference<Preference>("FACE_CAM_SIZE") as MyListPreference?)?.apply {
                this.isEnabled = isEnabled
            }
        }

        /**
         * Unregistering here pairs with the registration in onResume, so events are posted only
         * while the screen is resumed.
         */
        override fun onPause() {
            preferenceManager.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
            super.onPause()
        }

        override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
        ) {
            // Only code 46, the one requestPermission uses, is handled.
            when (requestCode) {
                // request code used by requestPermission
                46 -> {
                    // An empty result array, as with a cancelled request, leaves the callback
                    // uncalled and still stored. Only the first entry is checked, because one
                    // permission is requested at a time.
                    if (grantResults.isNotEmpty())
                        permissionCallback?.invoke(grantResults[0] == PackageManager.PERMISSION_GRANTED)
                }
            }
        }

        override fun onResume() {
            super.onResume()
            preferenceManager.sharedPreferences.registerOnSharedPreferenceChangeListener(this)

            (findPreference<Preference>("REMOVE_ADS") as RemoveAdsPreference?)?.apply {
                // Pro users can't open the remove-ads option.
                isEnabled = !isPro(requireContext())
            }

            (findPreference<Preference>("ADS_PREFERENCES") as MyPreference?)?.apply {
                // Ad preferences are enabled only when the default preferences carry IS_EEA = true
                // and the user is not pro.
                isEnabled = PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean("IS_EEA", false) && !isPro(requireContext())
            }

            (findPreference<Preference>("FACE_CAM") as MySwitchPreferenceCompat).let {
                // Re-syncs the ratio and size lists with the switch, including after the rewarded
                // path left them unchanged.
                setFaceCamOptionsEnabled(it.isChecked)
            }

            (findPreference<Preference>("APPEAR_ON_TOP") as MySwitchPreferenceCompat).apply {
                if (isMarshmallowOrLater()) {
                    if (Settings.canDrawOverlays(requireContext())) {
                        // isEnabled still true means the permission was granted since the last
                        // check. After the switch is locked, later resumes skip this, so the
                        // service is started once per grant.
                        if (isEnabled) {
                            // overlay permission is now granted: lock the switch and start the floating service
                            isEnabled = false
                            val intent = Intent(requireContext(), FloatService::class.java)
                            // From Oreo on, a service started from here must go through
                            // startForegroundService.
                            if (isOreoOrLater()) {
                                requireContext().startForegroundService(intent)
                            } else {
                                requireContext().startService(intent)
                            }
                        }
                    } else {
                        // The permission was revoked in system settings, so the switch is
                        // unchecked to match and unlocked, to lead to the permission page again.
                        isChecked = false
                        isEnabled = true
                    }
                }
            }
        }

        /**
         * The cast throws if the dialog delivers anything but a Boolean. The decision uses the
         * stored last rewarded time, not t.
         */
        override fun onResult(t: Any) {
            t as Boolean
            (findPreference<Preference>("FACE_CAM") as MySwitchPreferenceCompat?)?.let {
                // A checked face cam switch stays on only if a reward was recorded within twelve
                // hours. For example, a dialog closed without watching leaves the old time, so the
                // switch is unchecked.
                if (it.isChecked) it.isChecked = isWithinTwelveHours(getLastRewardedTimeSP(requireContext()))
            }


            (findPreference<Preference>("AUDIO_SOURCE") as MyListPreference?)?.apply {
                // Source "1" without a recent reward is set back to "0". Any other value is left
                // alone.
                if (value == "1") {
                    if (!isWithinTwelveHours(getLastRewardedTimeSP(requireContext()))) {
                        value = "0"
                    }
                }
            }
        }

        /**
         * Other keys, and a null key, post nothing.
         */
        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
            when (key) {
                "FACE_CAM_SIZE" -> EventBus.getDefault().post(PauseEvent())
                "FACE_CAM_RATIO" -> EventBus.getDefault().post(ResetEvent())
                "SAVE_DIRECTORY" -> {
                    EventBus.getDefault().post(DismissEvent())

                }
            }
        }

        /**
         * Both fragment arguments are the same instance at every call shown here.
         */
        companion object {
            /**
             * requests a permission, the callback will be triggered if the permission is granted
             * @param callback a callback to be called when the request is done, passing the permission status
             */
            fun requestPermission(preferenceFragment: PreferenceScreenFragment, fragment: Fragment, resId: Int, callback: ((Boolean) -> Unit)) {
                // Clearing first drops any callback left from an earlier request that never got a
                // result.
                preferenceFragment.permissionCallback = null
                fragment.requireContext().let {
                    // If the permission is already held, the callback runs at once with true and
                    // nothing is stored.
                    if (it.hasPermission(resId)) {
                        callback(true)
                    } else {
                        preferenceFragment.permissionCallback = callback
                        // The deprecated fragment API routes the result to
                        // onRequestPermissionsResult above, which matches on request code 46.
                        @Suppress("DEPRECATION")
                        fragment.requestPermissions(
                            arrayOf(getPermissionForType(resId)),
                            46
                        )
                    }
                }
            }
        }

    }

    /**
     * Does nothing for this layout.
     */
    override fun reset() {
    }

    /**
     * Does nothing. The preference screen fills its own content.
     */
    override fun refreshContent() {
    }
}
