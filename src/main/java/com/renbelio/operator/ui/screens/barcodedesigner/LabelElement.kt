package com.renbelio.operator.ui.screens.barcodedesigner

import java.util.UUID

// ════════════════════════════════════════════════════════════════
//  LABEL ELEMENT MODELS
// ════════════════════════════════════════════════════════════════

data class LabelElement(
    val id: String = UUID.randomUUID().toString(),
    var type: LabelElementType = LabelElementType.TEXT,
    var text: String = "",
    var xMm: Float = 0f,
    var yMm: Float = 0f,
    var widthMm: Float = 20f,
    var heightMm: Float = 5f,
    var fontSizeSp: Float = 10f,
    var isBold: Boolean = false,
    var alignment: TextAlignment = TextAlignment.CENTER,
    // Barcode / QR specific
    var barcodeFormat: BarcodeFormat = BarcodeFormat.CODE_128,
    var showBarcodeText: Boolean = true,
    // Clipart / icon specific
    var iconName: String = "saree_lady",
    // Frame / Border specific
    var isInverted: Boolean = false,
    var fieldRole: FieldRole = FieldRole.CUSTOM
) {
    // Copy with a fresh id
    fun copyElement(): LabelElement = copy(id = UUID.randomUUID().toString())

    // Exact copy, keeping the same id
    fun clone(): LabelElement = copy()
}
