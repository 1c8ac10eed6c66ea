/*
 * Loads recent bill summaries from the repository into a state flow and reprints a bill by id.
 * Reprint progress goes to a separate nullable message flow. Loading starts on construction, and
 * each load first publishes Loading, then Success or Error.
 */
package com.renbelio.operator.ui.screens.recent

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renbelio.operator.data.local.AppMode
import com.renbelio.operator.data.repository.OperatorRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class RecentBillsViewModel @Inject constructor(
    private val repository: OperatorRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow<RecentBillsUiState>(RecentBillsUiState.Loading)
    val uiState: StateFlow<RecentBillsUiState> = _uiState.asStateFlow()

    /**
     * Read once at construction, so later mode changes are not reflected here.
     */
    val appMode: AppMode = repository.getAppMode()

    private val _printMessage = MutableStateFlow<String?>(null)
    val printMessage: StateFlow<String?> = _printMessage.asStateFlow()

    init { loadBills() }

    fun loadBills() {
        _uiState.value = RecentBillsUiState.Loading
        viewModelScope.launch {
            repository.getRecentBills()
                .onSuccess { _uiState.value = RecentBillsUiState.Success(it) }
                .onFailure {
                    // A failure with a null message falls back to a fixed text.
                    _uiState.value = RecentBillsUiState.Error(it.message ?: "Failed to load recent bills")
                }
        }
    }

    fun reprintBill(billId: Int) {
        // Set before the coroutine starts so progress shows at once; the print result later
        // overwrites it.
        _printMessage.value = "Printing receipt..."
        viewModelScope.launch {
            repository.printLocalBill(billId)
                .onSuccess { _printMessage.value = "Receipt printed successfully!" }
                .onFailure { _printMessage.value = "Print error: ${it.message}" }
        }
    }

    /**
     * Resets the message to its initial null.
     */
    fun dismissPrintMessage() { _printMessage.value = null }
}
