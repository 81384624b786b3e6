/*
 * Handles login for the auth screen by validating the input, calling the login endpoint through
 * Retrofit and reporting every step as UserState values on state. LoginActivity must call
 * validateLogin before loginViewModel. Validation starts with Reset and then emits at most one
 * Validate error. A login request emits IsLoading(true) and then Success, Error or Failed.
 */
package com.talvavio.monitoringtps.ui.auth

import androidx.lifecycle.ViewModel
import com.talvavio.monitoringtps.data.ApiClient
import com.talvavio.monitoringtps.data.ApiService
import com.talvavio.monitoringtps.data.model.UserModel
import com.talvavio.monitoringtps.utils.Constants
import com.talvavio.monitoringtps.utils.SingleLiveEvent
import com.talvavio.monitoringtps.utils.WrappedResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginViewModel : ViewModel(){

    /**
     * Only this view model writes the state, and LoginActivity observes it.
     */
    val state = SingleLiveEvent<UserState>()

    private val api: ApiService = ApiClient.instance()

    fun loginViewModel(email: String, password: String){
        // Loading is signalled before the call is queued. Retrofit delivers the callbacks on the
        // main thread, where assigning value is allowed.
        state.value = UserState.IsLoading(true)
        api.login(email, password).enqueue(object : Callback<WrappedResponse<UserModel>> {
            override fun onFailure(call: Call<WrappedResponse<UserModel>>, t: Throwable) {
                println(t.message)
                // No IsLoading(false) follows here, so the activity's Error branch restores the
                // form.
                state.value = UserState.Error(t.message)
            }

            override fun onResponse(
                call: Call<WrappedResponse<UserModel>>,
                response: Response<WrappedResponse<UserModel>>
            ) {
                if (response.isSuccessful) {
                    val getResponse = response.body()!!
                    if (response.code() == 200) {
                        // The token is stored ready for headers, for example "abc" becomes "Bearer
                        // abc".
                        state.value = UserState.Success("Bearer " + getResponse.data!!.token, getResponse.data!!.tps.tpsId)
                    } else {
                        state.value = UserState.Error("Failed")
                    }
                } else {
                    // Any non-2xx response is reported as wrong credentials.
                    state.value = UserState.Failed("Login Salah")
                }
                state.value = UserState.IsLoading(false)
            }
        })
    }

    fun validateLogin(email: String, password: String) : Boolean {
        // Reset first clears errors left from the previous attempt.
        state.value = UserState.Reset
        return when {

            // The checks run in order and stop at the first failure. With an empty email and a
            // short password, only the email error is shown.
            email.isEmpty() -> {
                state.value = UserState.Validate(email = "Kolom email tidak boleh kosong")
                false
            }

            !Constants.isValidPassword(password) -> {
                state.value = UserState.Validate(password = "Panjang password kurang")
                false
            }

            else -> {
                true
            }
        }
    }
}
