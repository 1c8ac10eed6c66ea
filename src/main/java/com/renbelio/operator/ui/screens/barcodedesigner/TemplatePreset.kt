/*
 * Named label sizes with display text and dimensions, where CUSTOM starts at 50 x 25 mm.
 */
package com.renbelio.operator.ui.screens.barcodedesigner

enum class TemplatePreset(val label: String, val widthMm: Float, val heightMm: Float) {
    SIZE_50X25("50 x 25 mm", 50f, 25f),
    SIZE_38X25("38 x 25 mm", 38f, 25f),
    CUSTOM("Custom", 50f, 25f)
}
