/*
 * Holds one TPS detail record parsed from JSON by Gson, where each @SerializedName gives the key
 * that fills its property.
 */
package com.talvavio.monitoringtps.data.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON key total_voter lands in voter, and every scalar, counts included, is kept as a String;
 * coordinator, witness and security arrive as lists.
 */
data class DetailTPSModel(
    @SerializedName("id")
    val id : String,
    @SerializedName("no_tps")
    val no_tps : String,
    @SerializedName("total_voter")
    val voter : String,
    @SerializedName("status")
    val status : String,
    @SerializedName("dusun")
    val dusun : String,
    @SerializedName("rt")
    val rt : String,
    @SerializedName("rw")
    val rw : String,
    @SerializedName("village")
    val village : String,
    @SerializedName("district")
    val district : String,
    @SerializedName("city")
    val city : String,
    @SerializedName("coordinator")
    val coordinator : List<Coordinator>,
    @SerializedName("witness")
    val witness : List<Witness>,
    @SerializedName("security")
    val security : List<Security>,
    @SerializedName("issue")
    val issue : String
)
