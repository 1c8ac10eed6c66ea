/*
 * Holds one product line of a cart and recomputes its amounts on every read from the mutable
 * quantity, rate and discount.
 */
package com.renbelio.operator.data.model

data class CartItem(
    val product: ProductDto,
    var quantity: Double = 1.0,
    var rate: Double = product.price,
    var discountPercent: Double = 0.0,
    var discountAmount: Double = 0.0
) {
    val grossAmount: Double get() = quantity * rate
    /**
     * Only discountAmount is subtracted, and the floor stops a negative base: 2 × 50 with 120 off
     * gives 0.
     */
    val netTaxable: Double get() = (grossAmount - discountAmount).coerceAtLeast(0.0)
    val cgstAmount: Double get() = netTaxable * (product.cgst / 100.0)
    val sgstAmount: Double get() = netTaxable * (product.sgst / 100.0)
    val totalAmount: Double get() = netTaxable + cgstAmount + sgstAmount
}
