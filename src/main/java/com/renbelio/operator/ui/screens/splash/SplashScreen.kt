/*
 * Shows a full-screen splash and moves on by itself: a LaunchedEffect waits 1.5 seconds and then
 * calls the navigation callback, while a centred column shows the logo, the app name and a
 * pill-shaped badge.
 */
package com.renbelio.operator.ui.screens.splash

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renbelio.operator.R
import com.renbelio.operator.ui.theme.SlateTextPrimary
import kotlinx.coroutines.delay

/**
 * Logo, name and badge, then on to Billing by itself. The badge is SplashTagline's shared lambda,
 * handed to Surface as it is.
 */
@Composable
fun SplashScreen(onNavigateToBilling: () -> Unit) {
    // Keyed on Unit, the wait starts once on entering composition and is not restarted by
    // recomposition; leaving composition first cancels it, so navigation never fires.
    LaunchedEffect(Unit) {
        delay(1_500)
        onNavigateToBilling()
    }
    // spacedBy with CenterVertically keeps 16 dp gaps between the items and centres the whole
    // group on screen.
    Column(
        modifier = Modifier.fillMaxSize().background(SlateTextPrimary),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(R.drawable.renbelio_logo),
            contentDescription = "RenbeLio logo",
            modifier = Modifier.size(96.dp)
        )
        Text(stringResource(R.string.app_name), color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        // A shape of 50 percent rounds the corners into pill ends, and the colour's 0x26 alpha
        // byte makes the badge translucent.
        Surface(
            shape = RoundedCornerShape(50),
            color = Color(0x2638BDF8),
            content = SplashTagline.badge
        )
    }
}
