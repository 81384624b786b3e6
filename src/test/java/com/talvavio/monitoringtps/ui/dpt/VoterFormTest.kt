/*
 * Tests adding and editing a voter against the stub's voters table. addForm fills every field of
 * AddDptActivity and taps save, with only the name varying; editForm opens EditDptActivity for
 * voter 3. Each test then reads the stored row back through fields, which lists the server's
 * columns as strings, or checks the toasts shown for a refusal.
 */
package com.talvavio.monitoringtps.ui.dpt

import android.content.Intent
import com.google.gson.JsonObject
import com.talvavio.monitoringtps.Backend
import com.talvavio.monitoringtps.R
import com.talvavio.monitoringtps.pick
import com.talvavio.monitoringtps.tap
import com.talvavio.monitoringtps.type
import com.talvavio.monitoringtps.until
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VoterFormTest {
    @Before
    fun signIn() = Backend.signIn()

    private fun fields(voter: JsonObject) = listOf("name", "age", "income", "education_id", "political_affiliation",
        "gender", "relationship_status", "status", "issue").map { voter[it].asString }

    private fun addForm(name: String): AddDptActivity {
        val activity = Robolectric.buildActivity(AddDptActivity::class.java).setup().get()
        activity.type(R.id.edt_full_name_add_dpt, name)
        activity.type(R.id.edt_add_age_dpt, "31")
        activity.type(R.id.income_add_dpt, "2750000")
        // pick waits for each spinner to receive the server list, so positions 4 and 2 are stored
        // as education_id 4 and political_affiliation 2.
        activity.pick(R.id.sp_education_add_dpt, 4)
        activity.pick(R.id.sp_political_add_dpt, 2)
        activity.tap(R.id.rb_married_add_dpt)
        activity.tap(R.id.rb_yellow_add_dpt)
        activity.tap(R.id.btn_save_add_dpt)
        return activity
    }

    @Test
    fun addedVoterIsStoredWithTheDefaultIssue() {
        val activity = addForm("Nur Aisyah")

        until { activity.isFinishing }
        // The married and yellow buttons become S and status 2. Gender comes out P with no gender
        // button tapped, and the issue gets a default text when none is given.
        assertEquals(listOf("Nur Aisyah", "31", "2750000", "4", "2", "P", "S", "2", "Belum ada isu"),
            fields(Backend.stub.table("voters").last()))
    }

    @Test
    fun blankNameIsRefusedWithItsToast() {
        val activity = addForm(" ")

        until { ShadowToast.getLatestToast() != null }
        assertEquals("Mohon isi form tersebut atau kembali untuk membatalkan", ShadowToast.getTextOfLatestToast())
        // The voters table still holds only its 12 seed rows.
        assertEquals(12, Backend.stub.table("voters").size)
        assertEquals(false, activity.isFinishing)
    }

    private fun editForm(): EditDptActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), EditDptActivity::class.java).putExtra("ID", "3")
        return Robolectric.buildActivity(EditDptActivity::class.java, intent).setup().get()
    }

    /**
     * The add form is saved once with age and income empty and once with both set but no choices,
     * and the edit form is saved straight away. Each save is refused with a toast, three in all,
     * and no activity finishes.
     */
    @Test
    fun unfilledNumbersOrChoicesAreRefusedWithoutCrashing() {
        val add = Robolectric.buildActivity(AddDptActivity::class.java).setup().get()
        add.type(R.id.edt_full_name_add_dpt, "Nur Aisyah")
        add.tap(R.id.btn_save_add_dpt)
        add.type(R.id.edt_add_age_dpt, "31")
        add.type(R.id.income_add_dpt, "2750000")
        add.tap(R.id.btn_save_add_dpt)
        val edit = editForm()
        edit.tap(R.id.btn_edit_dpt)

        assertEquals(3, ShadowToast.shownToastCount())
        assertEquals("Mohon isi form tersebut atau kembali untuk membatalkan", ShadowToast.getTextOfLatestToast())
        assertEquals(false, add.isFinishing || edit.isFinishing)
    }

    @Test
    fun editedVoterHasEveryFieldChangedOnTheServer() {
        val activity = editForm()
        activity.type(R.id.edt_full_name_edit_dpt, "Bambang Sutrisna")
        activity.type(R.id.edt_edit_age_dpt, "53")
        activity.type(R.id.income_edit_dpt, "2100000")
        activity.pick(R.id.sp_education_edit_dpt, 3)
        activity.pick(R.id.sp_political_edit_dpt, 1)
        activity.tap(R.id.rb_man_edit_dpt)
        activity.tap(R.id.rb_single_edit_dpt)
        activity.tap(R.id.rb_green_edit_dpt)
        activity.tap(R.id.btn_edit_dpt)

        until { activity.isFinishing }
        // The issue is left as it was, since this edit sets no issue.
        assertEquals(listOf("Bambang Sutrisna", "53", "2100000", "3", "1", "L", "B", "1", "Jalan desa"), fields(Backend.voter(3)))
    }
}
