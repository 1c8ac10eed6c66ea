/*
 * Function object that sends a new quantity for one fixed cart index to updateQuantity.
 */
package com.renbelio.operator.ui.screens.billing

internal class CartItemChangeHandler(
    private val viewModel: BillingViewModel,
    private val index: Int,
) : (Double) -> Unit {
    override fun invoke(newQty: Double) {
        viewModel.updateQuantity(index, newQty)
    }
}
