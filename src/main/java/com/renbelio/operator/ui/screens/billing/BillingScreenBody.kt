/*
 * Draws the billing home screen as one vertical column: an offline banner, a search bar, then
 * either search results or a no-results note, header actions, a tab bar and the content of the
 * active tab. BillingScreenBody holds the view model, one BillingUiState snapshot and a set of
 * callbacks, and invoking it inside a composable draws that column. Data is only read from
 * uiState. Cart, tab and favorite actions go to viewModel methods, while dialog flags and the
 * checkout step go through the hoisted callbacks, so that state belongs to the caller.
 */
package com.renbelio.operator.ui.screens.billing

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SignalWifiOff
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renbelio.operator.data.model.ProductDto
import com.renbelio.operator.ui.theme.RoseDanger
import com.renbelio.operator.ui.theme.SlateBackground
import com.renbelio.operator.ui.theme.SlateBorder
import com.renbelio.operator.ui.theme.SlateSurface

/**
 * Holds no mutable state of its own. Every value comes in through the constructor, so a changed
 * uiState or checkoutStep shows only when the caller builds a new instance with the new values.
 */
internal class BillingScreenBody(
    private val viewModel: BillingViewModel,
    private val uiState: BillingUiState,
    private val onOpenScanner: () -> Unit,
    private val onOpenBarcodeDesigner: () -> Unit,
    private val onOpenProducts: () -> Unit,
    private val onOpenStockCount: () -> Unit,
    private val onSetShowFavManager: (Boolean) -> Unit,
    private val onSetProductForPhotoDialog: (ProductDto?) -> Unit,
    private val checkoutStep: Int,
    private val onSetCheckoutStep: (Int) -> Unit,
    private val onSetShowTaxDialog: (Boolean) -> Unit,
) {
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // Background comes before padding in the modifier chain, so the slate colour also fills
        // the inset area while the children sit inside innerPadding.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(SlateBackground)
                .padding(innerPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The red full-width banner sits above the search bar and appears only while the state
            // reports effective offline. It reads that single flag and does nothing else.
            if (uiState.isEffectivelyOffline) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    color = RoseDanger
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center
                    ) {
                        Icon(
                            imageVector = Icons.Default.SignalWifiOff,
                            contentDescription = "Offline",
                            tint = Color.White,
                            modifier = Modifier.size(16.dp)
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = "Offline Mode: Sales will be queued for sync.",
                            color = Color.White,
                            fontWeight = FontWeight.Bold,
                            fontSize = 12.sp
                        )
                    }
                }
            }

            // === Search bar ===
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(0.dp),
                colors = CardDefaults.cardColors(containerColor = SlateSurface),
                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
            ) {
                // rememberUpdatedState wraps uiState in a State whose value is replaced on each
                // recomposition here, so the search bar reads the snapshot from the latest
                // invocation.
                BillingSearchBar(viewModel, rememberUpdatedState(uiState), onOpenScanner)
            }

            // === Search results ===
            if (uiState.searchResults.isNotEmpty()) {
                // Results take priority over the no-results note. Their height is capped at 280dp,
                // so a long list scrolls in its own area and leaves room for the tabs below.
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 280.dp),
                    color = SlateSurface,
                    shadowElevation = 8.dp
                ) {
                    SearchResultsList(viewModel, rememberUpdatedState(uiState))
                }
            } else if (uiState.searchQuery.isNotBlank() && !uiState.isSearching) {
                // Reached only when there are no results, the trimmed query is non-empty and no
                // search is running. A blank query or a search still in progress therefore shows
                // neither the list nor this note.
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 14.dp, vertical = 4.dp),
                    color = SlateSurface,
                    shadowElevation = 2.dp
                ) {
                    NoResultsText(rememberUpdatedState(uiState))
                }
            }

            // === Header actions ===
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                shape = RoundedCornerShape(12.dp),
                color = SlateSurface,
                shadowElevation = 2.dp,
                border = BorderStroke(1.dp, SlateBorder)
            ) {
                // The three navigation callbacks pass straight through. The screen adds no logic
                // around them.
                headerActionsBlock(
                    onOpenBarcodeDesigner = onOpenBarcodeDesigner,
                    onOpenProducts = onOpenProducts,
                    onOpenStockCount = onOpenStockCount
                )
            }

            // === Tab Bar ===
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = SlateSurface
            ) {
                // The badge count sums quantities, not cart lines. Two lines with quantities 3 and
                // 2 give 5, and an empty cart gives 0.
                tabRowBlock(
                    activeTab = uiState.activeTab,
                    viewModel = viewModel,
                    cartItemCount = uiState.cart.sumOf { it.quantity },
                    onOpenBarcodeDesigner = onOpenBarcodeDesigner
                )
            }

            // === Tab Content ===
            when (uiState.activeTab) {
                // The when covers each BillingHomeTab value shown here. In the favorites grid, add
                // and remove change cart quantity, and a long press toggles favorite status
                // through the view model.
                BillingHomeTab.FAVORITES -> {
                    FavoritesGridView(
                        products = uiState.favoriteProducts,
                        uiState = uiState,
                        onAdd = viewModel::incrementProductInCart,
                        onRemove = viewModel::decrementProductInCart,
                        onLongPress = viewModel::toggleFavorite,
                        onEditFavorites = { onSetShowFavManager(true) },
                        onPhotoActionClick = { onSetProductForPhotoDialog(it) }
                    )
                }

                BillingHomeTab.ALL_PRODUCTS -> {
                    // Only this tab receives a loading flag. The favorites grid gets no such flag
                    // and draws whatever favoriteProducts holds.
                    AllProductsListView(
                        products = uiState.storeProducts,
                        uiState = uiState,
                        isLoading = uiState.isLoadingProducts,
                        onAdd = viewModel::incrementProductInCart,
                        onRemove = viewModel::decrementProductInCart,
                        onPhotoActionClick = { onSetProductForPhotoDialog(it) }
                    )
                }

                BillingHomeTab.CART -> {
                    // The checkout step is read from and written back to the caller, so the step
                    // survives even if this body is rebuilt. Opening favorites from the cart
                    // switches tabs through the view model, not a callback.
                    MultiStepCartView(
                        uiState = uiState,
                        checkoutStep = checkoutStep,
                        setCheckoutStep = onSetCheckoutStep,
                        onOpenTaxDialog = { onSetShowTaxDialog(true) },
                        onOpenFavorites = { viewModel.selectTab(BillingHomeTab.FAVORITES) },
                        viewModel = viewModel
                    )
                }
            }
        }
    }
}
