/*
 * Edits one DPT record: the screen fills its education and party spinners from two list requests,
 * then sends the completed form through DPTViewModel when the edit button is pressed. onCreate
 * sets up the toolbar, then the view model with the button handler and state observer, then the
 * spinners. The spinner listeners turn the chosen position into the matching server id string,
 * stored in idEducation or idPolitical. The button handler reads the radio buttons and text fields
 * and refuses the form if any numeric value is missing; otherwise it calls editDPTViewModel. The
 * result comes back through the view model's state LiveData to handleUIState, which closes the
 * screen on success.
 */
package com.talvavio.monitoringtps.ui.dpt

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.talvavio.monitoringtps.R
import com.talvavio.monitoringtps.data.ApiClient
import com.talvavio.monitoringtps.data.ApiService
import com.talvavio.monitoringtps.utils.Constants
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_edit_dpt.*

class EditDptActivity : AppCompatActivity() {

    private lateinit var dptViewModel: DPTViewModel
    private val disposable = CompositeDisposable()
    private val api: ApiService = ApiClient.instance()

    // Parallel to educationId: index i names the entry whose server id is educationId[i]. Index 0
    // holds the prompt label with id 0.
    private var education: MutableList<String> = mutableListOf()
    var educationId: MutableList<Long> = mutableListOf()
    // Stays empty until a real entry is picked, and an empty value makes the submit check refuse
    // the form.
    var idEducation: String = ""

    // Same parallel layout as education and educationId, for parties.
    private var political: MutableList<String> = mutableListOf()
    var politicalId: MutableList<Long> = mutableListOf()
    var idPolitical: String = ""

    // These three codes are set by the button handler from the radio buttons just before the form
    // is sent.
    var gender: String = ""
    var relationship: String = ""
    var status: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_dpt)
        this.toolbarUI()
        this.setupViewModel()

        // The static arrays fill the spinners until getEducation and getPolitical replace their
        // adapters with server data.
        this.setSpinner()
        this.getEducation()
        this.getPolitical()

    }

    override fun onDestroy() {
        // Both list requests end with the screen, so neither holds it or updates its views.
        disposable.dispose()
        super.onDestroy()
    }

    private fun toolbarUI() {
        setSupportActionBar(toolbar_edit_dpt)
        supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        // The navigation icon only closes the screen; nothing typed so far is sent.
        toolbar_edit_dpt.setNavigationIcon(R.drawable.ic_baseline_arrow_back_ios_24)
        toolbar_edit_dpt.setNavigationOnClickListener {
            finish()
        }

    }

    private fun setSpinner() {
        val adapter = ArrayAdapter(
            this,
            R.layout.spinner_single_simple,
            resources.getStringArray(R.array.education)
        )
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_simple)
        sp_education_edit_dpt.adapter = adapter

        val adapter2 = ArrayAdapter(
            this,
            R.layout.spinner_single_simple,
            resources.getStringArray(R.array.political)
        )
        adapter2.setDropDownViewResource(R.layout.spinner_dropdown_simple)
        sp_political_edit_dpt.adapter = adapter2
    }

    private fun getEducation() {
        disposable.add(api.listEducation(Constants.getToken(this@EditDptActivity))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Clearing first means a repeated response replaces the entries instead of
                    // appending a second copy.
                    education.clear()
                    educationId.clear()

                    // The prompt takes position 0, so server entries start at position 1 in both
                    // lists.
                    education.add("Pilih Pendidikan")
                    educationId.add(0)

                    for (data in it.data!!) {
                        education.add(data.name)
                        educationId.add(data.id)
                    }

                    // The adapter wraps the education list itself, so spinner positions line up
                    // with educationId.
                    val adapter = ArrayAdapter(
                        this,
                        R.layout.spinner_single_simple,
                        education
                    )
                    adapter.setDropDownViewResource(R.layout.spinner_dropdown_simple)
                    sp_education_edit_dpt.adapter = adapter
                },
                {
                    Log.d("error_oendidikan", this@EditDptActivity.toString())
                    Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
                }
            ))

        // The listener is attached right after the request is queued, so it is ready before the
        // server list arrives. While the static array is shown, educationId is empty and
        // selections are ignored.
        sp_education_edit_dpt.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                if (educationId.size > 0) {

                    // Position 0 is the prompt, and choosing it keeps the previous id. Example:
                    // server ids 7 and 9 give educationId [0, 7, 9], and position 2 sets "9".
                    if (position > 0) {
                        idEducation = educationId[position].toString()
                    }

                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }
    }

    // Works like getEducation, but fills political and politicalId with a party prompt. Its error
    // path shows only the message.
    private fun getPolitical() {
        disposable.add(api.listPolitical(Constants.getToken(this@EditDptActivity))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    political.clear()
                    politicalId.clear()

                    political.add("Pilih Partai")
                    politicalId.add(0)

                    for (data in it.data!!) {
                        political.add(data.name)
                        politicalId.add(data.id)
                    }

                    val adapter = ArrayAdapter(
                        this,
                        R.layout.spinner_single_simple,
                        political
                    )
                    adapter.setDropDownViewResource(R.layout.spinner_dropdown_simple)
                    sp_political_edit_dpt.adapter = adapter
                },
                {
                    Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
                }
            ))

        sp_political_edit_dpt.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                // The same rules as the education listener apply: the list must be non-empty and
                // position 0 is skipped.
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
        dptViewModel = ViewModelProvider(
            this
        ).get(DPTViewModel::class.java)

        btn_edit_dpt.setOnClickListener {
            // Any state other than rb_man being checked, including none checked, gives "P".
            gender = if (rb_man_edit_dpt.isChecked) {
                "L"
            } else {
                "P"
            }

            // Relationship codes: single, married, divorced
            if (rb_single_edit_dpt.isChecked) {
                // If none of the three buttons is checked, relationship keeps its earlier value,
                // which is "" before the first choice.
                relationship = "B"
            } else if (rb_married_edit_dpt.isChecked) {
                relationship = "S"
            } else if (rb_divorce_edit_dpt.isChecked) {
                relationship = "P"
            }

            // The buttons map to status codes 1, 2 and 3 in that order. With none checked, the
            // previous value stays, and an empty status fails the check below.
            if (rb_green_edit_dpt.isChecked) {
                status = "1"
            } else if (rb_yellow_edit_dpt.isChecked) {
                status = "2"
            } else if (rb_red_edit_dpt.isChecked) {
                status = "3"
            }


            // When the "ID" extra is absent, toString on null gives the text "null", and that text
            // is sent as the id.
            val id = intent.getStringExtra("ID").toString()
            val token = Constants.getToken(this@EditDptActivity)
            val fullName = edt_full_name_edit_dpt.text.toString().trim()
            val age = edt_edit_age_dpt.text.toString().trim()
            val income = income_edit_dpt.text.toString().trim()

            // toInt() throws NumberFormatException on blank or non-numeric text, so a form with
            // age, income, either selected id or the status unfilled is refused before the call.
            if (listOf(age, idEducation, income, idPolitical, status).any { it.toIntOrNull() == null }) {
                toast("Mohon isi form tersebut atau kembali untuk membatalkan")
                return@setOnClickListener
            }
            // Arguments must follow editDPTViewModel's parameter order. The numeric strings are
            // converted only here, after the check has passed.
            dptViewModel.editDPTViewModel(
                id,
                token,
                fullName,
                age.toInt(),
                idEducation.toInt(),
                income.toInt(),
                gender,
                relationship,
                idPolitical.toInt(),
                status.toInt()
            )
        }

        // The observer is tied to this activity's lifecycle, so state updates reach handleUIState
        // only while the screen is active.
        dptViewModel.state.observe(this, {
            handleUIState(it)
        })
    }

    // Every branch except IsLoading switches loading off. Only Success closes the screen; Error
    // shows the state's own message and Failed shows fixed text.
    private fun handleUIState(uiState: DPTState) {
        if (uiState is DPTState.IsLoading) {
            isLoading(uiState.state)
        } else if (uiState is DPTState.Error) {
            toast(uiState.err)
            isLoading(false)
        } else if (uiState is DPTState.Success) {
            isLoading(false)
            toast("Data berhasil di edit")
            finish()
        } else if (uiState is DPTState.Failed) {
            isLoading(false)
            toast("Failed")
        }
    }

    // Every message on this screen uses the long duration, including server errors from the state.
    private fun toast(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    private fun isLoading(state: Boolean) {
    }
}
