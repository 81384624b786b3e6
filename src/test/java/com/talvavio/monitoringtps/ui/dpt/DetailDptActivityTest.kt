/*
 * Opens the detail screen for voter 1 and checks its labels and green indicator against the seed.
 * It then changes the status through the edit dialog: picking the red radio button and saving
 * should write status 3 to the stub and relabel the indicator with the cinnabar tint.
 */
package com.talvavio.monitoringtps.ui.dpt

import android.content.Intent
import android.widget.RadioButton
import android.widget.TextView
import com.talvavio.monitoringtps.Backend
import com.talvavio.monitoringtps.R
import com.talvavio.monitoringtps.color
import com.talvavio.monitoringtps.tap
import com.talvavio.monitoringtps.tint
import com.talvavio.monitoringtps.until
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DetailDptActivityTest {
    @Test
    fun showsTheVoterAndSavesANewStatus() {
        Backend.signIn()
        val intent = Intent(RuntimeEnvironment.getApplication(), DetailDptActivity::class.java).putExtra("ID", "1")
        val activity = Robolectric.buildActivity(DetailDptActivity::class.java, intent).setup().get()
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        // The name is filled only after the detail request returns, so it serves as the signal
        // that all labels are set.
        until { text(R.id.name_detail_dpt) == "Ahmad Fauzi" }
        assertEquals(listOf("Hijau", "45", "L", "SMA", "4000000", "S", "Partai Merpati", "Harga pupuk"),
            listOf(R.id.text_indicator_detail_dpt, R.id.age_detail_dpt, R.id.gender_detail_dpt, R.id.education_detail_dpt,
                R.id.income_detail_dpt, R.id.relationship_detail_dpt, R.id.political_detail_dpt, R.id.issue_detail_dpt).map(::text))
        assertEquals(color(R.color.green_a200), tint(activity.findViewById(R.id.indicator_detail_dpt)))

        activity.tap(R.id.btn_edit_status_detail_dpt)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<RadioButton>(R.id.rb_red_status).isChecked = true
        dialog.findViewById<TextView>(R.id.btn_save_status_detail_dpt).performClick()

        // Waits on the label because the save goes through the server first.
        until { text(R.id.text_indicator_detail_dpt) == "Merah" }
        // The red choice is saved on the server as status 3.
        assertEquals(3, Backend.voter(1)["status"].asInt)
        assertEquals(color(R.color.cinnabar), tint(activity.findViewById(R.id.indicator_detail_dpt)))
    }
}
