/*
 * Lists the kinds of element a label can hold; LabelElement defaults to TEXT.
 */
package com.renbelio.operator.ui.screens.barcodedesigner

enum class LabelElementType {
    TEXT,
    BARCODE,
    QR_CODE,
    ICON_CLIPART,
    BORDER_FRAME,
    LINE
}
