/*
 * Carries a finished operator bill to the server as JSON, with Gson writing each property under
 * its SerializedName key. The header totals travel alongside the list of lines, and nothing here
 * checks that they agree with those lines.
 */
package com.renbelio.operator.data.model

import com.google.gson.annotations.SerializedName

/**
 * If a caller omits billType or salesmanId, they default to "Tax" and 0. financialYearId and
 * clientRequestId have no default, so every caller must supply them.
 */
data class CreateOperatorBillRequest(
    @SerializedName("customerId")         val customerId: Int,
    @SerializedName("customerName")       val customerName: String?,
    @SerializedName("customerMobile")     val customerMobile: String?,
    @SerializedName("billType")           val billType: String = "Tax",
    @SerializedName("lines")              val lines: List<OperatorBillLine>,
    @SerializedName("grossAmount")        val grossAmount: Double,
    @SerializedName("discountPercent")    val discountPercent: Double,
    @SerializedName("discountAmount")     val discountAmount: Double,
    @SerializedName("taxAmount")          val taxAmount: Double,
    @SerializedName("roundOff")           val roundOff: Double,
    @SerializedName("finalAmount")        val finalAmount: Double,
    @SerializedName("paymentMode")        val paymentMode: String,
    @SerializedName("paidAmount")         val paidAmount: Double,
    @SerializedName("dueAmount")          val dueAmount: Double,
    @SerializedName("notes")              val notes: String?,
    @SerializedName("salesmanId")         val salesmanId: Int = 0,
    @SerializedName("financialYearId")    val financialYearId: Int,
    @SerializedName("clientRequestId")    val clientRequestId: String
)
