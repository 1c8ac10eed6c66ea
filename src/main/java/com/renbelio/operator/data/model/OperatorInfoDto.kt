package com.renbelio.operator.data.model

import com.google.gson.annotations.SerializedName

/**
 * Operator and shop context: shop details, financial year, next bill number,
 * payment modes and default bill type.
 */
data class OperatorInfoDto(
    @SerializedName("shopName")        val shopName: String,
    @SerializedName("address")         val address: String?,
    @SerializedName("phone")           val phone: String?,
    @SerializedName("gstin")           val gstin: String?,
    @SerializedName("financialYearId") val financialYearId: Int,
    @SerializedName("nextBillNo")      val nextBillNo: String,
    @SerializedName("paymentModes")    val paymentModes: List<String>,
    @SerializedName("serverTime")      val serverTime: String?,
    @SerializedName("defaultBillType") val defaultBillType: String? = "NonGst"
)
