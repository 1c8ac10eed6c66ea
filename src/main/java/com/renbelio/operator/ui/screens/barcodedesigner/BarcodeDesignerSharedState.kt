package com.renbelio.operator.ui.screens.barcodedesigner

import com.renbelio.operator.data.model.ProductDto

// Simple central cache for passing a single pending product selection to the barcode designer
object BarcodeDesignerSharedState {
    /**
     * Holds at most one product, so a new assignment replaces any earlier one not yet read.
     */
    var pendingProduct: ProductDto? = null
}
