/*
 * Holds the server's JSON reply to a stock audit submission, each property mapped by its Gson key.
 */
package com.renbelio.operator.data.model

import com.google.gson.annotations.SerializedName

/**
 * Kotlin defaults apply only to Kotlin construction; Gson can leave absent fields null, so readers
 * must null-check.
 */
data class SubmitStockAuditResponse(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("auditId")
    val auditId: Int? = null,
    @SerializedName("auditNo")
    val auditNo: String? = null,
    @SerializedName("totalAudited")
    val totalAudited: Int? = 0,
    @SerializedName("matchedCount")
    val matchedCount: Int? = 0,
    @SerializedName("mismatchCount")
    val mismatchCount: Int? = 0,
    @SerializedName("netDifferenceValue")
    val netDifferenceValue: Double? = 0.0,
    @SerializedName("error")
    val error: String? = null,
)
