/*
 * Holds one stock audit session's summary as Gson maps it from JSON keys of the same names:
 * audited, matched and mismatched line counts, shortage and surplus quantities, net value and
 * status.
 */
package com.renbelio.operator.data.model

import com.google.gson.annotations.SerializedName

data class StockAuditSessionSummaryDto(
    @SerializedName("auditId") val auditId: Int,
    @SerializedName("auditNo") val auditNo: String,
    @SerializedName("auditDate") val auditDate: String,
    @SerializedName("auditorName") val auditorName: String?,
    @SerializedName("totalAudited") val totalAudited: Int,
    @SerializedName("matchedCount") val matchedCount: Int,
    @SerializedName("mismatchCount") val mismatchCount: Int,
    @SerializedName("totalShortageQty") val totalShortageQty: Double,
    @SerializedName("totalSurplusQty") val totalSurplusQty: Double,
    @SerializedName("netDifferenceValue") val netDifferenceValue: Double,
    @SerializedName("status") val status: String
)
