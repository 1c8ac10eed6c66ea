package com.renbelio.operator.data.model

import com.google.gson.annotations.SerializedName

/**
 * One line of a bill: stored in local_bill_items and sent to the PC as an element of a bill's
 * lines. Rates are percentages, amounts are in rupees.
 */
data class OperatorBillLine(
    @SerializedName("productId")       val productId: Int,
    @SerializedName("name")            val name: String,
    @SerializedName("barcode")         val barcode: String?,
    @SerializedName("quantity")        val quantity: Double,
    @SerializedName("rate")            val rate: Double,
    @SerializedName("mrp")             val mrp: Double,
    @SerializedName("uom")             val uom: String?,
    @SerializedName("hsn")             val hsn: String?,
    @SerializedName("discountPercent") val discountPercent: Double = 0.0,
    @SerializedName("discountAmount")  val discountAmount: Double = 0.0,
    @SerializedName("cgstRate")        val cgstRate: Double = 0.0,
    @SerializedName("cgstAmount")      val cgstAmount: Double = 0.0,
    @SerializedName("sgstRate")        val sgstRate: Double = 0.0,
    @SerializedName("sgstAmount")      val sgstAmount: Double = 0.0,
    @SerializedName("igstRate")        val igstRate: Double = 0.0,
    @SerializedName("igstAmount")      val igstAmount: Double = 0.0,
    @SerializedName("totalAmount")     val totalAmount: Double,
    @SerializedName("batchNo")         val batchNo: String? = null,
    @SerializedName("expiryDate")      val expiryDate: String? = null
)
