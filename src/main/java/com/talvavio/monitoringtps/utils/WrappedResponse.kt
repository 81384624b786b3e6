/*
 * Gson envelope for single-item replies. Pagination and data share type T, and any absent field
 * stays null.
 */
package com.talvavio.monitoringtps.utils

import com.google.gson.annotations.SerializedName

data class WrappedResponse<T>(
    @SerializedName("message")
    var message: String? = null,
    @SerializedName("status")
    var status:String? = null,
    @SerializedName("pagination")
    var pagination:T? = null,
    @SerializedName("data")
    var data:T? = null
)
