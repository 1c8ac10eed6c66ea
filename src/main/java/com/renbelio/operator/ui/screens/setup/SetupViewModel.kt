/*
 * Backs the setup screen: it loads the app mode, PC-connection flags, store profile and printer
 * configuration from the repository into StateFlows the UI observes, and writes each user change
 * back through the repository before updating the matching flow. Server setup runs from
 * updateServerUrl or onQrCodeScanned into testConnection, whose Success state carries the
 * normalized URL that saveAndConnectPc later persists. Bill and barcode printer routing live side
 * by side in one PrinterConfig, and every edit copies the current config so the other fields
 * survive. Results of saves, mode switches and prints surface through one nullable status message,
 * which dismissPrinterMessage clears.
 */
package com.renbelio.operator.ui.screens.setup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renbelio.operator.data.local.AppMode
import com.renbelio.operator.data.local.PrinterConfig
import com.renbelio.operator.data.local.StoreProfile
import com.renbelio.operator.data.model.PcPrinterDto
import com.renbelio.operator.data.repository.OperatorRepository
import com.renbelio.operator.ui.screens.barcodedesigner.BarcodeRenderer
import com.renbelio.operator.ui.screens.barcodedesigner.LabelTemplate
import com.renbelio.operator.util.BluetoothDeviceInfo
import com.renbelio.operator.util.ServerUrlProvider
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Hilt supplies the repository and the URL provider. Several flows below read their first values
 * synchronously in property initializers, and init then reloads them in a coroutine.
 */
@HiltViewModel
class SetupViewModel @Inject constructor(
    private val repository: OperatorRepository,
    private val serverUrlProvider: ServerUrlProvider
) : ViewModel() {

    /**
     * Tracks the server connection test as Idle, Testing, Success or Error. Only a Success state
     * lets saveAndConnectPc persist anything.
     */
    private val _uiState = MutableStateFlow<SetupUiState>(SetupUiState.Idle)
    val uiState: StateFlow<SetupUiState> = _uiState.asStateFlow()

    /**
     * Seeded from the provider's saved base URL. It then holds the user's raw text, which may not
     * be normalized, until testConnection normalizes a copy.
     */
    private val _serverUrl = MutableStateFlow(serverUrlProvider.getBaseUrl())
    val serverUrl = _serverUrl.asStateFlow()

    // Standalone Mode & Sync Settings
    private val _currentMode = MutableStateFlow(repository.getAppMode())
    val currentMode = _currentMode.asStateFlow()

    /**
     * Read synchronously so the UI has a real value before loadSettings finishes.
     */
    private val _hasEverConnectedToPc = MutableStateFlow(repository.getHasEverConnectedToPc())
    val hasEverConnectedToPc = _hasEverConnectedToPc.asStateFlow()

    private val _pcIsSourceOfTruth = MutableStateFlow(repository.getPcIsSourceOfTruth())
    val pcIsSourceOfTruth = _pcIsSourceOfTruth.asStateFlow()

    // Store Profile & Printer Configurations
    private val _storeProfile = MutableStateFlow(StoreProfile())
    val storeProfile = _storeProfile.asStateFlow()

    /**
     * Store profile and printer config start as defaults until loadSettings replaces them with
     * stored values.
     */
    private val _printerConfig = MutableStateFlow(PrinterConfig())
    val printerConfig = _printerConfig.asStateFlow()

    // Scanned Bluetooth paired printer lists
    private val _pairedPrinters = MutableStateFlow<List<BluetoothDeviceInfo>>(emptyList())
    val pairedPrinters = _pairedPrinters.asStateFlow()

    // Fetched PC printer lists
    private val _pcPrinters = MutableStateFlow<List<PcPrinterDto>>(emptyList())
    val pcPrinters = _pcPrinters.asStateFlow()

    /**
     * Set to true when fetchPcPrinters starts, and cleared once its result arrives, on success or
     * failure.
     */
    private val _isLoadingPcPrinters = MutableStateFlow(false)
    val isLoadingPcPrinters = _isLoadingPcPrinters.asStateFlow()

    /**
     * Shared status line for profile saves, printer changes, test prints and rejected mode
     * switches. Null means no message is shown.
     */
    private val _printerStatusMessage = MutableStateFlow<String?>(null)
    val printerStatusMessage = _printerStatusMessage.asStateFlow()

    init {
        loadSettings()
    }

    /**
     * Reads every setting in sequence within one coroutine. PC printers are fetched only when the
     * mode just read is CONNECTED_PC, so a device in another mode does not query the gateway.
     */
    fun loadSettings() {
        viewModelScope.launch {
            _currentMode.value = repository.getAppMode()
            _hasEverConnectedToPc.value = repository.getHasEverConnectedToPc()
            _pcIsSourceOfTruth.value = repository.getPcIsSourceOfTruth()
            _storeProfile.value = repository.getStoreProfile()
            _printerConfig.value = repository.getPrinterConfig()
            refreshPairedPrinters()
            if (_currentMode.value == AppMode.CONNECTED_PC) {
                fetchPcPrinters()
            }
        }
    }

    fun refreshPairedPrinters() {
        _pairedPrinters.value = repository.getPairedBluetoothDevices()
    }

    /**
     * The mode flow changes only after the repository accepts the new mode. An
     * IllegalStateException from setAppMode leaves the current mode as it was and shows its
     * message in the printer status line. Other exceptions are not caught here.
     */
    fun switchMode(mode: AppMode) {
        viewModelScope.launch {
            try {
                repository.setAppMode(mode)
                _currentMode.value = mode
            } catch (e: IllegalStateException) {
                _printerStatusMessage.value = e.message
            }
        }
    }

    /**
     * The repository write comes first, and the flow is updated only after it returns.
     */
    fun togglePcIsSourceOfTruth(enabled: Boolean) {
        viewModelScope.launch {
            repository.setPcIsSourceOfTruth(enabled)
            _pcIsSourceOfTruth.value = enabled
        }
    }

    /**
     * Resetting to Idle stops a Success state for an earlier address from being saved by
     * saveAndConnectPc.
     */
    fun updateServerUrl(url: String) {
        _serverUrl.value = url
        _uiState.value = SetupUiState.Idle
    }

    /**
     * A blank scan is ignored. If normalization throws, the trimmed raw text stays in the field so
     * the user can see and edit it, and an error is shown. If it succeeds, the normalized URL
     * replaces the field and a connection test starts at once.
     */
    fun onQrCodeScanned(qrContent: String) {
        val normalizedInput = qrContent.trim()
        if (normalizedInput.isEmpty()) {
            return
        }
        try {
            val normalized = ServerUrlProvider.normalizeBaseUrl(normalizedInput)
            _serverUrl.value = normalized
            testConnection()
        } catch (e: Exception) {
            _serverUrl.value = normalizedInput
            _uiState.value = SetupUiState.Error(
                e.message ?: "Scanned QR code is not a valid private RenbeLio Gateway address."
            )
        }
    }

    /**
     * The trimmed input is captured before launching, so the staleness check after ping compares
     * against exactly what was tested.
     */
    fun testConnection() {
        val input = _serverUrl.value.trim()
        if (input.isEmpty()) {
            _uiState.value = SetupUiState.Error("Please enter the PC's IP address")
            return
        }

        // Testing is set synchronously so the UI reacts before the network call starts.
        _uiState.value = SetupUiState.Testing
        viewModelScope.launch {
            try {
                // A normalization failure throws inside the try and ends as an Error state, with
                // "Invalid IP address format" used when the exception has no message.
                val normalized = ServerUrlProvider.normalizeBaseUrl(input)
                val result = repository.ping(normalized)
                // An address edited while the test ran makes its result stale: it is dropped.
                if (_serverUrl.value.trim() != input) return@launch
                // Success records the normalized URL rather than the typed text, and that is what
                // saveAndConnectPc saves.
                result.onSuccess { info ->
                    _uiState.value = SetupUiState.Success(info, normalized)
                }
                result.onFailure {
                    _uiState.value = SetupUiState.Error(it.message ?: "Unable to connect to RenbeLio Gateway")
                }
            } catch (e: Exception) {
                _uiState.value = SetupUiState.Error(e.message ?: "Invalid IP address format")
            }
        }
    }

    /**
     * With a successful test, it saves that test's normalized URL, switches to CONNECTED_PC, marks
     * that a PC connection has happened, and calls onSuccess only after all of this. Any other
     * state starts a new test instead, so the caller has to invoke this again once Success
     * appears.
     */
    fun saveAndConnectPc(onSuccess: () -> Unit) {
        val state = _uiState.value
        if (state is SetupUiState.Success) {
            viewModelScope.launch {
                serverUrlProvider.saveUrl(state.normalizedUrl)
                repository.setAppMode(AppMode.CONNECTED_PC)
                repository.markEverConnectedToPc()
                _currentMode.value = AppMode.CONNECTED_PC
                _hasEverConnectedToPc.value = true
                onSuccess()
            }
        } else {
            testConnection()
        }
    }

    /**
     * A blank shop name or footer falls back to a fixed default, and the header text is always the
     * same constant. For example, a shopName of "   " is stored as "My Retail Store".
     */
    fun saveStoreProfile(shopName: String, address: String, phone: String, gstin: String, footerText: String) {
        viewModelScope.launch {
            val profile = StoreProfile(
                shopName = shopName.trim().ifBlank { "My Retail Store" },
                address = address.trim(),
                phone = phone.trim(),
                gstin = gstin.trim(),
                headerText = "RenbeLio Mobile Billing",
                footerText = footerText.trim().ifBlank { "Thank you! Visit again." }
            )
            repository.saveStoreProfile(profile)
            _storeProfile.value = profile
            _printerStatusMessage.value = "Store profile updated successfully!"
        }
    }

    /**
     * Sets the shared bluetoothMac and bluetoothName but leaves billPrinterTarget unchanged,
     * unlike selectBillBluetoothPrinter.
     */
    fun selectPrinter(device: BluetoothDeviceInfo) {
        viewModelScope.launch {
            val newConfig = _printerConfig.value.copy(
                bluetoothMac = device.address,
                bluetoothName = device.name
            )
            repository.savePrinterConfig(newConfig)
            _printerConfig.value = newConfig
            _printerStatusMessage.value = "Selected printer: ${device.name}"
        }
    }

    /**
     * The MAC is trimmed and uppercased, so " aa:bb:cc:dd:ee:ff " becomes "AA:BB:CC:DD:EE:FF".
     * Only emptiness is rejected, and that happens before anything is saved. A blank name becomes
     * "Bluetooth Printer".
     */
    fun setManualPrinter(name: String, mac: String) {
        val cleanMac = mac.trim().uppercase()
        if (cleanMac.isEmpty()) {
            _printerStatusMessage.value = "Printer MAC address cannot be empty"
            return
        }
        viewModelScope.launch {
            val newConfig = _printerConfig.value.copy(
                bluetoothMac = cleanMac,
                bluetoothName = name.trim().ifBlank { "Bluetooth Printer" }
            )
            repository.savePrinterConfig(newConfig)
            _printerConfig.value = newConfig
            _printerStatusMessage.value = "Configured printer: ${newConfig.bluetoothName} ($cleanMac)"
        }
    }

    /**
     * The config is copied inside the coroutine, so whatever config is current at that moment
     * keeps all its other fields.
     */
    fun updatePaperWidth(width: Int) {
        viewModelScope.launch {
            val newConfig = _printerConfig.value.copy(paperWidth = width)
            repository.savePrinterConfig(newConfig)
            _printerConfig.value = newConfig
        }
    }

    fun toggleAutoPrint(enabled: Boolean) {
        viewModelScope.launch {
            val newConfig = _printerConfig.value.copy(autoPrint = enabled)
            repository.savePrinterConfig(newConfig)
            _printerConfig.value = newConfig
        }
    }

    /**
     * The pending message shows at once and is replaced by the success or error text when the
     * result returns.
     */
    fun testPrint() {
        _printerStatusMessage.value = "Sending test receipt to printer..."
        viewModelScope.launch {
            val result = repository.printTestReceipt()
            result.onSuccess {
                _printerStatusMessage.value = "Test print sent successfully!"
            }
            result.onFailure {
                _printerStatusMessage.value = "Print error: ${it.message}"
            }
        }
    }

    /**
     * Only blank bill and barcode PC printer names are filled in, so choices the user already made
     * are never overwritten. Example: with list [A (isDefault, LABEL_BARCODE), B
     * (THERMAL_RECEIPT)] and both names blank, bill gets B and barcode gets A. An empty list gives
     * a null defaultPc, so nothing is saved.
     */
    fun fetchPcPrinters() {
        _isLoadingPcPrinters.value = true
        viewModelScope.launch {
            val result = repository.getPcPrinters()
            result.onSuccess {
                _pcPrinters.value = it
                _isLoadingPcPrinters.value = false
                // Auto-configure defaults if not set
                val config = _printerConfig.value
                // The fallback printer is the first one flagged as default, or the first in the
                // list if none is flagged.
                val defaultPc = it.firstOrNull { dto -> dto.isDefault } ?: it.firstOrNull()
                if (defaultPc != null) {
                    var hasChanges = false
                    var updated = config
                    if (config.billPcPrinterName.isNullOrBlank()) {
                        updated = updated.copy(billPcPrinterName = (it.firstOrNull { dto -> dto.printerType == "THERMAL_RECEIPT" } ?: defaultPc).name)
                        hasChanges = true
                    }
                    if (config.barcodePcPrinterName.isNullOrBlank()) {
                        updated = updated.copy(barcodePcPrinterName = (it.firstOrNull { dto -> dto.printerType == "LABEL_BARCODE" } ?: defaultPc).name)
                        hasChanges = true
                    }
                    // Saving only when a name was filled avoids a repository write on every fetch.
                    if (hasChanges) {
                        repository.savePrinterConfig(updated)
                        _printerConfig.value = updated
                    }
                }
            }
            result.onFailure {
                _isLoadingPcPrinters.value = false
            }
        }
    }

    // --- 2-Printer Save/Update Helpers ---

    fun setBillPrinterTarget(target: String) {
        // The target is written to both printerType and billPrinterTarget so the two fields agree.
        // The message reads "Mobile Bluetooth" for any target other than "PC_PRINTER".
        viewModelScope.launch {
            val newConfig = _printerConfig.value.copy(
                printerType = target,
                billPrinterTarget = target
            )
            repository.savePrinterConfig(newConfig)
            _printerConfig.value = newConfig
            _printerStatusMessage.value = "Bill printer routed to: ${if (target == "PC_PRINTER") "PC Printer" else "Mobile Bluetooth"}"
        }
    }

    /**
     * Uses the same shared bluetoothMac fields as selectPrinter, and also forces the bill target
     * to BLUETOOTH.
     */
    fun selectBillBluetoothPrinter(device: BluetoothDeviceInfo) {
        viewModelScope.launch {
            val newConfig = _printerConfig.value.copy(
                billPrinterTarget = "BLUETOOTH",
                bluetoothMac = device.address,
                bluetoothName = device.name
            )
            repository.savePrinterConfig(newConfig)
            _printerConfig.value = newConfig
            _printerStatusMessage.value = "Bill Printer: ${device.name}"
        }
    }

    /**
     * Choosing a PC printer also switches the bill route to PC_PRINTER, so the name is used right
     * away.
     */
    fun selectBillPcPrinter(printerName: String) {
        viewModelScope.launch {
            val newConfig = _printerConfig.value.copy(
                billPrinterTarget = "PC_PRINTER",
                billPcPrinterName = printerName
            )
            repository.savePrinterConfig(newConfig)
            _printerConfig.value = newConfig
            _printerStatusMessage.value = "Bill PC Printer: $printerName"
        }
    }

    fun setBarcodePrinterTarget(target: String) {
        viewModelScope.launch {
            val newConfig = _printerConfig.value.copy(barcodePrinterTarget = target)
            repository.savePrinterConfig(newConfig)
            _printerConfig.value = newConfig
            _printerStatusMessage.value = "Barcode printer routed to: ${if (target == "PC_PRINTER") "PC Printer" else "Mobile Bluetooth"}"
        }
    }

    /**
     * The barcode printer has its own Bluetooth MAC and name, separate from the bill printer's.
     */
    fun selectBarcodeBluetoothPrinter(device: BluetoothDeviceInfo) {
        viewModelScope.launch {
            val newConfig = _printerConfig.value.copy(
                barcodePrinterTarget = "BLUETOOTH",
                barcodeBluetoothMac = device.address,
                barcodeBluetoothName = device.name
            )
            repository.savePrinterConfig(newConfig)
            _printerConfig.value = newConfig
            _printerStatusMessage.value = "Barcode Printer: ${device.name}"
        }
    }

    /**
     * As with the bill side, naming a PC printer also switches the barcode route to PC_PRINTER.
     */
    fun selectBarcodePcPrinter(printerName: String) {
        viewModelScope.launch {
            val newConfig = _printerConfig.value.copy(
                barcodePrinterTarget = "PC_PRINTER",
                barcodePcPrinterName = printerName
            )
            repository.savePrinterConfig(newConfig)
            _printerConfig.value = newConfig
            _printerStatusMessage.value = "Barcode PC Printer: $printerName"
        }
    }

    /**
     * The config is captured before launching, so edits made during the print do not change where
     * it goes. The PC route is used only when the target is PC_PRINTER and a name is set.
     * Otherwise the label goes over Bluetooth, using the barcode MAC, or the bill printer's MAC
     * when the barcode MAC is null (but not when it is blank).
     */
    fun testPrintBarcode() {
        val config = _printerConfig.value
        _printerStatusMessage.value = "Sending test barcode label..."
        viewModelScope.launch {
            try {
                val template = LabelTemplate.createDefault50x25()
                // Renders one copy of the default 50x25 label template to a TSPL command string.
                val command = BarcodeRenderer.generateTsplCommand(template, 1)
                
                // Send dispatch
                val result: Result<Boolean> =
                    if (config.barcodePrinterTarget == "PC_PRINTER" && !config.barcodePcPrinterName.isNullOrBlank()) {
                        repository.printRawPc(config.barcodePcPrinterName!!, command, "Test Barcode Label")
                    } else {
                        val mac = config.barcodeBluetoothMac ?: config.bluetoothMac
                        if (!mac.isNullOrBlank()) {
                            repository.printRawBluetooth(mac, command)
                        } else {
                            // With no usable MAC, a failure Result is built here so it reaches the
                            // same onFailure message as a real print error.
                            Result.failure(IllegalStateException("No barcode Bluetooth printer configured."))
                        }
                    }
                
                result.onSuccess {
                    _printerStatusMessage.value = "Test barcode label printed successfully!"
                }
                result.onFailure {
                    _printerStatusMessage.value = "Barcode print error: ${it.message}"
                }
            } catch (e: Exception) {
                // This covers exceptions thrown by rendering or by repository calls that throw
                // instead of returning a failed Result.
                _printerStatusMessage.value = "Test barcode error: ${e.message}"
            }
        }
    }

    /**
     * Clearing to null hides the status message until the next action sets a new one.
     */
    fun dismissPrinterMessage() {
        _printerStatusMessage.value = null
    }
}
