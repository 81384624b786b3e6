/*
 * Shows the details of one record and lets the user change its status. The record's ID comes from
 * the "ID" intent extra, and the token comes from Constants. Every onResume asks DPTViewModel to
 * fetch the record. The detailDPT LiveData then hands the result to fill, which writes the fields,
 * tints the indicator and wires the edit buttons. The state LiveData drives the loading view and
 * error toasts, and it triggers a refetch after a status save answered with 201. setupViewModel
 * has to run in onCreate, because onResume and the dialog use the lateinit dptViewModel.
 */
package com.talvavio.monitoringtps.ui.dpt

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.talvavio.monitoringtps.R
import com.talvavio.monitoringtps.data.model.DPTModel
import com.talvavio.monitoringtps.utils.Constants

class DetailDptActivity : AppCompatActivity() {

    private lateinit var dptViewModel: DPTViewModel
    /**
     * Last status code chosen in the dialog, starting at 0. It persists between dialog openings,
     * so a save with no radio button checked resends the previous code, or 0 if none was ever
     * chosen.
     */
    private var status = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_dpt)

        toolbarUI()
        findViewById<MaterialButton>(R.id.btn_edit_status_detail_dpt).setOnClickListener {
            getCustomLayoutDialog(R.layout.dialog_edit_status)
        }
        // Must stay in onCreate: onResume follows onCreate and reads dptViewModel, which would
        // throw if it were still uninitialized.
        setupViewModel()
    }

    private fun toolbarUI() {
        setSupportActionBar(findViewById(R.id.toolbar_detail_dpt))
        // The `!!` holds because setSupportActionBar has just installed the toolbar. The up arrow
        // and title are hidden because the toolbar's own navigation icon below handles going back.
        supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        findViewById<MaterialToolbar>(R.id.toolbar_detail_dpt)
            .apply {
                setNavigationIcon(R.drawable.ic_baseline_arrow_back_ios_24)

                setNavigationOnClickListener {
                    finish()
                }
            }
    }

    /**
     * Builds a titleless dialog from the given layout. That layout must contain the save button
     * and the three status radio buttons looked up below.
     */
    private fun getCustomLayoutDialog(layoutView: Int) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layoutView)
        val params = WindowManager.LayoutParams()

        // The dialog is configured and shown only when it has a window; otherwise nothing appears.
        if (dialog.window != null) {
            params.copyFrom(dialog.window?.attributes)
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT

            val btnSave = dialog.findViewById<Button>(R.id.btn_save_status_detail_dpt)
            val btnGreen = dialog.findViewById<RadioButton>(R.id.rb_green_status)
            val btnYellow = dialog.findViewById<RadioButton>(R.id.rb_yellow_status)
            val btnRed = dialog.findViewById<RadioButton>(R.id.rb_red_status)

            btnSave.setOnClickListener {
                // Status codes: 1 green, 2 yellow, 3 red; unchanged if nothing is checked
                if (btnGreen.isChecked) {
                    status = 1
                } else if (btnYellow.isChecked) {
                    status = 2
                } else if (btnRed.isChecked) {
                    status = 3
                }

                // Sends the ID extra as text, so a missing extra becomes the string "null". The
                // dialog closes right after the call, without waiting for the result.
                dptViewModel.editStatusDPTViewModel(
                    intent.getStringExtra("ID").toString(),
                    Constants.getToken(this),
                    status
                )

                dialog.dismiss()
            }

            dialog.show()
            // Applied after show(), so the shown window takes full screen width and wraps its
            // content's height.
            dialog.window?.attributes = params
        }
    }

    private fun setupViewModel() {
        dptViewModel = ViewModelProvider(this)[DPTViewModel::class.java]
        dptViewModel.detailDPT.observe(this) {
            // Null values are skipped, and the screen keeps whatever it showed before.
            it?.let { dpt -> fill(dpt) }
        }
        dptViewModel.state.observe(this) {
            handleUIState(it)
        }
    }

    private fun fill(dptModel: DPTModel) {
        findViewById<MaterialTextView>(R.id.name_detail_dpt).text = dptModel.name
        // The raw status string is displayed as is. The same string selects the indicator colour
        // below.
        findViewById<MaterialTextView>(R.id.text_indicator_detail_dpt).text = dptModel.status
        findViewById<MaterialTextView>(R.id.age_detail_dpt).text = dptModel.age
        findViewById<MaterialTextView>(R.id.gender_detail_dpt).text = dptModel.gender
        findViewById<MaterialTextView>(R.id.education_detail_dpt).text = dptModel.education
        findViewById<MaterialTextView>(R.id.income_detail_dpt).text = dptModel.income
        findViewById<MaterialTextView>(R.id.relationship_detail_dpt).text =
            dptModel.relationship_status
        findViewById<MaterialTextView>(R.id.political_detail_dpt).text =
            dptModel.political_affiliation
        // The issue text is parsed as HTML in legacy mode, so its tags render as formatting
        // instead of showing literally.
        findViewById<MaterialTextView>(R.id.issue_detail_dpt).text =
            HtmlCompat.fromHtml(dptModel.issue, HtmlCompat.FROM_HTML_MODE_LEGACY)

        // The status string picks the tint: "Merah" gives cinnabar, "Hijau" gives green_a200 and
        // "Kuning" gives orange_300. Any other string leaves the current tint, and no tint is set
        // below API 21.
        when (dptModel.status) {
            "Merah" -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    findViewById<View>(R.id.indicator_detail_dpt).backgroundTintList =
                        ContextCompat.getColorStateList(this, R.color.cinnabar)
                }
            }
            "Hijau" -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    findViewById<View>(R.id.indicator_detail_dpt).backgroundTintList =
                        ContextCompat.getColorStateList(this, R.color.green_a200)
                }
            }
            "Kuning" -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    findViewById<View>(R.id.indicator_detail_dpt).backgroundTintList =
                        ContextCompat.getColorStateList(this, R.color.orange_300)
                }
            }
        }

        // These listeners are replaced on every fill, so each click carries the most recently
        // loaded record.
        findViewById<MaterialButton>(R.id.btn_edit_issue_detail_dpt).setOnClickListener {
            val intent = Intent(this, CrucialIssuesDPTActivity::class.java).apply {
                putExtra("ID", dptModel.id)
                putExtra("NAME", dptModel.name)
                putExtra("ISSUE", dptModel.issue)
            }
            startActivity(intent)
        }
        findViewById<MaterialButton>(R.id.btn_edit_detail_dpt).setOnClickListener {
            val intent = Intent(this, EditDptActivity::class.java).apply {
                putExtra("ID", dptModel.id)
            }
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // Fetching on every resume refreshes the screen when the user returns from the edit or
        // issue screens.
        dptViewModel.fetchDetailDPT(
            intent.getStringExtra("ID").toString(),
            Constants.getToken(this)
        )
    }

    private fun handleUIState(state: DPTState) {
        when (state) {
            is DPTState.IsLoading -> {
                isLoading(state.state)
            }
            // Once the status edit is saved (201), onResume is called directly so the detail is
            // fetched again and the screen shows the edited status; it also runs super.onResume().
            is DPTState.Success -> if (state.what == 201) onResume()
            is DPTState.Error -> {
                // On error the message is shown and the content is restored, so the user can
                // retry.
                toast(state.err)
                isLoading(false)
            }
        }
    }

    /**
     * While loading, the content is hidden and both edit buttons are disabled, so no edit starts
     * on stale data. The issue button is not toggled here.
     */
    private fun isLoading(state: Boolean) {
        if (state) {
            findViewById<LinearLayout>(R.id.layout_detail_dpt).visibility = View.GONE
            findViewById<MaterialButton>(R.id.btn_edit_detail_dpt).isEnabled = false
            findViewById<MaterialButton>(R.id.btn_edit_status_detail_dpt).isEnabled = false
            findViewById<ProgressBar>(R.id.pb_detail_dpt).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.layout_detail_dpt).visibility = View.VISIBLE
            findViewById<MaterialButton>(R.id.btn_edit_detail_dpt).isEnabled = true
            findViewById<MaterialButton>(R.id.btn_edit_status_detail_dpt).isEnabled = true
            findViewById<ProgressBar>(R.id.pb_detail_dpt).visibility = View.GONE
        }
    }

    private fun toast(msg: String?) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
    }
}
