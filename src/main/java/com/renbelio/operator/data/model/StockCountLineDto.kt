/*
 * Carries one counted product line as Gson-serialised JSON; difference, value and status are
 * stored as given, so nothing here checks them against the stock figures.
 */
package com.renbelio.operator.data.model

import com.google.gson.annotations.SerializedName

data class StockCountLineDto(
    @SerializedName("productId") val productId: Int,
    @SerializedName("itemName") val itemName: String,
    @SerializedName("barcode") val barcode: String? = null,
    @SerializedName("systemStock") val systemStock: Double,
    @SerializedName("countedStock") val countedStock: Double,
    @SerializedName("differenceQty") val differenceQty: Double,
    @SerializedName("unitPrice") val unitPrice: Double,
    @SerializedName("differenceValue") val differenceValue: Double,
    @SerializedName("status") val status: String,
    @SerializedName("uom") val uom: String? = "PCS"
)
