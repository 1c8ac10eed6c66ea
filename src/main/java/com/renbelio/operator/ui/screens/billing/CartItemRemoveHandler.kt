/*
 * Callback that removes the cart entry at its captured index.
 */
package com.renbelio.operator.ui.screens.billing

internal class CartItemRemoveHandler(
    private val viewModel: BillingViewModel,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        viewModel.removeFromCart(index)
    }
}
