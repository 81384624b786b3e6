/*
 * Shows the home screen for one TPS. It asks DetailTpsViewModel for the detail record, using the
 * TPS number and token stored by Constants, and fills text views and status colors each time
 * detailTps emits. Loading and error states arrive through the view model's state stream and go to
 * handleUIState, which shows a toast on error. Menu tiles open the DPT screen and, once data has
 * arrived, the figure screen for this TPS. The logout menu item clears the stored token and
 * restarts at the login screen in a fresh task.
 */
package com.talvavio.monitoringtps

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.talvavio.monitoringtps.data.model.DetailTPSModel
import com.talvavio.monitoringtps.ui.auth.LoginActivity
import com.talvavio.monitoringtps.ui.dpt.DptActivity
import com.talvavio.monitoringtps.ui.figure.FigureActivity
import com.talvavio.monitoringtps.utils.Constants

class MainActivity : AppCompatActivity() {

    /**
     * Assigned in setupViewModel during onCreate; reading it before then throws.
     */
    private lateinit var detailTpsViewModel: DetailTpsViewModel

    @SuppressLint("ResourceAsColor")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_main)

        val dptMenu: RelativeLayout = findViewById(R.id.dpt_main)

        dptMenu.setOnClickListener {
            // The DPT screen is started with no extras.
            startActivity(Intent(applicationContext, DptActivity::class.java))
        }

        toolbarUI()
        // Runs on every onCreate, including after rotation, so the detail request is sent again
        // each time the activity is recreated.
        setupViewModel()

    }

    private fun toolbarUI() {
        val toolbar: MaterialToolbar = findViewById(R.id.toolbar_main)
        setSupportActionBar(toolbar)

        // setSupportActionBar has just been called, so supportActionBar is non-null here.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
    }

    private fun setupViewModel() {
        // ViewModelProvider returns the same view model instance for this activity across
        // configuration changes.
        detailTpsViewModel = ViewModelProvider(this).get(DetailTpsViewModel::class.java)
        // The request starts before the observers are attached; detailTps still delivers its
        // latest stored value once it is observed.
        detailTpsViewModel.fetchDetailTps(Constants.getNoTps(this), Constants.getToken(this))
        detailTpsViewModel.detailTps.observe(this) {
            fill(it)
        }

        detailTpsViewModel.state.observe(this) {
            handleUIState(it)
        }

    }

    /**
     * Runs on every detailTps emission. The figure click listener is bound again each time, so it
     * always carries the latest TPS id.
     */
    private fun fill(detailTpsModel: DetailTPSModel) {

        val figureMenu : RelativeLayout = findViewById(R.id.figure_main)

        figureMenu.setOnClickListener {
            val intent = Intent(applicationContext, FigureActivity::class.java)
            // The figure screen receives the TPS id under the "NO_TPS" key, as Constants stores it.
            intent.putExtra("NO_TPS", detailTpsModel.id)
            startActivity(intent)
        }

        val tps_no: MaterialTextView = findViewById(R.id.tps_no_main)
        tps_no.text = "TPS No ${detailTpsModel.no_tps}"

        val voter_total: MaterialTextView = findViewById(R.id.voter_total_main)
        voter_total.text = "${detailTpsModel.voter}"

        val statusIndicatorText: MaterialTextView = findViewById(R.id.text_indicator_main)
        statusIndicatorText.text = "${detailTpsModel.status}"

        // The status string must match exactly; any other value keeps the colors from the layout
        // or from an earlier emission. For example, "Pastikan" gives a green_a200 dot and text on
        // a teal_50 card.
        when (detailTpsModel.status) {
            "Pecahkan" -> {
                // setBackgroundTintList is applied only on API 21 and up; the text color below is
                // applied on every version.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val statusIndicator: View = findViewById(R.id.indicator_main)
                    statusIndicator.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.orange_300))
                }
                val textView: MaterialTextView = findViewById(R.id.text_indicator_main)
                textView.setTextColor(ContextCompat.getColorStateList(this, R.color.orange_300))

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val cardView: MaterialCardView = findViewById(R.id.cv_background_indicator_status_main)
                    cardView.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.orange_50))
                }
            }

            "Pastikan" -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val statusIndicator: View = findViewById(R.id.indicator_main)
                    statusIndicator.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.green_a200))
                }
                val textView: MaterialTextView = findViewById(R.id.text_indicator_main)
                textView.setTextColor(ContextCompat.getColorStateList(this, R.color.green_a200))

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val cardView: MaterialCardView = findViewById(R.id.cv_background_indicator_status_main)
                    cardView.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.teal_50))
                }
            }

            "Upayakan" -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val statusIndicator: View = findViewById(R.id.indicator_main)
                    statusIndicator.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.cinnabar))
                }
                val textView: MaterialTextView = findViewById(R.id.text_indicator_main)
                textView.setTextColor(ContextCompat.getColorStateList(this, R.color.cinnabar))

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val cardView: MaterialCardView = findViewById(R.id.cv_background_indicator_status_main)
                    cardView.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.deep_orange_50))
                }
            }
        }

        val address: MaterialTextView = findViewById(R.id.text_address_main)
        // With dusun A, village B, district C and city D, this reads "Dusun A, Desa / Kelurahan B,
        // Kec. C, D".
        address.text = "Dusun ${detailTpsModel.dusun}, Desa / Kelurahan ${detailTpsModel.village}, Kec. ${detailTpsModel.district}, ${detailTpsModel.city}"

        // A null or empty coordinator list both show "-".
        if (detailTpsModel.coordinator.isNullOrEmpty()) {
            val textViewCoordinator : MaterialTextView = findViewById(R.id.text_coordinator_main)
            textViewCoordinator.text = "-"
        } else {
            val textViewCoordinator : MaterialTextView = findViewById(R.id.text_coordinator_main)
            // List.toString gives "[Ani, Budi]", and stripping the brackets leaves "Ani, Budi";
            // any brackets inside a name are removed as well.
            textViewCoordinator.text = "${detailTpsModel.coordinator!!.map { it.nameCoordinator }.toString().replace("[", "").replace("]","")}"
        }

        if (detailTpsModel.witness.isNullOrEmpty()) {
            val textViewWitness : MaterialTextView = findViewById(R.id.text_witness_main)
            textViewWitness.text = "-"
        } else {
            val textViewWitness : MaterialTextView = findViewById(R.id.text_witness_main)
            // Witness names are joined the same way as coordinators, or shown as "-" when there
            // are none.
            textViewWitness.text = "${detailTpsModel.witness!!.map { it.nameWitness }.toString().replace("[", "").replace("]","")}"
        }

        if (detailTpsModel.security.isNullOrEmpty()) {
            val textViewSecurity : MaterialTextView = findViewById(R.id.text_security_main)
            textViewSecurity.text = "-"
        } else {
            val textViewSecurity : MaterialTextView = findViewById(R.id.text_security_main)
            // Security names are joined the same way, or shown as "-" when there are none.
            textViewSecurity.text = "${detailTpsModel.security!!.map { it.nameSecurity }.toString().replace("[", "").replace("]","")}"
        }

        // The issue text is shown as "-" when it is null or empty.
        if (detailTpsModel.issue.isNullOrEmpty()) {
            val textViewIssue : MaterialTextView = findViewById(R.id.text_issue_main)
            textViewIssue.text = "-"
        } else {
            val textViewIssue : MaterialTextView = findViewById(R.id.text_issue_main)
            // Issue text is parsed as HTML in the legacy mode.
            textViewIssue.text = HtmlCompat.fromHtml(detailTpsModel.issue.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
        }

    }

    /**
     * Error shows a toast and clears loading, and IsLoading forwards its flag; Success, ShowToast
     * and Reset fall into else and change nothing.
     */
    private fun handleUIState(it: DetailTpsState) {
        when (it) {
            is DetailTpsState.Error -> {
                toast(it.err)
                isLoading(false)
            }
            is DetailTpsState.IsLoading -> isLoading(it.state)
            else -> {
                return
            }
        }
    }

    private fun toast(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    private fun isLoading(state: Boolean) {
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Returning true after inflating main_menu makes the menu show.
        menuInflater.inflate(R.menu.main_menu, menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            R.id.action_logout -> {
                // The token is cleared before the login screen starts, so the stored session is
                // gone before that screen opens.
                Constants.clearToken(this)

                val intent = Intent(this, LoginActivity::class.java)
                // NEW_TASK with CLEAR_TASK drops the whole back stack, so pressing Back from login
                // cannot return to this screen.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                finish()

                // This return exits onOptionsItemSelected directly; every other item goes to the
                // superclass.
                return true
            } else -> super.onOptionsItemSelected(item)
        }
    }

}
