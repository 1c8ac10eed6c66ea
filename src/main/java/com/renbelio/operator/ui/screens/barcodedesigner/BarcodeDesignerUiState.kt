/*
 * Holds one immutable snapshot of the barcode designer screen: the label template being edited,
 * the element selection, the product database search, which dialogs are open, the printer target
 * and print job progress, and status or error text. Being a data class, each change is made by
 * copying with new field values.
 */
package com.renbelio.operator.ui.screens.barcodedesigner

import com.renbelio.operator.data.model.PcPrinterDto
import com.renbelio.operator.data.model.ProductDto
import com.renbelio.operator.util.BluetoothDeviceInfo

/**
 * Defaults give the createDefault50x25 template, a Bluetooth target, the TSPL protocol and one
 * copy; the printer MAC and PC printer name stay null until chosen.
 */
data class BarcodeDesignerUiState(
    val template: LabelTemplate = LabelTemplate.createDefault50x25(),
    val selectedElementId: String? = null,
    val isMultiSelect: Boolean = false,
    val canUndo: Boolean = false,
    
    // Database Search
    val isDbSearchOpen: Boolean = false,
    val dbSearchQuery: String = "",
    val dbSearchResults: List<ProductDto> = emptyList(),
    val isSearchingDb: Boolean = false,
    
    // UI Dialog States
    val isPropertiesOpen: Boolean = false,
    val isIconPickerOpen: Boolean = false,
    val isPrintDialogOpen: Boolean = false,
    
    // Hardware State
    val printTargetType: String = "BLUETOOTH",
    val pairedPrinters: List<BluetoothDeviceInfo> = emptyList(),
    val selectedPrinterMac: String? = null,
    val pcPrinters: List<PcPrinterDto> = emptyList(),
    val selectedPcPrinterName: String? = null,
    val isLoadingPcPrinters: Boolean = false,
    val printCopies: Int = 1,
    val printProtocol: String = "TSPL",
    val isPrinting: Boolean = false,
    
    // Status messages
    val statusMessage: String? = null,
    val errorMessage: String? = null
)
