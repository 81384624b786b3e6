/*
 * Tests the issue editor opened with ID, NAME and ISSUE extras for voter 2. The fields start from
 * those extras. Saved text reaches the stub's voter record unchanged and finishes the activity,
 * while blank text is flagged on its input layout without any request.
 */
package com.talvavio.monitoringtps.ui.dpt

import android.content.Intent
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.talvavio.monitoringtps.Backend
import com.talvavio.monitoringtps.R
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

@RunWith(RobolectricTestRunner::class)
class CrucialIssuesDPTActivityTest {
    private lateinit var activity: CrucialIssuesDPTActivity

    @Before
    fun open() {
        Backend.signIn()
        val intent = Intent(RuntimeEnvironment.getApplication(), CrucialIssuesDPTActivity::class.java)
            .putExtra("ID", "2").putExtra("NAME", "Siti Aminah").putExtra("ISSUE", "Air bersih")
        activity = Robolectric.buildActivity(CrucialIssuesDPTActivity::class.java, intent).setup().get()
    }

    @Test
    fun opensFilledAndSavesTheNewIssue() {
        assertEquals("Siti Aminah", activity.findViewById<TextView>(R.id.name_dpt_from_detail_dpt).text.toString())
        assertEquals("Air bersih", activity.findViewById<TextView>(R.id.issue_dpt_from_detail_dpt).text.toString())

        // The markup is included to show that the text is stored as typed, tags and all.
        activity.type(R.id.issue_dpt_from_detail_dpt, "Air bersih dan <b>sanitasi</b>")
        activity.tap(R.id.btn_save_issue_detail_dpt_edit)

        until { activity.isFinishing }
        assertEquals("Air bersih dan <b>sanitasi</b>", Backend.voter(2)["issue"].asString)
    }

    @Test
    fun emptyIssueIsCaughtOnItsFieldAndNothingIsSent() {
        // Whitespace alone is refused, just as an empty field would be.
        activity.type(R.id.issue_dpt_from_detail_dpt, "   ")
        activity.tap(R.id.btn_save_issue_detail_dpt_edit)

        assertEquals("Mohon isi form isu", activity.findViewById<TextInputLayout>(R.id.layout_input_edit_issue_dpt).error)
        // Waits so that a request, had one been sent, would appear in the stub's log.
        Thread.sleep(100)
        assertEquals(emptyList<String>(), Backend.stub.log)
    }
}
