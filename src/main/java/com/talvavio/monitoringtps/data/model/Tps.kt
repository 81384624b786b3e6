/*
 * Same keys as FigureTps, but tps_id is read here as a String.
 */
package com.talvavio.monitoringtps.data.model

import com.google.gson.annotations.SerializedName

data class Tps(
    @SerializedName("tps_id")
    var tpsId : String,
    @SerializedName("no_tps")
    var noTps : String
)
