/*
 * Models three states for recent bills: loading, a loaded list, or an error message.
 */
package com.renbelio.operator.ui.screens.recent

import com.renbelio.operator.data.model.OperatorBillSummaryDto

sealed interface RecentBillsUiState {
    object Loading : RecentBillsUiState
    data class Success(val bills: List<OperatorBillSummaryDto>) : RecentBillsUiState
    data class Error(val message: String) : RecentBillsUiState
}
