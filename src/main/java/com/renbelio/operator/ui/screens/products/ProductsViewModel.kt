/*
 * Holds the product screen's state in one StateFlow and fills it from the repository according to
 * the current AppMode. In CONNECTED_PC mode the list comes from the repository's product search;
 * in any other mode it comes from the local product store and is filtered in memory by name or
 * barcode. Saving, deleting and syncing each call the repository and then loadProducts to refresh
 * the list. Dialog flags and one-shot success or error messages stay in the state until
 * dismissDialog or dismissMessage clears them.
 */
package com.renbelio.operator.ui.screens.products

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renbelio.operator.data.local.AppMode
import com.renbelio.operator.data.model.ProductDto
import com.renbelio.operator.data.repository.OperatorRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ProductsViewModel @Inject constructor(
    private val repository: OperatorRepository
) : ViewModel() {

    /**
     * The app mode is read at construction, so the first emitted state already carries it before
     * any load finishes.
     */
    private val _uiState = MutableStateFlow(ProductsUiState(appMode = repository.getAppMode()))
    val uiState: StateFlow<ProductsUiState> = _uiState.asStateFlow()

    /**
     * Only PC-mode searches from onSearchQueryChanged are kept here; coroutines launched by
     * loadProducts are not tracked.
     */
    private var searchJob: Job? = null

    init {
        loadProducts()
    }

    fun loadProducts() {
        // isLoading is set before the coroutine starts, so the UI shows loading at once.
        _uiState.value = _uiState.value.copy(isLoading = true, appMode = repository.getAppMode())
        viewModelScope.launch {
            try {
                val mode = repository.getAppMode()
                // The search query is reused so that a reload keeps the user's current filter in
                // both modes.
                val currentQuery = _uiState.value.searchQuery

                // On failure the earlier lists stay as they were; only isLoading and errorMessage
                // change.
                if (mode == AppMode.CONNECTED_PC) {
                    // fetch PC products
                    repository.searchProducts(currentQuery).onSuccess { products ->
                        _uiState.value = _uiState.value.copy(
                            products = products,
                            filteredProducts = products,
                            isLoading = false
                        )
                    }.onFailure { error ->
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            errorMessage = "PC Products error: ${error.message}"
                        )
                    }
                } else {
                    // Load local products and apply the current search query
                    val localProds = repository.getAllLocalProducts()
                    // A query that is empty or only whitespace shows every product. For example,
                    // "ab" matches the name "Tabs" or a barcode containing "AB". A product with a
                    // null barcode can match only by name.
                    val filtered = if (currentQuery.isBlank()) localProds else {
                        localProds.filter {
                            it.name.contains(currentQuery, ignoreCase = true) ||
                            (it.barcode?.contains(currentQuery, ignoreCase = true) == true)
                        }
                    }
                    // products keeps the full local list so that onSearchQueryChanged can filter
                    // it without another repository call.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        products = localProds,
                        filteredProducts = filtered
                    )
                }
            } catch (e: Exception) {
                // Any exception from the local reads also clears isLoading, so the spinner does
                // not stay on.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = e.message ?: "Failed to load products"
                )
            }
        }
    }

    fun onSearchQueryChanged(query: String) {
        // The query is stored first, so a later loadProducts reuses it.
        _uiState.value = _uiState.value.copy(searchQuery = query)
        val mode = repository.getAppMode()
        // Cancelling the previous PC search drops its reply, so an older query never overwrites
        // the results of the latest one.
        searchJob?.cancel()
        // A failed PC search is ignored here: the state keeps the previous results and no error is
        // shown.
        if (mode == AppMode.CONNECTED_PC) {
            searchJob = viewModelScope.launch {
                // The query is trimmed here, while loadProducts passes the stored query untrimmed.
                repository.searchProducts(query.trim()).onSuccess { products ->
                    _uiState.value = _uiState.value.copy(
                        products = products,
                        filteredProducts = products
                    )
                }
            }
        } else {
            // Local mode filters the list cached by the last load and does not read the store
            // again.
            val allLocal = _uiState.value.products
            val filtered = if (query.isBlank()) allLocal else {
                allLocal.filter {
                    it.name.contains(query, ignoreCase = true) ||
                    (it.barcode?.contains(query, ignoreCase = true) == true)
                }
            }
            _uiState.value = _uiState.value.copy(filteredProducts = filtered)
        }
    }

    fun openAddProductDialog() {
        // A null editingProduct tells saveProduct to insert a new product instead of updating one.
        _uiState.value = _uiState.value.copy(showDialog = true, editingProduct = null)
    }

    fun openEditProductDialog(product: ProductDto) {
        _uiState.value = _uiState.value.copy(showDialog = true, editingProduct = product)
    }

    fun dismissDialog() {
        _uiState.value = _uiState.value.copy(showDialog = false, editingProduct = null)
    }

    fun saveProduct(
        name: String,
        barcode: String,
        price: Double,
        mrp: Double,
        stock: Double,
        uom: String,
        taxPercent: Double,
        hsn: String
    ) {
        // Only the name is validated; for the other text fields a blank value becomes a default.
        if (name.isBlank()) {
            _uiState.value = _uiState.value.copy(errorMessage = "Product name is required")
            return
        }

        viewModelScope.launch {
            try {
                // The entered percent is split evenly between cgst and sgst, so 18.0 gives 9.0
                // each.
                val taxRate = taxPercent / 2.0
                // editingProduct is read when the coroutine runs, and it decides between insert
                // and update.
                val existing = _uiState.value.editingProduct

                // A new product gets id 0 and a purchasePrice of 0.0. A blank barcode or hsn
                // becomes null, and a blank uom becomes "PCS".
                if (existing == null) {
                    // Insert new product
                    val product = ProductDto(
                        id = 0,
                        marathiName = null, batchNo = null, expiryDate = null,
                        name = name.trim(),
                        barcode = barcode.trim().ifBlank { null },
                        stock = stock,
                        uom = uom.trim().ifBlank { "PCS" },
                        price = price,
                        mrp = mrp,
                        purchasePrice = 0.0,
                        hsn = hsn.trim().ifBlank { null },
                        cgst = taxRate,
                        sgst = taxRate,
                        igst = 0.0
                    )
                    repository.saveLocalProduct(product)
                    // The message uses the name as typed, before trimming.
                    _uiState.value = _uiState.value.copy(
                        showDialog = false,
                        editingProduct = null,
                        successMessage = "Product '$name' added successfully!"
                    )
                } else {
                    // Update existing
                    val updatedProduct = existing.copy(
                        name = name.trim(),
                        barcode = barcode.trim().ifBlank { null },
                        stock = stock,
                        uom = uom.trim().ifBlank { "PCS" },
                        price = price,
                        mrp = mrp,
                        cgst = taxRate,
                        sgst = taxRate,
                        hsn = hsn.trim().ifBlank { null }
                    )
                    // copy keeps the fields the form does not edit, such as id, purchasePrice,
                    // igst, batchNo and expiryDate.
                    repository.updateLocalProduct(updatedProduct)
                    _uiState.value = _uiState.value.copy(
                        showDialog = false,
                        editingProduct = null,
                        successMessage = "Product '$name' updated successfully!"
                    )
                }
                // Refresh list
                loadProducts()
            } catch (e: Exception) {
                // On failure showDialog is left unchanged, so the dialog stays open with the
                // error.
                _uiState.value = _uiState.value.copy(
                    errorMessage = e.message ?: "Failed to save product"
                )
            }
        }
    }

    fun deleteProduct(id: Int) {
        viewModelScope.launch {
            try {
                // The list is reloaded only after the delete succeeds; a failure leaves the list
                // as it was.
                repository.deleteLocalProduct(id)
                _uiState.value = _uiState.value.copy(successMessage = "Product deleted")
                loadProducts()
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    errorMessage = e.message ?: "Failed to delete product"
                )
            }
        }
    }

    fun syncFromPc() {
        // Only errorMessage is cleared, so an older successMessage can remain while the sync runs.
        _uiState.value = _uiState.value.copy(isSyncing = true, errorMessage = null)
        viewModelScope.launch {
            // count is the value the repository returns. The list is then reloaded so that the
            // imported products appear.
            repository.syncProductsFromPc().onSuccess { count ->
                _uiState.value = _uiState.value.copy(
                    isSyncing = false,
                    successMessage = "Successfully imported $count products from PC!"
                )
                loadProducts()
            }.onFailure { error ->
                _uiState.value = _uiState.value.copy(
                    isSyncing = false,
                    errorMessage = "Could not sync from PC: ${error.message}"
                )
            }
        }
    }

    fun dismissMessage() {
        // Both messages are cleared together, whichever one is showing.
        _uiState.value = _uiState.value.copy(errorMessage = null, successMessage = null)
    }
}
