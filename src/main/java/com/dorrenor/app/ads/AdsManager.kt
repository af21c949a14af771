/*
 * Holds one shared app-open ad and one interstitial ad, loads each through the Google Mobile Ads
 * SDK and shows it on a given activity. The companion's initialize sets the request configuration,
 * starts the SDK, preloads both ads and registers the single instance for activity lifecycle
 * callbacks. Those callbacks track the current activity and a foreground flag, and a resume after
 * the app left the foreground calls showAppOpenAd. The full-screen callbacks of both ad kinds
 * clear the held ad on dismissal or failure, and a dismissal starts the next preload.
 */
package com.dorrenor.app.ads

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import java.util.Date

class AdsManager private constructor() : DefaultLifecycleObserver, Application.ActivityLifecycleCallbacks {
    
    companion object {
        /**
         * Created eagerly with the companion, so getInstance and initialize share one set of ad
         * state with the registered lifecycle callbacks.
         */
        private val instance = AdsManager()
        
        fun getInstance(): AdsManager = instance
        
        fun initialize(context: Context) {
            // Configure request with test device IDs
            val testDeviceIds = listOf(
                "TEST-DEVICE-ID",
                "YOUR_TEST_DEVICE_ID"
            )
            val requestConfiguration = RequestConfiguration.Builder()
                .setTestDeviceIds(testDeviceIds)
                .build()
            
            // Set before MobileAds.initialize and the preloads, so the first ad requests are built
            // under this configuration.
            MobileAds.setRequestConfiguration(requestConfiguration)
            
            // Initialize the SDK
            MobileAds.initialize(context) { status ->
                Log.d("AdsManager", "AdMob SDK initialized: ${status.adapterStatusMap}")
            }
            
            // Preload ads
            instance.loadInterstitialAd(context)
            // Both loads start at once without waiting for the SDK's initialization callback; if
            // the application context is not an Application, the safe cast below yields null and
            // no lifecycle callbacks get registered, so app-open ads never show on resume.
            instance.loadAppOpenAd(context)
            
            // Register this AdsManager for activity lifecycle callbacks
            (context.applicationContext as? Application)?.registerActivityLifecycleCallbacks(instance)
        }
    }
    
    private var appOpenAd: AppOpenAd? = null
    private var interstitialAd: InterstitialAd? = null
    /**
     * Set while an interstitial request is in flight so a second loadInterstitialAd call returns
     * early.
     */
    private var isAdLoading = false
    /**
     * Zero until the first app-open ad loads, and onActivityResumed reads zero as no ad ever
     * loaded; it is never reset, so every later return from background reaches showAppOpenAd.
     */
    private var loadTime: Long = 0
    /**
     * Set on each resume and by MainActivity and showAppOpenAd; onActivityStopped compares against
     * it to tell whether the app is leaving the foreground.
     */
    private var currentActivity: Activity? = null
    /**
     * True from the SDK's showed callback until the dismiss or fail callback.
     */
    private var isShowingAppOpenAd = false
    /**
     * Cleared when the last resumed activity stops, that is when the whole app leaves the
     * foreground; another activity of the app coming over it does not clear it.
     */
    private var isAppForegrounded = false
    
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityDestroyed(activity: Activity) {
        if (currentActivity === activity) currentActivity = null
    }

    override fun onActivityPaused(activity: Activity) {}

    /**
     * Shows at most once per return from the background, and only after some app-open ad has
     * loaded; the flag is set before showing.
     */
    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
        // Only show app open ad if we're coming from background
        if (!isAppForegrounded && loadTime > 0) {
            isAppForegrounded = true
            // If the ad has since expired or been consumed, this starts a new load instead of
            // showing anything.
            showAppOpenAd(activity)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityStarted(activity: Activity) {}
    
    override fun onActivityStopped(activity: Activity) {
        // Example: activity A starts B; B resumes and becomes currentActivity before A stops, so
        // A's stop does not match, while pressing Home stops B, which matches and clears the flag.
        if (activity === currentActivity) isAppForegrounded = false
    }
    
    fun setCurrentActivity(activity: Activity) {
        currentActivity = activity
    }
    
    fun loadAppOpenAd(context: Context) {
        // A fresh held ad makes this a no-op; an expired one falls through and is replaced only
        // when the new load succeeds.
        if (isAppOpenAdAvailable()) {
            return
        }
        
        val request = AdRequest.Builder().build()
        AppOpenAd.load(
            context,
            "YOUR_APP_OPEN_AD_UNIT_ID", // App Open ad unit ID
            request,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    Log.d("AdsManager", "App Open Ad loaded successfully")
                    appOpenAd = ad
                    loadTime = Date().time
                }
                
                // A failed load leaves any held ad and loadTime as they were.
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Log.e("AdsManager", "App Open Ad failed to load: ${loadAdError.message}")
                }
            }
        )
    }
    
    private fun isAppOpenAdAvailable(): Boolean {
        // Check if ad is not too old (4 hours = 14400000 ms)
        val dateDiff = (Date().time - loadTime)
        // Example: an ad loaded 14,400,000 ms ago still counts, one loaded 14,400,001 ms ago does
        // not; with no ad held the result is false at any age.
        return appOpenAd != null && dateDiff <= (4 * 3600000)
    }
    
    override fun onResume(owner: LifecycleOwner) {
        // Don't show the ad here - we'll handle it in the specific lifecycle events above
    }
    
    fun showAppOpenAd(activity: Activity) {
        // Update the current activity reference
        currentActivity = activity
        
        // Both cases lead to a load attempt; while a fresh ad is still showing, loadAppOpenAd
        // returns at once and nothing new is requested.
        if (!isAppOpenAdAvailable() || isShowingAppOpenAd) {
            Log.d("AdsManager", "App Open Ad not available or already showing, loading a new one")
            loadAppOpenAd(activity)
            return
        }
        
        Log.d("AdsManager", "Showing App Open Ad")
        // The callback captures this activity, which the reloads after dismissal or failure use as
        // their context.
        appOpenAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                Log.d("AdsManager", "App Open Ad dismissed")
                isShowingAppOpenAd = false
                // Dropping the shown ad makes isAppOpenAdAvailable false, so the following load
                // really requests a new ad.
                appOpenAd = null
                loadAppOpenAd(activity) // Preload next ad
            }
            
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Log.e("AdsManager", "App Open Ad failed to show: ${adError.message}")
                isShowingAppOpenAd = false
                appOpenAd = null
                loadAppOpenAd(activity) // Try to load a new ad
            }
            
            override fun onAdShowedFullScreenContent() {
                Log.d("AdsManager", "App Open Ad showed successfully")
                isShowingAppOpenAd = true
            }
        }
        
        appOpenAd?.show(activity)
    }
    
    fun loadInterstitialAd(context: Context) {
        // A held ad or a request in flight makes this a no-op, so this path has at most one
        // interstitial request outstanding.
        if (isAdLoading || interstitialAd != null) {
            return
        }
        
        isAdLoading = true
        val request = AdRequest.Builder().build()
        
        InterstitialAd.load(
            context,
            "YOUR_INTERSTITIAL_AD_UNIT_ID", // Interstitial ad unit ID
            request,
            object : InterstitialAdLoadCallback() {
                // The full-screen callback is attached as soon as the ad arrives and captures this
                // load's context, which the dismiss handler reuses for the next preload.
                override fun onAdLoaded(ad: InterstitialAd) {
                    Log.d("AdsManager", "Interstitial ad loaded successfully")
                    interstitialAd = ad
                    isAdLoading = false
                    
                    // Set up full screen content callback for interstitial ads
                    interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            // Called when the ad is dismissed
                            Log.d("AdsManager", "Interstitial ad dismissed")
                            interstitialAd = null
                            // Preload the next ad
                            loadInterstitialAd(context)
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            // Called when ad fails to show
                            Log.e("AdsManager", "Interstitial ad failed to show: ${adError.message}")
                            // A failed show clears the ad without starting a load; the next
                            // showInterstitialAd call starts one.
                            interstitialAd = null
                        }

                        override fun onAdShowedFullScreenContent() {
                            // Called when the ad is shown
                            Log.d("AdsManager", "Interstitial ad showed successfully")
                        }
                    }
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Log.e("AdsManager", "Interstitial ad failed to load: ${loadAdError.message}")
                    interstitialAd = null
                    isAdLoading = false
                }
            }
        )
    }
    
    /**
     * Returns true when a held ad was handed to show and false otherwise, starting a load so a
     * later call can show one; the ad stays held until its dismiss or fail callback clears it.
     */
    fun showInterstitialAd(activity: Activity): Boolean {
        return if (interstitialAd != null) {
            interstitialAd?.show(activity)
            true
        } else {
            Log.d("AdsManager", "Interstitial ad not ready yet, loading a new one")
            loadInterstitialAd(activity)
            false
        }
    }
}
