/*
 * Gson fills this record from JSON, parsing the nested tps object as a FigureTps.
 */
package com.talvavio.monitoringtps.data.model

import com.google.gson.annotations.SerializedName

/**
 * Snake-case keys map to camel-case properties.
 */
data class FigureModel(
	@SerializedName("id")
	val id : Int,
	@SerializedName("tps")
	val tps: FigureTps,
	@SerializedName("name")
	val name : String,
	@SerializedName("phone")
	val phone : String,
	@SerializedName("complete_address")
	val completeAddress : String,
	@SerializedName("figure_category")
	val figureCategory : String
)
