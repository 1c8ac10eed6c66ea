/*
 * Fixed colors shared by the Material theme and the screens; every value is fully opaque, written
 * as ARGB with an FF alpha byte.
 */
package com.renbelio.operator.ui.theme

import androidx.compose.ui.graphics.Color

// The app's palette.
val SlateBackground = Color(0xFFF1F5F9)
val SlateSurface = Color(0xFFFFFFFF)
val SlateBorder = Color(0xFFE2E8F0)
val SlateTextPrimary = Color(0xFF0F172A)
val SlateTextSecondary = Color(0xFF64748B)
val IndigoPrimary = Color(0xFF4F46E5)
val EmeraldGreen = Color(0xFF10B981)
val EmeraldDark = Color(0xFF047857)
val RoseDanger = Color(0xFFE11D48)
