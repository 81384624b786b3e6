/*
 * Checks the home screen against the stub server's seed data. Each test signs in fresh, gives the
 * first TPS record an empty witness array, builds MainActivity and waits until the TPS number
 * appears. One test reads the filled labels and the indicator colours. The other taps the two
 * cards and the logout menu item, then inspects the intents the activity starts.
 */
package com.talvavio.monitoringtps

import android.widget.TextView
import com.google.gson.JsonArray
import com.talvavio.monitoringtps.ui.auth.LoginActivity
import com.talvavio.monitoringtps.ui.dpt.DptActivity
import com.talvavio.monitoringtps.ui.figure.FigureActivity
import com.talvavio.monitoringtps.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var home: MainActivity

    private fun text(id: Int) = home.findViewById<TextView>(id).text.toString()

    @Before
    fun open() {
        Backend.signIn()
        // With an empty witness array, the witness label is expected to read a dash, as asserted
        // below.
        Backend.stub.table("tps")[0].add("witness", JsonArray())
        home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The header fills only after the server answers, so the assertions wait on it rather than
        // on the activity being set up.
        until { text(R.id.tps_no_main).isNotEmpty() }
    }

    @Test
    fun showsTheStoredTps() {
        assertEquals("TPS No 12", text(R.id.tps_no_main))
        assertEquals("12", text(R.id.voter_total_main))
        assertEquals("Pastikan", text(R.id.text_indicator_main))
        assertEquals(color(R.color.green_a200), home.findViewById<TextView>(R.id.text_indicator_main).currentTextColor)
        assertEquals(color(R.color.green_a200), tint(home.findViewById(R.id.indicator_main)))
        assertEquals("Dusun Kaler, Desa / Kelurahan Sukamaju, Kec. Cibeunying, Bandung", text(R.id.text_address_main))
        assertEquals("Ani, Budi", text(R.id.text_coordinator_main))
        assertEquals("-", text(R.id.text_witness_main))
        assertEquals("Dedi", text(R.id.text_security_main))
        assertEquals("Jalan rusak menuju TPS", text(R.id.text_issue_main))
    }

    @Test
    fun cardsOpenTheListsAndLogoutClearsTheToken() {
        home.tap(R.id.dpt_main)
        assertEquals(DptActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        home.tap(R.id.figure_main)
        val figures = shadowOf(home).nextStartedActivity
        assertEquals(FigureActivity::class.java.name, figures.component!!.className)
        // The extra carries the stored tps_id from signIn, 7 in the seed, not the displayed TPS
        // number 12.
        assertEquals("7", figures.getStringExtra("NO_TPS"))

        shadowOf(home).clickMenuItem(R.id.action_logout)
        assertEquals("undefined", Constants.getToken(home))
        assertEquals(LoginActivity::class.java.name, home.startedClass())
        assertTrue(home.isFinishing)
    }
}
