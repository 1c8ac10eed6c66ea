/*
 * Wraps content in Material 3 with the app's palette, so composables inside read these colors
 * through MaterialTheme.colorScheme.
 */
package com.renbelio.operator.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Roles not named here keep the lightColorScheme defaults, and the theme always uses this light
 * scheme.
 */
private val OperatorColors = lightColorScheme(
    primary = IndigoPrimary,
    secondary = EmeraldGreen,
    error = RoseDanger,
    background = SlateBackground,
    surface = SlateSurface,
    onBackground = SlateTextPrimary,
    onSurface = SlateTextPrimary,
    onSurfaceVariant = SlateTextSecondary,
    outline = SlateBorder
)

@Composable
fun RenbeLioOperatorTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = OperatorColors, content = content)
}
