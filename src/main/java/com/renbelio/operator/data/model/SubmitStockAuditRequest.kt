/*
 * Request body for submitting an audit, holding counted lines, auditor, notes and an auto-adjust
 * flag; only items has no default.
 */
package com.renbelio.operator.data.model

import com.google.gson.annotations.SerializedName

data class SubmitStockAuditRequest(
    @SerializedName("auditorName") val auditorName: String? = "Mobile Operator",
    @SerializedName("notes") val notes: String? = null,
    @SerializedName("autoAdjustStock") val autoAdjustStock: Boolean = false,
    @SerializedName("items") val items: List<StockCountLineDto>
)
