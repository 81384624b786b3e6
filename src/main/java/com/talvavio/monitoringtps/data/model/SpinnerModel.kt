/*
 * Every property has a default, so Kotlin also generates a no-argument constructor.
 */
package com.talvavio.monitoringtps.data.model

import com.google.gson.annotations.SerializedName

data class SpinnerModel (
	@SerializedName("id")
	var id: Long = 0,
	@SerializedName("name")
	var name: String = "",
	@SerializedName("parent")
	var parent: String = ""
)
