/*
 * Shows the splash layout, then after a 1 ms delay on the current thread's looper opens
 * LoginActivity when Constants.getToken returns "undefined" and MainActivity otherwise, finishing
 * itself in both cases.
 */
package com.talvavio.monitoringtps

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.talvavio.monitoringtps.ui.auth.LoginActivity
import com.talvavio.monitoringtps.utils.Constants

class SplashScreenActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        Handler().postDelayed({
            if(Constants.getToken(this) == "undefined") {
                startActivity(Intent(this, LoginActivity::class.java).apply {
                    // NEW_TASK with CLEAR_TASK makes login the root of a fresh task, so Back
                    // cannot reach activities left in the old one.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                })
            } else {
                startActivity(Intent(applicationContext, MainActivity::class.java))
            }
            // Runs after either branch, so the splash never stays in the back stack.
            finish()
        }, 1)
    }
}
