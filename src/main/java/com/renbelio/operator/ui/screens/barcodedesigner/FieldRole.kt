/*
 * Names the kinds of content a label field can carry.
 */
package com.renbelio.operator.ui.screens.barcodedesigner

enum class FieldRole {
    STORE_NAME,
    ITEM_NAME,
    MRP,
    RATE,
    BARCODE,
    POLICY,
    CUSTOM
}
