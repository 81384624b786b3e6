/*
 * Gson maps the JSON name key into nameCoordinator.
 */
package com.talvavio.monitoringtps.data.model

import com.google.gson.annotations.SerializedName

data class Coordinator (
    @SerializedName("name")
    val nameCoordinator: String
)
