package com.renbelio.operator.data.model

import com.google.gson.annotations.SerializedName

/**
 * A customer found on the PC by name or mobile.
 */
data class CustomerDto(
    @SerializedName("id")     val id: Int,
    @SerializedName("name")   val name: String,
    @SerializedName("mobile") val mobile: String?
)
