/*
 * Checks where the splash screen routes: with no stored token it starts LoginActivity, and once a
 * token is stored it starts MainActivity.
 */
package com.talvavio.monitoringtps

import android.os.Looper
import com.talvavio.monitoringtps.ui.auth.LoginActivity
import com.talvavio.monitoringtps.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashScreenActivityTest {

    private fun landing(): String {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        // Advancing the main looper by 10 ms runs any start posted with a delay up to that span
        // before the intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    @Test
    fun withoutTokenOpensLoginAndWithTokenOpensMain() {
        assertEquals(LoginActivity::class.java.name, landing())

        Constants.setToken(RuntimeEnvironment.getApplication(), "Bearer abc")
        assertEquals(MainActivity::class.java.name, landing())
    }
}
