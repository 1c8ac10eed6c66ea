/*
 * Shows one stock-count session driven by StockCountViewModel: it collects the view model's state,
 * and every input, tab, row button and dialog button calls straight back into the view model,
 * which produces the next state. The column runs from the search field and its suggestions,
 * through a message line, the saved-audit card, the filter tabs and the counted rows, to the
 * auditor, notes and stock-adjust inputs. The clear and submit confirmations are opened by flags
 * held in this composition, while the item edit dialog is opened by view-model state.
 * SearchSuggestionRow and StockAuditItemCard draw one suggestion and one counted row from the
 * values and callbacks they are given.
 */
package com.renbelio.operator.ui.screens.stockcount

import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.hilt.navigation.compose.hiltViewModel
import com.renbelio.operator.data.model.ProductDto
import com.renbelio.operator.data.model.StockCountItem
import com.renbelio.operator.ui.theme.EmeraldGreen
import com.renbelio.operator.ui.theme.RoseDanger
import com.renbelio.operator.ui.theme.SlateSurface
import com.renbelio.operator.ui.theme.SlateTextSecondary
import java.util.Locale

/**
 * onBack and onNavigateToScanner are only passed on to the top bar; the navigation itself is left
 * to the caller.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StockCountScreen(
    onBack: () -> Unit,
    onNavigateToScanner: () -> Unit,
    viewModel: StockCountViewModel = hiltViewModel()
) {
    // Both the State object and a snapshot of its value are kept: the helper composables receive
    // the State and read it themselves, while this body uses uiState. Reading state.value here
    // makes the whole screen recompose on every state change.
    val state = viewModel.uiState.collectAsState()
    val uiState = state.value
    val focusManager = LocalFocusManager.current
    // The two confirmation flags live only in this composition, not in the view model; nothing in
    // this function sets them to true, and they are handed to the top bar actions and the bottom
    // bar.
    val showClearConfirm = remember { mutableStateOf(false) }
    val showSubmitConfirm = remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Stock Count") },
                navigationIcon = { TopBarNavigationIcon(onBack) },
                actions = { TopBarActions(onNavigateToScanner, state, showClearConfirm) }
            )
        },
        bottomBar = { StockCountSummaryContent(state, viewModel, showSubmitConfirm) }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // Done treats the field's text as a typed barcode. Blank text is ignored, and other
            // text is trimmed first, so "  8901234567894 " is looked up as "8901234567894". Focus
            // is cleared in both cases so the field lets go.
            OutlinedTextField(
                value = uiState.searchQuery,
                onValueChange = viewModel::onSearchQueryChanged,
                label = { Text("Search or type a barcode") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = {
                    if (uiState.searchQuery.isNotBlank()) viewModel.onBarcodeScanned(uiState.searchQuery.trim())
                    focusManager.clearFocus()
                }),
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp)
            )
            // The suggestions appear only while the search has results, and the result of
            // SearchResultsContent is invoked at once by the trailing (). In the message line
            // below, the error wins if both an error and a success message are set, and it is
            // drawn in red; tapping the line calls clearMessage.
            if (uiState.searchResults.isNotEmpty()) SearchResultsContent(state, viewModel, focusManager)()
            (uiState.errorMessage ?: uiState.successMessage)?.let { message ->
                Text(
                    message,
                    color = if (uiState.errorMessage != null) RoseDanger else EmeraldGreen,
                    fontSize = 13.sp,
                    modifier = Modifier.fillMaxWidth().clickable(onClick = viewModel::clearMessage).padding(8.dp)
                )
            }
            // The card needs both a summary and submittedSuccessfully; a summary on its own stays
            // hidden.
            uiState.lastAuditSummary?.takeIf { uiState.submittedSuccessfully }?.let { summary ->
                Card(Modifier.fillMaxWidth().padding(8.dp), colors = CardDefaults.cardColors(containerColor = SlateSurface)) {
                    Column(Modifier.padding(12.dp)) {
                        Text("Saved ${summary.auditNo}", fontWeight = FontWeight.Bold)
                        // The net difference is formatted with Locale.US to two decimals, so -12.5
                        // reads ₹-12.50 with a dot, whatever the device locale.
                        Text(
                            "${summary.totalAudited} counted · ${summary.matchedCount} matched · ${summary.mismatchCount} mismatched · " +
                                "₹${"%.2f".format(Locale.US, summary.netDifferenceValue)}",
                            fontSize = 12.sp, color = SlateTextSecondary
                        )
                        // Print and New Session act on the saved audit; New Session calls the same
                        // startNewAuditSession as the Clear confirmation below.
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            OutlinedButton(onClick = viewModel::printDiscrepancyReport) { PrintSlipContent(state) }
                            TextButton(onClick = viewModel::startNewAuditSession) { Text("New Session") }
                        }
                    }
                }
            }
            // The selected index is the enum's ordinal, so the three tabs must stay in the same
            // order as the StockAuditFilterTab constants; reordering one without the other makes
            // the indicator mark the wrong tab.
            TabRow(selectedTabIndex = uiState.activeFilterTab.ordinal) {
                Tab(uiState.activeFilterTab == StockAuditFilterTab.ALL, { viewModel.setFilterTab(StockAuditFilterTab.ALL) }, text = { Text("All (${uiState.totalAudited})") })
                Tab(uiState.activeFilterTab == StockAuditFilterTab.MISMATCH_ONLY, { viewModel.setFilterTab(StockAuditFilterTab.MISMATCH_ONLY) }, text = { Text("Mismatch (${uiState.mismatchCount})") })
                Tab(uiState.activeFilterTab == StockAuditFilterTab.MATCHED_ONLY, { viewModel.setFilterTab(StockAuditFilterTab.MATCHED_ONLY) }, text = { Text("Matched (${uiState.matchedCount})") })
            }
            // Rows are keyed by product id, and LazyColumn rejects a key used twice, so
            // filteredItems must hold each product at most once. The id key also keeps a row's
            // state with its product when the filter changes.
            val items = uiState.filteredItems
            LazyColumn(Modifier.weight(1f)) {
                items(
                    count = items.size,
                    key = KeyAtIndex({ it.product.id }, items),
                    contentType = ContentTypeAtIndex(NullContentType, items)
                ) { index -> StockAuditItemContent(items, viewModel)(this, index) }
                // This trailing item sits inside the LazyColumn, so the auditor, notes and
                // stock-adjust inputs scroll in after the last counted row rather than staying
                // pinned.
                item {
                    Column(Modifier.padding(8.dp)) {
                        OutlinedTextField(uiState.auditorName, viewModel::setAuditorName, label = { Text("Auditor") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                        OutlinedTextField(uiState.notes, viewModel::setNotes, label = { Text("Audit Notes") }, modifier = Modifier.fillMaxWidth())
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("Set stock to the counted values", Modifier.weight(1f))
                            // The same flag decides whether the submit confirmation adds its
                            // sentence about setting stock.
                            Switch(checked = uiState.autoAdjustStock, onCheckedChange = viewModel::setAutoAdjustStock)
                        }
                    }
                }
            }
        }
    }

    // Confirming starts a new session before hiding the dialog; tapping outside or pressing Cancel
    // only hides it.
    if (showClearConfirm.value) {
        AlertDialog(
            onDismissRequest = { showClearConfirm.value = false },
            title = { Text("Clear this count?") },
            text = { Text("All counted rows are removed and a new session starts.") },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.startNewAuditSession()
                    showClearConfirm.value = false
                }) { Text("Clear") }
            },
            dismissButton = { TextButton(onClick = { showClearConfirm.value = false }) { Text("Cancel") } }
        )
    }

    // With 12 rows, 3 of them mismatched and stock adjust on, the text reads "12 items, 3
    // mismatched. Stock will be set to the counted values." The dialog hides right after
    // submitAudit is called, without waiting for any result.
    if (showSubmitConfirm.value) {
        AlertDialog(
            onDismissRequest = { showSubmitConfirm.value = false },
            title = { Text("Save this audit?") },
            text = { Text("${uiState.totalAudited} items, ${uiState.mismatchCount} mismatched." + if (uiState.autoAdjustStock) " Stock will be set to the counted values." else "") },
            confirmButton = {
                Button(onClick = {
                    viewModel.submitAudit()
                    showSubmitConfirm.value = false
                }) { SaveAuditContent(state) }
            },
            dismissButton = { TextButton(onClick = { showSubmitConfirm.value = false }) { Text("Cancel") } }
        )
    }

    // The item is copied to a local so that the null check below smart-casts it; the dialog needs
    // both the show flag and an item.
    val editing = uiState.editingItem
    if (uiState.showItemEditDialog && editing != null) {
        // The fields are keyed on the edited item. A different item reseeds them with its own
        // count and notes, while recompositions for the same item keep what the user typed.
        val countText = remember(editing) { mutableStateOf(editing.countedStock.toString()) }
        val notesText = remember(editing) { mutableStateOf(editing.notes) }
        Dialog(onDismissRequest = viewModel::closeEditItemDialog) {
            Card {
                // Saving writes the count, then the notes, both by the captured item's product id,
                // and only then closes the dialog.
                EditCountDialogContent(editing, countText, notesText, onDismiss = viewModel::closeEditItemDialog) { counted, notes ->
                    viewModel.setCountedStockDirectly(editing.product.id, counted)
                    viewModel.setItemNotes(editing.product.id, notes)
                    viewModel.closeEditItemDialog()
                }
            }
        }
    }
}

/**
 * The whole row is the click target, not just "+ Add". A product with no barcode shows only its
 * system stock, for example "  System: 5".
 */
@Composable
internal fun SearchSuggestionRow(product: ProductDto, onAdd: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onAdd).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(product.name, fontWeight = FontWeight.SemiBold)
            Text("${product.barcode.orEmpty()}  System: ${product.stock}", fontSize = 12.sp, color = SlateTextSecondary)
        }
        Text("+ Add", fontWeight = FontWeight.Bold)
    }
}

/**
 * Draws one counted row with no state of its own; every change goes through the four callbacks.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun StockAuditItemCard(
    item: StockCountItem,
    onIncrement: () -> Unit,
    onDecrement: () -> Unit,
    onEdit: () -> Unit,
    onRemove: () -> Unit
) {
    // "MATCHED" is green and "SURPLUS" has its own color. Every other value, including an unknown
    // or misspelled status, is red.
    val statusColor = when (item.status) {
        "MATCHED" -> EmeraldGreen
        "SURPLUS" -> Color(0xFFD97706)
        else -> RoseDanger
    }
    Card(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp), colors = CardDefaults.cardColors(containerColor = SlateSurface)) {
        Column(Modifier.padding(10.dp)) {
            Text(item.product.name, fontWeight = FontWeight.Bold)
            // Notes are appended after a dot only when they are non-blank, so notes made only of
            // whitespace show nothing.
            Text("System: ${item.systemStock}" + if (item.notes.isNotBlank()) " · ${item.notes}" else "", fontSize = 12.sp, color = SlateTextSecondary)
            StockAuditDiffLabel(item.differenceQty, statusColor)
            // FlowRow wraps the buttons onto further lines when the card is too narrow, which is
            // why ExperimentalLayoutApi is opted into.
            FlowRow {
                TextButton(onClick = onDecrement) { Text("-") }
                StockAuditCountLabel(item)
                TextButton(onClick = onIncrement) { Text("+") }
                TextButton(onClick = onEdit) { Text("Edit") }
                TextButton(onClick = onRemove) { Text("Remove", color = RoseDanger) }
            }
        }
    }
}
