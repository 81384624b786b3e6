/*
 * Holds the tps object nested in FigureModel, where tps_id arrives as an Int.
 */
package com.talvavio.monitoringtps.data.model

import com.google.gson.annotations.SerializedName

data class FigureTps(
    @SerializedName("tps_id")
    var tpsId : Int,
    @SerializedName("no_tps")
    var noTps : String
)
