package com.dorrenor.app

import android.util.TypedValue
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
        assertEquals("https://web.app.example/index.php", shadowOf(Screen.webView(activity)).lastLoadedUrl)
        Screen.close(controller)
    }

    @Test
    fun offlineStartLoadsTheOfflinePage() {
        Screen.network(RuntimeEnvironment.getApplication(), online = false)
        val controller = Screen.launch()
        assertEquals(
            "file:///android_res/raw/offline_page.html",
            shadowOf(Screen.webView(controller.get())).lastLoadedUrl
        )
        Screen.close(controller)
    }
}
