/*
 * Shows the product list: a search field over the view model's filtered products, each row
 * offering Label, Edit and Delete, and a floating button that opens the add dialog. Products,
 * search text, loading, sync and messages all come from the view model's uiState flow. The screen
 * itself holds only the product awaiting delete confirmation. The add/edit dialog appears while
 * uiState.showDialog is true, and its field states are seeded from editingProduct. deleteProduct
 * is called only from the confirmation dialog, which is shown while productToDelete holds a
 * product.
 */
package com.renbelio.operator.ui.screens.products

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.hilt.navigation.compose.hiltViewModel
import com.renbelio.operator.data.local.AppMode
import com.renbelio.operator.data.model.ProductDto
import com.renbelio.operator.ui.theme.RoseDanger
import com.renbelio.operator.ui.theme.SlateTextSecondary
import java.util.Locale

/**
 * TopAppBar is an experimental Material 3 API, hence the opt-in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProductsScreen(
    onBack: () -> Unit,
    onNavigateToBarcodeDesigner: () -> Unit,
    viewModel: ProductsViewModel = hiltViewModel()
) {
    // The State object is kept as well as its value because SearchClearButton is given the State
    // itself rather than a snapshot.
    val state = viewModel.uiState.collectAsState()
    // Reading value here subscribes the whole screen to uiState, so any change to it recomposes
    // everything below.
    val uiState = state.value
    // Plain remember, so a pending delete confirmation is lost if the screen is recreated.
    val productToDelete = remember { mutableStateOf<ProductDto?>(null) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Products") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                },
                actions = {
                    if (uiState.appMode == AppMode.CONNECTED_PC) {
                        // The sync action exists only in CONNECTED_PC mode. It is disabled while
                        // isSyncing, so another sync cannot be started from here until the flag
                        // clears.
                        TextButton(onClick = viewModel::syncFromPc, enabled = !uiState.isSyncing) {
                            Text(if (uiState.isSyncing) "Syncing…" else "Sync from PC")
                        }
                    }
                }
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = viewModel::openAddProductDialog) { Icon(Icons.Default.Add, contentDescription = "Add Product") }
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The two banners are independent: if both messages are set, both cards stack above
            // the search field.
            uiState.errorMessage?.let { err -> Card(Modifier.fillMaxWidth().padding(8.dp)) { ErrorMessageRow(err, viewModel) } }
            uiState.successMessage?.let { msg -> Card(Modifier.fillMaxWidth().padding(8.dp)) { SuccessMessageRow(msg, viewModel) } }
            // The shown text is whatever searchQuery holds after onSearchQueryChanged. This screen
            // never filters; it only renders filteredProducts.
            OutlinedTextField(
                value = uiState.searchQuery,
                onValueChange = viewModel::onSearchQueryChanged,
                label = { Text("Search products") },
                trailingIcon = { SearchClearButton(viewModel, state) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp)
            )
            // The spinner sits above the list rather than replacing it, so products already in
            // filteredProducts stay visible while loading.
            if (uiState.isLoading) CircularProgressIndicator(Modifier.padding(16.dp).align(Alignment.CenterHorizontally))
            val products = uiState.filteredProducts
            LazyColumn(Modifier.fillMaxSize()) {
                // The key lookup is given each product's id, and LazyColumn needs keys that are
                // unique within the list, so two products with the same id in filteredProducts
                // break the list.
                items(
                    count = products.size,
                    key = ItemKeyLookup({ it.id }, products),
                    contentType = ItemContentTypeLookup(NullContentType, products)
                ) { index ->
                    val product = products[index]
                    // The action objects are built for this row's product on each composition, so
                    // each button acts on the product shown in that row.
                    ProductRow(
                        product,
                        onEdit = EditProductAction(viewModel, product),
                        onDelete = DeleteProductAction(product, productToDelete),
                        onLabel = OpenBarcodeDesignerAction(product, onNavigateToBarcodeDesigner)
                    )
                }
            }
        }
    }

    if (uiState.showDialog) {
        val editing = uiState.editingProduct
        // Keying remember on editing re-seeds every field when a different product, or none, is
        // opened, but keeps typed text across ordinary recompositions.
        val name = remember(editing) { mutableStateOf(editing?.name.orEmpty()) }
        val barcode = remember(editing) { mutableStateOf(editing?.barcode.orEmpty()) }
        // Numbers become editable text via toString, so a price of 49.5 seeds "49.5" and a null
        // price seeds an empty field.
        val priceStr = remember(editing) { mutableStateOf(editing?.price?.toString().orEmpty()) }
        val mrpStr = remember(editing) { mutableStateOf(editing?.mrp?.toString().orEmpty()) }
        val stockStr = remember(editing) { mutableStateOf(editing?.stock?.toString().orEmpty()) }
        val uom = remember(editing) { mutableStateOf(editing?.uom ?: "PCS") }
        // The tax choice is cgst plus sgst truncated to Int: 9 + 9 gives 18, 2.5 + 2.5 gives 5,
        // and 0.75 + 0.75 gives 1. A new product starts at 0.
        val selectedTax = remember(editing) { mutableStateOf(editing?.let { (it.cgst + it.sgst).toInt() } ?: 0) }
        val hsn = remember(editing) { mutableStateOf(editing?.hsn.orEmpty()) }
        // Back or an outside tap goes through dismissDialog, the same call as the dialog's own
        // dismiss.
        Dialog(onDismissRequest = viewModel::dismissDialog) {
            Card {
                // The MutableStates themselves are passed so the content can edit them directly.
                ProductEditDialogContent(
                    editing, name, barcode, priceStr, mrpStr, stockStr, uom, selectedTax, hsn,
                    onDismiss = viewModel::dismissDialog,
                    onSave = viewModel::saveProduct
                )
            }
        }
    }

    // Every exit (confirm, cancel or dismiss) sets productToDelete back to null. On confirm,
    // deleteProduct receives the id before the dialog closes.
    productToDelete.value?.let { product ->
        AlertDialog(
            onDismissRequest = { productToDelete.value = null },
            title = { Text("Delete product?") },
            text = { Text("'${product.name}' will be removed from this device.") },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.deleteProduct(product.id)
                    productToDelete.value = null
                }) { Text("Delete", color = RoseDanger) }
            },
            dismissButton = { TextButton(onClick = { productToDelete.value = null }) { Text("Cancel") } }
        )
    }
}

@Composable
private fun ProductRow(product: ProductDto, onEdit: () -> Unit, onDelete: () -> Unit, onLabel: () -> Unit) {
    // The text column takes weight 1f, so it fills the remaining width while the three buttons
    // keep their natural size.
    Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(product.name, fontWeight = FontWeight.SemiBold)
            // A price of 45.0 shows as "₹45.00" with a dot on any locale. A null barcode becomes
            // empty, leaving the line to start with the spaces before the price.
            Text(
                "${product.barcode.orEmpty()}  ₹${"%.2f".format(Locale.US, product.price)}  Stock: ${product.stock}",
                fontSize = 12.sp, color = SlateTextSecondary
            )
        }
        TextButton(onClick = onLabel) { Text("Label") }
        TextButton(onClick = onEdit) { Text("Edit") }
        TextButton(onClick = onDelete) { Text("Delete", color = RoseDanger) }
    }
}
