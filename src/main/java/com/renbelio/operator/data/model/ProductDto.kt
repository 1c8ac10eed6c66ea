/*
 * Holds one product record as Gson reads it from JSON, with each property bound to the key named
 * in its SerializedName annotation, so a Kotlin property can be renamed without changing parsing.
 * Stock, prices and tax rates are plain Doubles, and every text field except name may be null.
 */
package com.renbelio.operator.data.model

import com.google.gson.annotations.SerializedName

/**
 * The defaults for imageUri and isFavorite apply when the class is built in Kotlin code with those
 * arguments left out.
 */
data class ProductDto(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("marathiName") val marathiName: String?,
    @SerializedName("barcode") val barcode: String?,
    @SerializedName("stock") val stock: Double,
    @SerializedName("uom") val uom: String?,
    @SerializedName("price") val price: Double,
    @SerializedName("mrp") val mrp: Double,
    @SerializedName("purchasePrice") val purchasePrice: Double,
    @SerializedName("hsn") val hsn: String?,
    @SerializedName("cgst") val cgst: Double,
    @SerializedName("sgst") val sgst: Double,
    @SerializedName("igst") val igst: Double,
    @SerializedName("batchNo") val batchNo: String?,
    @SerializedName("expiryDate") val expiryDate: String?,
    @SerializedName("imageUri") val imageUri: String? = null,
    @SerializedName("isFavorite") val isFavorite: Boolean = false,
)
