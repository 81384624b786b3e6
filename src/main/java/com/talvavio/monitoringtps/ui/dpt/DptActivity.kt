/*
 * Shows a paged, searchable and colour-filtered list of DPT entries fetched through DPTViewModel.
 * The search box, page box, next and previous buttons and filter dialog each change a field or the
 * page stored in Constants, then call onResume() directly. onResume() sends both fetches with the
 * current status, stored page, keyword and token. Observers registered in setupViewModel() push
 * the results into the adapter, the page label and the loading or error views. Leaving by back or
 * the toolbar arrow clears the stored page.
 */
package com.talvavio.monitoringtps.ui.dpt

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.RadioButton
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talvavio.monitoringtps.R
import com.talvavio.monitoringtps.adapters.DPTAdapter
import com.talvavio.monitoringtps.data.model.CurrentPageModel
import com.talvavio.monitoringtps.utils.Constants
import kotlinx.android.synthetic.main.activity_dpt.*

class DptActivity : AppCompatActivity() {

    // Assigned in setupViewModel() during onCreate(), which runs before any onResume() call reads
    // it.
    private lateinit var dptViewModel: DPTViewModel
    // Filter code sent as a string: 0 until the dialog is used, then 1 green, 2 yellow, 3 red.
    private var status: Int = 0
    // Counter moved by the next and previous buttons and set by the page box; fetches read the
    // stored page from Constants, not this field.
    private var currentPage = 1
    // Sent only with the list fetch; the page-info fetch does not take it, and changing it does
    // not reset the stored page.
    private var keyword = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dpt)

        toolbarUI()
        setupViewModel()
        setupRecycler()

        onClick()

        search_dpt.queryHint = "Cari Pemilih"
        // Both callbacks refetch, so every keystroke sends a new request with the text typed so
        // far.
        search_dpt.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                keyword = query
                onResume()
                return true
            }

            override fun onQueryTextChange(query: String): Boolean {
                keyword = query
                onResume()
                return true
            }
        })

        no_page_current.queryHint = "Pindah ke hal.."
        no_page_current.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // The typed page is stored as given; onResume() reads it back and sends it
                // unchanged. The counter follows it, so next and previous go on from that page.
                Constants.setCurrentPage(this@DptActivity, query)
                // Text that is not a number still gets stored and sent, but it leaves the counter
                // where it was.
                query.toIntOrNull()?.let { currentPage = it }
                onResume()
                return true
            }

            override fun onQueryTextChange(query: String): Boolean {
                return true
            }

        })

    }

    // Clearing after super means the next visit starts from whatever Constants returns once
    // nothing is stored.
    override fun onBackPressed() {
        super.onBackPressed()
        Constants.clearCurrentPage(this@DptActivity)
    }

    private fun onClick() {
        btn_filter.setOnClickListener {
            getCustomLayoutDialog(R.layout.dialog_fillter_dpt)
        }

        // For example, a counter of 1 becomes 2, "2" is stored, and onResume() fetches page "2".
        btn_next_dpt.setOnClickListener {
            currentPage += 1
            Constants.setCurrentPage(this, currentPage.toString())
            onResume()
        }

        // fill() disables this button while the stored page is "1" or "0", which keeps it from
        // stepping below those values.
        btn_previous_dpt.setOnClickListener {
            currentPage -= 1
            Constants.setCurrentPage(this, currentPage.toString())
            onResume()
        }

        btn_add_dpt.setOnClickListener {
            startActivity(Intent(applicationContext, AddDptActivity::class.java))
        }
    }

    private fun toolbarUI() {
        setSupportActionBar(toolbar_dpt)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        toolbar_dpt.setNavigationIcon(R.drawable.ic_baseline_arrow_back_ios_24)
        toolbar_dpt.setNavigationOnClickListener {
            Constants.clearCurrentPage(this)
            finish()
        }
    }

    // Sizes the dialog to full screen width and to the height of its content.
    private fun getCustomLayoutDialog(layoutId: Int) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layoutId)

        val layoutParams = WindowManager.LayoutParams()
        if (dialog.window != null) {
            layoutParams.copyFrom(dialog.window?.attributes)
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT

            val send_filter = dialog.findViewById<Button>(R.id.send_filter)
            val rb_green_filter = dialog.findViewById<RadioButton>(R.id.rb_green_filter)
            val rb_yellow_filter = dialog.findViewById<RadioButton>(R.id.rb_yellow_filter)
            val rb_red_filter = dialog.findViewById<RadioButton>(R.id.rb_red_filter)

            // If no radio button is checked, status keeps its earlier value and the list is
            // fetched again unchanged.
            send_filter.setOnClickListener {
                if (rb_green_filter.isChecked) {
                    status = 1
                } else if (rb_yellow_filter.isChecked) {
                    status = 2
                } else if (rb_red_filter.isChecked) {
                    status = 3
                }

                onResume()
                dialog.dismiss()
            }

            dialog.show()
            // The width and height are applied after show(), once the window is shown.
            dialog.window?.attributes = layoutParams
        }
    }

    private fun setupViewModel() {
        dptViewModel = ViewModelProvider(this).get(DPTViewModel::class.java)

        // The `is` check skips the update if the adapter is not a DPTAdapter; a null list becomes
        // empty and null items are dropped.
        dptViewModel.listDPT.observe(this, Observer { list ->
            rv_dpt.adapter.let { if (it is DPTAdapter) it.setListDPT(list.orEmpty().filterNotNull().toMutableList()) }
        })

        // A null page model leaves the label and the button as they were.
        dptViewModel.currentPageDPT.observe(this, Observer { it?.let { page -> fill(page) } })

        dptViewModel.state.observe(this, Observer { handleUIState(it) })
    }

    private fun fill(currentPageModel: CurrentPageModel) {
        text_current_page_dpt.text = "Hal. ke ${currentPageModel.currentPage}"

        // The button state comes from the stored page, not from the model. For example, stored "1"
        // gives a grey, disabled button, and stored "3" gives an enabled button in the primary
        // colour.
        if (Constants.getCurrentPage(this) == "1" || Constants.getCurrentPage(this) == "0") {
            btn_previous_dpt.isEnabled = false
            btn_previous_dpt.backgroundTintList =
                ContextCompat.getColorStateList(this, R.color.blue_grey_500)
        } else {
            btn_previous_dpt.isEnabled = true
            btn_previous_dpt.backgroundTintList =
                ContextCompat.getColorStateList(this, R.color.colorPrimary)
        }
    }

    override fun onResume() {
        super.onResume()

        // When the stored page is "1", the literal "1" is sent. Otherwise the stored string is
        // passed on as it stands.
        if (Constants.getCurrentPage(this) == "1") {
            dptViewModel.fetchListDPT(
                status.toString(),
                "1",
                keyword,
                Constants.getToken(this)
            )
            dptViewModel.fetchCurrentPageDPT(
                status.toString(),
                "1",
                Constants.getToken(this)
            )
        } else {
            dptViewModel.fetchListDPT(
                status.toString(),
                Constants.getCurrentPage(this),
                keyword,
                Constants.getToken(this)
            )
            dptViewModel.fetchCurrentPageDPT(
                status.toString(),
                Constants.getCurrentPage(this),
                Constants.getToken(this)
            )
        }

    }

    // A loading state switches between the list and the spinner. An error shows its message and
    // brings the list back.
    private fun handleUIState(it: DPTState) {
        when (it) {
            is DPTState.IsLoading -> isLoading(it.state)
            is DPTState.Error -> {
                toast(it.err)
                isLoading(false)
            }
        }
    }

    // While loading, the list and the more_dpt view are hidden and the progress bar is shown.
    private fun isLoading(state: Boolean) {
        if (state) {
            more_dpt.visibility = View.GONE
            rv_dpt.visibility = View.GONE
            pb_more_child.visibility = View.VISIBLE
        } else {
            more_dpt.visibility = View.VISIBLE
            rv_dpt.visibility = View.VISIBLE
            pb_more_child.visibility = View.GONE
        }
    }

    private fun toast(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    private fun setupRecycler() {
        rv_dpt.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // Starts empty; the listDPT observer fills it through setListDPT().
            adapter = DPTAdapter(arrayListOf(), context)
        }
    }

}
