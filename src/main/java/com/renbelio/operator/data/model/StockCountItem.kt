/*
 * Tracks one product's counted quantity against its system stock and derives the gap, its value
 * and a status.
 */
package com.renbelio.operator.data.model

data class StockCountItem(
    val product: ProductDto,
    var countedStock: Double = 1.0,
    var notes: String = ""
) {
    val systemStock: Double get() = product.stock
    val differenceQty: Double get() = countedStock - systemStock
    /**
     * Uses purchase price when it is above zero and selling price otherwise, so 0.0 and 12.5 give
     * 12.5.
     */
    val unitPrice: Double get() = if (product.purchasePrice > 0.0) product.purchasePrice else product.price
    val differenceValue: Double get() = differenceQty * unitPrice
    val status: String get() = if (differenceQty == 0.0) "MATCHED" else if (differenceQty > 0.0) "SURPLUS" else "SHORTAGE"
}
