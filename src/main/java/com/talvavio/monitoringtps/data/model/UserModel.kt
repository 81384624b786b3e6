/*
 * Holds the user record Gson fills from a login response; LoginViewModel reads its token and
 * tps.tpsId on success.
 */
package com.talvavio.monitoringtps.data.model

import com.google.gson.annotations.SerializedName

/**
 * Gson maps by the serialized keys, not the property names, so access and token can be renamed
 * without breaking parsing.
 */
data class UserModel(
    @SerializedName("id")
    var id: String,
    @SerializedName("name")
    var name: String,
    @SerializedName("email")
    var email: String,
    @SerializedName("phone")
    var phone: String,
    @SerializedName("access_rights")
    var access: String,
    @SerializedName("tps")
    var tps: Tps,
    @SerializedName("village")
    var village: String,
    @SerializedName("district")
    var district: String,
    @SerializedName("city")
    var city: String,
    @SerializedName("api_token")
    var token: String,
)
