/*
 * Shows the figures for one TPS, named by the NO_TPS intent extra, in a searchable vertical list.
 * FigureViewModel fetches the list with the stored token on every resume and on every search
 * submit or text change, and the activity observes its listFigure and state LiveData. Each
 * incoming list is filtered by the current keyword before it reaches FigureAdapter. Loading and
 * error states swap the list for a progress bar or show a toast. The add button opens
 * AddFigureActivity.
 */
package com.talvavio.monitoringtps.ui.figure

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.talvavio.monitoringtps.R
import com.talvavio.monitoringtps.adapters.FigureAdapter
import com.talvavio.monitoringtps.utils.Constants

class FigureActivity : AppCompatActivity() {
    private lateinit var figureViewModel: FigureViewModel
    /**
     * Filter text applied to each list the ViewModel delivers. The empty start value matches every
     * name, because contains with an empty string is always true.
     */
    private var keyword = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_figure)

        toolbarUI()
        setupViewModel()
        setupRecycler()
        findViewById<SearchView>(R.id.search_figure).queryHint = "Cari Tokoh"
        findViewById<SearchView>(R.id.search_figure).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                keyword = query
                // Each query fetches again instead of filtering the list already shown, and the
                // observer then filters the new result by keyword. If the NO_TPS extra is absent,
                // toString turns it into the text "null".
                figureViewModel.fetchListFigure(intent.getStringExtra("NO_TPS").toString(), Constants.getToken(applicationContext))
                return true
            }

            override fun onQueryTextChange(query: String): Boolean {
                keyword = query
                figureViewModel.fetchListFigure(intent.getStringExtra("NO_TPS").toString(), Constants.getToken(applicationContext))
                return true
            }
        })
        onClick()
    }

    private fun onClick() {
        findViewById<MaterialButton>(R.id.btn_add_figure).setOnClickListener {
            startActivity(Intent(this, AddFigureActivity::class.java))
        }
    }

    private fun toolbarUI() {
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.toolbar_figure))
        // The up button stays off because the toolbar gets its own back icon below, and tapping
        // that icon finishes the activity.
        supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        findViewById<MaterialToolbar>(R.id.toolbar_figure).setNavigationIcon(R.drawable.ic_baseline_arrow_back_ios_24)
        findViewById<MaterialToolbar>(R.id.toolbar_figure).setNavigationOnClickListener {
            finish()
        }
    }

    private fun setupViewModel() {
        figureViewModel = ViewModelProvider(this)[FigureViewModel::class.java]
        figureViewModel.listFigure.observe(this) {
            // A list is applied only when the RecyclerView holds a FigureAdapter. Otherwise the
            // update is dropped. Only figures whose name holds the search keyword are shown.
            findViewById<RecyclerView>(R.id.rv_figure).adapter.run {
                if (this is FigureAdapter) {
                    setListFigure(it.orEmpty().filter { figure -> figure.name.contains(keyword, ignoreCase = true) }.toMutableList())
                }
            }
        }
        figureViewModel.state.observe(this) {
            handleUIState(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on the first start and again whenever the screen returns, for example from
        // AddFigureActivity, so the list is fetched fresh each time.
        figureViewModel.fetchListFigure(intent.getStringExtra("NO_TPS").toString(), Constants.getToken(this))
    }

    private fun handleUIState(it: FigureState) {
        // Only IsLoading and Error change the screen here. Any other state is ignored.
        when (it) {
            is FigureState.IsLoading -> {
                isLoading(it.state)
            }
            is FigureState.Error -> {
                toast(it.err)
                // Brings the list back and hides the progress bar, so an error never leaves the
                // spinner showing.
                isLoading(false)
            }
        }
    }

    private fun isLoading(state: Boolean) {
        if (state) {
            findViewById<RecyclerView>(R.id.rv_figure).visibility = View.GONE
            findViewById<ProgressBar>(R.id.pb_figure).visibility = View.VISIBLE
        } else {
            findViewById<RecyclerView>(R.id.rv_figure).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.pb_figure).visibility = View.GONE
        }
    }

    private fun toast(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    private fun setupRecycler() {
        findViewById<RecyclerView>(R.id.rv_figure).apply {
            layoutManager = LinearLayoutManager(this.context, RecyclerView.VERTICAL, false)
            // Starts with an empty FigureAdapter so the observer's type check passes when the
            // first list arrives.
            adapter = FigureAdapter(arrayListOf(), this.context)
        }
    }
}
