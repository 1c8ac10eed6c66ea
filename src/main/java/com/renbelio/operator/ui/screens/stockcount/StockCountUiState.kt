/*
 * Holds the immutable state of a stock count screen: counted items, product search, filter tab,
 * submit and print flags, and messages. Every count, total and filtered list is recomputed from
 * items on each read, so a copy with new items keeps them consistent.
 */
package com.renbelio.operator.ui.screens.stockcount

import com.renbelio.operator.data.model.ProductDto
import com.renbelio.operator.data.model.StockAuditSessionSummaryDto
import com.renbelio.operator.data.model.StockCountItem
import kotlin.math.abs

data class StockCountUiState(
    val items: List<StockCountItem> = emptyList(),
    val searchQuery: String = "",
    val searchResults: List<ProductDto> = emptyList(),
    val isSearching: Boolean = false,
    val activeFilterTab: StockAuditFilterTab = StockAuditFilterTab.ALL,
    val auditorName: String = "Mobile Operator",
    val notes: String = "",
    val autoAdjustStock: Boolean = false,
    val isSubmitting: Boolean = false,
    val isPrinting: Boolean = false,
    val submittedSuccessfully: Boolean = false,
    val lastAuditSummary: StockAuditSessionSummaryDto? = null,
    val errorMessage: String? = null,
    val successMessage: String? = null,
    val showItemEditDialog: Boolean = false,
    val editingItem: StockCountItem? = null
) {
    val totalAudited: Int get() = items.size
    val matchedCount: Int get() = items.count { it.status == "MATCHED" }
    /**
     * Any status other than MATCHED counts here, so an item with neither SHORTAGE nor SURPLUS
     * status adds to this count but to neither of those.
     */
    val mismatchCount: Int get() = items.count { it.status != "MATCHED" }
    val shortageCount: Int get() = items.count { it.status == "SHORTAGE" }
    val surplusCount: Int get() = items.count { it.status == "SURPLUS" }

    /**
     * Shortage is summed as a positive amount: differences of -2 and -3 give 5.0, and zero
     * differences fall in neither total.
     */
    val totalShortageQty: Double get() = items.filter { it.differenceQty < 0 }.sumOf { abs(it.differenceQty) }
    val totalSurplusQty: Double get() = items.filter { it.differenceQty > 0 }.sumOf { it.differenceQty }
    /**
     * A signed sum, so shortage and surplus values offset each other.
     */
    val netVarianceValue: Double get() = items.sumOf { it.differenceValue }

    val filteredItems: List<StockCountItem> get() = when (activeFilterTab) {
        StockAuditFilterTab.ALL -> items
        StockAuditFilterTab.MISMATCH_ONLY -> items.filter { it.status != "MATCHED" }
        StockAuditFilterTab.MATCHED_ONLY -> items.filter { it.status == "MATCHED" }
    }
}
