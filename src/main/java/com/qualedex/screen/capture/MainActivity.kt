/*
 * Hosts the three-tab main screen, holding it back until the overlay and storage permissions are
 * settled, and also sets up banner, interstitial and billing. onCreate either shows the overlay
 * notice or goes straight on, and every path that goes on starts FloatService and then calls
 * requestStoragePermission. On Android Q and later that call runs setupTabs directly; otherwise
 * the storage result is handed to PermissionDeniedHandler. Overlay and storage answers arrive
 * later through onActivityResult and onRequestPermissionsResult, which invoke the callback field
 * stored just before each request. Bus events hide the buffer view or finish the activity, and
 * onResume recolors the tab icons and resets reward-gated settings once they lapse.
 */
package com.qualedex.screen.capture

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.qualedex.screen.capture.service.FloatService
import app.ads.util.*
import app.capture.ui.*
import app.event.*
import app.gallery.ui.*
import app.prefs.*
import f.a.a.a.tabs.PageChangeListener
import f.a.a.a.tabs.TabSelectionListener as TabChangeListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : AppCompatActivity() {

	companion object {
		const val DEFAULT_TAB = 0
		/**
		 * When isQOrLater holds, no runtime request is made and the tabs are built at once.
		 * Otherwise the PermissionDeniedHandler callback gets true immediately if hasPermission(1)
		 * passes, or is parked in storagePermissionCallback while the system dialog runs under
		 * request code 16. The field is cleared first, so an earlier callback is not kept when the
		 * permission is already held.
		 */
		private inline fun requestStoragePermission(activity: MainActivity) {
			if (isQOrLater()) {
				activity.setupTabs()
			} else {
				val callback: (Boolean) -> Unit = PermissionDeniedHandler(activity)
				activity.storagePermissionCallback = null
				if (activity.hasPermission(1)) {
					callback(true)
				} else {
					activity.storagePermissionCallback = callback
					ActivityCompat.requestPermissions(activity, arrayOf(getPermissionForType(1)),
						16)
				}
			}
		}
		/**
		 * From API 26 a background start needs startForegroundService, after which the platform
		 * expects the service to call startForeground promptly; older releases use a plain
		 * startService.
		 */
		private inline fun startFloatService(activity: MainActivity) {
			val service = Intent(activity, FloatService::class.java)
			if (Build.VERSION.SDK_INT >= 26) {
				activity.startForegroundService(service)
			} else {
				activity.startService(service)
			}
		}
		// The snackbar's "allow" action asks for the storage permission again.
		@JvmStatic
		fun onAllowClicked(activity: MainActivity) = requestStoragePermission(activity)
	}
	/**
	 * onCreate overwrites this from the launching intent before any path reaches setupTabs, so an
	 * extra of 1 opens the second tab.
	 */
	private var startTabIndex = DEFAULT_TAB
	/**
	 * Set just before the overlay settings screen (request 15) or the storage dialog (request 16)
	 * is opened, and invoked with the answer when it returns.
	 */
	private var overlayPermissionCallback: ((Boolean) -> Unit)? = null
	private var storagePermissionCallback: ((Boolean) -> Unit)? = null
	fun onPermissionGranted() = setupTabs()
	// Back on the first tab leaves the app as Back does anywhere else.
	private fun handleBackOnFirstTab() = super.onBackPressed()
	/**
	 * Each call installs a new adapter and selects startTabIndex. An offscreen limit of 3 keeps
	 * all three pages attached once created, so swiping does not rebuild them. The page listener
	 * selects the matching tab, which keeps swipes and the tab strip in step.
	 */
	private fun setupTabs() {
		findViewById<ViewPager>(R.id.view_pager).apply {
			adapter = TabPagerAdapter(this@MainActivity)
			currentItem = startTabIndex
			offscreenPageLimit = 3
			addOnPageChangeListener(PageChangeListener {
				this@MainActivity.findViewById<TabLayout>(R.id.tab_layout).getTabAt(it)?.select()
			})
		}
		findViewById<TabLayout>(R.id.tab_layout).apply {
			setupWithViewPager(this@MainActivity.findViewById(R.id.view_pager))
			getTabAt(0)?.setIcon(getDrawable(R.drawable.ic_recorder_black))
			getTabAt(1)?.setIcon(getDrawable(R.drawable.ic_screenshot_black))
			getTabAt(2)?.setIcon(getDrawable(R.drawable.ic_settings_black))
			// Both TabSelectionListener types go to TabChangeListener in this order: type 0 only
			// recolors an icon with the text color, and type 1 moves the pager and applies the
			// primary color.
			val setColor = TabSelectionListener(0, this@MainActivity)
			val setNewPage = TabSelectionListener(1, this@MainActivity)
			setOnTabSelectedListener(TabChangeListener(setColor, setNewPage))
		}
	}
	/**
	 * The null check covers a layout without the buffer view; the view is hidden only if it is
	 * currently visible.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	fun adsLoaded(event: EmptyHolder) {
		if (findViewById<FrameLayout>(R.id.buffer_view) != null) {
			if (findViewById<FrameLayout>(R.id.buffer_view).visibility == View.VISIBLE) {
				findViewById<FrameLayout>(R.id.buffer_view).invisible()
			}
		}
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	fun gotExitApplication(event: ResumeEvent) {
		finish()
	}
	/**
	 * The overlay settings screen reports no useful result code, so on Marshmallow and later
	 * request 15 checks canDrawOverlays again; older releases grant overlays at install and pass
	 * true. Requests 132 and 37 both show the shared interstitial when it is loaded and the user
	 * is not pro, and 132 first posts ShowEvent when data came back.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (requestCode == 15) {
			if (isMarshmallowOrLater()) {
				overlayPermissionCallback?.invoke(Settings.canDrawOverlays(this@MainActivity))
			} else {
				overlayPermissionCallback?.invoke(true)
			}
		} else if (requestCode == 132) {
			if (data != null) {
				EventBus.getDefault().post(ShowEvent())
			}
			val ad = InterstitialHolder.interstitialAd
			if (ad != null && !isPro(this@MainActivity) && ad.isLoaded) {
				ad.show()
			}
		} else if (requestCode == 37) {
			val ad = InterstitialHolder.interstitialAd
			if (ad != null && !isPro(this@MainActivity) && ad.isLoaded) {
				ad.show()
			}
		}
	}
	/**
	 * Back from tab 1 or 2 returns to tab 0 instead of leaving.
	 */
	override fun onBackPressed() {
		if (findViewById<ViewPager>(R.id.view_pager).currentItem == 0) {
			handleBackOnFirstTab()
		} else {
			findViewById<ViewPager>(R.id.view_pager).currentItem = 0
		}
	}
	override fun onCreate(savedInstanceState: Bundle?) {
		// Built before super.onCreate so it exists for every later lifecycle call; the flag is
		// whether 15 minutes have passed since the last banner click.
		bannerManager = BannerAdManager(this@MainActivity, "ca-app-pub-0000000000000000/0000000000",
			AdsKt.hasMinutesPassed(AdsKt.getLastBannerClick(this@MainActivity), 15), true, 0, 0)
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_main)
		// Attached only after setContentView, since it needs the ad and pager views; the last
		// argument is the ad height in pixels.
		bannerManager.attachTo(findViewById(R.id.ad_view), findViewById(R.id.view_pager), 0, 0, 0,
			bannerManager.adView.getAdSize().getHeightInPixels(this@MainActivity))
		// Pairs with the unregister in onDestroy; without it neither subscriber method receives
		// events.
		EventBus.getDefault().register(this@MainActivity)
		// The buffer waits 2500 ms while the personalised-ads preference reads "UNKNOWN" in any
		// letter case, and 1500 ms otherwise.
		val bufferDuration: Long = if (AdsKt.isPersonalizedAdsSP(this@MainActivity)
				.equals("UNKNOWN", ignoreCase = true)) 2500 else 1500
		val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
		val networkInfo = connectivityManager.activeNetworkInfo
		// The delayed buffer runs only for a non-pro, non-banned user on first creation with a
		// connected network; a recreation with saved state, or any failed condition, hides the
		// buffer at once.
		if (!isPro(this@MainActivity) && AdsKt.isNotBanned(this@MainActivity) && savedInstanceState == null &&
			networkInfo != null && networkInfo.isConnected) {
			val handler = Handler(Looper.getMainLooper())
			handler.postDelayed(BufferViewUpdater(this), bufferDuration)
		} else {
			findViewById<FrameLayout>(R.id.buffer_view).invisible()
		}
		BillingManager.initBillingClient(this@MainActivity)
		BillingManager.runWhenBillingReady(BillingQueryTask(this))
		startTabIndex = intent.getIntExtra("com.qualedex.screen.capture.ACT_FRAGMENT", DEFAULT_TAB)
		// Before API 23, overlay rights come with the install, so the else branch goes straight
		// down the granted path.
		if (Build.VERSION.SDK_INT >= 23) {
			if (Settings.canDrawOverlays(this@MainActivity)) {
				setUseOverlay(this@MainActivity, true)
				startFloatService(this@MainActivity)
				findViewById<ConstraintLayout>(R.id.cl_overlay).gone()
				requestStoragePermission(this@MainActivity)
				// The same builder values and show call repeat in all three branches, so it is
				// shown whichever overlay path is taken.
				val ratingBuilder = f.d.a.a.a_2(this@MainActivity).apply {
					d = 4.0f
					c = 4
					b = NoOpListener.instance
				}
				f.d.a.a(ratingBuilder.a, ratingBuilder).show()
			} else {
				setUseOverlay(this@MainActivity, false)
				// The notice shows while OVERLAY_WARNING is true, which is also the default when
				// it is unset; the tabs then wait for the user to act on the notice.
				if (getSharedPref(this@MainActivity).getBoolean("OVERLAY_WARNING", true)) {
					findViewById<ConstraintLayout>(R.id.cl_overlay).visible()
				} else {
					startFloatService(this@MainActivity)
					findViewById<ConstraintLayout>(R.id.cl_overlay).gone()
					requestStoragePermission(this@MainActivity)
				}
				val ratingBuilder = f.d.a.a.a_2(this).apply {
					d = 4.0f
					c = 4
					b = NoOpListener.instance
				}
				f.d.a.a(ratingBuilder.a, ratingBuilder).show()
			}
		} else {
			setUseOverlay(this@MainActivity, true)
			startFloatService(this@MainActivity)
			findViewById<ConstraintLayout>(R.id.cl_overlay).gone()
			requestStoragePermission(this@MainActivity)
			val ratingBuilder = f.d.a.a.a_2(this).apply {
				d = 4.0f
				c = 4
				b = NoOpListener.instance
			}
			f.d.a.a(ratingBuilder.a, ratingBuilder).show()
		}
		// The click stores true through setOverlayWarningShown, then resolves processResult at
		// once or after the settings screen returns through request 15. On denial the notice stays
		// up, USE_COUNTDOWN becomes "0" and storage is not requested, so this path builds no tabs.
		// The callback is cleared first so no stale handler runs; if nothing handles the settings
		// intent, the denial path runs and the flag goes back to false.
		findViewById<Button>(R.id.bt_allow_overlay).setOnClickListener {
			setOverlayWarningShown(this@MainActivity, true)
			val processResult: (Boolean) -> Unit = { canDraw ->
				if (canDraw) {
					setUseOverlay(this@MainActivity, true)
					findViewById<ConstraintLayout>(R.id.cl_overlay).gone()
					startFloatService(this@MainActivity)
					requestStoragePermission(this@MainActivity)
				} else {
					setUseOverlay(this@MainActivity, false)
					getSharedPref(this@MainActivity).edit().putString("USE_COUNTDOWN", "0").apply()
				}
			}
			overlayPermissionCallback = null
			if (isMarshmallowOrLater()) {
				if (Settings.canDrawOverlays(this@MainActivity)) {
					processResult(true)
				} else {
					overlayPermissionCallback = processResult
					val overlayPermissionIntent = Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
						Uri.parse("package:$packageName"))
					try {
						startActivityForResult(overlayPermissionIntent, 15)
					} catch (e: ActivityNotFoundException) {
						overlayPermissionCallback = null
						processResult(false)
						setOverlayWarningShown(this@MainActivity, false)
					}
				}
			} else {
				processResult(true)
			}
		}
		// The continue button and the remove-ads icon use ActionClickListener types 0 and 1; the
		// icon is null-checked before use.
		findViewById<Button>(R.id.bt_record_from_notification).setOnClickListener(ActionClickListener(0, this@MainActivity))
		if (findViewById<ImageView>(R.id.bt_remove_ads) != null) {
			findViewById<ImageView>(R.id.bt_remove_ads).setOnClickListener(ActionClickListener(1, this@MainActivity))
		}
	}
	override fun onDestroy() {
		BillingManager.destroy()
		bannerManager.adView.destroy()
		// Only pages that have been created get onActivityDestroy; null slots are skipped.
		getPagerAdapter()?.let { adapter ->
			adapter.pageViews.indices.map { adapter.pageViews[it] }.filterNotNull().forEach {
				it.onActivityDestroy()
			}
		}
		// Unregistering before super.onDestroy stops bus events from reaching a finishing
		// activity.
		EventBus.getDefault().unregister(this@MainActivity)
		super.onDestroy()
	}
	override fun onPause() {
		if (!isPro(bannerManager.activity)) {
			bannerManager.adView.pause()
		}
		super.onPause()
	}
	/**
	 * Only request 16 is handled; an empty result array, as when the request is interrupted,
	 * leaves the stored callback uncalled.
	 */
	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		if (requestCode == 16) {
			if (grantResults.isNotEmpty()) {
				storagePermissionCallback?.invoke(grantResults[0] == PackageManager.PERMISSION_GRANTED)
			}
		}
	}
	override fun onResume() {
		super.onResume()
		// Uses the same 15-minute banner-click check as construction.
		bannerManager.onVisibilityChanged(AdsKt.hasMinutesPassed(AdsKt.getLastBannerClick(this@MainActivity), 15))
		getPagerAdapter()?.let { adapter ->
			adapter.pageViews.indices.map { adapter.pageViews[it] }.filterNotNull().forEach {
				it.onActivityResume()
			}
		}
		// The selected tab icon gets the primary color, the other two the text color
		findViewById<TabLayout>(R.id.tab_layout).apply {
			background = ColorDrawable(this@MainActivity.getDialogBackgroundColor())
			setSelectedTabIndicatorColor(this@MainActivity.getAdjustedPrimaryColor())
			getTabAt(this@MainActivity.findViewById<ViewPager>(R.id.view_pager).currentItem)?.icon?.applyColorFilter(this@MainActivity.getAdjustedPrimaryColor())
			// This and the next block pick the two tabs that are not current: current 0 recolors 1
			// and 2, current 1 recolors 2 and 0, and current 2 recolors 0 and 1.
			when {
				this@MainActivity.findViewById<ViewPager>(R.id.view_pager).currentItem == 0 -> 1
				this@MainActivity.findViewById<ViewPager>(R.id.view_pager).currentItem == 1 -> 2
				else -> 0
			}.let { getTabAt(it)?.icon }?.applyColorFilter(this@MainActivity.getTextColor())
			when {
				this@MainActivity.findViewById<ViewPager>(R.id.view_pager).currentItem == 0 -> 2
				this@MainActivity.findViewById<ViewPager>(R.id.view_pager).currentItem == 1 -> 0
				else -> 1
			}.let { getTabAt(it)?.icon }?.applyColorFilter(this@MainActivity.getTextColor())
		}
		if (isPro(this@MainActivity)) {
			findViewById<ImageView>(R.id.bt_remove_ads).gone()
			findViewById<View>(R.id.bt_remove_ads_2).gone()
		}
		// Face cam and audio source "1" are turned off, and the user is told the reward expired,
		// only when all of these hold: the user is not pro, no reward was earned within twelve
		// hours, and the app was installed from the Play Store.
		if ((isFaceCam(this@MainActivity) || getAudioSource(this@MainActivity) == "1") &&
			!isPro(this@MainActivity) && !AdsKt.isWithinTwelveHours(AdsKt.getLastRewardedTimeSP(this@MainActivity)) &&
			InstallSourceUtils.isInstalledFromPlayStore(this@MainActivity)) {
			setFaceCam(this@MainActivity, false)
			setAudioSource(this@MainActivity, "0")
            toastDefault(R.string.reward_expired)
		}
	}
	// type 0: leave the overlay notice and continue, type 1: offer removing ads
	private class ActionClickListener(private val type: Int, private val activity: MainActivity) : View.OnClickListener  {

		/**
		 * Type 0 stores false through setOverlayWarningShown only if cb_do_not_show is checked,
		 * then takes the same start-service and storage path as a granted overlay; a type other
		 * than 0 or 1 does nothing.
		 */
		override fun onClick(v: View) {
			when (type) {
				0 -> {
					if (activity.findViewById<CheckBox>(R.id.cb_do_not_show).isChecked) {
						setOverlayWarningShown(activity, false)
					}
					activity.findViewById<ConstraintLayout>(R.id.cl_overlay).gone()
					startFloatService(activity)
					requestStoragePermission(activity)
				}
				1 -> {
					AdsKt.removeAdsDialog(activity)
				}
			}
		}
	}
	/**
	 * Returns null until setupTabs sets an adapter, so onResume and onDestroy skip the page
	 * callbacks while the overlay notice or storage request is still pending.
	 */
	private fun getPagerAdapter(): TabPagerAdapter? {
		return findViewById<ViewPager>(R.id.view_pager).adapter as? TabPagerAdapter
	}
	/**
	 * Assigned as the first step of onCreate, so onPause, onResume and onDestroy read it without a
	 * check.
	 */
	private lateinit var bannerManager: BannerAdManager
	/**
	 * Type 1 sets the pager to the tab's position, which mirrors the page listener in setupTabs so
	 * that taps and swipes end on the same page.
	 */
	private class TabSelectionListener(private val type: Int,
		private val activity: MainActivity) : (TabLayout.Tab) -> Unit {
		override fun invoke(tab: TabLayout.Tab) {
			when (type) {
				0 -> tab.icon?.applyColorFilter(activity.getTextColor())
				1 -> {
					activity.findViewById<ViewPager>(R.id.view_pager).currentItem = tab.position
					tab.icon?.applyColorFilter(activity.getAdjustedPrimaryColor())
				}
			}
		}
	}
}
