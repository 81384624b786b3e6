/*
 * Defines the states the TPS detail screen reacts to: a toast message, loading flag, error text,
 * success code or reset.
 */
package com.talvavio.monitoringtps

sealed class DetailTpsState {
    data class ShowToast(var message: String): DetailTpsState()
    data class IsLoading(var state: Boolean = false): DetailTpsState()
    data class Error(var err: String?): DetailTpsState()
    data class Success(var what: Int? = null) : DetailTpsState()
    object Reset:DetailTpsState()
}
