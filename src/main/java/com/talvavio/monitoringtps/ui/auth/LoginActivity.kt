/*
 * Runs the login screen: it creates LoginViewModel, observes its state and sends the typed email
 * and password to it when the button is tapped. Input is validated first, and a request starts
 * only if validation passes. Each state the view model emits switches the screen between loading,
 * field errors, toasts and success. On success the token and TPS number are saved through
 * Constants, MainActivity opens and this screen closes.
 */
package com.talvavio.monitoringtps.ui.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.talvavio.monitoringtps.MainActivity
import com.talvavio.monitoringtps.R
import com.talvavio.monitoringtps.utils.Constants
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : AppCompatActivity() {
    private lateinit var loginViewModel: LoginViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // The view model must exist before the click listener can call it, so it is set up first.
        setupViewModel()

        doLogin()

    }

    private fun setupViewModel() {
        loginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)

        // The observer is bound to this activity's lifecycle, so no updates arrive after it is
        // destroyed.
        loginViewModel.state.observe(this, Observer { handleUIState(it) })

    }

    private fun handleUIState(it: UserState) {
        when(it){
            is UserState.ShowToast -> { toast(it.message) }
            is UserState.IsLoading -> { isLoading(it.state) }
            is UserState.Success -> {
                // The token and TPS number are stored before MainActivity starts, so the next
                // screen can read them.
                Constants.setToken(this, it.token)
                Constants.setNoTps(this, it.noTps)
                startActivity(Intent(this, MainActivity::class.java))
                // Finishing removes the login screen from the back stack, so Back does not return
                // to it.
                finish()
            }
            is UserState.Failed -> {
                // Failed and Error both re-enable the form themselves before showing the message.
                isLoading(false)
                toast(it.message)
            }
            is UserState.Error -> {
                isLoading(false)
                toast(it.err)
            }
            is UserState.Validate -> {
                // Only non-null messages are applied, and the Reset sent before each validation
                // has already cleared the other field.
                if (it.email != null) setEmailError(it.email)
                if (it.password != null) setPasswordError(it.password)
            }
            is UserState.Reset -> {
                setEmailError(null)
                setPasswordError(null)
            }
        }
    }

    // While loading, all inputs are disabled and the button is swapped for the progress view,
    // which blocks a second submission.
    private fun isLoading(state: Boolean) {
        if(state) {
            edt_email_login.isEnabled = false
            edt_password_login.isEnabled = false
            btn_login.isEnabled = false

            btn_login.visibility = View.GONE
            loading_login.visibility = View.VISIBLE
        } else {
            loading_login.visibility = View.GONE
            btn_login.visibility = View.VISIBLE

            edt_email_login.isEnabled = true
            edt_password_login.isEnabled = true
            btn_login.isEnabled = true
        }
    }

    private fun toast(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    private fun doLogin() {
        btn_login.setOnClickListener {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The root view's window token hides the keyboard whichever field has focus.
            imm.hideSoftInputFromWindow(window.decorView.rootView.windowToken, 0)
            val email = edt_email_login.text.toString().trim()
            val password = edt_password_login.text.toString().trim()

            if(loginViewModel.validateLogin(email, password))
                loginViewModel.loginViewModel(email, password)

        }
    }

    private fun setEmailError(err: String?) { textInputLayout.error = err }

    private fun setPasswordError(err: String?) { textInputLayout_password_login.error = err }

}
