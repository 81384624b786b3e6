/*
 * Tests the voter list against the seed's 12 voters, shown 10 per page. Each test signs in, opens
 * DptActivity and waits for page 1 with its 10 rows visible. The tests then check row colours,
 * narrow the list with the status filter and the search box, move through pages with the buttons
 * and the page box, and save a status from the long-press dialog.
 */
package com.talvavio.monitoringtps.ui.dpt

import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.talvavio.monitoringtps.Backend
import com.talvavio.monitoringtps.R
import com.talvavio.monitoringtps.color
import com.talvavio.monitoringtps.row
import com.talvavio.monitoringtps.tap
import com.talvavio.monitoringtps.tint
import com.talvavio.monitoringtps.until
import kotlinx.android.synthetic.main.activity_dpt.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DptActivityTest {
    private lateinit var activity: DptActivity
    private val list get() = activity.rv_dpt

    /**
     * Relies on row laying the list out tall enough for every item, since getChildAt only reaches
     * views that exist.
     */
    private fun RecyclerView.names() = (0 until adapter!!.itemCount).map { row(it).findViewById<TextView>(R.id.name_dpt).text.toString() }

    /**
     * A page counts as ready only when its label, its row count and the list's visibility all
     * agree. Visibility 0 is View.VISIBLE, so a loading state that hides the list is waited out.
     */
    private fun waitForPage(page: Int, rows: Int) =
        until { activity.text_current_page_dpt.text == "Hal. ke $page" && list.adapter!!.itemCount == rows && list.visibility == 0 }

    @Before
    fun open() {
        Backend.signIn()
        activity = Robolectric.buildActivity(DptActivity::class.java).setup().get()
        waitForPage(1, 10)
    }

    @Test
    fun rowsShowNameGenderAndStatusColour() {
        val first = list.row(0)
        assertEquals("Ahmad Fauzi", first.findViewById<TextView>(R.id.name_dpt).text.toString())
        assertEquals("L", first.findViewById<TextView>(R.id.gender_dpt).text.toString())
        assertEquals(color(R.color.green_a200), tint(first.findViewById(R.id.status_dpt)))
        // Rows 1 and 2 carry the other two statuses, shown orange and cinnabar.
        assertEquals(color(R.color.orange_300), tint(list.row(1).findViewById(R.id.status_dpt)))
        assertEquals(color(R.color.cinnabar), tint(list.row(2).findViewById(R.id.status_dpt)))
    }

    @Test
    fun filterDialogAndSearchNarrowTheList() {
        activity.tap(R.id.btn_filter)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<RadioButton>(R.id.rb_red_filter).isChecked = true
        dialog.findViewById<TextView>(R.id.send_filter).performClick()
        // The red filter leaves 4 of the voters, and the search below then matches HAKIM
        // regardless of case.
        until { list.adapter!!.itemCount == 4 }
        assertEquals(listOf("Bambang Sutrisno", "Fitri Handayani", "Irfan Hakim", "Lukman Hakim"), list.names())

        activity.findViewById<SearchView>(R.id.search_dpt).setQuery("HAKIM", true)
        until { list.adapter!!.itemCount == 2 }
        assertEquals(listOf("Irfan Hakim", "Lukman Hakim"), list.names())
    }

    @Test
    fun nextPreviousAndThePageBoxMoveThroughPages() {
        activity.tap(R.id.btn_next_dpt)
        // Page 2 holds the last 2 of the 12 seed voters.
        waitForPage(2, 2)
        assertEquals(listOf("Kartini Wulandari", "Lukman Hakim"), list.names())
        assertTrue(activity.btn_previous_dpt.isEnabled)

        activity.tap(R.id.btn_previous_dpt)
        waitForPage(1, 10)

        // Typing a page number and submitting it jumps straight to that page.
        activity.no_page_current.setQuery("2", true)
        waitForPage(2, 2)
        activity.tap(R.id.btn_previous_dpt)
        waitForPage(1, 10)
    }

    @Test
    fun longPressSavesTheQuickStatus() {
        list.row(0).performLongClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Ahmad Fauzi", dialog.findViewById<TextView>(R.id.name_status_dialog).text.toString())
        dialog.findViewById<RadioButton>(R.id.rb_red_status_list).isChecked = true
        dialog.findViewById<TextView>(R.id.btn_save_status_detail_list_dpt).performClick()

        // Saving from the dialog restarts DptActivity, and the stub records status 3 for red.
        assertEquals(DptActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        until { Backend.voter(1)["status"].asInt == 3 }
    }
}
