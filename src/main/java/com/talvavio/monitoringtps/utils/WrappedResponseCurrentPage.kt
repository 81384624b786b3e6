/*
 * Gson holder that reads only the pagination field, which stays null if absent.
 */
package com.talvavio.monitoringtps.utils

import com.google.gson.annotations.SerializedName

data class WrappedResponseCurrentPage<T>(
    @SerializedName("pagination")
    var pagination:T? = null
)
