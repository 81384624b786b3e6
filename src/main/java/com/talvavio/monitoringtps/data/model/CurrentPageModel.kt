/*
 * Holds the current_page value of a paged response as a String.
 */
package com.talvavio.monitoringtps.data.model

import com.google.gson.annotations.SerializedName

data class CurrentPageModel (
    @SerializedName("current_page")
    val currentPage: String
)
