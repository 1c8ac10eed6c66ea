package com.renbelio.operator.data.repository

import android.util.Base64

import com.renbelio.operator.data.model.PcRawPrintRequest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun OperatorRepository.printRawPc(
    data: ByteArray,
    printerName: String,
    title: String
): Result<Boolean> = withContext(Dispatchers.IO) {
    runCatching {
        // NO_WRAP keeps the encoded bytes free of line breaks inside the JSON string.
        val dataBase64 = Base64.encodeToString(data, Base64.NO_WRAP)
        val response = apiFactory.createService().printRawPc(
            PcRawPrintRequest(printerName, dataBase64, null, title)
        )
        // A 2xx status alone is not success; the body must also report success true.
        if (response.isSuccessful && response.body()?.success == true) {
            true
        } else {
            // The message prefers the body's message, then the raw error body, then fixed text,
            // and becomes a failed Result.
            error(
                response.body()?.message
                    ?: response.errorBody()?.string()
                    ?: "Failed to print to PC printer"
            )
        }
    }
}
