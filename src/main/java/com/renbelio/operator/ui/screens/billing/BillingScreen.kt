package com.renbelio.operator.ui.screens.billing

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.renbelio.operator.data.model.ProductDto
import java.util.Locale

@Composable
fun BillingScreen(
    onNavigateToScanner: () -> Unit,
    onNavigateToSetup: () -> Unit,
    onNavigateToRecentBills: () -> Unit,
    onNavigateToProducts: () -> Unit,
    onNavigateToStockCount: () -> Unit,
    onNavigateToBarcodeDesigner: () -> Unit,
    viewModel: BillingViewModel = hiltViewModel()
) {
    val state = viewModel.uiState.collectAsState()
    val uiState = state.value
    val showFavManager = remember { mutableStateOf(false) }
    var checkoutStep by rememberSaveable { mutableIntStateOf(0) }
    var showTaxDialog by remember { mutableStateOf(false) }
    var productForPhoto by remember { mutableStateOf<ProductDto?>(null) }
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val product = productForPhoto
        if (uri != null && product != null) viewModel.setProductImage(product.id, uri.toString())
        productForPhoto = null
    }

    Scaffold(
        topBar = {
            BillingTopBarContent(
                state, viewModel, onNavigateToBarcodeDesigner, onNavigateToRecentBills,
                onNavigateToProducts, onNavigateToStockCount, onNavigateToSetup, showFavManager
            )
        }
    ) { innerPadding ->
        BillingScreenBody(
            viewModel = viewModel,
            uiState = uiState,
            onOpenScanner = onNavigateToScanner,
            onOpenBarcodeDesigner = onNavigateToBarcodeDesigner,
            onOpenProducts = onNavigateToProducts,
            onOpenStockCount = onNavigateToStockCount,
            onSetShowFavManager = { showFavManager.value = it },
            onSetProductForPhotoDialog = { productForPhoto = it },
            checkoutStep = checkoutStep,
            onSetCheckoutStep = { checkoutStep = it },
            onSetShowTaxDialog = { showTaxDialog = it }
        )(innerPadding)
    }

    val created = uiState.createdBill
    if (created != null) {
        AlertDialog(
            onDismissRequest = viewModel::dismissSuccessDialog,
            title = { Text("Bill ${created.billNo ?: ""} created") },
            text = { Text("Amount ₹${"%.2f".format(Locale.US, created.finalAmount ?: uiState.finalAmount)}" + if (uiState.isPrinting) "\nPrinting…" else "") },
            confirmButton = {
                TextButton(onClick = {
                    checkoutStep = 0
                    viewModel.startNewBill()
                }) { Text("New Bill") }
            },
            dismissButton = {
                TextButton(onClick = viewModel::printCurrentBill, enabled = !uiState.isPrinting) { Text("Print") }
            }
        )
    }

    val error = uiState.errorMessage
    if (error != null) {
        AlertDialog(
            onDismissRequest = viewModel::dismissError,
            title = { Text("Error") },
            text = { Text(error) },
            confirmButton = { TextButton(onClick = viewModel::dismissError) { Text("OK") } }
        )
    }

    if (showFavManager.value) {
        AlertDialog(
            onDismissRequest = { showFavManager.value = false },
            title = { Text("Manage Favourites") },
            text = {
                LazyColumn(Modifier.heightIn(max = 420.dp)) {
                    items(uiState.storeProducts, key = { it.id }) { product ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(product.name, Modifier.weight(1f))
                            IconButton(onClick = { viewModel.toggleFavorite(product) }) { FavoriteToggleIcon(product.isFavorite)() }
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showFavManager.value = false }) { Text("Done") } }
        )
    }

    val photoProduct = productForPhoto
    if (photoProduct != null) {
        AlertDialog(
            onDismissRequest = { productForPhoto = null },
            title = { Text("Photo for ${photoProduct.name}") },
            text = { Text("Pick an image from the device for this product.") },
            confirmButton = { TextButton(onClick = { pickImage.launch("image/*") }) { Text("Pick image") } },
            dismissButton = { TextButton(onClick = { productForPhoto = null }) { Text("Cancel") } }
        )
    }

    if (showTaxDialog) {
        AlertDialog(
            onDismissRequest = { showTaxDialog = false },
            title = { Text("Tax breakdown") },
            text = { BillBreakdownItem(uiState) },
            confirmButton = { TextButton(onClick = { showTaxDialog = false }) { Text("Close") } }
        )
    }
}
