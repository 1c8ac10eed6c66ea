/*
 * Lists the barcode symbologies a label can encode.
 */
package com.renbelio.operator.ui.screens.barcodedesigner

// ----------------------------------------------------------------------------
// Supported Barcode Formats
// ----------------------------------------------------------------------------
enum class BarcodeFormat {
    /**
     * The first three are linear formats; QR_CODE is two-dimensional.
     */
    CODE_128, EAN_13, CODE_39, QR_CODE
}
