package com.dorrenor.app

import android.util.TypedValue
import android.webkit.WebSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private val logo = "Japa Counter Logo"

    @Test
    fun splashShowsForTwoSecondsOverTheSiteWhenOnline() {
        Screen.network(RuntimeEnvironment.getApplication(), online = true)
        val controller = Screen.launch()
        val activity = controller.get()
        val background = TypedValue()
        activity.theme.resolveAttribute(android.R.attr.windowBackground, background, true)
        assertEquals(0xFF8E24AA.toInt(), background.data)
        assertTrue(logo in Screen.shown(activity))
        Screen.idle(1800)
        assertTrue(logo in Screen.shown(activity))
        Screen.idle(600)
        assertFalse(logo in Screen.shown(activity))
        val view = Screen.webView(activity)
        val web = shadowOf(view)
        assertEquals("https://web.app.example/index.php", web.lastLoadedUrl)
        assertEquals(WebSettings.LOAD_DEFAULT, view.settings.cacheMode)
        assertTrue("Loading..." in Screen.shown(activity))
        web.webViewClient.onPageFinished(view, web.lastLoadedUrl)
        Screen.idle(100)
        assertFalse("Loading..." in Screen.shown(activity))
        assertTrue("userSelect = 'none'" in web.lastEvaluatedJavascript)
        Screen.close(controller)
    }

    @Test
    fun offlineStartLoadsTheOfflinePage() {
        Screen.network(RuntimeEnvironment.getApplication(), online = false)
        val controller = Screen.launch()
        val activity = controller.get()
        assertEquals("file:///android_res/raw/offline_page.html", shadowOf(Screen.webView(activity)).lastLoadedUrl)
        assertFalse("Loading..." in Screen.shown(activity))
        Screen.close(controller)
    }
}
