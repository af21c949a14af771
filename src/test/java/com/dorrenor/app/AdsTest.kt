package com.dorrenor.app

import android.app.Activity
import android.view.View
import com.dorrenor.app.ads.AdsManager
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

/** AdsManager is one instance for the process, so each test reads only what happens after its own steps. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private fun count(message: String) = ShadowLog.getLogsForTag("AdsManager").count { it.msg == message }

    @Test
    fun startUpInitializesAdsOnce() {
        val controller = Screen.launch()
        Screen.idle(2500)
        assertEquals(1, count("AdMob SDK initialized: {}"))
        assertEquals(listOf("TEST-DEVICE-ID", "YOUR_TEST_DEVICE_ID"), MobileAds.getRequestConfiguration().testDeviceIds)
        val manager = AdsManager.getInstance()
        assertNotNull(ReflectionHelpers.getField(manager, "interstitialAd"))
        assertNotNull(ReflectionHelpers.getField(manager, "appOpenAd"))
        val callbacks: List<Any> = ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "mActivityLifecycleCallbacks")
        assertTrue(manager in callbacks)
        Screen.close(controller)
    }

    @Test
    fun interstitialShowsOnEverySecondResume() {
        val showed = "Interstitial ad showed successfully"
        val controller = Screen.launch()
        // The first resume shows the ad held from an earlier launch, or finds none and starts a load.
        assertEquals(1, count(showed) + count("Interstitial ad not ready yet, loading a new one"))
        assertEquals(1, count("Interstitial ad loaded successfully"))
        val shows = (2..5).map {
            ShadowLog.clear()
            controller.pause().resume()
            Screen.idle(100)
            // After each dismissal the next ad loads.
            assertEquals(count(showed), count("Interstitial ad loaded successfully"))
            count(showed)
        }
        assertEquals(listOf(0, 1, 0, 1), shows)
        Screen.close(controller)
    }

    @Test
    fun appOpenAdShowsOnceOnReturnAndTheNextLoads() {
        val controller = Screen.launch()
        Screen.idle(100)
        ShadowLog.clear()
        controller.pause().stop().restart().resume()
        controller.pause().resume()
        assertEquals(1, count("App Open Ad showed successfully"))
        assertEquals(1, count("App Open Ad dismissed"))
        Screen.idle(100)
        assertEquals(1, count("App Open Ad loaded successfully"))
        // Another screen of the app over this one and back is no return from the background.
        controller.pause()
        val other = Robolectric.buildActivity(Activity::class.java).setup()
        controller.stop()
        other.pause()
        controller.restart().resume()
        other.stop().destroy()
        assertEquals(1, count("App Open Ad showed successfully"))
        Screen.close(controller)
    }

    @Test
    fun bannerSitsBelowTheWebViewWithTheBannerSize() {
        val controller = Screen.launch()
        val activity = controller.get()
        val banner = Screen.find(activity.window.decorView, AdView::class.java)!!
        val page = Screen.webView(activity).parent as View
        val (bannerAt, pageAt) = IntArray(2) to IntArray(2)
        banner.getLocationInWindow(bannerAt)
        page.getLocationInWindow(pageAt)
        assertEquals(pageAt[1] + page.height, bannerAt[1])
        assertEquals(Math.round(50 * activity.resources.displayMetrics.density), banner.height)
        assertEquals(1, ShadowLog.getLogsForTag("BannerAdView").count { it.msg == "Banner ad loaded" })
        Screen.close(controller)
    }
}
