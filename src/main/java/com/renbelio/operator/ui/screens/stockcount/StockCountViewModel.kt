/*
 * Keeps a stock count session in one StateFlow that the screen observes, and every public method
 * replaces that state with a copied StockCountUiState. Products enter the session from a search
 * pick or a barcode scan, and their counts are then changed by product id. submitAudit turns the
 * items into line DTOs, sends them through the repository, and stores a summary built from the
 * state's derived totals. Printing reuses that summary, or builds a draft one when nothing has
 * been submitted. Search runs in one cancellable job, while the scan, submit and print coroutines
 * are launched untracked.
 */
package com.renbelio.operator.ui.screens.stockcount

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renbelio.operator.data.model.ProductDto
import com.renbelio.operator.data.model.StockAuditSessionSummaryDto
import com.renbelio.operator.data.model.StockCountItem
import com.renbelio.operator.data.model.StockCountLineDto
import com.renbelio.operator.data.model.SubmitStockAuditRequest
import com.renbelio.operator.data.repository.OperatorRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The repository does product lookup, audit submission and printing, and every coroutine runs in
 * viewModelScope, so it ends when the ViewModel is cleared.
 */
@HiltViewModel
class StockCountViewModel @Inject constructor(
    private val repository: OperatorRepository
) : ViewModel() {

    /**
     * Each update reads the current value and writes a copy, and launched coroutines re-read it
     * after suspending, so changes made meanwhile are kept.
     */
    private val _uiState = MutableStateFlow(StockCountUiState())
    val uiState: StateFlow<StockCountUiState> = _uiState.asStateFlow()

    /**
     * Holds only the latest search, and is replaced on each non-blank query.
     */
    private var searchJob: Job? = null

    // --- Search Products ---
    fun onSearchQueryChanged(query: String) {
        // The query is stored before the blank check, so the field shows what was typed even when
        // no search runs.
        _uiState.value = _uiState.value.copy(searchQuery = query)
        // Cancelling the previous search drops its reply, so an older query never overwrites the
        // results of the latest one.
        searchJob?.cancel()
        // Blank or whitespace-only input clears the results without calling the repository.
        if (query.isBlank()) {
            _uiState.value = _uiState.value.copy(searchResults = emptyList(), isSearching = false)
            return
        }
        searchJob = viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSearching = true)
            val res = repository.searchProducts(query)
            if (res.isSuccess) {
                _uiState.value = _uiState.value.copy(
                    isSearching = false,
                    searchResults = res.getOrDefault(emptyList())
                )
            } else {
                // A failed search shows as no results and sets no error message.
                _uiState.value = _uiState.value.copy(isSearching = false, searchResults = emptyList())
            }
        }
    }

    // --- Barcode Scan / Search submission ---
    fun onBarcodeScanned(barcode: String) {
        // Each scan launches on its own, so two quick scans of the same barcode both add 1.
        viewModelScope.launch {
            val res = repository.getProductByBarcode(barcode)
            if (res.isSuccess) {
                // On success the product is taken as non-null, and adding it also clears the
                // search field and results.
                val product = res.getOrNull()!!
                addProductToAudit(product)
                _uiState.value = _uiState.value.copy(successMessage = "Scanned: ${product.name} (+1)")
            } else {
                _uiState.value = _uiState.value.copy(errorMessage = "Barcode '$barcode' not found in database")
            }
        }
    }

    /**
     * Matches by product id: a repeat adds 1.0, and a new product goes first at 1.0; e.g. [A=2.0]
     * plus B gives [B=1.0, A=2.0], then A again gives [B=1.0, A=3.0].
     */
    fun addProductToAudit(product: ProductDto) {
        // A search still running would bring back the list that adding a product closes.
        searchJob?.cancel()
        val currentItems = _uiState.value.items.toMutableList()
        val existingIndex = currentItems.indexOfFirst { it.product.id == product.id }
        if (existingIndex >= 0) {
            // Existing item -> increment counted stock by 1
            val oldItem = currentItems[existingIndex]
            currentItems[existingIndex] = oldItem.copy(countedStock = oldItem.countedStock + 1.0)
        } else {
            // Add new item at the top with counted = 1.0
            currentItems.add(0, StockCountItem(product = product, countedStock = 1.0))
        }
        _uiState.value = _uiState.value.copy(
            items = currentItems,
            searchQuery = "",
            searchResults = emptyList(),
            isSearching = false
        )
    }

    /**
     * An id not in the list is ignored and leaves the state unchanged, which is also true of the
     * other per-id edits below.
     */
    fun incrementCount(productId: Int) {
        val currentItems = _uiState.value.items.toMutableList()
        val idx = currentItems.indexOfFirst { it.product.id == productId }
        if (idx >= 0) {
            val old = currentItems[idx]
            currentItems[idx] = old.copy(countedStock = old.countedStock + 1.0)
            _uiState.value = _uiState.value.copy(items = currentItems)
        }
    }

    fun decrementCount(productId: Int) {
        val currentItems = _uiState.value.items.toMutableList()
        val idx = currentItems.indexOfFirst { it.product.id == productId }
        if (idx >= 0) {
            val old = currentItems[idx]
            // Clamped at zero, so a count of 0.5 goes to 0.0 rather than -0.5.
            currentItems[idx] = old.copy(countedStock = (old.countedStock - 1.0).coerceAtLeast(0.0))
            _uiState.value = _uiState.value.copy(items = currentItems)
        }
    }

    fun setCountedStockDirectly(productId: Int, newCount: Double) {
        val currentItems = _uiState.value.items.toMutableList()
        val idx = currentItems.indexOfFirst { it.product.id == productId }
        if (idx >= 0) {
            // Negative input becomes 0.0, and fractional values such as 2.5 are kept as given.
            currentItems[idx] = currentItems[idx].copy(countedStock = newCount.coerceAtLeast(0.0))
            _uiState.value = _uiState.value.copy(items = currentItems)
        }
    }

    fun setItemNotes(productId: Int, notes: String) {
        val currentItems = _uiState.value.items.toMutableList()
        val idx = currentItems.indexOfFirst { it.product.id == productId }
        if (idx >= 0) {
            currentItems[idx] = currentItems[idx].copy(notes = notes)
            _uiState.value = _uiState.value.copy(items = currentItems)
        }
    }

    fun removeItem(productId: Int) {
        // Drops every item with that id, and an unknown id leaves the list unchanged.
        val updated = _uiState.value.items.filter { it.product.id != productId }
        _uiState.value = _uiState.value.copy(items = updated)
    }

    fun setFilterTab(tab: StockAuditFilterTab) {
        _uiState.value = _uiState.value.copy(activeFilterTab = tab)
    }

    fun setAuditorName(name: String) {
        _uiState.value = _uiState.value.copy(auditorName = name)
    }

    fun setNotes(notes: String) {
        _uiState.value = _uiState.value.copy(notes = notes)
    }

    fun setAutoAdjustStock(adjust: Boolean) {
        _uiState.value = _uiState.value.copy(autoAdjustStock = adjust)
    }

    fun openEditItemDialog(item: StockCountItem) {
        // Visibility and the item being edited are set together here and cleared together by
        // closeEditItemDialog.
        _uiState.value = _uiState.value.copy(showItemEditDialog = true, editingItem = item)
    }

    fun closeEditItemDialog() {
        _uiState.value = _uiState.value.copy(showItemEditDialog = false, editingItem = null)
    }

    // --- Submission ---
    fun submitAudit() {
        // The request and summary use this snapshot, so edits made while the request is in flight
        // are not sent.
        val s = _uiState.value
        // An empty session never reaches the repository, and the error is set before any coroutine
        // starts.
        if (s.items.isEmpty()) {
            _uiState.value = s.copy(errorMessage = "Cannot submit an empty audit session. Scan or add items first.")
            return
        }
        viewModelScope.launch {
            // This copy starts from the latest state rather than s, so edits since the snapshot
            // stay on screen.
            _uiState.value = _uiState.value.copy(isSubmitting = true, errorMessage = null)
            
            // Each line carries the item's derived difference, value and status, and a missing uom
            // is sent as PCS.
            val lines = s.items.map { item ->
                StockCountLineDto(
                    productId = item.product.id,
                    itemName = item.product.name,
                    barcode = item.product.barcode,
                    systemStock = item.systemStock,
                    countedStock = item.countedStock,
                    differenceQty = item.differenceQty,
                    unitPrice = item.unitPrice,
                    differenceValue = item.differenceValue,
                    status = item.status,
                    uom = item.product.uom ?: "PCS"
                )
            }
            
            val request = SubmitStockAuditRequest(
                auditorName = s.auditorName.ifBlank { "Mobile Operator" },
                notes = s.notes,
                autoAdjustStock = s.autoAdjustStock,
                items = lines
            )
            
            val res = repository.submitStockAudit(request)
            if (res.isSuccess) {
                val response = res.getOrNull()!!
                val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
                val summary = StockAuditSessionSummaryDto(
                    auditId = response.auditId ?: 0,
                    auditNo = response.auditNo ?: "AUD-${System.currentTimeMillis().toString().takeLast(6)}",
                    auditDate = now,
                    auditorName = s.auditorName,
                    totalAudited = s.totalAudited,
                    matchedCount = s.matchedCount,
                    mismatchCount = s.mismatchCount,
                    totalShortageQty = s.totalShortageQty,
                    totalSurplusQty = s.totalSurplusQty,
                    netDifferenceValue = s.netVarianceValue,
                    status = "Completed"
                )
                
                // Items stay in the list after success, and only startNewAuditSession clears them.
                _uiState.value = _uiState.value.copy(
                    isSubmitting = false,
                    submittedSuccessfully = true,
                    lastAuditSummary = summary,
                    successMessage = "Audit ${summary.auditNo} saved successfully! Discrepancy report recorded."
                )
            } else {
                _uiState.value = _uiState.value.copy(
                    isSubmitting = false,
                    errorMessage = "Failed to save stock audit: ${res.exceptionOrNull()?.message}"
                )
            }
        }
    }

    // --- Thermal Printer ---
    fun printDiscrepancyReport() {
        val s = _uiState.value
        // Without a submitted summary, a Draft is built from the current totals, numbered PREVIEW
        // plus the last four millis digits and dated in dd-MM-yyyy instead of the submit format.
        val summary = s.lastAuditSummary ?: StockAuditSessionSummaryDto(
            auditId = 0,
            auditNo = "PREVIEW-${System.currentTimeMillis().toString().takeLast(4)}",
            auditDate = SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault()).format(Date()),
            auditorName = s.auditorName,
            totalAudited = s.totalAudited,
            matchedCount = s.matchedCount,
            mismatchCount = s.mismatchCount,
            totalShortageQty = s.totalShortageQty,
            totalSurplusQty = s.totalSurplusQty,
            netDifferenceValue = s.netVarianceValue,
            status = "Draft"
        )
        
        // Lines are built the same way as in submitAudit, from the state at call time, and an
        // empty list is still passed to the printer.
        val lines = s.items.map { item ->
            StockCountLineDto(
                productId = item.product.id,
                itemName = item.product.name,
                barcode = item.product.barcode,
                systemStock = item.systemStock,
                countedStock = item.countedStock,
                differenceQty = item.differenceQty,
                unitPrice = item.unitPrice,
                differenceValue = item.differenceValue,
                status = item.status,
                uom = item.product.uom ?: "PCS"
            )
        }
        
        viewModelScope.launch {
            // isPrinting is not checked before launching, so each call starts its own print.
            _uiState.value = _uiState.value.copy(isPrinting = true)
            val res = repository.printStockAuditReport(summary, lines)
            if (res.isSuccess) {
                res.getOrNull()!!
                _uiState.value = _uiState.value.copy(
                    isPrinting = false,
                    successMessage = "Printed Discrepancy Audit Slip on Thermal Printer!"
                )
            } else {
                _uiState.value = _uiState.value.copy(
                    isPrinting = false,
                    errorMessage = "Printer error: ${res.exceptionOrNull()?.message}"
                )
            }
        }
    }

    fun startNewAuditSession() {
        // Also drops lastAuditSummary and submittedSuccessfully, so the next print is a draft preview
        // again.
        _uiState.value = StockCountUiState()
    }

    fun clearMessage() {
        // Both kinds of message are cleared together, so dismissing one also drops the other.
        _uiState.value = _uiState.value.copy(errorMessage = null, successMessage = null)
    }
}
