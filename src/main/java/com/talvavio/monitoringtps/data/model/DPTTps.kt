/*
 * The nested tps reference inside DPTModel, holding tps_id and no_tps as mutable strings.
 */
package com.talvavio.monitoringtps.data.model

import com.google.gson.annotations.SerializedName

data class DPTTps(
    @SerializedName("tps_id")
    var tpsId: String,

    @SerializedName("no_tps")
    var noTps: String)
