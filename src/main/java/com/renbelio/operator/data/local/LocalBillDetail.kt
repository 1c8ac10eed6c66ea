/*
 * Holds one bill's summary, its lines and the amount breakdown of gross, discount, tax and
 * round-off, plus optional notes.
 */
package com.renbelio.operator.data.local

import com.renbelio.operator.data.model.OperatorBillLine
import com.renbelio.operator.data.model.OperatorBillSummaryDto

data class LocalBillDetail(
    val summary: OperatorBillSummaryDto,
    val lines: List<OperatorBillLine>,
    val grossAmount: Double,
    val discountAmount: Double,
    val taxAmount: Double,
    val roundOff: Double,
    val notes: String?
)
