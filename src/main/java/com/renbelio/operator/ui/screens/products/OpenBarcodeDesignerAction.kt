/*
 * When invoked, hands its product to the barcode designer through a shared holder and then runs
 * the navigation callback.
 */
package com.renbelio.operator.ui.screens.products

import com.renbelio.operator.data.model.ProductDto
import com.renbelio.operator.ui.screens.barcodedesigner.BarcodeDesignerSharedState

/** Open-barcode-designer action — stashes the product and calls the navigation callback. */
internal class OpenBarcodeDesignerAction(
    private val product: ProductDto,
    private val onOpenBarcodeDesigner: () -> Unit,
) : Function0<Unit> {
    override fun invoke() {
        // The product is stored first, so it is already in place when the callback runs.
        BarcodeDesignerSharedState.pendingProduct = product
        onOpenBarcodeDesigner.invoke()
    }
}
