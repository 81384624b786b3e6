/*
 * Gson maps a JSON object's name key into nameWitness.
 */
package com.talvavio.monitoringtps.data.model

import com.google.gson.annotations.SerializedName

data class Witness(
    @SerializedName("name")
    val nameWitness: String
)
