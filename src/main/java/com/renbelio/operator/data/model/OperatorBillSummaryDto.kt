package com.renbelio.operator.data.model

import com.google.gson.annotations.SerializedName

/**
 * A bill's header as listed in recent bills. billDate is "yyyy-MM-dd HH:mm:ss".
 */
data class OperatorBillSummaryDto(
    @SerializedName("billId")       val billId: Int,
    @SerializedName("billNo")       val billNo: String,
    @SerializedName("billType")     val billType: String,
    @SerializedName("customerId")   val customerId: Int = 0,
    @SerializedName("customerName") val customerName: String,
    @SerializedName("billDate")     val billDate: String,
    @SerializedName("finalAmount")  val finalAmount: Double,
    @SerializedName("paidAmount")   val paidAmount: Double,
    @SerializedName("dueAmount")    val dueAmount: Double,
    @SerializedName("paymentMode")  val paymentMode: String,
    @SerializedName("itemCount")    val itemCount: Int
)
