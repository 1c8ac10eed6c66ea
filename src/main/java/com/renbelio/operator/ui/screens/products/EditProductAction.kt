/*
 * Binds one product to a no-argument callback that asks the view model to open its edit dialog.
 */
package com.renbelio.operator.ui.screens.products

import com.renbelio.operator.data.model.ProductDto

/** Edit-product action for a product row. */
internal class EditProductAction(
    private val viewModel: ProductsViewModel,
    private val product: ProductDto,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.openEditProductDialog(product)
    }
}
