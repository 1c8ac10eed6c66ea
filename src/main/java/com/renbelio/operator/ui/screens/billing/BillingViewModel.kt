/*
 * Drives the operator billing screen by holding one BillingUiState in a StateFlow and replacing it
 * with modified copies on every change. In init, repository flows for app mode, connection health
 * and the PC-source flag are fed into that state, and each mode emission reloads shop info, the
 * bill count, the store list and the favourites. Cart edits are synchronous state updates keyed by
 * product id or by list index. Searches, barcode lookups, printing and bill submission run in
 * viewModelScope coroutines and write their results or error messages back into the state.
 * submitBill turns a snapshot of the cart into a CreateOperatorBillRequest, keeps it for printing,
 * and reuses a failed attempt's token when the same bill is sent again.
 */
package com.renbelio.operator.ui.screens.billing

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renbelio.operator.data.local.AppMode
import com.renbelio.operator.data.model.CartItem
import com.renbelio.operator.data.model.CreateOperatorBillRequest
import com.renbelio.operator.data.model.OperatorBillLine
import com.renbelio.operator.data.model.ProductDto
import com.renbelio.operator.data.repository.OperatorRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class BillingViewModel @Inject constructor(
    private val repository: OperatorRepository
) : ViewModel() {

    /**
     * The mode and PC-source flag are read synchronously here so the first state already carries
     * them; the collectors in init keep them current afterwards.
     */
    private val _uiState = MutableStateFlow(
        BillingUiState(
            appMode = repository.getAppMode(),
            pcIsSourceOfTruth = repository.getPcIsSourceOfTruth()
        )
    )
    val uiState: StateFlow<BillingUiState> = _uiState.asStateFlow()

    /**
     * The pending debounced search. It is cancelled on every keystroke, so only the coroutine for
     * the latest query can write search results.
     */
    private var searchJob: Job? = null
    /**
     * The request behind the current createdBill. printCurrentBill reads it, and it stays null
     * until submitBill has run once.
     */
    private var lastCreatedRequest: CreateOperatorBillRequest? = null
    /**
     * The last submission that failed. A retry of the same bill sends its token again, so a PC
     * that saved it before the reply was lost answers with that bill instead of a second one.
     */
    private var failedRequest: CreateOperatorBillRequest? = null

    init {
        // Each of the three collectors runs for the whole life of the view model. A mode emission
        // refreshes every data set, because all of them come from the repository for that mode.
        viewModelScope.launch {
            repository.appModeFlow.collect { mode ->
                _uiState.value = _uiState.value.copy(appMode = mode)
                loadShopInfo()
                loadRecentBillCount()
                loadStoreProducts()
                loadFavoriteProducts()
            }
        }
        viewModelScope.launch {
            repository.connectionHealthFlow.collect { health ->
                _uiState.value = _uiState.value.copy(connectionHealth = health)
            }
        }
        viewModelScope.launch {
            repository.pcIsSourceOfTruthFlow.collect { isPcSource ->
                _uiState.value = _uiState.value.copy(pcIsSourceOfTruth = isPcSource)
            }
        }
    }

    fun switchMode(mode: AppMode) {
        // The state's appMode changes only after setAppMode returns. When an IllegalStateException
        // is thrown, the old mode stays in the state and no reloads are started.
        viewModelScope.launch {
            // setAppMode refuses Standalone once a PC has been connected: its message is shown.
            try {
                repository.setAppMode(mode)
            } catch (e: IllegalStateException) {
                _uiState.value = _uiState.value.copy(errorMessage = e.message)
                return@launch
            }
            _uiState.value = _uiState.value.copy(appMode = mode)
            loadShopInfo()
            loadRecentBillCount()
            loadStoreProducts()
            loadFavoriteProducts()
        }
    }

    fun selectTab(tab: BillingHomeTab) {
        _uiState.value = _uiState.value.copy(activeTab = tab)
    }

    fun setShowFavoritesManager(show: Boolean) {
        _uiState.value = _uiState.value.copy(showFavoritesManager = show)
    }

    fun loadShopInfo() {
        viewModelScope.launch {
            // ping doubles as the online check. On failure the previously loaded info is kept and
            // only isOnline is set to false.
            repository.ping().onSuccess { info ->
                _uiState.value = _uiState.value.copy(
                    info = info,
                    isOnline = true
                )
            }.onFailure {
                _uiState.value = _uiState.value.copy(
                    isOnline = false
                )
            }
        }
    }

    fun loadFavoriteProducts() {
        viewModelScope.launch {
            val favorites = repository.getFavoriteProducts()
            _uiState.value = _uiState.value.copy(favoriteProducts = favorites)
        }
    }

    fun toggleFavorite(product: ProductDto) {
        viewModelScope.launch {
            // The new value is taken from the product snapshot the caller passed in. A product
            // shown with isFavorite = false becomes a favourite.
            val newFavState = !product.isFavorite
            repository.toggleFavoriteProduct(product.id, newFavState)
            // The two reloads are separate launches, so the order in which they finish is not
            // fixed.
            loadFavoriteProducts() // Reloads favorites list
            loadStoreProducts()    // Reloads store list
        }
    }

    fun setProductImage(productId: Int, imageUri: String) {
        viewModelScope.launch {
            // Both lists are reloaded afterwards so that each carries the repository's current
            // data for this product.
            repository.setFavoriteProductImage(productId, imageUri)
            loadFavoriteProducts()
            loadStoreProducts()
        }
    }

    fun incrementProductInCart(product: ProductDto) {
        addProductToCart(product, 1.0)
    }

    /**
     * A line whose quantity is 1 or less is removed; any other quantity drops by one. For example,
     * 2.5 becomes 1.5, then 0.5, and the next call removes the line. If the product is not in the
     * cart, nothing changes.
     */
    fun decrementProductInCart(product: ProductDto) {
        val list = _uiState.value.cart.toMutableList()
        val index = list.indexOfFirst { it.product.id == product.id }
        if (index >= 0) {
            val item = list[index]
            if (item.quantity <= 1.0) {
                list.removeAt(index)
            } else {
                list[index] = item.copy(quantity = item.quantity - 1.0)
            }
            _uiState.value = _uiState.value.copy(cart = list)
        }
    }

    fun loadStoreProducts() {
        // The loading flag is set before the launch so the UI shows it at once. An empty query is
        // used to fetch the store list, and on failure the previous list stays in place.
        _uiState.value = _uiState.value.copy(isLoadingProducts = true)
        viewModelScope.launch {
            val res = repository.searchProducts("")
            res.onSuccess { storeList ->
                _uiState.value = _uiState.value.copy(
                    storeProducts = storeList,
                    isLoadingProducts = false
                )
            }.onFailure {
                _uiState.value = _uiState.value.copy(isLoadingProducts = false)
            }
        }
    }

    fun loadRecentBillCount() {
        viewModelScope.launch {
            // Failures are ignored, so the count keeps its last value. The count is the size of
            // whatever getRecentBills returns.
            repository.getRecentBills().onSuccess { bills ->
                _uiState.value = _uiState.value.copy(todayBillCount = bills.size)
            }
        }
    }

    fun printCurrentBill() {
        // Does nothing unless a bill has been created and not yet dismissed.
        val bill = _uiState.value.createdBill ?: return
        _uiState.value = _uiState.value.copy(isPrinting = true)
        viewModelScope.launch {
            val res = if (_uiState.value.appMode == AppMode.STANDALONE) {
                // A null billId is treated as 0. In standalone mode only a positive id prints the
                // locally stored bill; otherwise the printout is rebuilt from the returned bill
                // plus lastCreatedRequest.
                val billId = bill.billId ?: 0
                if (billId > 0) {
                    repository.printLocalBill(billId)
                } else {
                    // Fall back to the request details when no bill ID was assigned
                    val req = lastCreatedRequest
                    if (req == null) {
                        Result.failure(IllegalStateException("No bill details available to print"))
                    } else {
                        repository.printCreatedBill(bill, req)
                    }
                }
            } else {
                val req = lastCreatedRequest
                if (req == null) {
                    Result.failure(IllegalStateException("No bill details available to print"))
                } else {
                    repository.printCreatedBill(bill, req)
                }
            }

            // isPrinting is cleared on both outcomes, and a failure also sets a message prefixed
            // with "Printer error".
            if (res.isSuccess) {
                _uiState.value = _uiState.value.copy(isPrinting = false)
            }
            res.exceptionOrNull()?.let { err ->
                _uiState.value = _uiState.value.copy(
                    isPrinting = false,
                    errorMessage = "Printer error: ${err.message}"
                )
            }
        }
    }

    fun onSearchQueryChanged(query: String) {
        // The raw text is stored so the field shows exactly what was typed, while the lookup uses
        // the trimmed text. A blank query such as "  " cancels any pending search and clears the
        // results without calling the repository.
        _uiState.value = _uiState.value.copy(searchQuery = query)
        searchJob?.cancel()
        if (query.trim().isEmpty()) {
            _uiState.value = _uiState.value.copy(
                isSearching = false,
                searchResults = emptyList()
            )
            return
        }
        searchJob = viewModelScope.launch {
            // Debounce rapid input
            delay(150)
            // isSearching is set only after the debounce. A query that is replaced within 150 ms
            // is cancelled during delay and never reaches the repository.
            _uiState.value = _uiState.value.copy(isSearching = true)
            repository.searchProducts(query.trim()).onSuccess { results ->
                _uiState.value = _uiState.value.copy(
                    searchResults = results,
                    isSearching = false
                )
            }.onFailure {
                _uiState.value = _uiState.value.copy(
                    isSearching = false,
                    searchResults = emptyList()
                )
            }
        }
    }

    fun addProductToCart(product: ProductDto, quantityToAdd: Double = 1.0) {
        val currentCart = _uiState.value.cart.toMutableList()
        // A product that is already in the cart has the quantity added to its line. A new product
        // is inserted at index 0. For example, adding A to [A×2] gives [A×3], and then adding B
        // gives [B×1, A×3], which shifts the indexes used by updateQuantity and removeFromCart.
        val existingIndex = currentCart.indexOfFirst { it.product.id == product.id }
        if (existingIndex >= 0) {
            val existingItem = currentCart[existingIndex]
            currentCart[existingIndex] = existingItem.copy(quantity = existingItem.quantity + quantityToAdd)
        } else {
            currentCart.add(0, CartItem(product = product, quantity = quantityToAdd))
        }
        _uiState.value = _uiState.value.copy(
            cart = currentCart,
            searchQuery = "", // Always clear search after adding
            searchResults = emptyList() // Always clear results after adding
        )
    }

    fun updateQuantity(index: Int, newQty: Double) {
        val currentCart = _uiState.value.cart.toMutableList()
        // Out-of-range indexes are ignored. A quantity of zero or less removes the line instead of
        // storing it.
        if (index >= 0 && index < currentCart.size) {
            if (newQty <= 0) {
                currentCart.removeAt(index)
            } else {
                currentCart[index] = currentCart[index].copy(quantity = newQty)
            }
            _uiState.value = _uiState.value.copy(cart = currentCart)
        }
    }

    fun removeFromCart(index: Int) {
        val currentCart = _uiState.value.cart.toMutableList()
        if (index >= 0 && index < currentCart.size) {
            currentCart.removeAt(index)
            _uiState.value = _uiState.value.copy(cart = currentCart)
        }
    }

    fun clearCart() {
        _uiState.value = _uiState.value.copy(cart = emptyList())
    }

    fun setWalkIn(isWalkIn: Boolean) {
        // Switching to walk-in wipes the customer fields. Switching back keeps whatever the fields
        // hold, which is empty if they were wiped earlier.
        _uiState.value = _uiState.value.copy(
            isWalkIn = isWalkIn,
            customerMobile = if (isWalkIn) "" else _uiState.value.customerMobile,
            customerName = if (isWalkIn) "" else _uiState.value.customerName,
            customerId = if (isWalkIn) 0 else _uiState.value.customerId
        )
    }

    fun updateCustomer(name: String, mobile: String) {
        _uiState.value = _uiState.value.copy(
            customerName = name,
            customerMobile = mobile
        )
    }

    fun setPaymentMode(mode: String) {
        _uiState.value = _uiState.value.copy(paymentMode = mode)
    }

    fun onBarcodeScanned(barcode: String) {
        viewModelScope.launch {
            // An exact barcode lookup is tried first. If it fails, a keyword search runs and its
            // first hit is added. When that search itself fails, no message is shown. A successful
            // add also clears the search query through addProductToCart.
            val result = repository.getProductByBarcode(barcode)
            if (result.isSuccess) {
                addProductToCart(result.getOrThrow(), 1.0)
            } else {
                // Fall back to a keyword search with the scanned code
                val searchRes = repository.searchProducts(barcode)
                if (searchRes.isSuccess) {
                    val list = searchRes.getOrThrow()
                    if (list.isNotEmpty()) {
                        addProductToCart(list.first(), 1.0)
                    } else {
                        _uiState.value = _uiState.value.copy(errorMessage = "Barcode '$barcode' not found in store")
                    }
                }
            }
        }
    }

    fun dismissError() {
        _uiState.value = _uiState.value.copy(errorMessage = null)
    }

    fun dismissSuccessDialog() {
        _uiState.value = _uiState.value.copy(createdBill = null)
    }

    fun startNewBill() {
        // Resets the draft for a new bill. paymentMode is not in this list, so the previous choice
        // carries over to the next bill.
        _uiState.value = _uiState.value.copy(
            cart = emptyList(),
            customerMobile = "",
            customerName = "",
            customerId = 0,
            createdBill = null,
            errorMessage = null,
            isWalkIn = true,
            activeTab = BillingHomeTab.FAVORITES
        )
        loadRecentBillCount()
        loadFavoriteProducts()
    }

    fun submitBill() {
        val state = _uiState.value
        // An empty cart or a submission already in flight makes this a no-op. The snapshot taken
        // here supplies every line and total, so edits made after the tap do not affect this
        // request.
        if (state.cart.isEmpty() || state.isSubmitting) return

        _uiState.value = state.copy(isSubmitting = true, errorMessage = null)
        viewModelScope.launch {
            // Compile billing lines from cart items
            val lines = state.cart.map { item ->
                OperatorBillLine(
                    productId = item.product.id,
                    name = item.product.name,
                    barcode = item.product.barcode,
                    quantity = item.quantity,
                    rate = item.rate,
                    mrp = item.product.mrp,
                    uom = item.product.uom,
                    hsn = item.product.hsn,
                    discountPercent = item.discountPercent,
                    discountAmount = item.discountAmount,
                    cgstRate = item.product.cgst,
                    cgstAmount = item.cgstAmount,
                    sgstRate = item.product.sgst,
                    sgstAmount = item.sgstAmount,
                    totalAmount = item.totalAmount,
                    batchNo = item.product.batchNo,
                    expiryDate = item.product.expiryDate
                )
            }

            // Compile the request details
            val isCredit = state.paymentMode.contains("CREDIT", true) || state.paymentMode.contains("DUE", true)
            // A payment mode containing CREDIT or DUE, in any case, records the whole final amount
            // as due. For example, "Credit" with a finalAmount of 250.0 gives paidAmount 0.0 and
            // dueAmount 250.0. Walk-in bills are named "Walk-in" with no mobile number, a blank
            // name becomes "Customer", and missing shop info falls back to "NonGst" and year 1.
            // For the retry check, failedRequest is copied with the fresh token and compared field
            // by field, so any change to the cart, the customer or the payment mode produces a
            // fresh token.
            val fresh = CreateOperatorBillRequest(
                customerId = state.customerId,
                customerName = if (state.isWalkIn) "Walk-in" else state.customerName.ifBlank { "Customer" },
                customerMobile = if (state.isWalkIn) "" else state.customerMobile,
                billType = state.info?.defaultBillType ?: "NonGst",
                lines = lines,
                grossAmount = state.grossAmount,
                discountPercent = 0.0,
                discountAmount = state.discountAmount,
                taxAmount = state.cgstAmount + state.sgstAmount,
                roundOff = state.roundOff,
                finalAmount = state.finalAmount,
                paymentMode = state.paymentMode,
                paidAmount = if (isCredit) 0.0 else state.finalAmount,
                dueAmount = if (isCredit) state.finalAmount else 0.0,
                notes = "RenbeLio Operator Android App",
                salesmanId = 1,
                financialYearId = state.info?.financialYearId ?: 1,
                // Fresh idempotency token for a new bill
                clientRequestId = "req-" + UUID.randomUUID().toString().take(12)
            )
            // A retry of the bill whose submission failed last sends that attempt's token again.
            val request = failedRequest?.takeIf { it.copy(clientRequestId = fresh.clientRequestId) == fresh } ?: fresh

            // Submit the request
            lastCreatedRequest = request
            // The request is kept before the call so printCurrentBill can rebuild the printout
            // from it. Each new bill gets its own token; a retry of a failed one keeps it.
            repository.submitBill(request).onSuccess { created ->
                failedRequest = null
                // Setting createdBill is what printCurrentBill and dismissSuccessDialog act on.
                // The reloads then update the bill count and stock-dependent lists after the save.
                _uiState.value = _uiState.value.copy(
                    isSubmitting = false,
                    createdBill = created
                )
                // Refresh shop info, bill count and product lists
                loadShopInfo()
                loadRecentBillCount()
                loadStoreProducts()
                loadFavoriteProducts()
            }.onFailure { err ->
                failedRequest = request
                // The failed request is kept so that an unchanged resubmission reuses its token.
                // If the error carries no message, a fixed fallback message is shown.
                _uiState.value = _uiState.value.copy(
                    isSubmitting = false,
                    errorMessage = err.message ?: "Failed to save bill to Desktop"
                )
            }
        }
    }
}
