package com.renbelio.operator.ui.theme

// The lower-case names some screens use for the palette in Color.kt: the same values. They stand
// in a file of their own, since each pair would clash as one JVM getter.
val slateBackground = SlateBackground
val slateSurface = SlateSurface
val slateBorder = SlateBorder
val slateTextPrimary = SlateTextPrimary
val slateTextSecondary = SlateTextSecondary
val textSecondary = SlateTextSecondary
val indigoPrimary = IndigoPrimary
val emeraldGreen = EmeraldGreen
val emeraldDark = EmeraldDark
val roseDanger = RoseDanger
