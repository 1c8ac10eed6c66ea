package com.renbelio.operator.data.model

/**
 * Request body for a raw print job: either base64-encoded data or plain text
 */
data class PcRawPrintRequest(
    val printerName: String,
    val base64Data: String? = null,
    val textContent: String? = null,
    val documentTitle: String? = "RenbeLio Print Job"
)
