/*
 * Shows a form for changing an existing figure, whose id arrives in the launching intent. The form
 * holds a name, phone number, address and a category picked from a spinner. Categories are fetched
 * on an IO thread and delivered on the main thread. They fill two index-aligned lists of labels
 * and ids, and the spinner listener maps a selection to idCategoryFigure. The edit button reads
 * that id and the form fields and calls FigureViewModel. The view model's state LiveData then
 * shows toasts and finishes the screen after a successful update.
 */
package com.talvavio.monitoringtps.ui.figure

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.talvavio.monitoringtps.R
import com.talvavio.monitoringtps.data.ApiClient
import com.talvavio.monitoringtps.data.ApiService
import com.talvavio.monitoringtps.data.model.SpinnerModel
import com.talvavio.monitoringtps.utils.Constants
import com.talvavio.monitoringtps.utils.WrappedListResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class EditFigureActivity : AppCompatActivity() {

    private var disposable: Disposable? = null
    /**
     * This client is used here only to list categories, and the update itself goes through
     * figureViewModel.
     */
    private var api: ApiService = ApiClient.instance()

    /**
     * Each label here lines up by index with an id in categoryFigureId.
     */
    private var categoryFigure: MutableList<String> = mutableListOf()
    var categoryFigureId: MutableList<Long> = mutableListOf()

    private lateinit var figureViewModel: FigureViewModel

    /**
     * Stays "" until the user selects a loaded category other than the placeholder, and btnEdit
     * reads it on each click.
     */
    var idCategoryFigure = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_figure)

        toolbarUI()
        // The edit button is wired before the categories load, but it rejects clicks while
        // idCategoryFigure is not numeric.
        setupViewModel()
        setSpinner()
        getCategoryFigure()
    }

    override fun onDestroy() {
        // The category request ends with the screen, so it neither holds it nor updates it.
        disposable?.dispose()
        super.onDestroy()
    }

    private fun toolbarUI() {
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.toolbar_edit_figure))
        supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        findViewById<MaterialToolbar>(R.id.toolbar_edit_figure).setNavigationIcon(R.drawable.ic_baseline_arrow_back_ios_24)
        findViewById<MaterialToolbar>(R.id.toolbar_edit_figure).setNavigationOnClickListener {
            finish()
        }
    }

    /**
     * The spinner starts with the education array as a temporary list. The adapter built in
     * getCategoryFigure takes its place once categories arrive.
     */
    private fun setSpinner() {
        val adapter = ArrayAdapter(
            this,
            R.layout.spinner_single_simple,
            resources.getStringArray(R.array.education)
        )
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_simple)
        findViewById<Spinner>(R.id.sp_category_edit_figure).adapter = adapter
    }

    private fun getCategoryFigure() {
        // On success, both lists are cleared before refilling, so they never hold entries from an
        // earlier response. The response data must not be null.
        disposable = api.listCategoryFigure(Constants.getToken(this))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response: WrappedListResponse<SpinnerModel> ->
                    categoryFigure.clear()
                    categoryFigureId.clear()

                    // Index 0 is a placeholder with id 0, so real categories start at index 1 in
                    // both lists. For example, a response of X (id 4) gives ids [0, 4].
                    categoryFigure.add("Pilih Kategori")
                    categoryFigureId.add(0)

                    for (model in response.data!!) {
                        categoryFigure.add(model.parent)
                        categoryFigureId.add(model.id)
                    }

                    val cFigure = ArrayAdapter(
                        this,
                        R.layout.spinner_single_simple,
                        categoryFigure
                    )
                    cFigure.setDropDownViewResource(R.layout.spinner_dropdown_simple)
                    findViewById<Spinner>(R.id.sp_category_edit_figure).adapter = cFigure
                },
                { error: Throwable ->
                    Toast.makeText(
                        this,
                        error.message,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            )

        // This single listener stays attached across adapter swaps, so it sees selections from
        // both the education items and the loaded categories.
        findViewById<Spinner>(R.id.sp_category_edit_figure).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The size check ignores selections made before categories load, and position 0
                // never overwrites the id. Selecting the placeholder after a category leaves that
                // category's id stored. With ids [0, 4], position 1 stores "4".
                if (categoryFigureId.size > 0) {
                    if (position > 0) {
                        idCategoryFigure = categoryFigureId[position].toString()
                    }
                }
            }
        }
    }

    private fun setupViewModel() {
        figureViewModel = ViewModelProvider(this).get(FigureViewModel::class.java)
        btnEdit()
        figureViewModel.state.observe(this, Observer<FigureState> { handleUIState(it) })
    }

    private fun btnEdit() {
        findViewById<MaterialButton>(R.id.btn_edit_figure).setOnClickListener {
            val token = Constants.getToken(this)
            // The string template turns a missing ID_FIGURE extra into the text "null" instead of
            // a Kotlin null.
            val figureId = "${intent.getStringExtra("ID_FIGURE")}"
            val nameFigure = findViewById<TextInputEditText>(R.id.name_edit_figure).text.toString().trim()
            val phoneFigure = findViewById<TextInputEditText>(R.id.phone_edit_figure).text.toString().trim()
            val addressFigure = findViewById<TextInputEditText>(R.id.address_edit_figure).text.toString().trim()

            // The id stays "" until a category is picked, and toInt would throw on it.
            if (idCategoryFigure.toIntOrNull() == null) {
                toast("Mohon isi form tersebut atau kembali untuk membatalkan")
                return@setOnClickListener
            }
            // A stored id larger than the Int range fails toIntOrNull, so the request is not sent
            // and the warning toast appears instead.
            figureViewModel.editFigureViewModel(token, figureId, nameFigure, idCategoryFigure.toInt(), phoneFigure, addressFigure)
        }
    }

    /**
     * Both Error and Success reset loading, and only Success ends the activity.
     */
    private fun handleUIState(state: FigureState) {
        when (state) {
            is FigureState.IsLoading -> {
                isLoading(state.state)
            }
            is FigureState.Error -> {
                toast(state.err)
                isLoading(false)
            }
            is FigureState.Success -> {
                toast("Berhasil edit tokoh")
                isLoading(false)
                // The screen closes only after the update has succeeded. After an error, the form
                // stays open so the user can retry.
                finish()
            }
        }
    }

    private fun toast(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    private fun isLoading(status: Boolean) {

    }
}
