/*
 * Holds a composable lambda that draws the splash screen's uppercase tagline in bold, sky-blue,
 * letter-spaced small text with fixed horizontal and vertical padding.
 */
package com.renbelio.operator.ui.screens.splash

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The badge is stored as a value rather than a function, so callers invoke it as badge(), and the
 * single lambda is reused on every call.
 */
internal object SplashTagline {
    // Tagline badge text shown on the splash screen
    internal val badge: @Composable () -> Unit = {
        Text(
            text = "SMART POS & BILLING OPERATOR",
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 5.dp),
            color = Color(0xFF38BDF8),
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.5.sp
        )
    }
}
