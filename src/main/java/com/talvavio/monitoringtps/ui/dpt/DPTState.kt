/*
 * Closed set of DPT states, each carrying its own payload, so a `when` over DPTState can be
 * exhaustive without an else branch.
 */
package com.talvavio.monitoringtps.ui.dpt

sealed class DPTState {

    data class IsLoading(
        var state: Boolean,
    ) : DPTState()

    data class Success(
        var what: Int?=null,
    ) : DPTState()

    data class Failed(
        var message: String,
    ) : DPTState()

    /**
     * Singleton without payload, so every Reset is the same instance.
     */
    object Reset : DPTState()

    data class ValidateEditIssue(
        var issue: String?=null,
    ) : DPTState()

    data class Error(
        var err: String?,
    ) : DPTState()

    data class ShowToast(
        var message: String,
    ) : DPTState()

}
