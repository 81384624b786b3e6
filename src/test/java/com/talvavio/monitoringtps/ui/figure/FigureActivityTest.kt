/*
 * Tests the public-figure screens on a freshly seeded stub whose figures table starts empty. One
 * test adds a figure through AddFigureActivity, reaches the list from the home card and searches
 * it, and another checks the add form's refusals. Two more seed a figure directly through
 * ApiClient and open its dialog from the list. They then follow the edit button, or the WhatsApp,
 * SMS and call actions, through the intents these start.
 */
package com.talvavio.monitoringtps.ui.figure

import android.content.Intent
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.talvavio.monitoringtps.Backend
import com.talvavio.monitoringtps.MainActivity
import com.talvavio.monitoringtps.R
import com.talvavio.monitoringtps.data.ApiClient
import com.talvavio.monitoringtps.pick
import com.talvavio.monitoringtps.row
import com.talvavio.monitoringtps.tap
import com.talvavio.monitoringtps.type
import com.talvavio.monitoringtps.until
import com.talvavio.monitoringtps.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FigureActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() = Backend.signIn()

    private fun figureList(): FigureActivity {
        // Passes the signed-in tps_id as NO_TPS, as the home card does.
        val intent = Intent(app, FigureActivity::class.java).putExtra("NO_TPS", Constants.getNoTps(app))
        return Robolectric.buildActivity(FigureActivity::class.java, intent).setup().get()
    }

    private fun RecyclerView.count() = adapter!!.itemCount

    @Test
    fun addedFigureIsListedFromTheHomeCardAndSearchNarrowsTheList() {
        val add = Robolectric.buildActivity(AddFigureActivity::class.java).setup().get()
        add.type(R.id.name_add_figure, "Haji Mansur")
        add.type(R.id.phone_add_figure, "81299990000")
        add.type(R.id.address_add_figure, "Jl. Melati 3")
        add.pick(R.id.sp_category_add_figure, 1)
        // Position 1 of the category spinner reads Tokoh Agama, while the list row below shows
        // Ulama for the same figure.
        assertEquals("Tokoh Agama", add.findViewById<Spinner>(R.id.sp_category_add_figure).selectedItem)
        add.tap(R.id.btn_add_figure)
        until { add.isFinishing }

        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        until { home.findViewById<TextView>(R.id.tps_no_main).text.isNotEmpty() }
        home.tap(R.id.figure_main)
        val started = shadowOf(home).nextStartedActivity
        // Robolectric does not launch the started intent, so the test builds FigureActivity from
        // it to keep the home card's extras.
        val figures = Robolectric.buildActivity(FigureActivity::class.java, started).setup().get()
        val list = figures.findViewById<RecyclerView>(R.id.rv_figure)
        until { list.count() == 1 }
        assertEquals("Ulama", list.row(0).findViewById<TextView>(R.id.category_figure).text.toString())

        val search = figures.findViewById<SearchView>(R.id.search_figure)
        assertEquals("Cari Tokoh", search.queryHint)
        // The search ignores case: budi matches no row, while MANSUR matches the new figure.
        search.setQuery("budi", true)
        until { list.count() == 0 }
        search.setQuery("MANSUR", true)
        until { list.count() == 1 }
    }

    @Test
    fun blankNameOrNoCategoryIsRefusedWithItsToast() {
        val add = Robolectric.buildActivity(AddFigureActivity::class.java).setup().get()
        add.type(R.id.phone_add_figure, "81299990000")
        // The first refusal appears synchronously, since it is read straight after the tap with no
        // wait.
        add.tap(R.id.btn_add_figure)
        assertEquals("Gagal saat menambahkan. Mohon periksa kembali :(", ShadowToast.getTextOfLatestToast())
        add.pick(R.id.sp_category_add_figure, 2)
        add.tap(R.id.btn_add_figure)

        until { ShadowToast.getLatestToast() != null }
        assertEquals("Gagal saat menambahkan. Mohon periksa kembali :(", ShadowToast.getTextOfLatestToast())
        // Neither attempt reaches the figures table, which stays empty.
        assertEquals(0, Backend.stub.table("figures").size)
    }

    private fun openFigureDialog(): FigureActivity {
        val token = Constants.getToken(app)
        // Seeds the figure synchronously with execute, so the list's first load already contains
        // it; the stub gives it id 1.
        ApiClient.instance().addFigure(token, Constants.getNoTps(app), "Haji Mansur", 1, "81299990000", "Jl. Melati 3").execute()
        val figures = figureList()
        val list = figures.findViewById<RecyclerView>(R.id.rv_figure)
        until { list.count() == 1 }
        // Tapping a row opens the figure's dialog, which the tests read through ShadowDialog.
        list.row(0).performClick()
        return figures
    }

    @Test
    fun dialogEditButtonOpensTheEditorAndSavingChangesTheFigure() {
        val figures = openFigureDialog()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.edit_figure_dialog).performClick()
        val started = shadowOf(figures).nextStartedActivity
        // The editor learns which figure to edit from ID_FIGURE, the id 1 that the stub gave the
        // seeded figure.
        assertEquals("1", started.getStringExtra("ID_FIGURE"))

        val edit = Robolectric.buildActivity(EditFigureActivity::class.java, started).setup().get()
        edit.type(R.id.name_edit_figure, "Ustadz Mansur")
        edit.type(R.id.phone_edit_figure, "81311112222")
        edit.type(R.id.address_edit_figure, "Jl. Kenanga 5")
        edit.tap(R.id.btn_edit_figure)
        // Saving before a category is chosen is refused, even with the other fields filled.
        assertEquals("Mohon isi form tersebut atau kembali untuk membatalkan", ShadowToast.getTextOfLatestToast())
        edit.pick(R.id.sp_category_edit_figure, 3)
        edit.tap(R.id.btn_edit_figure)

        until { edit.isFinishing }
        val figure = Backend.stub.table("figures")[0]
        assertEquals("Ustadz Mansur", figure["name"].asString)
        assertEquals("81311112222", figure["phone"].asString)
        assertEquals("Jl. Kenanga 5", figure["complete_address"].asString)
        // Spinner position 3 is stored as figure_category_id 3.
        assertEquals(3, figure["figure_category_id"].asInt)
    }

    @Test
    fun dialogActionsReachTheFigureAtItsIndonesianNumber() {
        val figures = openFigureDialog()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Haji Mansur", dialog.findViewById<TextView>(R.id.name_figure_dialog).text.toString())

        dialog.findViewById<android.view.View>(R.id.layout_whats_apps).performClick()
        val whatsApp = shadowOf(figures).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, whatsApp.action)
        // The stored number 81299990000 gets the 62 country prefix, giving 6281299990000, in each
        // of the three URIs.
        assertEquals("smsto:6281299990000", whatsApp.dataString)
        // The WhatsApp intent is a SENDTO on an smsto URI, restricted to the com.whatsapp package.
        assertEquals("com.whatsapp", whatsApp.`package`)

        dialog.findViewById<android.view.View>(R.id.layout_sms_dialog).performClick()
        assertEquals("sms:6281299990000", shadowOf(figures).nextStartedActivity.dataString)

        dialog.findViewById<android.view.View>(R.id.layout_call_dialog).performClick()
        assertEquals("tel:6281299990000", shadowOf(figures).nextStartedActivity.dataString)
    }
}
