/*
 * Exercises the login screen through its real view model and the stub server. A correct seed login
 * stores the Bearer token and TPS id and opens MainActivity. A wrong password shows a toast and
 * starts nothing, and bad input is flagged on the fields. open only resets the stub, so no session
 * is stored beforehand.
 */
package com.talvavio.monitoringtps.ui.auth

import com.talvavio.monitoringtps.Backend
import com.talvavio.monitoringtps.MainActivity
import com.talvavio.monitoringtps.startedClass
import com.talvavio.monitoringtps.until
import com.talvavio.monitoringtps.utils.Constants
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private lateinit var activity: LoginActivity

    @Before
    fun open() {
        Backend.stub.reset()
        activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    private fun login(email: String, password: String) {
        activity.edt_email_login.setText(email)
        activity.edt_password_login.setText(password)
        activity.btn_login.performClick()
    }

    @Test
    fun seedVolunteerIsStoredAndSentHome() {
        login(Backend.user["email"].asString, Backend.user["password"].asString)

        // The request runs off the main thread, so the test idles the looper until an activity
        // start is recorded.
        until { activity.startedClass() != null }
        assertEquals(MainActivity::class.java.name, activity.startedClass())
        assertEquals("Bearer " + Backend.user["api_token"].asString, Constants.getToken(activity))
        assertEquals(Backend.user["tps_id"].asString, Constants.getNoTps(activity))
    }

    @Test
    fun wrongPasswordShowsLoginSalah() {
        login(Backend.user["email"].asString, "bukan-ini")

        until { ShadowToast.getLatestToast() != null }
        assertEquals("Login Salah", ShadowToast.getTextOfLatestToast())
        assertNull(activity.startedClass())
    }

    @Test
    fun emptyEmailAndShortPasswordAreMarkedOnTheirFieldsWithoutARequest() {
        login("", "rahasia123")
        assertEquals("Kolom email tidak boleh kosong", activity.textInputLayout.error)

        // The second attempt clears the email error set by the first, matching the Reset posted
        // before each validation.
        login(Backend.user["email"].asString, "12345")
        assertNull(activity.textInputLayout.error)
        assertEquals("Panjang password kurang", activity.textInputLayout_password_login.error)
        // Gives any stray request time to reach the stub before checking that its log stayed
        // empty.
        Thread.sleep(100)
        assertEquals(emptyList<String>(), Backend.stub.log)
    }
}
