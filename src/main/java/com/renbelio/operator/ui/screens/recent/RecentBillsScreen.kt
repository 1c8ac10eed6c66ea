/*
 * Lists recent bills as a three-state screen driven by the view model's uiState. It shows a
 * spinner while Loading, the message and a Retry button that calls loadBills on Error, or one card
 * per bill on Success. In STANDALONE mode each card also offers Reprint, which passes the bill's
 * id to reprintBill. Print outcomes arrive on a separate printMessage flow and appear as an OK
 * dialog over whatever state is showing.
 */
package com.renbelio.operator.ui.screens.recent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.renbelio.operator.data.local.AppMode
import com.renbelio.operator.ui.theme.RoseDanger
import com.renbelio.operator.ui.theme.SlateTextSecondary
import java.util.Locale

/**
 * TopAppBar is an experimental Material 3 API, hence the opt-in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RecentBillsScreen(onBack: () -> Unit, viewModel: RecentBillsViewModel = hiltViewModel()) {
    // Both flows are read through property delegates, so each change recomposes the screen.
    val uiState by viewModel.uiState.collectAsState()
    // printMessage is collected separately from uiState, so a print result can be shown without
    // changing the list state.
    val printMessage by viewModel.printMessage.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Recent Bills") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                }
            )
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding), horizontalAlignment = Alignment.CenterHorizontally) {
            // Binding to a local val lets the is branches smart-cast state. A delegated property
            // cannot be smart-cast.
            when (val state = uiState) {
                RecentBillsUiState.Loading -> CircularProgressIndicator(Modifier.padding(24.dp))
                is RecentBillsUiState.Error -> {
                    // The Error branch shows only the message and Retry; nothing else of the list
                    // is kept on screen.
                    Text(state.message, color = RoseDanger, modifier = Modifier.padding(16.dp))
                    Button(onClick = viewModel::loadBills) { Text("Retry") }
                }
                is RecentBillsUiState.Success -> {
                    // An empty Success shows this text and still composes the empty LazyColumn
                    // beneath it.
                    if (state.bills.isEmpty()) Text("No bills yet", color = SlateTextSecondary, modifier = Modifier.padding(24.dp))
                    LazyColumn(contentPadding = PaddingValues(10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Bills are keyed by billId, which must be unique within the list for
                        // LazyColumn.
                        items(state.bills, key = { it.billId }) { bill ->
                            Card(Modifier.fillMaxWidth()) {
                                Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                                    Column(Modifier.weight(1f)) {
                                        Text(bill.billNo, fontWeight = FontWeight.Bold)
                                        // billDate and customerName are printed as they are,
                                        // without any formatting here.
                                        Text("${bill.billDate} · ${bill.customerName}", fontSize = 12.sp, color = SlateTextSecondary)
                                        // A finalAmount of 1499.5 shows as "₹1499.50", followed by
                                        // the payment mode. Locale.US keeps the dot separator.
                                        Text("₹${"%.2f".format(Locale.US, bill.finalAmount)} · ${bill.paymentMode}", fontSize = 13.sp)
                                    }
                                    // Reprint reads the bill from the local store.
                                    if (viewModel.appMode == AppMode.STANDALONE) {
                                        TextButton(onClick = { viewModel.reprintBill(bill.billId) }) { Text("Reprint") }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    // The dialog sits outside the Scaffold, so it overlays any state. It stays up until
    // dismissPrintMessage leaves printMessage null.
    printMessage?.let { message ->
        AlertDialog(
            onDismissRequest = viewModel::dismissPrintMessage,
            text = { Text(message) },
            confirmButton = { TextButton(onClick = viewModel::dismissPrintMessage) { Text("OK") } }
        )
    }
}
