/*
 * Describes one row of a stock audit report: the audit's id, number, date and auditor repeated on
 * each row, plus one product's system and counted stock. Gson fills each property from the JSON
 * key in its SerializedName annotation.
 */
package com.renbelio.operator.data.model

import com.google.gson.annotations.SerializedName

/**
 * differenceQty and differenceValue come straight from the parsed data; nothing here recomputes
 * them from the stock counts or unitPrice, so callers use them as given.
 */
data class StockAuditReportItemDto(
    @SerializedName("auditId")         val auditId: Int,
    @SerializedName("auditNo")         val auditNo: String,
    @SerializedName("auditDate")       val auditDate: String,
    @SerializedName("auditorName")     val auditorName: String?,
    @SerializedName("productId")       val productId: Int,
    @SerializedName("itemName")        val itemName: String,
    @SerializedName("barcode")         val barcode: String?,
    @SerializedName("systemStock")     val systemStock: Double,
    @SerializedName("countedStock")    val countedStock: Double,
    @SerializedName("differenceQty")   val differenceQty: Double,
    @SerializedName("unitPrice")       val unitPrice: Double,
    @SerializedName("differenceValue") val differenceValue: Double,
    @SerializedName("status")          val status: String,
    @SerializedName("uom")             val uom: String?,
)
