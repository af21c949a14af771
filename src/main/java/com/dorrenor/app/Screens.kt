/*
 * Hosts a web app inside an Android WebView, behind a two-second animated splash and above a
 * bottom banner ad. SplashScreenWithNavigation creates WebViewScreen at once and draws
 * SplashScreen over it, so the page loads while the splash plays. WebViewScreen keeps one
 * remembered WebView whose client callbacks write the Compose state flags isLoading and isOffline,
 * and those flags decide whether the loading overlay shows. A five-second polling loop and the
 * error callbacks both use isNetworkAvailable to switch between the remote index page and a
 * bundled offline page. Downloads go to downloadFile, and file uploads are handed to
 * MainActivity's picker launcher and callback field.
 */
package com.dorrenor.app

import android.Manifest
import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log
import android.view.ViewGroup
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.EaseInOutCubic
import androidx.compose.animation.core.EaseInOutQuad
import androidx.compose.animation.core.EaseOutBack
import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.core.EaseOutQuart
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.dorrenor.app.ads.BannerAdView
import com.dorrenor.app.ui.theme.PurplePrimary
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Draws the splash as stacked layers: a radial-gradient backdrop, two translucent circles driven
 * by the looping bgShift value, a white glow, and the logo disc. The logo is animated by five
 * Animatable values started from one LaunchedEffect.
 */
@Composable
fun SplashScreen() {
    // Splash colors
    val softLavender = Color(0xFFAB47BC)
    val mediumPurple = Color(0xFF8E24AA)
    val cardPurple = Color(0xFF6A1B9A)
    
    // Animation values for logo
    val logoScale = remember { Animatable(0.2f) }
    // Start values are the frame the logo appears from: no rotation, fully transparent, and scale
    // 0.2 before it grows to 1.
    val logoRotation = remember { Animatable(0f) }
    val logoAlpha = remember { Animatable(0f) }
    val bgGlowAlpha = remember { Animatable(0f) }
    val pulseScale = remember { Animatable(0.8f) }
    
    // Create an infinite transition for background animation
    val infiniteTransition = rememberInfiniteTransition(label = "backgroundTransition")
    
    // Animate various properties for dynamic background
    val bgShift = infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(2000, easing = LinearEasing), // 2 seconds per cycle
            repeatMode = RepeatMode.Restart
        ),
        label = "backgroundAnimation"
    )
    
    // Start animations when composable is first displayed
    LaunchedEffect(true) {
        // Logo fade in
        launch {
            // The three launch blocks run at the same time, so fade (400 ms), bounce scale (500
            // ms) and rotation (600 ms) all begin together and do not wait for one another.
            logoAlpha.animateTo(1f, animationSpec = tween(400, easing = EaseOutCubic))
        }
        
        // Logo scale up with bounce
        launch {
            logoScale.animateTo(1f, animationSpec = tween(500, easing = EaseOutBack))
        }
        
        // Logo rotation
        launch {
            logoRotation.animateTo(360f, animationSpec = tween(600, easing = EaseOutQuart))
        }
        
        // Glow effect
        delay(350)
        // This animateTo runs in the effect's own coroutine, not in a launch, so it suspends the
        // effect. The glow starts after the 350 ms delay and ends near 850 ms, and only then is
        // the pulse coroutine launched.
        bgGlowAlpha.animateTo(0.7f, animationSpec = tween(500, easing = EaseInOutCubic))
        
        // Pulse effect
        launch {
            pulseScale.animateTo(1.1f, animationSpec = tween(500, easing = EaseInOutQuad))
            // Keep pulsing between the two scales
            while(true) {
                // The loop swings the scale between 0.95 and 1.1 every 500 ms. It never ends by
                // itself and stops only when the LaunchedEffect scope is cancelled as SplashScreen
                // leaves composition.
                pulseScale.animateTo(0.95f, animationSpec = tween(500, easing = EaseInOutQuad))
                pulseScale.animateTo(1.1f, animationSpec = tween(500, easing = EaseInOutQuad))
            }
        }
    }
    
    // Later children of this Box are drawn on top of earlier ones, so the order of the children
    // sets the layering from background to logo.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(mediumPurple),
        contentAlignment = Alignment.Center
    ) {
        // Animated radial background
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            softLavender,
                            cardPurple
                        ),
                        center = Offset(bgShift.value * 1.2f, (1f - bgShift.value) * 1.2f),
                        radius = 1500f
                    )
                )
        )
        
        // Additional dynamic elements that move in opposite directions
        Box(
            modifier = Modifier
                .size(350.dp)
                .alpha(0.2f)
                .background(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            Color(0xFFD1C4E9).copy(alpha = 0.8f),
                            Color(0xFF9575CD).copy(alpha = 0.4f)
                        )
                    ),
                    shape = CircleShape
                )
                .scale(0.8f + (bgShift.value * 0.2f))
        )
        
        // A second circle moves opposite to the first. Its scale factor is 0.9 + (1 - bgShift) *
        // 0.15, which goes from 1.05 at bgShift 0 down to 0.9 at bgShift 1, while the first circle
        // goes from 0.8 up to 1.0.
        Box(
            modifier = Modifier
                .size(280.dp)
                .offset(x = (-20).dp, y = 30.dp)
                .alpha(0.15f)
                .background(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            Color(0xFFE1BEE7),
                            Color(0xFF9C27B0)
                        )
                    ),
                    shape = CircleShape
                )
                .scale(0.9f + ((1f - bgShift.value) * 0.15f))
        )
        
        // Soft glow behind logo
        Box(
            modifier = Modifier
                .size(180.dp)
                .alpha(bgGlowAlpha.value)
                .background(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            Color.White.copy(alpha = 0.7f),
                            Color.White.copy(alpha = 0.0f)
                        )
                    ),
                    shape = CircleShape
                )
        )
        
        // White circle holding the logo
        Box(
            modifier = Modifier
                .size(150.dp)
                .scale(pulseScale.value * logoScale.value)
                .alpha(logoAlpha.value)
                .graphicsLayer {
                    // rotationY turns the disc about its vertical axis. After a full 0 to 360 turn
                    // it ends facing forward. The disc scale above is the product of pulse and
                    // logo scale, for example 1.1 × 1.0 = 1.1 at the top of a pulse.
                    rotationY = logoRotation.value
                }
                .shadow(12.dp, CircleShape, spotColor = softLavender.copy(alpha = 0.5f))
                .clip(CircleShape)
                .background(Color.White), // Pure white for logo background
            contentAlignment = Alignment.Center
        ) {
            // Logo
            Image(
                painter = painterResource(id = R.drawable.japa_counter_logo),
                contentDescription = "Japa Counter Logo",
                modifier = Modifier
                    .size(120.dp)
                    .clip(CircleShape)
                    .padding(4.dp)
            )
        }
    }
}

/**
 * Shows the WebView at once and fades the splash out over it after two seconds, so the page loads
 * during the splash instead of after it.
 */
@Composable
fun SplashScreenWithNavigation(onSplashShown: () -> Unit = {}) {
    // showSplash drives the AnimatedVisibility below. isFirstRun guards onSplashShown within this
    // remembered state.
    var showSplash by remember { mutableStateOf(true) }
    var isFirstRun by remember { mutableStateOf(true) }
    
    // The key is the constant true, so the effect runs once each time this composable enters
    // composition. onSplashShown is called before the delay, right when the splash first appears.
    LaunchedEffect(true) {
        if (isFirstRun) {
            onSplashShown()
            isFirstRun = false
        }
        delay(2000) // Show splash for 2 seconds
        // The exit is a 300 ms fade, so the splash is gone about 2.3 s after the effect starts.
        showSplash = false
    }
    
    // WebViewScreen is composed first and the splash second, so the splash covers the page until
    // it fades.
    Box(modifier = Modifier.fillMaxSize()) {
        // Always show WebView
        WebViewScreen()
        
        // Fade out the splash screen when it's time
        AnimatedVisibility(
            visible = showSplash,
            enter = fadeIn(animationSpec = tween(durationMillis = 150)),
            exit = fadeOut(animationSpec = tween(durationMillis = 300))
        ) {
            // While visible it covers the whole screen, including the banner ad under the WebView.
            SplashScreen()
        }
    }
}

/**
 * Holds one WebView for the life of this composition and keeps isLoading and isOffline in step
 * with its callbacks and with connectivity. A full-screen overlay shows progress over the page,
 * and a banner ad sits below it.
 */
@SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
@Composable
fun WebViewScreen() {
    // Both flags are Compose state written from WebView callbacks, so each write recomposes the
    // overlay condition further down.
    var isLoading by remember { mutableStateOf(true) }
    var isOffline by remember { mutableStateOf(false) }
    val context = LocalContext.current
    
    // Check network connection when the composable is first created
    LaunchedEffect(Unit) {
        // Sets the same flag that the WebView builder sets. It covers the case where connectivity
        // changed between building and the first effect run.
        isOffline = !isNetworkAvailable(context)
    }
    
    // Get MainActivity reference safely
    val mainActivity = remember {
        // The cast throws when the composable is hosted by another Context. mainActivity is then
        // null, and file uploads fall back to the failure path in onShowFileChooser.
        try {
            context as MainActivity
        } catch (e: Exception) {
            Log.e("WebView", "Error getting MainActivity: ${e.message}")
            null
        }
    }
    
    // Create WebView only once for better performance
    val webView = remember {
        // Because of remember, the WebView and its clients are built only once. The client lambdas
        // capture the state setters above, and AndroidView reuses this same instance.
        WebView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            
            // Disable long click for text selection at native level
            setOnLongClickListener { true }
            // The listener returns true, which consumes every long press. Together with
            // isLongClickable false, this stops the native text-selection menu. The injected
            // script also blocks selection on the page side.
            isLongClickable = false
            
            webViewClient = object : WebViewClient() {
                // Handle URL loading with a safer approach
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    // Returning false lets the WebView load the URL itself, and returning true
                    // means the app handled it. A null request is left to the WebView.
                    if (request == null) return false
                    
                    val url = request.url.toString()
                    // The host can be null for schemes like mailto: or tel:, which is why it is
                    // null-checked before the domain test.
                    val host = request.url.host
                    
                    // Load directly in WebView if it's our domain
                    if (host != null && (host == "web.app.example" || host.endsWith(".web.app.example"))) {
                        // Show loading indicator when navigating to new pages
                        isLoading = true
                        // Only the app's own host and its subdomains stay inside the WebView. A
                        // subdomain matches through the endsWith check on the leading dot, so a
                        // host that merely ends in the same letters without the dot does not
                        // match.
                        return false
                    }
                    
                    // For other URLs, handle with appropriate app or browser
                    try {
                        // Every branch launches an Intent and returns true, so external links
                        // never load inside the WebView. mailto: uses SENDTO and tel: uses DIAL,
                        // which opens the dialer without placing a call.
                        when {
                            url.startsWith("mailto:") -> {
                                val emailIntent = Intent(Intent.ACTION_SENDTO)
                                emailIntent.data = Uri.parse(url)
                                context.startActivity(emailIntent)
                                return true
                            }
                            url.startsWith("tel:") -> {
                                val phoneIntent = Intent(Intent.ACTION_DIAL)
                                phoneIntent.data = Uri.parse(url)
                                context.startActivity(phoneIntent)
                                return true
                            }
                            // Messaging-app links by web prefix or custom scheme, and the
                            // social-site URLs on the next branch, get the same ACTION_VIEW intent
                            // as the default branch. The system then picks the matching app or a
                            // browser.
                            url.startsWith("https://wa.me/") || url.startsWith("whatsapp://") -> {
                                val whatsappIntent = Intent(Intent.ACTION_VIEW, request.url)
                                context.startActivity(whatsappIntent)
                                return true
                            }
                            url.contains("facebook.com") || url.contains("fb.com") -> {
                                val facebookIntent = Intent(Intent.ACTION_VIEW, request.url)
                                context.startActivity(facebookIntent)
                                return true
                            }
                            else -> {
                                // Default browser for other external links
                                val intent = Intent(Intent.ACTION_VIEW, request.url)
                                context.startActivity(intent)
                                return true
                            }
                        }
                    } catch (e: Exception) {
                        // Fallback approach for any URL
                        try {
                            // Runs when startActivity throws, for example when no activity can
                            // handle the intent. It retries once with the URI parsed from the raw
                            // string. If that also throws, a toast shows the link.
                            val fallbackIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            context.startActivity(fallbackIntent)
                        } catch (e: Exception) {
                            Toast.makeText(context, "Cannot open link: $url", Toast.LENGTH_SHORT).show()
                        }
                        // Returning true even on failure keeps the WebView from trying to load the
                        // external URL itself.
                        return true
                    }
                }
                
                // Add handling for page start and finish
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    // Also fires for in-app navigations and for the offline page, so the overlay
                    // reappears on every page load unless isOffline is set.
                    super.onPageStarted(view, url, favicon)
                    // Show loading indicator when page starts loading
                    isLoading = true
                }
                
                // Clears the loading flag and injects a script into each finished page. The script
                // scrolls a focused input into view 300 ms after focus so the keyboard does not
                // hide it. It blocks text selection, the context menu, copy and cut, appends a
                // viewport meta tag that prevents zoom, and cancels multi-touch moves. Since it
                // runs on every page finish, reloading a page adds its listeners again.
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // Hide loading indicator when page finishes loading
                    isLoading = false
                    
                    // Fix for input field focus issues - ensure keyboard opens correctly
                    view?.evaluateJavascript("(function() {\n    // Make all input fields focus visible\n    document.querySelectorAll('input').forEach(function(input) {\n        input.addEventListener('focus', function() {\n            // Small delay to let keyboard open\n            setTimeout(function() {\n                // Scroll to the input field\n                input.scrollIntoView({behavior: 'smooth', block: 'center'});\n            }, 300);\n        });\n    });\n    \n    // Disable text selection\n    document.documentElement.style.webkitUserSelect = 'none';\n    document.documentElement.style.userSelect = 'none';\n    \n    // Disable context menu\n    document.addEventListener('contextmenu', function(e) {\n        e.preventDefault();\n        return false;\n    });\n    \n    // Disable copy\n    document.addEventListener('copy', function(e) {\n        e.preventDefault();\n        return false;\n    });\n    \n    // Disable cut\n    document.addEventListener('cut', function(e) {\n        e.preventDefault();\n        return false;\n    });\n    \n    // Add meta tag to disable zooming\n    var meta = document.createElement('meta');\n    meta.name = 'viewport';\n    meta.content = 'width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no';\n    document.getElementsByTagName('head')[0].appendChild(meta);\n    \n    // Disable pinch zoom\n    document.addEventListener('touchmove', function(e) {\n        if (e.touches.length > 1) {\n            e.preventDefault();\n        }\n    }, { passive: false });\n})();", null)
                }
                
                // Error handling for network issues
                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    // Only main-frame failures from host lookup, connect or timeout switch to
                    // offline mode. Failed subresources such as images or scripts leave the page
                    // as it is.
                    super.onReceivedError(view, request, error)
                    
                    // Check if this is a main frame error (not asset loading)
                    val isMainFrame = request?.isForMainFrame == true
                    
                    if (isMainFrame && (error?.errorCode == WebViewClient.ERROR_HOST_LOOKUP || 
                                        error?.errorCode == WebViewClient.ERROR_CONNECT ||
                                        error?.errorCode == WebViewClient.ERROR_TIMEOUT)) {
                        // Network error, show offline page
                        isOffline = true
                        // The bundled page loads from app raw resources. Setting isOffline first
                        // keeps the loading overlay hidden while that page loads.
                        view?.loadUrl("file:///android_res/raw/offline_page.html")
                    }
                }

                // Also handle HTTP error codes for main frame
                override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                    super.onReceivedHttpError(view, request, errorResponse)
                    
                    // If this is for the main frame and it indicates a server error (500 or above)
                    if (request?.isForMainFrame == true && (errorResponse?.statusCode ?: 0) >= 500) {
                        isOffline = true
                        view?.loadUrl("file:///android_res/raw/offline_page.html")
                    }
                }
            }
            
            // File chooser for upload functionality
            webChromeClient = object : WebChromeClient() {
                // Returning true means the app now owns filePathCallback and must deliver a result
                // later. Returning false hands the request back to the WebView.
                override fun onShowFileChooser(
                    webView: WebView?,
                    filePathCallback: ValueCallback<Array<Uri>>?,
                    fileChooserParams: FileChooserParams?
                ): Boolean {
                    // Any callback still waiting from an earlier chooser gets null first. The
                    // WebView waits on each callback until it is answered, and then the new
                    // callback replaces it in MainActivity's field.
                    if (filePathCallback == null) return false
                    
                    // Cancel any previous requests
                    mainActivity?.filePathCallback?.onReceiveValue(null)
                    
                    // Save the new callback
                    mainActivity?.filePathCallback = filePathCallback
                    
                    // Create file chooser intent
                    val intent = fileChooserParams?.createIntent() ?: Intent(Intent.ACTION_GET_CONTENT).apply {
                        addCategory(Intent.CATEGORY_OPENABLE)
                        type = "*/*"
                        putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                    }
                    
                    // Launch file picker
                    try {
                        // launch returns Unit, so the elvis branch runs only when mainActivity or
                        // its launcher is null, not when the picker is cancelled. That branch
                        // answers the callback with null so the page is not left waiting.
                        mainActivity?.filePickerLauncher?.launch(intent) ?: run {
                            // If MainActivity is not available, handle it gracefully
                            Log.e("WebView", "MainActivity not available for file picking")
                            filePathCallback.onReceiveValue(null)
                            Toast.makeText(context, "File upload not supported", Toast.LENGTH_SHORT).show()
                            return false
                        }
                    } catch (e: Exception) {
                        Log.e("WebView", "Could not launch file chooser: ${e.message}")
                        filePathCallback.onReceiveValue(null)
                        Toast.makeText(
                            context,
                            "Cannot open file chooser: ${e.message}",
                            Toast.LENGTH_SHORT
                        ).show()
                        return false
                    }
                    
                    // From here MainActivity's launcher result is expected to deliver the chosen
                    // URIs to the stored callback.
                    return true
                }
            }
            
            // Set download listener
            setDownloadListener { url, userAgent, contentDisposition, mimeType, contentLength ->
                downloadFile(context, url, userAgent, contentDisposition, mimeType, contentLength)
            }
            
            // Zoom is switched off at both the native level and in the injected viewport tag.
            // textZoom 100 ignores the system font scale for page text.
            settings.apply {
                javaScriptEnabled = true
                allowFileAccess = true
                allowContentAccess = true
                domStorageEnabled = true
                loadWithOverviewMode = true
                useWideViewPort = true
                builtInZoomControls = false
                displayZoomControls = false
                setSupportZoom(false)
                // Compatibility mode lets the WebView decide which HTTP subresources it allows on
                // HTTPS pages, instead of allowing all or blocking all.
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                
                // Cache and resource loading settings for quicker loading
                cacheMode = WebSettings.LOAD_DEFAULT // Use the cache while it is fresh
                
                // Performance optimizations
                setRenderPriority(WebSettings.RenderPriority.HIGH) // High priority rendering
                
                // Keep text at normal size
                textZoom = 100
            }
            
            // Check if we're offline first, then load appropriate content
            if (!isNetworkAvailable(context)) {
                // No initial network, load offline page directly
                isOffline = true
                // The first load already matches the connectivity checked at build time, so the
                // polling loop only has to react to later changes.
                loadUrl("file:///android_res/raw/offline_page.html")
            } else {
                // Load the website - our custom offline page will handle cases when no network
                loadUrl("https://web.app.example/index.php")
            }
        }
    }
    
    // Monitor network state changes
    LaunchedEffect(Unit) {
        // Polls every 5 s and acts only on a change. If network is back while isOffline, the index
        // page is reloaded. If network is lost while online, the offline page is shown. When the
        // state already matches, nothing is reloaded. The loop ends when the composable leaves
        // composition.
        while (true) {
            delay(5000) // Check every 5 seconds
            val networkAvailable = isNetworkAvailable(context)
            
            if (networkAvailable && isOffline) {
                // Network is back, reload main page
                isOffline = false
                webView.loadUrl("https://web.app.example/index.php")
            } else if (!networkAvailable && !isOffline) {
                // Network lost while using the app
                isOffline = true
                webView.loadUrl("file:///android_res/raw/offline_page.html")
            }
        }
    }
    
    // Layout with ad at bottom
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // WebView taking most of the screen
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .imePadding() // Handle keyboard overlapping
        ) {
            // Host the remembered WebView
            AndroidView(
                factory = { webView },
                modifier = Modifier.fillMaxSize()
            )

            // Show loading indicator only when online and still loading
            if (isLoading && !isOffline) {
                // A 70% white scrim with a spinner over the page. It is hidden whenever isOffline
                // is true, so the offline page is never covered.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.White.copy(alpha = 0.7f)),
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Indeterminate spinner, because the overlay tracks only start and finish
                        // and not a progress percentage.
                        CircularProgressIndicator(
                            modifier = Modifier.size(50.dp),
                            color = PurplePrimary,
                            strokeWidth = 4.dp
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        Text(
                            text = "Loading...",
                            color = PurplePrimary,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
            }
        
        }
        
        // Ad container at bottom
        BannerAdView()
    }
}

/**
 * Helper function to check if network is available
 */
private fun isNetworkAvailable(context: Context): Boolean {
    // Counts as available only when there is an active network whose capabilities include
    // INTERNET. It does not check whether that network has been validated. Null for either lookup
    // returns false.
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val network = connectivityManager.activeNetwork ?: return false
    val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
    
    return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
}

/**
 * Function to handle file downloads
 */
private fun downloadFile(
    context: Context,
    url: String,
    userAgent: String,
    contentDisposition: String,
    mimeType: String,
    contentLength: Long
) {
    // Every failure inside, such as a malformed URL or a rejected destination, is caught below and
    // shown as a toast instead of propagating into the WebView listener.
    try {
        // Check and request appropriate permissions
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) 
            != PackageManager.PERMISSION_GRANTED) {
            
            // Request permission if on Android 9 or lower
            if (context is MainActivity) {
                // Below Android 10 the public Downloads folder needs the storage permission. The
                // download is dropped, and the user must tap the link again after granting. If the
                // context is not MainActivity, the code goes on without the permission.
                context.checkAndRequestPermissions()
                Toast.makeText(
                    context,
                    "Please grant storage permission and try again",
                    Toast.LENGTH_LONG
                ).show()
                return
            }
        }
        
        // Check if we have a download manager available
        if (context.getSystemService(Context.DOWNLOAD_SERVICE) == null) {
            // Gives a readable message before the cast further down, which would otherwise fail on
            // a null service.
            Toast.makeText(
                context,
                "Download manager is not available on this device",
                Toast.LENGTH_LONG
            ).show()
            return
        }
        
        // Uri.parse does not validate the URL. DownloadManager.Request throws for schemes other
        // than HTTP or HTTPS, and that lands in the catch below.
        val request = DownloadManager.Request(Uri.parse(url))
        
        // Show file name in app or notification
        val filename = URLUtil.guessFileName(url, contentDisposition, mimeType)
        // The filename comes from the Content-Disposition header, the URL path and the MIME type.
        // For example, a URL ending in report.pdf with no disposition gives report.pdf. The same
        // name is used for the notification title, the saved file and the toast.
        request.apply {
            setDescription("Downloading file...")
            setTitle(filename)
            
            // Set visibility in notification tray
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            
            // Set destination
            setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename)
            
            // Add any necessary headers
            addRequestHeader("User-Agent", userAgent)
            
            // Allow downloads over metered and roaming networks
            setAllowedOverMetered(true)
            // The User-Agent header matches the WebView's, so the server sees the same client as
            // during browsing. Metered and roaming networks are allowed, so the download is not
            // held back on mobile data.
            setAllowedOverRoaming(true)
        }
        
        // Get download service and enqueue file
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // enqueue returns an id, which is discarded here, so nothing in this file tracks progress
        // or completion beyond the system notification.
        downloadManager.enqueue(request)
        
        // Show confirmation toast
        Toast.makeText(
            context,
            "Download started: $filename",
            Toast.LENGTH_SHORT
        ).show()
        
        // Log for debugging
        Log.d("WebView", "Download started - URL: $url, Filename: $filename, MIME: $mimeType")
    } catch (e: Exception) {
        // The toast shows the exception message, which may be null and then appears as the word
        // null.
        Log.e("WebView", "Download error: ${e.message}")
        Toast.makeText(context, "Download failed: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
