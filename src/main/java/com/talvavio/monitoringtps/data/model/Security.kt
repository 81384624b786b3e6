/*
 * Gson reads only the name key into nameSecurity and ignores any other keys.
 */
package com.talvavio.monitoringtps.data.model

import com.google.gson.annotations.SerializedName

data class Security(
	@SerializedName("name")
	val nameSecurity : String
)
