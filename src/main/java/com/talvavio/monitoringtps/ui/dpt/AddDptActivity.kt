/*
 * Collects the fields for a new DPT entry from a form and submits them through DPTViewModel.
 * onCreate first sets up the toolbar, the save button and the state observer. It then fills both
 * spinners from string resources and replaces them with lists fetched from ApiService. Each
 * fetched list is kept as two parallel lists, names for the adapter and ids at the same index. The
 * spinner listeners copy the chosen id into idEducation or idPolitical, and the save tap reads
 * those ids, the radio groups and the text fields before calling addDPTViewModel. DPTState updates
 * then drive the toasts and the closing of the screen.
 */
package com.talvavio.monitoringtps.ui.dpt

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.radiobutton.MaterialRadioButton
import com.google.android.material.textfield.TextInputEditText
import com.talvavio.monitoringtps.R
import com.talvavio.monitoringtps.data.ApiClient
import com.talvavio.monitoringtps.data.ApiService
import com.talvavio.monitoringtps.utils.Constants

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class AddDptActivity : AppCompatActivity() {

    private lateinit var dptViewModel: DPTViewModel
    /**
     * Holds both list requests so onDestroy can drop them together.
     */
    private val disposable = CompositeDisposable()
    private var api: ApiService = ApiClient.instance()
    /**
     * Names shown in the education spinner; educationId holds the id for the same index, so the
     * two lists are always rebuilt together.
     */
    private var education = mutableListOf<String>()
    var educationId = mutableListOf<Long>()
    /**
     * Chosen education id as text; it stays empty until a real entry is picked, and an empty value
     * makes the save tap refuse the form.
     */
    var idEducation = ""
    private var political = mutableListOf<String>()
    var politicalId = mutableListOf<Long>()
    var idPolitical = ""

    /**
     * These codes are set on each save tap from the radio buttons; relationship and status keep
     * their last value when no button in their group is checked.
     */
    var gender = ""
    var relationship = ""
    var status = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_add_dpt)
        toolbarUI()
        setupViewModel()
        // Resource entries fill the spinners first, so they have content before getEducation and
        // getPolitical swap in the fetched lists.
        setSpinner()
        getEducation()
        getPolitical()

    }

    override fun onDestroy() {
        // Both list requests are dropped with the screen, so their callbacks never reach it.
        disposable.dispose()
        super.onDestroy()
    }

    private fun toolbarUI() {
        setSupportActionBar(findViewById(R.id.toolbar_add_dpt))
        supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        findViewById<MaterialToolbar>(R.id.toolbar_add_dpt).setNavigationIcon(R.drawable.ic_baseline_arrow_back_ios_24)
        findViewById<MaterialToolbar>(R.id.toolbar_add_dpt).setNavigationOnClickListener {
            finish()
        }
    }

    private fun setSpinner() {
        ArrayAdapter(
            this,
            R.layout.spinner_single_simple,
            resources.getStringArray(R.array.education)
        ).also { adapter ->

            adapter.setDropDownViewResource(R.layout.spinner_dropdown_simple)

            findViewById<Spinner>(R.id.sp_education_add_dpt).adapter = adapter
        }

        ArrayAdapter(
            this,
            R.layout.spinner_single_simple,
            resources.getStringArray(R.array.political)
        ).also { adapter ->

            adapter.setDropDownViewResource(R.layout.spinner_dropdown_simple)

            findViewById<Spinner>(R.id.sp_political_add_dpt).adapter = adapter
        }

    }

    private fun getEducation() {
        // The request runs on an io thread, and its result is delivered on the main thread, where
        // the spinner's adapter can be replaced.
        disposable.add(api.listEducation(Constants.getToken(this))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                education.clear()
                // Clearing both lists first keeps names and ids aligned if the list is loaded
                // again.
                educationId.clear()
                // Index 0 is a placeholder entry with id 0
                education.add("Pilih Pendidikan")
                educationId.add(0L)
                // Each item adds its name and its id at the same index, so spinner position n maps
                // to educationId[n]; two fetched items give three entries, with the placeholder at
                // 0.
                response.data!!.forEach {
                    education.add(it.name)
                    educationId.add(it.id)
                }
                // A new adapter over the filled list replaces the resource-array one.
                ArrayAdapter(
                    this,
                    R.layout.spinner_single_simple,
                    education
                ).also { adapter ->

                    adapter.setDropDownViewResource(R.layout.spinner_dropdown_simple)

                    findViewById<Spinner>(R.id.sp_education_add_dpt)
                        .adapter = adapter
                }
            }, {
                // On failure the spinner keeps its resource entries and educationId stays empty,
                // so idEducation is never set and saving is refused.
                Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
            }))

        findViewById<Spinner>(R.id.sp_education_add_dpt).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Until the fetch succeeds, educationId is empty while the spinner shows
                    // resource entries, so this check keeps the lookup off an empty list; position
                    // 0 is the placeholder and leaves idEducation unchanged.
                    if (educationId.size > 0) {
                        if (position > 0) {
                            idEducation = educationId[position].toString()
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
    }

    private fun getPolitical() {
        disposable.add(api.listPolitical(Constants.getToken(this))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                political.clear()
                politicalId.clear()
                // Same layout as the education list: the placeholder with id 0 comes first, then
                // the fetched names and ids in parallel.
                political.add("Pilih Partai")
                politicalId.add(0L)
                response.data!!.forEach {
                    political.add(it.name)
                    politicalId.add(it.id)
                }
                ArrayAdapter(
                    this,
                    R.layout.spinner_single_simple,
                    political
                ).also { adapter ->

                    adapter.setDropDownViewResource(R.layout.spinner_dropdown_simple)

                    findViewById<Spinner>(R.id.sp_political_add_dpt)
                        .adapter = adapter
                }
            }, {
                Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
            }))

        findViewById<Spinner>(R.id.sp_political_add_dpt).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Same guards as for education: no lookup happens before politicalId is
                    // filled, and the placeholder leaves idPolitical as it was.
                    if (politicalId.size > 0) {
                        if (position > 0) {
                            idPolitical = politicalId[position].toString()
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }

    }

    private fun setupViewModel() {
        dptViewModel = ViewModelProvider(this).get(DPTViewModel::class.java)

        findViewById<MaterialButton>(R.id.btn_save_add_dpt).setOnClickListener {
            // Any state other than the man button being checked gives "P".
            gender = if (findViewById<MaterialRadioButton>(R.id.rb_man_add_dpt).isChecked) { "L" } else { "P" }
            if (findViewById<MaterialRadioButton>(R.id.rb_single_add_dpt).isChecked) {
                relationship = "B"
            } else if (findViewById<MaterialRadioButton>(R.id.rb_married_add_dpt).isChecked) {
                relationship = "S"
            } else if (findViewById<MaterialRadioButton>(R.id.rb_divorce_add_dpt).isChecked) {
                relationship = "P"
            }
            if (findViewById<MaterialRadioButton>(R.id.rb_green_add_dpt).isChecked) {
                status = "1"
            } else if (findViewById<MaterialRadioButton>(R.id.rb_yellow_add_dpt).isChecked) {
                status = "2"
            } else if (findViewById<MaterialRadioButton>(R.id.rb_red_add_dpt).isChecked) {
                status = "3"
            }

            // Age, income, both selected ids and the status are parsed with toInt, so a form with
            // any of them blank or not a number is refused here. New entries start with the issue
            // text "Belum ada isu".
            val age = "${findViewById<TextInputEditText>(R.id.edt_add_age_dpt).text}".trim()
            val income = "${findViewById<TextInputEditText>(R.id.income_add_dpt).text}".trim()
            if (listOf(age, idEducation, income, idPolitical, status).any { it.toIntOrNull() == null }) {
                toast("Mohon isi form tersebut atau kembali untuk membatalkan")
                return@setOnClickListener
            }
            // The name is sent trimmed with no blank check, and gender and relationship are passed
            // as the codes chosen above.
            dptViewModel.addDPTViewModel(
                Constants.getToken(this),
                "${findViewById<TextInputEditText>(R.id.edt_full_name_add_dpt).text}".trim(),
                age.toInt(),
                idEducation.toInt(),
                income.toInt(),
                gender,
                relationship,
                idPolitical.toInt(),
                status.toInt(),
                "Belum ada isu"
            )
        }

        // Observing with this activity as owner ties delivery of each state to its lifecycle.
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
            is DPTState.Success -> {
                // Success ends the activity right after its toast.
                isLoading(false)
                toast("Data berhasil di edit")
                finish()
            }
            is DPTState.Failed -> {
                // Failed shows a fixed text and ignores any message the state carries.
                isLoading(false)
                toast("Failed")
            }
        }
    }

    private fun isLoading(state: Boolean) {

    }

    /**
     * Uses LENGTH_LONG, unlike the list-error toasts, which are short.
     */
    private fun toast(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }
}
