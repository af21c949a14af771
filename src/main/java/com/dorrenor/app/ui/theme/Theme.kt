package com.dorrenor.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// The app's primary purple, also used by the loading overlay
val PurplePrimary = Color(0xFF6A1B9A)

@Composable
fun DorreNorTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(primary = PurplePrimary),
        content = content
    )
}
