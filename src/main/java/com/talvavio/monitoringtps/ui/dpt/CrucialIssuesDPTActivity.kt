/*
 * Shows a DPT entry's name and issue text, both passed in through the intent, and lets the user
 * edit and save the issue. The save tap trims the text and asks DPTViewModel.validateEditIssue
 * whether to go on. If so, it calls editIssueDPTViewModel with the ID extra and the stored token.
 * The DPTState values observed from the same ViewModel then show toasts, set a field error or
 * close the screen on success.
 */
package com.talvavio.monitoringtps.ui.dpt

import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import com.talvavio.monitoringtps.R
import com.talvavio.monitoringtps.utils.Constants

class CrucialIssuesDPTActivity : AppCompatActivity() {

    private lateinit var dptViewModel: DPTViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_crucial_issues_d_p_t)
        toolbarUI()
        setupViewModel()
        // A missing NAME or ISSUE extra shows as the text null, because a null string is placed
        // into the template.
        findViewById<MaterialTextView>(R.id.name_dpt_from_detail_dpt).text = "${intent.getStringExtra("NAME")}"
        findViewById<TextInputEditText>(R.id.issue_dpt_from_detail_dpt).setText("${intent.getStringExtra("ISSUE")}")
    }

    private fun toolbarUI() {
        setSupportActionBar(findViewById(R.id.toolbar_issue_detail_dpt))
        supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        findViewById<MaterialToolbar>(R.id.toolbar_issue_detail_dpt).setNavigationIcon(R.drawable.ic_baseline_arrow_back_ios_24)
        findViewById<MaterialToolbar>(R.id.toolbar_issue_detail_dpt).setNavigationOnClickListener {
            finish()
        }
    }

    private fun setupViewModel() {
        dptViewModel = ViewModelProvider(this).get(DPTViewModel::class.java)

        findViewById<MaterialButton>(R.id.btn_save_issue_detail_dpt_edit).setOnClickListener {
            // The id is read from the intent on each tap, and the issue text is trimmed before it
            // is validated and sent; an empty issue is not sent.
            val issue = "${findViewById<TextInputEditText>(R.id.issue_dpt_from_detail_dpt).text}".trim()
            if (dptViewModel.validateEditIssue(issue))
                dptViewModel.editIssueDPTViewModel("${intent.getStringExtra("ID")}", Constants.getToken(this), issue)
        }

        // One observer handles the request states and ValidateEditIssue alike.
        dptViewModel.state.observe(this, {
            handleUIState(it)
        })
    }

    private fun handleUIState(state: DPTState) {
        when (state) {
            is DPTState.IsLoading -> {
                isLoading(state.state)
            }
            is DPTState.Error -> {
                toast(state.err)
                isLoading(false)
            }
            is DPTState.Failed -> {
                // Unlike in the add screen, Failed shows the message carried by the state.
                toast(state.message)
                isLoading(false)
            }
            is DPTState.ValidateEditIssue -> {
                // Only a non-null issue message sets the field error; a null one leaves any
                // earlier error in place.
                state.issue?.let { setIssueError(it) }
            }
            is DPTState.Success -> {
                isLoading(false)
                toast("Berhasil di update")
                // Success closes this screen after the toast and returns to the calling screen.
                finish()
            }
        }
    }

    private fun setIssueError(err: String) {
        findViewById<TextInputLayout>(R.id.layout_input_edit_issue_dpt).error = err
    }

    private fun isLoading(state: Boolean) {

    }

    private fun toast(message: String?) {
        Toast.makeText(this,message,Toast.LENGTH_LONG).show()
    }
}
