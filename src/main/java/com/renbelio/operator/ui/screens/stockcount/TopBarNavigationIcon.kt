/*
 * Renders a back-arrow button that only forwards taps to the caller's onNavigateBack.
 */
package com.renbelio.operator.ui.screens.stockcount

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * Back navigation icon in the top bar.
 */
@Composable
internal fun TopBarNavigationIcon(
    onNavigateBack: () -> Unit
) {
    IconButton(onClick = onNavigateBack) {
        // The auto-mirrored arrow flips in right-to-left layouts, and "Back" is its spoken
        // description.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
    }
}
