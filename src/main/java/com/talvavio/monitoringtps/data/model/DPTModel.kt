/*
 * One voter record as Gson decodes it, with every scalar field held as a String and the tps key
 * nested as a DPTTps. Each field's JSON key comes from its @SerializedName. Age, income,
 * political_affiliation and status come back as strings even though addDPT and editDPT send them
 * as integers.
 */
package com.talvavio.monitoringtps.data.model

import com.google.gson.annotations.SerializedName

data class DPTModel (
    @SerializedName("age")
    val age : String,
    @SerializedName("city")
    val city: String,
    @SerializedName("created_at")
    val created_at: String,
    @SerializedName("district")
    val district: String,
    @SerializedName("education")
    val education: String,
    @SerializedName("gender")
    val gender: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("income")
    val income: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("political_affiliation")
    val political_affiliation: String,
    @SerializedName("relationship_status")
    val relationship_status: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("tps")
    val tps: DPTTps,
    @SerializedName("updated_at")
    val updated_at: String,
    @SerializedName("issue")
    val issue: String,
    @SerializedName("village")
    val village: String

)
