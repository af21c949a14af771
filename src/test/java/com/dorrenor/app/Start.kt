package com.dorrenor.app

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start: the host's part, in Robolectric. Launches MainActivity on a device whose network
 * works, moves the clock past the splash and prints what the app shows. Run by README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        Screen.network(RuntimeEnvironment.getApplication(), online = true)
        val controller = Screen.launch()
        val activity = controller.get()
        Screen.idle(2500)
        println("WebView loaded: " + shadowOf(Screen.webView(activity)).lastLoadedUrl)
        println("Splash gone: " + ("Japa Counter Logo" !in Screen.shown(activity)))
        Screen.close(controller)
    }
}
