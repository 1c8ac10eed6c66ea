/*
 * Backs the label designer screen: it holds one BarcodeDesignerUiState in a StateFlow, edits the
 * label template inside it, fills the template from product records, saves it to SharedPreferences
 * and sends it to a Bluetooth or PC printer. Most editing methods follow one path: push a snapshot
 * of the current template onto the undo stack, clone the template inside _uiState.update, change
 * the clone and emit a new state carrying it. The init step runs once per ViewModel and loads, in
 * order, the shop name, the saved template, paired devices, printer preferences and any product
 * left in BarcodeDesignerSharedState. Printing works from a single state snapshot, renders it to
 * TSPL or ESC/POS bytes through BarcodeRenderer, and reports the outcome through statusMessage or
 * errorMessage.
 */
package com.renbelio.operator.ui.screens.barcodedesigner

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.renbelio.operator.data.local.LocalStoreDatabase
import com.renbelio.operator.data.model.ProductDto
import com.renbelio.operator.data.repository.OperatorRepository
import com.renbelio.operator.util.ThermalPrinterService
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

@HiltViewModel
class BarcodeDesignerViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val repository: OperatorRepository,
    private val localDb: LocalStoreDatabase,
    private val printerService: ThermalPrinterService
) : ViewModel() {

    /**
     * One Gson instance writes the template in saveTemplate and reads it back in initDesigner, so
     * the stored JSON follows LabelTemplate's field layout.
     */
    private val gson = Gson()
    /**
     * Private preferences file used only for the saved template under the key
     * saved_label_template; initDesigner and saveTemplate must use the same key string.
     */
    private val prefs = context.getSharedPreferences("barcode_designer_prefs", Context.MODE_PRIVATE)

    /**
     * Single source of truth for the screen: every public method changes it through update or
     * reads it through value, and the UI observes uiState.
     */
    private val _uiState = MutableStateFlow(BarcodeDesignerUiState())
    val uiState = _uiState.asStateFlow()

    // Undo stack holding states (up to 20)
    private val undoStack = mutableListOf<LabelTemplate>()

    /**
     * The most recent product search, kept so that a newer query can cancel it.
     */
    private var searchJob: Job? = null

    init {
        // Runs as soon as Hilt builds the ViewModel, so observers first see the empty
        // BarcodeDesignerUiState until the coroutine below fills it in.
        initDesigner()
    }

    private fun initDesigner() {
        // All setup runs in one coroutine on viewModelScope; the database reads switch to
        // Dispatchers.IO, while getPairedDevices is called on the launching dispatcher.
        viewModelScope.launch {
            // Load Shop Name from local DB storeProfile
            val profile = withContext(Dispatchers.IO) { localDb.storeProfile }
            // A blank shop name falls back to the fixed demo name, which then appears on any
            // default template built below.
            val shopName = profile.shopName.ifBlank { "DEMO STORE" }

            // 1. Try to load persisted template
            val savedJson = prefs.getString("saved_label_template", null)
            // A missing, blank or unparseable saved template all produce the same freshly built
            // 50x25 default.
            val loadedTemplate = if (!savedJson.isNullOrBlank()) {
                try {
                    gson.fromJson(savedJson, LabelTemplate::class.java)
                } catch (e: Exception) {
                    LabelTemplate.createDefault50x25(shopName)
                }
            } else {
                LabelTemplate.createDefault50x25(shopName)
            }

            // Auto select the barcode for tactile changes
            val barcodeElement = loadedTemplate.elements.find { it.type == LabelElementType.BARCODE }
            // Selection prefers the first BARCODE element, then the first element of any kind, and
            // is null for a template with no elements.
            val initSelId = barcodeElement?.id ?: loadedTemplate.elements.firstOrNull()?.id

            // Get paired printers
            val paired = printerService.getPairedDevices()

            // Load primary printer target preference
            val loadedConfig = withContext(Dispatchers.IO) { localDb.printerConfig }
            // The printer address falls back in order: the barcode-specific Bluetooth address,
            // then the general Bluetooth address, then the first paired device, and is null if all
            // three are missing.
            val initMac = loadedConfig.barcodeBluetoothMac ?: loadedConfig.bluetoothMac ?: paired.firstOrNull()?.address
            val initPcPrinter = loadedConfig.barcodePcPrinterName

            // The template and printer settings are published together in one update, before any
            // pending product is applied on top of them.
            _uiState.update { it.copy(
                template = loadedTemplate,
                selectedElementId = initSelId,
                printTargetType = loadedConfig.barcodePrinterTarget,
                pairedPrinters = paired,
                selectedPrinterMac = initMac,
                selectedPcPrinterName = initPcPrinter
            ) }

            // Apply a product handed over from another screen
            val sharedProduct = BarcodeDesignerSharedState.pendingProduct
            if (sharedProduct != null) {
                // The product is applied only after the template is in state, because
                // applyProductFromDb edits whatever template the state holds; this also pushes an
                // undo snapshot, so undo then returns to the loaded template.
                applyProductFromDb(sharedProduct)
                // Clearing the shared slot stops the same product from being applied again by a
                // later initialisation.
                BarcodeDesignerSharedState.pendingProduct = null
            }
        }
    }

    // ─── History / Undo ───────────────────────────────────────────────────────
    private fun saveUndoState() {
        // The snapshot holds the template as it was before the caller's change, so every caller
        // here invokes this before its own update.
        val currentCopy = _uiState.value.template.clone()
        // Caps the history at 20 by dropping the oldest entry; a 21st edit discards the first
        // snapshot, so at most 20 steps can be undone.
        if (undoStack.size >= 20) undoStack.removeAt(0)
        undoStack.add(currentCopy)
        _uiState.update { it.copy(canUndo = true) }
    }

    fun undo() {
        if (undoStack.isNotEmpty()) {
            // Pops the newest snapshot and makes it the live template; selectedElementId and the
            // other UI fields are left unchanged.
            val previous = undoStack.removeAt(undoStack.lastIndex)
            // canUndo follows what remains, so it turns false once the last snapshot has been
            // used.
            _uiState.update { it.copy(
                template = previous,
                canUndo = undoStack.isNotEmpty()
            ) }
        }
    }

    // ─── Dimension / Layout Template Controls ─────────────────────────────────
    fun selectPreset(preset: TemplatePreset) {
        // The snapshot is taken before the layout switch, so one undo returns to the previous
        // layout and its content.
        saveUndoState()
        val current = _uiState.value.template
        // Keep text data when changing format
        val shopNameElem = current.elements.find { it.fieldRole == FieldRole.STORE_NAME }
        val productElem = current.elements.find { it.fieldRole == FieldRole.ITEM_NAME }
        val priceElem = current.elements.find { it.fieldRole == FieldRole.MRP }
        val barcodeElem = current.elements.find { it.type == LabelElementType.BARCODE }

        // Texts found by role or type carry over to the new layout; a missing element falls back
        // to the sample value.
        val storeName = shopNameElem?.text ?: "DEMO STORE"
        val itemName = productElem?.text ?: "PAITHANI SAREE"
        val barcode = barcodeElem?.text ?: "123456"
        // The price is read back from the MRP text ("MRP - 99.50/- RS" or "MRP: Rs. 99.50"); a text
        // with no number keeps the builders' 5000.
        val mrp = priceElem?.text?.let { Regex("\\d+(\\.\\d+)?").find(it)?.value?.toDoubleOrNull() } ?: 5000.0

        // The two fixed sizes are rebuilt through the builders, so only store name, item name, MRP
        // and barcode carry over and other elements are dropped; CUSTOM keeps the current elements
        // and size and changes only the preset and name.
        val nextTemplate = when (preset) {
            TemplatePreset.SIZE_50X25 -> LabelTemplate.createDefault50x25(storeName, itemName, mrp = mrp, barcode = barcode)
            TemplatePreset.SIZE_38X25 -> LabelTemplate.createDefault38x25(storeName, itemName, mrp = mrp, barcode = barcode)
            TemplatePreset.CUSTOM -> current.copy(preset = TemplatePreset.CUSTOM, name = "Custom Layout")
        }

        // Selection moves to the barcode element of the resulting template, or becomes null if it
        // has none.
        _uiState.update { it.copy(
            template = nextTemplate,
            selectedElementId = nextTemplate.elements.find { e -> e.type == LabelElementType.BARCODE }?.id
        ) }
    }

    fun updateCustomSize(widthMm: Float, heightMm: Float) {
        saveUndoState()
        _uiState.update { state ->
            val copy = state.template.clone()
            // Width is held to 20..120 mm and height to 15..120 mm; a request of 10 x 200 becomes
            // 20 x 120. Elements are not moved or resized here.
            copy.widthMm = widthMm.coerceIn(20f, 120f)
            copy.heightMm = heightMm.coerceIn(15f, 120f)
            // Any manual size change marks the template as CUSTOM.
            copy.preset = TemplatePreset.CUSTOM
            state.copy(template = copy)
        }
    }

    // ─── Element Select / Add / Delete / Update ──────────────────────────────
    fun selectElement(id: String?) {
        // Only the id is stored; editors that read selectedElementId find no element for a null or
        // unknown id.
        _uiState.update { it.copy(selectedElementId = id) }
    }

    fun selectAll() {
        // Sets only the multi-select flag; no ids are collected here, and the editing methods
        // still act on selectedElementId alone.
        _uiState.update { it.copy(isMultiSelect = true) }
    }

    fun setSingleSelect() {
        _uiState.update { it.copy(isMultiSelect = false) }
    }

    fun updateElementPosition(id: String, xMm: Float, yMm: Float) {
        saveUndoState()
        _uiState.update { state ->
            val copy = state.template.clone()
            val target = copy.elements.find { it.id == id }
            if (target != null) {
                // x is kept between 0 and the label width minus the element width; a 30 mm element
                // on a 50 mm label accepts x up to 20, so a request of 25 gives 20. An element
                // wider than the label gets an upper bound of 0 and is pinned to the left edge.
                target.xMm = xMm.coerceIn(0f, (copy.widthMm - target.widthMm).coerceAtLeast(0f))
                target.yMm = yMm.coerceIn(0f, (copy.heightMm - target.heightMm).coerceAtLeast(0f))
                // Only a found element produces a new state; otherwise update returns the current
                // state as it is.
                return@update state.copy(template = copy)
            }
            state
        }
    }

    fun updateElementSize(id: String, widthMm: Float, heightMm: Float) {
        saveUndoState()
        _uiState.update { state ->
            val copy = state.template.clone()
            val target = copy.elements.find { it.id == id }
            if (target != null) {
                // The size may only grow to the label edge from the element's current position:
                // with a 50mm label and x = 5, the width stays within 2..45. A label shrunk below
                // the element still allows the 2mm minimum.
                target.widthMm = widthMm.coerceIn(2f, (copy.widthMm - target.xMm).coerceAtLeast(2f))
                target.heightMm = heightMm.coerceIn(2f, (copy.heightMm - target.yMm).coerceAtLeast(2f))
                return@update state.copy(template = copy)
            }
            state
        }
    }

    fun nudgeSelected(dxMm: Float, dyMm: Float) {
        // With nothing selected, the method returns before taking an undo snapshot.
        val sid = _uiState.value.selectedElementId ?: return
        saveUndoState()
        _uiState.update { state ->
            val copy = state.template.clone()
            val target = copy.elements.find { it.id == sid }
            if (target != null) {
                // Applies the same clamping as updateElementPosition to the shifted position; an x
                // of 19 nudged by +2, with a 30 mm element on a 50 mm label, stops at 20.
                target.xMm = (target.xMm + dxMm).coerceIn(0f, (copy.widthMm - target.widthMm).coerceAtLeast(0f))
                target.yMm = (target.yMm + dyMm).coerceIn(0f, (copy.heightMm - target.heightMm).coerceAtLeast(0f))
                return@update state.copy(template = copy)
            }
            state
        }
    }

    fun updateSelectedText(newText: String) {
        // No undo snapshot is taken here, so text typed this way does not use up entries in the
        // 20-entry history.
        val sid = _uiState.value.selectedElementId ?: return
        _uiState.update { state ->
            val copy = state.template.clone()
            val target = copy.elements.find { it.id == sid }
            if (target != null) {
                target.text = newText
                return@update state.copy(template = copy)
            }
            state
        }
    }

    fun updateElementProperties(
        id: String,
        text: String,
        fontSizeSp: Float,
        isBold: Boolean,
        alignment: TextAlignment,
        barcodeFormat: BarcodeFormat,
        showBarcodeText: Boolean,
        isInverted: Boolean,
        iconName: String
    ) {
        // All listed properties are written at once whatever the element type, and one undo step
        // covers the whole set.
        saveUndoState()
        _uiState.update { state ->
            val copy = state.template.clone()
            val target = copy.elements.find { it.id == id }
            if (target != null) {
                target.text = text
                target.fontSizeSp = fontSizeSp
                target.isBold = isBold
                target.alignment = alignment
                target.barcodeFormat = barcodeFormat
                target.showBarcodeText = showBarcodeText
                target.isInverted = isInverted
                target.iconName = iconName
                // A successful edit also closes the properties sheet and the icon picker; an
                // unknown id leaves both open.
                return@update state.copy(
                    template = copy,
                    isPropertiesOpen = false,
                    isIconPickerOpen = false
                )
            }
            state
        }
    }

    fun addElement(type: LabelElementType) {
        saveUndoState()
        // Each type gets a fixed starting box in millimetres, not checked against the current
        // label size the way move and resize are.
        val newElem = when (type) {
            LabelElementType.TEXT -> LabelElement(
                type = LabelElementType.TEXT,
                text = "NEW TEXT",
                xMm = 5f,
                yMm = 10f,
                widthMm = 25f,
                heightMm = 4.5f,
                fontSizeSp = 10f,
                isBold = true
            )
            LabelElementType.BARCODE -> LabelElement(
                type = LabelElementType.BARCODE,
                text = "123456",
                xMm = 5f,
                yMm = 15f,
                widthMm = 30f,
                heightMm = 7f,
                barcodeFormat = BarcodeFormat.CODE_128,
                showBarcodeText = true
            )
            LabelElementType.QR_CODE -> LabelElement(
                type = LabelElementType.QR_CODE,
                text = "https://shop.example",
                xMm = 5f,
                yMm = 5f,
                widthMm = 12f,
                heightMm = 12f
            )
            LabelElementType.ICON_CLIPART -> LabelElement(
                type = LabelElementType.ICON_CLIPART,
                iconName = "sale_badge",
                xMm = 25f,
                yMm = 5f,
                widthMm = 10f,
                heightMm = 10f
            )
            // The frame sits 0.5 mm inside every edge: on a 50 x 25 label it starts at 0.5, 0.5
            // and measures 49 x 24.
            LabelElementType.BORDER_FRAME -> LabelElement(
                type = LabelElementType.BORDER_FRAME,
                xMm = 0.5f,
                yMm = 0.5f,
                widthMm = _uiState.value.template.widthMm - 1f,
                heightMm = _uiState.value.template.heightMm - 1f
            )
            // The line leaves a 2 mm margin at each end: on a 50 mm label it starts at x = 2 and
            // is 46 mm long.
            LabelElementType.LINE -> LabelElement(
                type = LabelElementType.LINE,
                xMm = 2f,
                yMm = 12f,
                widthMm = _uiState.value.template.widthMm - 4f,
                heightMm = 1f
            )
        }
        _uiState.update { state ->
            val copy = state.template.clone()
            // The new element goes to the end of the list and becomes the selection, using the id
            // that LabelElement assigns itself.
            copy.elements.add(newElem)
            state.copy(
                template = copy,
                selectedElementId = newElem.id
            )
        }
    }

    fun removeSelectedElement() {
        val sid = _uiState.value.selectedElementId ?: return
        saveUndoState()
        _uiState.update { state ->
            val copy = state.template.clone()
            // removeAll drops every element that has this id.
            copy.elements.removeAll { it.id == sid }
            // Selection passes to the first remaining element, or to null once the label is empty,
            // which stops nudging and deleting until something is selected.
            val nextSelId = copy.elements.firstOrNull()?.id
            state.copy(
                template = copy,
                selectedElementId = nextSelId,
                isPropertiesOpen = false
            )
        }
    }

    // ─── Real-Time Database Search ────────────────────────────────────────────
    fun openDbSearch() {
        _uiState.update { it.copy(isDbSearchOpen = true) }
        // Opening the search runs an empty query straight away, so the list is filled before the
        // user types.
        searchDbProducts("")
    }

    fun closeDbSearch() {
        _uiState.update { it.copy(isDbSearchOpen = false) }
    }

    fun searchDbProducts(query: String) {
        // Query text and the spinner are set before the request starts, so the field shows the
        // typed text while a slower search is still pending.
        _uiState.update { it.copy(dbSearchQuery = query, isSearchingDb = true) }
        // Cancelling the previous search drops its reply, so an older query never overwrites the
        // results of the latest one.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            val res = repository.searchProducts(query)
            if (res.isSuccess) {
                _uiState.update { it.copy(dbSearchResults = res.getOrThrow(), isSearchingDb = false) }
            }
            // A failure empties the result list, stops the spinner and reports the error's
            // message.
            res.exceptionOrNull()?.let { err ->
                _uiState.update { it.copy(dbSearchResults = emptyList(), isSearchingDb = false, errorMessage = "Failed to query products from PC DB: ${err.message}") }
            }
        }
    }

    /**
     * Maps Product data to labels, completely rebuilding MRP texts:
     * MRP - xxx/- RS
     */
    fun applyProductFromDb(product: ProductDto) {
        saveUndoState()
        _uiState.update { state ->
            val copy = state.template.clone()
            var hasItemName = false
            var hasBarcode = false

            // MRP is used when it is positive; a zero or negative MRP falls back to the selling
            // price.
            val priceVal = if (product.mrp > 0.0) product.mrp else product.price
            // Whole prices drop the decimals and other prices show two places: 250.0 gives "MRP -
            // 250/- RS" and 99.5 gives "MRP - 99.50/- RS".
            val priceStr = if ((priceVal % 1.0) == 0.0) priceVal.toLong().toString() else String.format("%.2f", priceVal)
            val priceText = "MRP - $priceStr/- RS"
            // A product with a null or blank barcode is labelled with its id instead; id 42 gives
            // the text 42.
            val matchingBarcodeText = if (product.barcode.isNullOrBlank()) product.id.toString() else product.barcode

            // Every element that has a matching role is updated, so duplicate ITEM_NAME or MRP
            // elements all receive the value.
            copy.elements.forEach { e ->
                when (e.fieldRole) {
                    FieldRole.ITEM_NAME -> {
                        e.text = product.name
                        hasItemName = true
                    }
                    FieldRole.MRP -> {
                        e.text = priceText
                    }
                    FieldRole.BARCODE -> {
                        e.text = matchingBarcodeText
                        hasBarcode = true
                    }
                    else -> {}
                }
            }

            // Fallback: If name/barcode elements were deleted, assign the values to a generic text / barcode element
            if (!hasItemName) {
                // The fallback takes the first TEXT element that is not the store name and gives
                // it the ITEM_NAME role, so later applies find it by role.
                val firstGen = copy.elements.find { it.type == LabelElementType.TEXT && it.fieldRole != FieldRole.STORE_NAME }
                if (firstGen != null) {
                    firstGen.text = product.name
                    firstGen.fieldRole = FieldRole.ITEM_NAME
                }
            }
            if (!hasBarcode) {
                // In the same way, the first BARCODE element takes the code and the BARCODE role;
                // if no such element exists, the code is not placed anywhere.
                val bcEl = copy.elements.find { it.type == LabelElementType.BARCODE }
                if (bcEl != null) {
                    bcEl.text = matchingBarcodeText
                    bcEl.fieldRole = FieldRole.BARCODE
                }
            }

            // The search dialog closes, and the status message names the product and the code that
            // was used.
            state.copy(
                template = copy,
                isDbSearchOpen = false,
                statusMessage = "Loaded '${product.name}' (Barcode: $matchingBarcodeText)"
            )
        }
    }

    /**
     * Loads the product matching a scanned code, or puts the code on the barcode element if the lookup fails.
     */
    fun onBarcodeScanned(scannedCode: String) {
        viewModelScope.launch {
            // On success, the found product fills the template just as if it had been chosen from
            // the search list.
            val res = repository.getProductByBarcode(scannedCode)
            if (res.isSuccess) {
                applyProductFromDb(res.getOrThrow())
            }
            // Lookup failed? Just assign the code directly to the Barcode element
            if (res.exceptionOrNull() != null) {
                // This direct assignment takes no undo snapshot and leaves the element's role
                // unchanged; the status message is set even when the template has no barcode
                // element.
                _uiState.update { state ->
                    val copy = state.template.clone()
                    val targetBc = copy.elements.find { it.type == LabelElementType.BARCODE }
                    if (targetBc != null) {
                        targetBc.text = scannedCode
                    }
                    state.copy(
                        template = copy,
                        statusMessage = "Barcode set to $scannedCode"
                    )
                }
            }
        }
    }

    // ─── Persist / Configure Overlays ────────────────────────────────────────
    fun saveTemplate() {
        val currentState = _uiState.value.template
        // Serialises the current template to JSON; apply() writes the preferences asynchronously,
        // and initDesigner reads the same key on the next start.
        val jsonStr = gson.toJson(currentState)
        prefs.edit().putString("saved_label_template", jsonStr).apply()
        _uiState.update { it.copy(statusMessage = "Label Template Saved Successfully!") }
    }

    /**
     * These toggles only flip dialog flags; updateElementProperties also clears both flags after a
     * successful edit.
     */
    fun openProperties() = _uiState.update { it.copy(isPropertiesOpen = true) }
    fun closeProperties() = _uiState.update { it.copy(isPropertiesOpen = false) }

    fun openIconPicker() = _uiState.update { it.copy(isIconPickerOpen = true) }
    fun closeIconPicker() = _uiState.update { it.copy(isIconPickerOpen = false) }

    fun openPrintDialog() {
        // Load stored config and fetch PC printers when the dialog opens
        val paired = printerService.getPairedDevices()
        viewModelScope.launch {
            val config = withContext(Dispatchers.IO) { localDb.printerConfig }
            val targetType = config.barcodePrinterTarget
            val initMac = config.barcodeBluetoothMac ?: config.bluetoothMac ?: paired.firstOrNull()?.address
            val pcName = config.barcodePcPrinterName

            // Choices already made on this screen take priority over stored config: ?: keeps the
            // current address or PC printer name and uses the stored one only when the current
            // value is null. The target type, however, is always reset to the stored value.
            _uiState.update { it.copy(
                isPrintDialogOpen = true,
                printTargetType = targetType,
                pairedPrinters = paired,
                selectedPrinterMac = it.selectedPrinterMac ?: initMac,
                selectedPcPrinterName = it.selectedPcPrinterName ?: pcName,
                isLoadingPcPrinters = true
            )}

            // Fetch PC printers
            val pcRes = repository.getPcPrinters()
            if (pcRes.isSuccess) {
                val list = pcRes.getOrThrow()
                // With no PC printer chosen yet, the first printer whose printerType is
                // LABEL_BARCODE is preferred, then the first in the list; an empty list leaves the
                // choice null.
                _uiState.update { it.copy(
                    pcPrinters = list,
                    isLoadingPcPrinters = false,
                    selectedPcPrinterName = it.selectedPcPrinterName ?: list.find { p -> p.printerType == "LABEL_BARCODE" }?.name ?: list.firstOrNull()?.name
                ) }
            }
            // On failure only the loading flag is cleared; the previous pcPrinters list stays, and
            // no error message is shown.
            if (pcRes.exceptionOrNull() != null) {
                _uiState.update { it.copy(isLoadingPcPrinters = false) }
            }
        }
    }

    fun closePrintDialog() = _uiState.update { it.copy(isPrintDialogOpen = false) }

    fun setPrintTargetType(target: String) = _uiState.update { it.copy(printTargetType = target) }
    /**
     * Copies are clamped to 1..100, so 0 becomes 1 and 250 becomes 100.
     */
    fun setPrintCopies(copies: Int) = _uiState.update { it.copy(printCopies = copies.coerceIn(1, 100)) }
    /**
     * Any value other than TSPL makes printLabel send ESC/POS raster data.
     */
    fun setPrintProtocol(protocol: String) = _uiState.update { it.copy(printProtocol = protocol) }
    fun setSelectedPrinterMac(mac: String) = _uiState.update { it.copy(selectedPrinterMac = mac) }
    fun setSelectedPcPrinterName(name: String) = _uiState.update { it.copy(selectedPcPrinterName = name) }
    /**
     * Clears the status message and the error message together.
     */
    fun clearStatus() = _uiState.update { it.copy(statusMessage = null, errorMessage = null) }

    // ─── Printer Execute Engine ctrl ──────────────────────────────────────────
    fun printLabel() {
        // One state snapshot drives the whole print, so edits made while the job runs do not
        // change what is sent.
        val state = _uiState.value
        // Only PC_PRINTER selects the PC path; any other target value is handled as Bluetooth and
        // needs a selected address.
        if (state.printTargetType == "PC_PRINTER") {
            if (state.selectedPcPrinterName.isNullOrBlank()) {
                _uiState.update { it.copy(errorMessage = "Please select a PC connected printer.") }
                return
            }
        } else {
            if (state.selectedPrinterMac.isNullOrBlank()) {
                _uiState.update { it.copy(errorMessage = "Please select a paired Bluetooth printer.") }
                return
            }
        }

        // isPrinting is set before the coroutine starts and is reset in both outcome branches
        // below; any earlier error is cleared.
        _uiState.update { it.copy(isPrinting = true, errorMessage = null) }

        viewModelScope.launch {
            val templateToPrint = state.template
            val copies = state.printCopies
            // The copy count is handed to the renderer, and the resulting bytes are sent in a
            // single call.
            val cmdBytes = if (state.printProtocol == "TSPL") {
                BarcodeRenderer.generateTsplCommand(templateToPrint, copies)
            } else {
                BarcodeRenderer.generateEscPosRaster(templateToPrint, copies)
            }

            val result = if (state.printTargetType == "PC_PRINTER") {
                // The !! relies on the blank check above, which ran on this same snapshot.
                val printer = state.selectedPcPrinterName!!
                val docTitle = "Barcode Label - ${templateToPrint.name}"
                repository.printRawPc(printer, cmdBytes, docTitle)
            } else {
                val mac = state.selectedPrinterMac!!
                printerService.printRawBytes(mac, cmdBytes)
            }

            // Success closes the print dialog; failure keeps it open with isPrinting cleared so
            // the user can retry.
            result.onSuccess {
                val modeLabel = if (state.printTargetType == "PC_PRINTER") "🖥️ PC: ${state.selectedPcPrinterName}" else "📱 Bluetooth"
                _uiState.update { it.copy(
                    isPrinting = false,
                    isPrintDialogOpen = false,
                    statusMessage = "Printed $copies label(s) via $modeLabel successfully!"
                ) }
            }.onFailure { err ->
                _uiState.update { it.copy(
                    isPrinting = false,
                    errorMessage = "Print failed: ${err.message}"
                ) }
            }
        }
    }
}
