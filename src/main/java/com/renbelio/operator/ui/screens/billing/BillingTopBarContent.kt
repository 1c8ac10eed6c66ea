/*
 * Builds the billing screen's top app bar: a title drawn by TopBarTitle from the shared state and
 * view model, a coloured Barcode shortcut, a Recent Bills button, and an overflow menu. The
 * composable holds no navigation logic; every action calls one of the caller's lambdas, except
 * Manage Favourites, which sets the caller-owned showFavManager flag. The menu's open flag is
 * local remembered state, and each menu item clears it before running its action.
 */
package com.renbelio.operator.ui.screens.billing

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.renbelio.operator.ui.theme.IndigoPrimary

/**
 * TopAppBar is an experimental Material3 API, so the opt-in is required for this function to
 * compile without warnings.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BillingTopBarContent(
    state: State<BillingUiState>,
    viewModel: BillingViewModel,
    onOpenBarcodeDesigner: () -> Unit,
    onOpenRecentBills: () -> Unit,
    onOpenProducts: () -> Unit,
    onOpenStockCount: () -> Unit,
    onOpenSetup: () -> Unit,
    showFavManager: MutableState<Boolean>
) {

    // The actions slot lays its children out in a row after the title, in declaration order:
    // Barcode chip, Recent Bills, then the menu button.
    TopAppBar(

        title = {
            TopBarTitle(
                state = state,
                viewModel = viewModel
            )
        },

        actions = {

            // Barcode Designer
            Surface(
                modifier = Modifier
                    .padding(end = 4.dp)
                    .clickable {
                        // Padding comes before clickable in the modifier chain, so the 4dp end gap
                        // is outside the tap area and only the rounded chip responds.
                        onOpenBarcodeDesigner()
                    },
                shape = RoundedCornerShape(14.dp),
                color = Color(0xFF0284C7)
            ) {

                Text(
                    text = "Barcode",
                    color = Color.White,
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp)
                )

            }

            TextButton(
                onClick = onOpenRecentBills,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = Color.White
                ),
                contentPadding = PaddingValues(
                    horizontal = 6.dp
                )
            ) {
                // The button text comes from the current state, while the click goes straight to
                // onOpenRecentBills without checking that state.
                RecentBillsLabel(state)
            }

            val showTopMenu = remember {
                // remember keeps the flag across recompositions, and it starts false so the menu
                // is closed on first display; being plain remember, it is not restored after the
                // activity is recreated.
                mutableStateOf(false)
            }

            Box {

                // Placing the button and the menu in one Box makes the DropdownMenu anchor to the
                // button's position.
                IconButton(
                    onClick = {
                        showTopMenu.value = true
                    }
                ) {

                    Text(
                        text = "☰"
                    )
                }

                // Expansion follows the flag directly; tapping outside or pressing back calls
                // onDismissRequest, which sets it false.
                DropdownMenu(
                    expanded = showTopMenu.value,
                    onDismissRequest = {
                        showTopMenu.value = false
                    }
                ) {
                    // Every item collapses the menu before calling its action, so the menu is
                    // closed whether or not the action leaves this screen.
                    DropdownMenuItem(
                        text = { Text("Open Barcode Designer") },
                        onClick = {
                            showTopMenu.value = false
                            onOpenBarcodeDesigner()
                        },
                        leadingIcon = { Text("▦") }
                    )
                    DropdownMenuItem(
                        text = { Text("Open Products") },
                        onClick = {
                            showTopMenu.value = false
                            onOpenProducts()
                        },
                        leadingIcon = { Text("▤") }
                    )
                    DropdownMenuItem(
                        text = { Text("Stock Count") },
                        onClick = {
                            showTopMenu.value = false
                            onOpenStockCount()
                        },
                        leadingIcon = { Text("#") }
                    )
                    // This item calls no callback; it sets the shared MutableState, and the caller
                    // decides what showing the favourites manager does.
                    DropdownMenuItem(
                        text = { Text("Manage Favourites") },
                        onClick = {
                            showTopMenu.value = false
                            showFavManager.value = true
                        },
                        leadingIcon = { Text("★") }
                    )
                    // Separates Setup from the items above it in the menu.
                    HorizontalDivider()
                    DropdownMenuItem(
                        text = { Text("Setup") },
                        onClick = {
                            showTopMenu.value = false
                            onOpenSetup()
                        },
                        leadingIcon = { Text("⚙") }
                    )
                }
            }
        },

        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = IndigoPrimary
        )
    )
}
