/*
 * Shows a form for adding a figure, with a name, phone number, address and a category picked from
 * a spinner. Categories load from the API on an IO thread, and the result is handled on the main
 * thread. The result fills two parallel lists, one of labels and one of ids. The spinner listener
 * turns the chosen position into idCategoryFigure. The add button checks that id and passes the
 * form to FigureViewModel, whose state LiveData drives the toasts and closes the screen on
 * success.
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

class AddFigureActivity : AppCompatActivity() {

    private var disposable: Disposable? = null
    /**
     * Only the category list request uses this client directly, while saving goes through
     * figureViewModel.
     */
    private var api: ApiService = ApiClient.instance()

    /**
     * These labels and categoryFigureId share indexes, so the label at position n belongs to the
     * id at position n.
     */
    private var categoryFigure: MutableList<String> = mutableListOf()
    var categoryFigureId: MutableList<Long> = mutableListOf()

    private lateinit var figureViewModel: FigureViewModel

    /**
     * Holds the chosen category id as text, and stays "" until the user picks a real category.
     */
    var idCategoryFigure = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_figure)

        toolbarUI()
        // The button and the observer are ready before the categories arrive, but a click is
        // refused until idCategoryFigure holds a number.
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
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.toolbar_add_figure))
        supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        findViewById<MaterialToolbar>(R.id.toolbar_add_figure).setNavigationIcon(R.drawable.ic_baseline_arrow_back_ios_24)
        findViewById<MaterialToolbar>(R.id.toolbar_add_figure).setNavigationOnClickListener {
            finish()
        }
    }

    /**
     * Until the category request succeeds, the spinner shows the education array. On success,
     * getCategoryFigure replaces this adapter.
     */
    private fun setSpinner() {
        val adapter = ArrayAdapter(
            this,
            R.layout.spinner_single_simple,
            resources.getStringArray(R.array.education)
        )
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_simple)
        findViewById<Spinner>(R.id.sp_category_add_figure).adapter = adapter
    }

    private fun getCategoryFigure() {
        // Each success clears and rebuilds both lists, so a repeated response never duplicates
        // entries. The response data must be non-null.
        disposable = api.listCategoryFigure(Constants.getToken(this))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response: WrappedListResponse<SpinnerModel> ->
                    categoryFigure.clear()
                    categoryFigureId.clear()

                    // The placeholder at index 0 has id 0, which keeps the two lists aligned. For
                    // example, categories A (id 7) and B (id 9) give labels [Pilih Kategori, A, B]
                    // and ids [0, 7, 9].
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
                    findViewById<Spinner>(R.id.sp_category_add_figure).adapter = cFigure
                },
                { error: Throwable ->
                    Toast.makeText(
                        this,
                        error.message,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            )

        // The listener is attached right after subscribing and does not change when the adapter is
        // replaced, so it also receives selections from the education items.
        findViewById<Spinner>(R.id.sp_category_add_figure).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // An empty id list means categories have not loaded, so selections from the
                // education items are ignored. Position 0 is skipped, which means choosing the
                // placeholder again keeps the last id. With the lists above, position 2 stores
                // "9".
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
        btnAdd()
        figureViewModel.state.observe(this, Observer<FigureState> { handleUIState(it) })
    }

    private fun btnAdd() {
        findViewById<MaterialButton>(R.id.btn_add_figure).setOnClickListener {
            // The token and TPS number are read when the button is clicked, not when the screen is
            // created.
            val token = Constants.getToken(this)
            val noTps = Constants.getNoTps(this)
            val nameFigure = findViewById<TextInputEditText>(R.id.name_add_figure).text.toString().trim()
            val phoneFigure = findViewById<TextInputEditText>(R.id.phone_add_figure).text.toString().trim()
            val addressFigure = findViewById<TextInputEditText>(R.id.address_add_figure).text.toString().trim()

            // The id stays "" until a category is picked, and toInt would throw on it.
            if (idCategoryFigure.toIntOrNull() == null) {
                toast("Gagal saat menambahkan. Mohon periksa kembali :(")
                return@setOnClickListener
            }
            // Ids are stored as Long text, so an id above the Int range, such as 3000000000, fails
            // the check above and only shows the failure toast.
            figureViewModel.addFigureViewModel(token, noTps, nameFigure, idCategoryFigure.toInt(), phoneFigure, addressFigure)
        }
    }

    /**
     * Error and Success both clear the loading flag. Only Success closes the screen.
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
                toast("Berhasil menambahkan tokoh")
                isLoading(false)
                // Closing returns the user to the previous screen once the figure has been added.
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
