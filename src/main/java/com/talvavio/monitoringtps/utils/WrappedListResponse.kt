/*
 * Gson envelope for list replies: message, status and a data list, each null when absent.
 */
package com.talvavio.monitoringtps.utils

import com.google.gson.annotations.SerializedName

data class WrappedListResponse<T>(
    @SerializedName("message")
    var message: String? = null,
    @SerializedName("status")
    var status: String? = null,
    @SerializedName("data")
    var data: List<T>? = null
)
