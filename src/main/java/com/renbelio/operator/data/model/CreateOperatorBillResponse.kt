/*
 * Receives the server's reply to creating a bill. Every field except success is nullable, so
 * callers must handle missing bill details or a missing error.
 */
package com.renbelio.operator.data.model

import com.google.gson.annotations.SerializedName

data class CreateOperatorBillResponse(
    @SerializedName("success")      val success: Boolean,
    @SerializedName("billNo")       val billNo: String?,
    @SerializedName("billId")       val billId: Int?,
    @SerializedName("billDate")     val billDate: String?,
    @SerializedName("finalAmount")  val finalAmount: Double?,
    @SerializedName("error")        val error: String?
)
