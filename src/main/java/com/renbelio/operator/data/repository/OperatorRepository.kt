/*
 * OperatorRepository routes the operator app's product, customer, bill, stock-audit and printing
 * requests either to a PC gateway through services from apiFactory or to the local store database,
 * depending on the mode held by appModeManager. In CONNECTED_PC mode a background loop pings the
 * gateway every 12 seconds and writes the outcome into the shared connection health that
 * submitBill reads. The pcIsSourceOfTruth flag decides what remote failures do: stock-audit calls
 * fall back to local data only when it is off, while product lookups only swap their error message
 * when it is on. Printing goes either to the thermal printer service or, as base64 raw bytes, to a
 * named PC printer through the gateway.
 */
package com.renbelio.operator.data.repository

import android.os.Build
import android.util.Base64
import com.renbelio.operator.data.local.AppMode
import com.renbelio.operator.data.local.AppModeManager
import com.renbelio.operator.data.local.ConnectionHealth
import com.renbelio.operator.data.local.LocalBillDetail
import com.renbelio.operator.data.local.LocalStoreDatabase
import com.renbelio.operator.data.local.PrinterConfig
import com.renbelio.operator.data.local.StoreProfile
import com.renbelio.operator.data.model.CreateOperatorBillRequest
import com.renbelio.operator.data.model.CreateOperatorBillResponse
import com.renbelio.operator.data.model.CustomerDto
import com.renbelio.operator.data.model.OperatorBillSummaryDto
import com.renbelio.operator.data.model.OperatorInfoDto
import com.renbelio.operator.data.model.PcPrinterDto
import com.renbelio.operator.data.model.PcRawPrintRequest
import com.renbelio.operator.data.model.ProductDto
import com.renbelio.operator.data.model.StockAuditReportItemDto
import com.renbelio.operator.data.model.StockAuditSessionSummaryDto
import com.renbelio.operator.data.model.StockCountLineDto
import com.renbelio.operator.data.model.SubmitStockAuditRequest
import com.renbelio.operator.data.model.SubmitStockAuditResponse
import com.renbelio.operator.util.ApiFactory
import com.renbelio.operator.util.BluetoothDeviceInfo
import com.renbelio.operator.util.ServerUrlProvider
import com.renbelio.operator.util.ThermalPrinterService
import com.renbelio.operator.util.printBillReceipt
import com.renbelio.operator.util.printFromCreatedBill
import com.renbelio.operator.util.printStockAuditReport
import com.renbelio.operator.util.printTestReceipt
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.NoSuchElementException
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * A singleton, so there is one device identity and at most one health loop for the whole injection
 * graph.
 */
@Singleton
class OperatorRepository @Inject constructor(
    private val apiFactory: ApiFactory,
    val serverUrlProvider: ServerUrlProvider,
    val appModeManager: AppModeManager,
    private val localDb: LocalStoreDatabase,
    private val printerService: ThermalPrinterService
) {
    /**
     * Built once per instance from the device model, with spaces turned into underscores, plus the
     * first 8 characters of a random UUID. A model "Pixel 7" gives "android-Pixel_7-" followed by
     * 8 hex characters, so the ID changes whenever a new instance is made. It is sent with every
     * remote createBill call.
     */
    private val deviceId: String = "android-" + Build.MODEL.replace(" ", "_") + "-" + UUID.randomUUID().toString().take(8)
    /**
     * Sent alongside deviceId with each remote bill submission.
     */
    private val deviceName: String = "Operator-" + Build.MANUFACTURER + " " + Build.MODEL

    /**
     * The SupervisorJob keeps one failed child from cancelling the scope, so the health loop can
     * be stopped and relaunched independently. The IO dispatcher suits its blocking network call.
     */
    private val repositoryScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * The handle startHealthPing checks and stopHealthPing cancels. Clearing it lets the next
     * start launch a fresh loop.
     */
    private var healthPingJob: Job? = null

    val appModeFlow: Flow<AppMode> = appModeManager.appModeFlow
    val connectionHealthFlow: StateFlow<ConnectionHealth> = appModeManager.connectionHealthFlow
    val hasEverConnectedToPcFlow: Flow<Boolean> = appModeManager.hasEverConnectedToPcFlow
    val pcIsSourceOfTruthFlow: Flow<Boolean> = appModeManager.pcIsSourceOfTruthFlow

    fun getAppMode(): AppMode = appModeManager.appMode
    fun getHasEverConnectedToPc(): Boolean = appModeManager.hasEverConnectedToPc
    fun getPcIsSourceOfTruth(): Boolean = appModeManager.pcIsSourceOfTruth

    /**
     * Resumes pinging when the stored mode is already CONNECTED_PC at construction, since
     * setAppMode may never be called in that session.
     */
    init {
        if (getAppMode() == AppMode.CONNECTED_PC) {
            startHealthPing()
        }
    }

    /**
     * Refuses STANDALONE once the device has ever connected to a PC, so that switch is one-way.
     * The new mode is persisted before the ping is started or stopped. Any mode other than
     * CONNECTED_PC stops the loop and resets health to UNKNOWN, so no stale ONLINE or OFFLINE
     * value remains visible.
     */
    suspend fun setAppMode(mode: AppMode) {
        if (mode == AppMode.STANDALONE && appModeManager.hasEverConnectedToPc) {
            throw IllegalStateException("Cannot switch to Standalone mode — this device has been connected to a PC. Use PC Connected mode only.")
        }
        appModeManager.setAppMode(mode)
        if (mode == AppMode.CONNECTED_PC) {
            startHealthPing()
        } else {
            stopHealthPing()
            appModeManager.updateConnectionHealth(ConnectionHealth.UNKNOWN)
        }
    }

    suspend fun markEverConnectedToPc() {
        appModeManager.markEverConnectedToPc()
    }

    suspend fun setPcIsSourceOfTruth(isSource: Boolean) {
        appModeManager.setPcIsSourceOfTruth(isSource)
    }

    fun startHealthPing() {
        // Guards against a second loop when both init and setAppMode start pinging.
        if (healthPingJob?.isActive == true) return
        // Each round sets CHECKING, then ONLINE for a 2xx reply with a body, and OFFLINE for any
        // other reply or any non-cancellation exception. The loop only ends through cancellation.
        healthPingJob = repositoryScope.launch {
            while (true) {
                try {
                    appModeManager.updateConnectionHealth(ConnectionHealth.CHECKING)
                    val api = apiFactory.createService()
                    val response = api.getInfo()
                    if (response.isSuccessful && response.body() != null) {
                        appModeManager.updateConnectionHealth(ConnectionHealth.ONLINE)
                    } else {
                        appModeManager.updateConnectionHealth(ConnectionHealth.OFFLINE)
                    }
                } catch (e: CancellationException) {
                    // Stopped mid-request: setAppMode resets the health itself, so nothing is
                    // written here.
                    throw e
                } catch (_: Exception) {
                    appModeManager.updateConnectionHealth(ConnectionHealth.OFFLINE)
                }
                // Runs after every round, failed ones included. It is also the point where
                // stopHealthPing's cancel takes effect between requests.
                delay(12_000)
            }
        }
    }

    fun stopHealthPing() {
        healthPingJob?.cancel()
        healthPingJob = null
    }

    /**
     * In STANDALONE mode with no testUrl, no network call is made: a synthetic info built from the
     * local store profile is returned, with financialYearId 1, nextBillNo "LOC" and four fixed
     * payment modes. Passing a testUrl forces a real request even in standalone mode, so a server
     * address can be checked before switching.
     */
    suspend fun ping(testUrl: String? = null): Result<OperatorInfoDto> = withContext(Dispatchers.IO) {
        if (getAppMode() == AppMode.STANDALONE && testUrl == null) {
            val profile = localDb.storeProfile
            return@withContext Result.success(
                OperatorInfoDto(
                    shopName = profile.shopName,
                    address = profile.address,
                    phone = profile.phone,
                    gstin = profile.gstin,
                    financialYearId = 1,
                    nextBillNo = "LOC",
                    paymentModes = listOf("CASH", "UPI", "CARD", "CREDIT"),
                    null
                )
            )
        }
        runCatching {
            val api = apiFactory.createService(testUrl)
            val response = api.getInfo()
            if (response.isSuccessful && response.body() != null) {
                response.body()!!
            } else {
                // A failed reply becomes a failure carrying the HTTP code and the error body text,
                // or "Connection failed" when there is no error body.
                throw IllegalStateException("HTTP ${response.code()}: ${response.errorBody()?.string() ?: "Connection failed"}")
            }
        }
    }

    /**
     * Favorite IDs and images are read before the mode check but only used for remote results.
     * Local search results come back exactly as the database returns them.
     */
    suspend fun searchProducts(query: String): Result<List<ProductDto>> = withContext(Dispatchers.IO) {
        val currentMode = appModeManager.appMode
        val favIds = localDb.favoriteProductIds.toSet()
        val favImages = localDb.favoriteImageMap

        if (currentMode == AppMode.STANDALONE) {
            return@withContext Result.success(localDb.searchProducts(query))
        }

        val remoteResult = runCatching {
            val api = apiFactory.createService()
            val response = api.searchProducts(query)
            if (response.isSuccessful) {
                // A 2xx reply with a null body yields an empty list. Each remote product is
                // flagged favorite by ID, and its image is replaced by the locally stored favorite
                // image when one exists.
                response.body().orEmpty().map { p ->
                    p.copy(isFavorite = p.id in favIds, imageUri = favImages[p.id] ?: p.imageUri)
                }
            } else throw IllegalStateException("Failed to search products: ${response.code()}")
        }

        // There is no local fallback here. With the source-of-truth flag on, a remote failure is
        // replaced by the offline message. With it off, the original failure is passed through
        // unchanged.
        val takeFallback = remoteResult.isFailure && appModeManager.pcIsSourceOfTruth
        if (takeFallback) {
            Result.failure(IllegalStateException("⚠ OFFLINE — PC database is unreachable. Cannot fetch products while \"PC as Source of Truth\" is enabled."))
        } else {
            remoteResult
        }
    }

    /**
     * In standalone mode a local miss becomes a NoSuchElementException failure. In connected mode
     * every non-2xx reply or null body is also reported as "not found", server errors included.
     */
    suspend fun getProductByBarcode(barcode: String): Result<ProductDto> = withContext(Dispatchers.IO) {
        if (appModeManager.appMode == AppMode.STANDALONE) {
            val p = localDb.getProductByBarcode(barcode)
            if (p != null) return@withContext Result.success(p)
            else return@withContext Result.failure(NoSuchElementException("Product not found for barcode: $barcode"))
        }

        val remoteResult = runCatching {
            val api = apiFactory.createService()
            val response = api.getProductByBarcode(barcode)
            if (response.isSuccessful && response.body() != null) {
                response.body()!!
            } else {
                throw NoSuchElementException("Product not found for barcode: $barcode")
            }
        }

        // Because HTTP replies are already turned into NoSuchElementException, only thrown errors
        // such as timeouts or parse failures get the offline message. For example, a 404 stays
        // "Product not found", while a connection timeout with the flag on becomes the offline
        // message.
        val takeFallback = remoteResult.isFailure && appModeManager.pcIsSourceOfTruth && remoteResult.exceptionOrNull() !is NoSuchElementException
        if (takeFallback) {
            Result.failure(IllegalStateException("⚠ OFFLINE — PC database is unreachable. Cannot lookup barcode while \"PC as Source of Truth\" is enabled."))
        } else {
            remoteResult
        }
    }

    /**
     * No customers are stored locally, so standalone mode always yields an empty list rather than
     * a failure.
     */
    suspend fun searchCustomers(query: String): Result<List<CustomerDto>> = withContext(Dispatchers.IO) {
        if (appModeManager.appMode == AppMode.STANDALONE) {
            return@withContext Result.success(emptyList())
        }
        runCatching {
            val api = apiFactory.createService()
            val response = api.searchCustomers(query)
            if (response.isSuccessful) {
                response.body().orEmpty()
            } else throw IllegalStateException("Failed to search customers: ${response.code()}")
        }
    }

    suspend fun submitBill(request: CreateOperatorBillRequest): Result<CreateOperatorBillResponse> = withContext(Dispatchers.IO) {
        if (appModeManager.appMode != AppMode.STANDALONE) {
            // This checks the cached health from the ping loop, not a fresh request. CHECKING or
            // UNKNOWN still lets the submission go ahead.
            if (appModeManager.pcIsSourceOfTruth && connectionHealthFlow.value == ConnectionHealth.OFFLINE) {
                return@withContext Result.failure(IllegalStateException("⚠ OFFLINE — Cannot submit bill while PC is unreachable and \"PC as Source of Truth\" is enabled."))
            }

            runCatching {
                val api = apiFactory.createService()
                val response = api.createBill(deviceId, deviceName, request)
                if (response.isSuccessful && response.body() != null) {
                    val res = response.body()!!
                    // A 2xx reply can still carry success=false. That case becomes a failure with
                    // the server's error text, and no auto-print happens.
                    if (!res.success) {
                        throw IllegalStateException(res.error ?: "Gateway rejected bill")
                    }

                    val printerConf = localDb.printerConfig
                    val bluetoothMac = printerConf.bluetoothMac
                    // Auto-print depends only on autoPrint and a non-blank Bluetooth MAC, not on
                    // billPrinterTarget. Print exceptions are swallowed so an accepted bill is
                    // still returned as a success.
                    if (printerConf.autoPrint && !bluetoothMac.isNullOrBlank()) {
                        val profile = localDb.storeProfile
                        try {
                            printerService.printFromCreatedBill(res, request, profile, printerConf)
                        } catch (_: Exception) { /* non-blocking printing */ }
                    }
                    res
                } else {
                    val code = response.code()
                    val errMsg = response.errorBody()?.string() ?: "Submission error"
                    throw IllegalStateException("HTTP $code: $errMsg")
                }
            }
        } else {
            // In standalone mode the bill is created in the local database, and the same
            // auto-print rule follows.
            runCatching {
                val res = localDb.createBill(request)
                val printerConf = localDb.printerConfig
                val bluetoothMac = printerConf.bluetoothMac
                if (printerConf.autoPrint && !bluetoothMac.isNullOrBlank()) {
                    val profile = localDb.storeProfile
                    try {
                        printerService.printFromCreatedBill(res, request, profile, printerConf)
                    } catch (_: Exception) { }
                }
                res
            }
        }
    }

    /**
     * Prints through the printer service unless the target is "PC_PRINTER" with a non-blank PC
     * printer name. In that case a LocalBillDetail is rebuilt from the response and request, then
     * sent as raw bytes to the PC printer.
     */
    suspend fun printCreatedBill(
        response: CreateOperatorBillResponse,
        request: CreateOperatorBillRequest
    ): Result<Boolean> = withContext(Dispatchers.IO) {
        val printerConf = localDb.printerConfig
        val profile = localDb.storeProfile
        val pcPrinterName = printerConf.billPcPrinterName
        if (printerConf.billPrinterTarget != "PC_PRINTER" || pcPrinterName.isNullOrBlank()) {
            printerService.printFromCreatedBill(response, request, profile, printerConf)
        } else {
            // Only 50 and 80 pass through; any other width, for example 76, is formatted as 58.
            val width = when (printerConf.paperWidth) {
                50 -> 50
                80 -> 80
                else -> 58
            }
            // Missing response fields get defaults: billId 0, billNo "LOC", date as now in the
            // device locale, and finalAmount from the request. A null customer name becomes
            // "Walk-in", and itemCount is the number of request lines.
            val localDetail = LocalBillDetail(
                summary = OperatorBillSummaryDto(
                    billId = response.billId ?: 0,
                    billNo = response.billNo ?: "LOC",
                    billType = request.billType,
                    customerId = request.customerId,
                    customerName = request.customerName ?: "Walk-in",
                    billDate = response.billDate ?: SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(
                        Date()
                    ),
                    finalAmount = response.finalAmount ?: request.finalAmount,
                    paidAmount = request.paidAmount,
                    dueAmount = request.dueAmount,
                    paymentMode = request.paymentMode,
                    itemCount = request.lines.size
                ),
                lines = request.lines,
                grossAmount = request.grossAmount,
                discountAmount = request.discountAmount,
                taxAmount = request.taxAmount,
                roundOff = request.roundOff,
                notes = request.notes
            )
            val bytes = printerService.formatBillBytes(localDetail, profile, width)
            // The job title becomes "Bill <billNo>", or "Bill Receipt" when the response has no
            // number.
            printRawPc(pcPrinterName, bytes, "Bill ${response.billNo ?: "Receipt"}")
        }
    }

    /**
     * A 2xx reply with a null body yields an empty list. Unlike the stock-audit calls, a remote
     * failure never falls back to local bills.
     */
    suspend fun getRecentBills(): Result<List<OperatorBillSummaryDto>> = withContext(Dispatchers.IO) {
        if (appModeManager.appMode == AppMode.STANDALONE) {
            return@withContext Result.success(localDb.getRecentBills())
        }
        runCatching {
            val api = apiFactory.createService()
            val response = api.getRecentBills()
            if (response.isSuccessful) {
                response.body().orEmpty()
            } else throw IllegalStateException("Failed to load bills: ${response.code()}")
        }
    }

    /**
     * This and the following product, profile and printer-config wrappers use the local database
     * in every app mode, moving the work onto the IO dispatcher.
     */
    suspend fun getAllLocalProducts(): List<ProductDto> = withContext(Dispatchers.IO) {
        localDb.getAllProducts()
    }

    suspend fun saveLocalProduct(product: ProductDto): Long = withContext(Dispatchers.IO) {
        localDb.saveProduct(product)
    }

    suspend fun updateLocalProduct(product: ProductDto): Int = withContext(Dispatchers.IO) {
        localDb.updateProduct(product)
    }

    suspend fun deleteLocalProduct(id: Int): Int = withContext(Dispatchers.IO) {
        localDb.deleteProduct(id)
    }

    suspend fun getStoreProfile(): StoreProfile = withContext(Dispatchers.IO) {
        localDb.storeProfile
    }

    suspend fun saveStoreProfile(profile: StoreProfile) = withContext(Dispatchers.IO) {
        localDb.saveStoreProfile(profile)
    }

    suspend fun getPrinterConfig(): PrinterConfig = withContext(Dispatchers.IO) {
        localDb.printerConfig
    }

    suspend fun savePrinterConfig(config: PrinterConfig) = withContext(Dispatchers.IO) {
        localDb.savePrinterConfig(config)
    }

    /**
     * In connected mode the full product list is fetched with an empty query and filtered to
     * favorite IDs. If none match, the first 16 products are shown flagged as favorites: for
     * example, favorites {3, 9} against a list lacking both give products 1–16 of the reply. A bad
     * reply or any exception returns the local favorites.
     */
    suspend fun getFavoriteProducts(): List<ProductDto> = withContext(Dispatchers.IO) {
        val currentMode = appModeManager.appMode
        val favoriteIds = localDb.favoriteProductIds.toSet()
        val favImages = localDb.favoriteImageMap

        if (currentMode == AppMode.STANDALONE) {
            return@withContext localDb.favoriteProducts
        }

        val remoteFavs = runCatching {
            val api = apiFactory.createService()
            val response = api.searchProducts("")
            if (response.isSuccessful && response.body() != null) {
                val products = response.body()!!
                products.filter { it.id in favoriteIds }.map { p ->
                    p.copy(isFavorite = true, imageUri = favImages[p.id] ?: p.imageUri)
                }.ifEmpty {
                    products.take(16).map { p -> p.copy(isFavorite = true, imageUri = favImages[p.id] ?: p.imageUri) }
                }
            } else localDb.favoriteProducts
        }.getOrElse { localDb.favoriteProducts }

        remoteFavs
    }

    /**
     * Favorites live only locally. The stored flag and image are what searchProducts and
     * getFavoriteProducts overlay on remote products.
     */
    suspend fun toggleFavoriteProduct(productId: Int, isFav: Boolean) = withContext(Dispatchers.IO) {
        localDb.toggleFavorite(productId, isFav)
    }

    suspend fun setFavoriteProductImage(productId: Int, imageUri: String) = withContext(Dispatchers.IO) {
        localDb.setFavoriteProductImage(productId, imageUri)
    }

    /**
     * Not moved to the IO dispatcher, so this runs on the caller's thread.
     */
    fun getPairedBluetoothDevices(): List<BluetoothDeviceInfo> {
        return printerService.getPairedDevices()
    }

    /**
     * Uses the same target rule as the bill printers: raw test bytes go to the PC printer only
     * when the target is "PC_PRINTER" and a name is set.
     */
    suspend fun printTestReceipt(): Result<Boolean> = withContext(Dispatchers.IO) {
        val printerConf = localDb.printerConfig
        val profile = localDb.storeProfile
        val pcPrinterName = printerConf.billPcPrinterName
        if (printerConf.billPrinterTarget == "PC_PRINTER" && !pcPrinterName.isNullOrBlank()) {
            val bytes = printerService.buildTestReceiptBytes(printerConf, profile)
            printRawPc(pcPrinterName, bytes, "RenbeLio Test Receipt")
        } else {
            printerService.printTestReceipt(printerConf, profile)
        }
    }

    /**
     * The bill is always read from the local database, whatever the mode. An unknown ID fails
     * before any printer settings are read.
     */
    suspend fun printLocalBill(billId: Int): Result<Boolean> = withContext(Dispatchers.IO) {
        val bill = localDb.getBillDetail(billId) ?: return@withContext Result.failure(
            NoSuchElementException("Bill $billId not found in local database")
        )
        val printerConf = localDb.printerConfig
        val profile = localDb.storeProfile
        val pcPrinterName = printerConf.billPcPrinterName
        if (printerConf.billPrinterTarget == "PC_PRINTER" && !pcPrinterName.isNullOrBlank()) {
            // Uses the same width rule as printCreatedBill: 50 and 80 as is, anything else 58.
            val width = when (printerConf.paperWidth) {
                50 -> 50
                80 -> 80
                else -> 58
            }
            val bytes = printerService.formatBillBytes(bill, profile, width)
            printRawPc(pcPrinterName, bytes, "Bill ${bill.summary.billNo}")
        } else {
            printerService.printBillReceipt(bill, profile, printerConf)
        }
    }

    /**
     * Fails immediately in standalone mode, since discovery needs the gateway.
     */
    suspend fun getPcPrinters(): Result<List<PcPrinterDto>> = withContext(Dispatchers.IO) {
        if (appModeManager.appMode == AppMode.STANDALONE) {
            return@withContext Result.failure(IllegalStateException("App is in Standalone Mode. Switch to Connected PC mode in settings to discover PC printers."))
        }
        runCatching {
            val api = apiFactory.createService()
            val response = api.getPcPrinters()
            if (response.isSuccessful && response.body() != null) {
                response.body()!!.printers
            } else {
                throw IllegalStateException("Failed to fetch PC printers: HTTP ${response.code()}")
            }
        }
    }

    /**
     * No mode check is made here, so a call in standalone mode still tries the gateway. The bytes
     * are base64-encoded with NO_WRAP so the encoded text contains no line breaks inside the
     * request body.
     */
    suspend fun printRawPc(printerName: String, data: ByteArray, title: String = "RenbeLio Mobile Print"): Result<Boolean> = withContext(Dispatchers.IO) {
        runCatching {
            val api = apiFactory.createService()
            val bodyRequest = PcRawPrintRequest(
                printerName = printerName,
                base64Data = Base64.encodeToString(data, Base64.NO_WRAP),
                documentTitle = title
            )
            val response = api.printRawPc(bodyRequest)
            if (response.isSuccessful && response.body() != null) {
                val res = response.body()!!
                // A 2xx status alone is not enough: the body's success flag must also be true.
                if (res.success) {
                    true
                } else throw IllegalStateException(res.message.ifBlank { "Gateway printer execution failed" })
            } else {
                throw IllegalStateException("Failed to print via gateway: HTTP ${response.code()}")
            }
        }
    }

    /**
     * Sends bytes straight to the Bluetooth device with this MAC, bypassing the stored printer
     * config.
     */
    suspend fun printRawBluetooth(mac: String, data: ByteArray): Result<Boolean> = withContext(Dispatchers.IO) {
        printerService.printRawBytes(mac, data)
    }

    /**
     * Fetches the full list with an empty query, upserts it in one batch, and returns how many
     * products were received. There is no mode check, so the gateway is always contacted.
     */
    suspend fun syncProductsFromPc(): Result<Int> = withContext(Dispatchers.IO) {
        runCatching {
            val api = apiFactory.createService()
            val response = api.searchProducts("")
            if (response.isSuccessful && response.body() != null) {
                val products = response.body()!!
                localDb.insertOrUpdateBatch(products)
                products.size
            } else throw IllegalStateException("Failed to fetch products from PC: HTTP ${response.code()}")
        }
    }

    /**
     * The source-of-truth flag is read before the request, so a change made mid-request does not
     * alter the fallback. If the remote call fails and the flag is off, the audit is saved locally
     * and the local response is returned instead.
     */
    suspend fun submitStockAudit(request: SubmitStockAuditRequest): Result<SubmitStockAuditResponse> = withContext(Dispatchers.IO) {
        if (appModeManager.appMode == AppMode.STANDALONE) {
            return@withContext runCatching { localDb.saveStockAudit(request) }
        }

        val isSourceOfTruth = appModeManager.pcIsSourceOfTruth
        val remoteResult = runCatching {
            val api = apiFactory.createService()
            val response = api.submitStockAudit(request)
            if (response.isSuccessful && response.body() != null) {
                try {
                    // After the server accepts, a local copy is also saved. Any throwable from
                    // that save is ignored so the server's response is still returned.
                    localDb.saveStockAudit(request)
                } catch (_: Throwable) {}
                response.body()!!
            } else {
                throw IllegalStateException("Server error ${response.code()}: ${response.errorBody()?.string() ?: "Failed to submit audit"}")
            }
        }

        if (remoteResult.isFailure && !isSourceOfTruth) {
            return@withContext runCatching { localDb.saveStockAudit(request) }
        }

        remoteResult
    }

    /**
     * Uses the same pattern as submitStockAudit: local in standalone mode, remote otherwise, and
     * local again on remote failure only when the PC is not the source of truth.
     */
    suspend fun getStockAuditSessions(): Result<List<StockAuditSessionSummaryDto>> = withContext(Dispatchers.IO) {
        if (appModeManager.appMode == AppMode.STANDALONE) {
            return@withContext runCatching { localDb.getStockAuditSessions() }
        }

        val isSourceOfTruth = appModeManager.pcIsSourceOfTruth
        val remoteResult = runCatching {
            val api = apiFactory.createService()
            val response = api.getStockAuditSessions()
            if (response.isSuccessful && response.body() != null) {
                response.body()!!
            } else {
                throw IllegalStateException("Failed to load audit sessions: ${response.code()}")
            }
        }

        if (remoteResult.isFailure && !isSourceOfTruth) {
            return@withContext runCatching { localDb.getStockAuditSessions() }
        }

        remoteResult
    }

    /**
     * A null auditId is passed unchanged to both the gateway and the local query. Fallback follows
     * the same source-of-truth rule as the other audit calls.
     */
    suspend fun getStockAuditMismatches(auditId: Int? = null): Result<List<StockAuditReportItemDto>> = withContext(Dispatchers.IO) {
        if (appModeManager.appMode == AppMode.STANDALONE) {
            return@withContext runCatching { localDb.getStockAuditMismatches(auditId) }
        }

        val isSourceOfTruth = appModeManager.pcIsSourceOfTruth
        val remoteResult = runCatching {
            val api = apiFactory.createService()
            val response = api.getStockAuditMismatches(auditId)
            if (response.isSuccessful && response.body() != null) {
                response.body()!!
            } else {
                throw IllegalStateException("Failed to load audit mismatches: ${response.code()}")
            }
        }

        if (remoteResult.isFailure && !isSourceOfTruth) {
            return@withContext runCatching { localDb.getStockAuditMismatches(auditId) }
        }

        remoteResult
    }

    /**
     * Always prints through the printer service, without consulting billPrinterTarget or the PC
     * printer name.
     */
    suspend fun printStockAuditReport(
        summary: StockAuditSessionSummaryDto,
        items: List<StockCountLineDto>
    ): Result<Boolean> = withContext(Dispatchers.IO) {
        val printerConf = localDb.printerConfig
        val profile = localDb.storeProfile
        printerService.printStockAuditReport(printerConf, summary, items, profile)
    }
}
