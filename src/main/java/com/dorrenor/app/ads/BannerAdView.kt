package com.dorrenor.app.ads

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

/**
 * Banner ad at the bottom of the WebView screen; its request is loaded when the view is created.
 */
@Composable
fun BannerAdView() {
    AndroidView(
        factory = { context ->
            AdView(context).apply {
                setAdSize(AdSize.BANNER)
                setAdUnitId("YOUR_BANNER_AD_UNIT_ID") // Banner ad unit ID
                setAdListener(object : AdListener() {
                    override fun onAdLoaded() {
                        Log.d("BannerAdView", "Banner ad loaded")
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        Log.e("BannerAdView", "Banner ad failed to load: ${loadAdError.message}")
                    }
                })
                loadAd(AdRequest.Builder().build())
            }
        }
    )
}
