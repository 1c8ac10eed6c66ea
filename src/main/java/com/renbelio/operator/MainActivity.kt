/*
 * Hosts the operator app as a single Compose activity whose navigation graph starts on a splash
 * screen and then makes billing the main destination. Most other screens are reached by pushing
 * routes and leave with popBackStack. Each scanner route shares a view model with the screen that
 * opened it: it looks up that screen's back stack entry and asks Hilt for the view model scoped to
 * it. The scanned value is handed to that view model, and the scanner then pops, so the opening
 * screen sees the result in its own state. This only works when the opening route is still on the
 * back stack beneath the scanner.
 */
package com.renbelio.operator

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.renbelio.operator.ui.navigation.Screen
import com.renbelio.operator.ui.screens.barcodedesigner.BarcodeDesignerScreen
import com.renbelio.operator.ui.screens.barcodedesigner.BarcodeDesignerViewModel
import com.renbelio.operator.ui.screens.billing.BillingScreen
import com.renbelio.operator.ui.screens.billing.BillingViewModel
import com.renbelio.operator.ui.screens.products.ProductsScreen
import com.renbelio.operator.ui.screens.recent.RecentBillsScreen
import com.renbelio.operator.ui.screens.scanner.BarcodeScannerScreen
import com.renbelio.operator.ui.screens.setup.SetupScreen
import com.renbelio.operator.ui.screens.setup.SetupViewModel
import com.renbelio.operator.ui.screens.splash.SplashScreen
import com.renbelio.operator.ui.screens.stockcount.StockCountScreen
import com.renbelio.operator.ui.screens.stockcount.StockCountViewModel
import com.renbelio.operator.ui.theme.RenbeLioOperatorTheme
import com.renbelio.operator.ui.theme.SlateBackground
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    /**
     * The super call comes first because Hilt injection happens in the generated base class's
     * onCreate, before any composable below asks for view models.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            RenbeLioOperatorTheme {
                // Fills the whole window with SlateBackground, so every screen in the nav host
                // sits on it.
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = SlateBackground
                ) {
                    OperatorAppNavHost()
                }
            }
        }
    }
}

@Composable
fun OperatorAppNavHost() {
    // A single controller is remembered across recompositions, and every navigation lambda in the
    // graph uses it.
    val navController = rememberNavController()
    NavHost(navController = navController, startDestination = Screen.Splash.route) {
        composable(Screen.Splash.route) {
            SplashScreen(onNavigateToBilling = {
                navController.navigate(Screen.Billing.route) {
                    // Removing Splash, inclusive of itself, means Back on Billing leaves the app
                    // instead of showing the splash again.
                    popUpTo(Screen.Splash.route) { inclusive = true }
                }
            })
        }

        composable(Screen.Billing.route) { backStackEntry ->
            val billingViewModel: BillingViewModel = hiltViewModel(backStackEntry)
            BillingScreen(
                onNavigateToScanner = { navController.navigate(Screen.Scanner.route) },
                onNavigateToSetup = { navController.navigate(Screen.Setup.route) },
                onNavigateToRecentBills = { navController.navigate(Screen.RecentBills.route) },
                onNavigateToProducts = { navController.navigate(Screen.Products.route) },
                onNavigateToStockCount = { navController.navigate(Screen.StockCount.route) },
                onNavigateToBarcodeDesigner = { navController.navigate(Screen.BarcodeDesigner.route) },
                viewModel = billingViewModel
            )
        }

        composable(Screen.Products.route) {
            ProductsScreen(
                onBack = { navController.popBackStack() },
                onNavigateToBarcodeDesigner = { navController.navigate(Screen.BarcodeDesigner.route) }
            )
        }

        composable(Screen.BarcodeDesigner.route) {
            // With no argument, hiltViewModel uses the current destination's entry as owner, which
            // is the same entry the designer scanner route looks up.
            val barcodeDesignerViewModel: BarcodeDesignerViewModel = hiltViewModel()
            BarcodeDesignerScreen(
                onBack = { navController.popBackStack() },
                onNavigateToScanner = { _ -> 
                    navController.navigate("barcode_designer_scanner")
                },
                viewModel = barcodeDesignerViewModel
            )
        }
        
        composable("barcode_designer_scanner") { backStackEntry ->
            val parentEntry = remember(backStackEntry) {
                navController.getBackStackEntry(Screen.BarcodeDesigner.route)
            }
            val barcodeDesignerViewModel: BarcodeDesignerViewModel = hiltViewModel(parentEntry)
            
            BarcodeScannerScreen(
                onBarcodeScanned = { barcodeValue ->
                    barcodeDesignerViewModel.onBarcodeScanned(barcodeValue)
                    navController.popBackStack()
                },
                onBack = { navController.popBackStack() }
            )
        }

        composable(Screen.StockCount.route) {
            val stockCountViewModel: StockCountViewModel = hiltViewModel()
            StockCountScreen(
                onBack = { navController.popBackStack() },
                onNavigateToScanner = { navController.navigate("stock_count_scanner") },
                viewModel = stockCountViewModel
            )
        }

        composable("stock_count_scanner") { backStackEntry ->
            val parentEntry = remember(backStackEntry) {
                // This follows the designer scanner pattern: the StockCount entry must be below,
                // and its view model receives the scan.
                navController.getBackStackEntry(Screen.StockCount.route)
            }
            val stockCountViewModel: StockCountViewModel = hiltViewModel(parentEntry)
            
            BarcodeScannerScreen(
                onBarcodeScanned = { barcodeValue ->
                    stockCountViewModel.onBarcodeScanned(barcodeValue)
                    navController.popBackStack()
                },
                onBack = { navController.popBackStack() }
            )
        }

        composable(Screen.Setup.route) { backStackEntry ->
            val setupViewModel: SetupViewModel = hiltViewModel(backStackEntry)
            SetupScreen(
                onSetupComplete = {
                    navController.navigate(Screen.Billing.route) {
                        // If Setup was opened from Billing, the stack Billing, Setup becomes a new
                        // Billing alone. The old Billing entry is dropped, so its scoped view
                        // model is cleared and a fresh one is created.
                        popUpTo(Screen.Billing.route) { inclusive = true }
                    }
                },
                onNavigateToSaasSetup = { navController.navigate("qr_setup_scanner") },
                onNavigateToBarcodeDesigner = { navController.navigate(Screen.BarcodeDesigner.route) },
                viewModel = setupViewModel
            )
        }

        composable("qr_setup_scanner") {
            // Retrieve parent entry of Setup route
            val parentEntry = navController.getBackStackEntry(Screen.Setup.route)
            val setupViewModel: SetupViewModel = hiltViewModel(parentEntry)
            
            BarcodeScannerScreen(
                onBarcodeScanned = { qrContent ->
                    setupViewModel.onQrCodeScanned(qrContent)
                    navController.popBackStack()
                },
                onBack = { navController.popBackStack() }
            )
        }

        composable(Screen.Scanner.route) {
            // Scanner is only navigated to from Billing, so the Billing entry sits below it and
            // its view model receives the scanned code.
            val parentEntry = navController.getBackStackEntry(Screen.Billing.route)
            val billingViewModel: BillingViewModel = hiltViewModel(parentEntry)

            BarcodeScannerScreen(
                onBarcodeScanned = { barcodeValue ->
                    billingViewModel.onBarcodeScanned(barcodeValue)
                    navController.popBackStack()
                },
                onBack = { navController.popBackStack() }
            )
        }

        composable(Screen.RecentBills.route) {
            RecentBillsScreen(
                onBack = { navController.popBackStack() }
            )
        }
    }
}
