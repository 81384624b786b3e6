/*
 * Sealed set of UI states for the figure screens: loading, toast messages, success, errors,
 * failures, edit validation issues and a reset marker.
 */
package com.talvavio.monitoringtps.ui.figure

sealed class FigureState {
    data class ShowToast(var message: String) : FigureState()
    data class IsLoading(var state: Boolean) : FigureState()
    data class Success(var what: Int? = null) : FigureState()
    data class Error(var err: String?) : FigureState()
    data class Failed(var message: String) : FigureState()
    data class ValidateEditIssue(var issue: String? = null) : FigureState()
    object Reset : FigureState()
}
