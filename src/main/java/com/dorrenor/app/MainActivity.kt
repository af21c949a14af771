package com.dorrenor.app

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import com.dorrenor.app.ads.AdsManager
import com.dorrenor.app.ui.theme.DorreNorTheme

class MainActivity : ComponentActivity() {
    /**
     * Pending chooser callback. Every path that answers it also sets it back to null, so one
     * request gets at most one value.
     */
    var filePathCallback: android.webkit.ValueCallback<Array<android.net.Uri>>? = null
    private val adsManager = AdsManager.getInstance()

    // Flag to track if we should show the interstitial ad
    private var shouldShowAd = true

    // File picker launcher that delivers the picked files to the pending file chooser callback
    val filePickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        // Handle the result from the file picker
        if (result.resultCode == RESULT_OK) {
            val data = result.data
            var results: Array<android.net.Uri>? = null
            // Multi-selection arrives in clipData and takes priority; a single pick is read from
            // data only when clipData is null. If neither is set, results stays null and the
            // callback receives null.
            data?.clipData?.let { clipData ->
                results = Array(clipData.itemCount) { i ->
                    clipData.getItemAt(i).uri
                }
            } ?: data?.data?.let { uri ->
                results = arrayOf(uri)
            }
            filePathCallback?.onReceiveValue(results)
        } else {
            filePathCallback?.onReceiveValue(null)
        }
        // Cleared after answering so onDestroy or a later result cannot deliver a second value to
        // the same callback.
        filePathCallback = null
    }

    // Permission request code
    private val PERMISSIONS_REQUEST_CODE = 1002

    private fun initializeApp() {
        // Initialize AdMob
        AdsManager.initialize(this)
        
        // Check for required permissions
        checkAndRequestPermissions()
    }

    /**
     * Collects only permissions not yet granted: media read permissions on API 33 and above,
     * legacy storage permissions on 32 and below, so the two branches cover every level. With
     * nothing missing, no request is made and onRequestPermissionsResult is not called for this
     * code.
     */
    fun checkAndRequestPermissions() {
        val requiredPermissions = mutableListOf<String>()
        
        // Check storage permissions for different Android versions
        when {
            // Android 13 (API 33) and above
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                if (ActivityCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_IMAGES") 
                    != PackageManager.PERMISSION_GRANTED) {
                    requiredPermissions.add("android.permission.READ_MEDIA_IMAGES")
                }
                if (ActivityCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_VIDEO") 
                    != PackageManager.PERMISSION_GRANTED) {
                    requiredPermissions.add("android.permission.READ_MEDIA_VIDEO")
                }
                if (ActivityCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_AUDIO") 
                    != PackageManager.PERMISSION_GRANTED) {
                    requiredPermissions.add("android.permission.READ_MEDIA_AUDIO")
                }
            }
            // Android 12L (API 32) and below
            Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 -> {
                if (ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") 
                    != PackageManager.PERMISSION_GRANTED) {
                    requiredPermissions.add("android.permission.WRITE_EXTERNAL_STORAGE")
                }
                if (ActivityCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") 
                    != PackageManager.PERMISSION_GRANTED) {
                    requiredPermissions.add("android.permission.READ_EXTERNAL_STORAGE")
                }
            }
        }
        
        // Request permissions if needed
        if (requiredPermissions.isNotEmpty()) {
            ActivityCompat.requestPermissions(
                this,
                requiredPermissions.toTypedArray(),
                PERMISSIONS_REQUEST_CODE
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Set the soft input mode
        window.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        
        // Set the splash theme
        setTheme(R.style.Theme_DorreNor_SplashTheme)
        
        // Set the content view using Compose
        setContent {
            DorreNorTheme {
                // Ad setup and the permission request run from this callback rather than directly
                // in onCreate.
                SplashScreenWithNavigation(
                    { initializeApp() }
                )
        }
    }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clean up any pending file upload callbacks
        filePathCallback?.onReceiveValue(null)
        filePathCallback = null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // Check if all permissions were granted
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                // All permissions granted
                Log.d("MainActivity", "All required permissions granted")
            } else {
                // Some permissions were denied
                Log.d("MainActivity", "Some permissions were denied")
                // Show a message to the user about why permissions are needed
                android.widget.Toast.makeText(
                    this,
                    "Storage permissions are required for downloading files",
                    android.widget.Toast.LENGTH_LONG
                ).show()
            }
        }
    }
    
    /**
     * The interstitial is attempted on every second resume: show, skip, show, and so on. The flag
     * flips even when no ad was ready, so a miss still uses up that resume's turn.
     */
    override fun onResume() {
        super.onResume()
        
        // Set the current activity for ad context
        adsManager.setCurrentActivity(this)
        
        // Check if we need to show an interstitial ad
        if (shouldShowAd) {
            // Show the ad and reset the flag
            adsManager.showInterstitialAd(this)
            shouldShowAd = false
        } else {
            // Next time we resume, we'll show an ad
            shouldShowAd = true
        }
    }
}
