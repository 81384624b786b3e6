/*
 * Models each login event as a data class compared by its fields, with Reset a single object, so a
 * recorded sequence of states can be checked with plain equals.
 */
package com.talvavio.monitoringtps.ui.auth

/**
 * Events posted by LoginViewModel for LoginActivity.
 */
sealed class UserState {
    data class ShowToast(var message: String) : UserState()
    data class IsLoading(var state: Boolean = false) : UserState()
    data class Success(var token: String, var noTps: String) : UserState()
    data class Failed(var message: String) : UserState()
    data class Error(var err: String?) : UserState()
    data class Validate(var email: String? = null, var password: String? = null) : UserState()
    object Reset : UserState()
}
