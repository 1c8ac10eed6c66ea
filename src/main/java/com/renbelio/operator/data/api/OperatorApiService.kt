/*
 * Declares the operator HTTP endpoints as a Retrofit interface, with relative paths resolved
 * against the Retrofit base URL. Every call is a suspend function returning Response, so a non-2xx
 * status does not throw; callers read the status code and body themselves. The endpoints cover
 * product and customer lookup, bill creation and history, printing through the PC's printers, and
 * stock audit submission and reports. Optional limits have defaults, so callers usually pass only
 * the search text or body.
 */
package com.renbelio.operator.data.api

import com.renbelio.operator.data.model.CreateOperatorBillRequest
import com.renbelio.operator.data.model.CreateOperatorBillResponse
import com.renbelio.operator.data.model.CustomerDto
import com.renbelio.operator.data.model.OperatorBillSummaryDto
import com.renbelio.operator.data.model.OperatorInfoDto
import com.renbelio.operator.data.model.PcPrintResult
import com.renbelio.operator.data.model.PcPrintersResponse
import com.renbelio.operator.data.model.PcRawPrintRequest
import com.renbelio.operator.data.model.ProductDto
import com.renbelio.operator.data.model.StockAuditReportItemDto
import com.renbelio.operator.data.model.StockAuditSessionSummaryDto
import com.renbelio.operator.data.model.SubmitStockAuditRequest
import com.renbelio.operator.data.model.SubmitStockAuditResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Operator-facing Retrofit API (`/api/operator/...`).
 */
interface OperatorApiService {

    @GET("api/operator/info")
    suspend fun getInfo(): Response<OperatorInfoDto>

    /**
     * Example: searchProducts("milk") requests api/operator/products/search?q=milk&limit=50.
     */
    @GET("api/operator/products/search")
    suspend fun searchProducts(
        @Query("q") query: String,
        @Query("limit") limit: Int = 50
    ): Response<List<ProductDto>>

    /**
     * The barcode is placed in the path, and Retrofit URL-encodes path values by default, so
     * characters such as slash or space are escaped rather than splitting the path.
     */
    @GET("api/operator/products/barcode/{barcode}")
    suspend fun getProductByBarcode(@Path("barcode") barcode: String): Response<ProductDto>

    @GET("api/operator/customers/search")
    suspend fun searchCustomers(
        @Query("q") query: String,
        @Query("limit") limit: Int = 20
    ): Response<List<CustomerDto>>

    /**
     * The device identity travels in the X-Device-ID and X-Device-Name headers, separate from the
     * bill body.
     */
    @POST("api/operator/bills")
    suspend fun createBill(
        @Header("X-Device-ID") deviceId: String,
        @Header("X-Device-Name") deviceName: String,
        @Body request: CreateOperatorBillRequest
    ): Response<CreateOperatorBillResponse>

    /**
     * Without an argument, this asks for at most 30 recent bill summaries.
     */
    @GET("api/operator/bills/recent")
    suspend fun getRecentBills(@Query("limit") limit: Int = 30): Response<List<OperatorBillSummaryDto>>

    /**
     * Fetch the list of printers configured on the PC.
     */
    @GET("api/operator/printers")
    suspend fun getPcPrinters(): Response<PcPrintersResponse>

    /**
     * Ask the PC to send raw bytes to one of its printers.
     */
    @POST("api/operator/print/raw")
    suspend fun printRawPc(@Body request: PcRawPrintRequest): Response<PcPrintResult>

    // ── Stock Audit ─────────────────────────────────────────────────

    @POST("api/operator/stock-audit")
    suspend fun submitStockAudit(@Body request: SubmitStockAuditRequest): Response<SubmitStockAuditResponse>

    /**
     * Without an argument, this asks for at most 20 audit sessions.
     */
    @GET("api/operator/stock-audit/sessions")
    suspend fun getStockAuditSessions(@Query("limit") limit: Int = 20): Response<List<StockAuditSessionSummaryDto>>

    /**
     * Retrofit omits a null query parameter, so a null auditId sends only limit=100, with no audit
     * filter in the URL.
     */
    @GET("api/operator/stock-audit/mismatches")
    suspend fun getStockAuditMismatches(
        @Query("auditId") auditId: Int? = null,
        @Query("limit") limit: Int = 100
    ): Response<List<StockAuditReportItemDto>>
}
