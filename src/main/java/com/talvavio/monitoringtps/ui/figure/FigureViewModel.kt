/*
 * Runs three figure requests through the shared ApiService: fetching the figure list for an idTps,
 * adding a figure and editing one. Each method sets IsLoading(true) before enqueueing. The
 * Retrofit callback then maps the HTTP outcome to Success, Failed or Error on state, and
 * onResponse ends with IsLoading(false). Only the fetch writes listFigure, so a screen reads
 * progress and results from state and the rows from listFigure.
 */
package com.talvavio.monitoringtps.ui.figure

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talvavio.monitoringtps.data.ApiClient
import com.talvavio.monitoringtps.data.ApiService
import com.talvavio.monitoringtps.data.model.FigureModel
import com.talvavio.monitoringtps.utils.SingleLiveEvent
import com.talvavio.monitoringtps.utils.WrappedListResponse
import com.talvavio.monitoringtps.utils.WrappedResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FigureViewModel : ViewModel() {
    /**
     * Carries loading flags and request outcomes. Within one onResponse, the outcome is written
     * before IsLoading(false).
     */
    val state = SingleLiveEvent<FigureState>()
    private val api: ApiService = ApiClient.instance()
    /**
     * Holds the last fetched list. It becomes null when the response has no data field, and only
     * fetchListFigure writes it.
     */
    val listFigure = MutableLiveData<List<FigureModel>?>()

    fun fetchListFigure(idTps: String, token: String) {
        state.value = FigureState.IsLoading(true)
        val query = api.getListFigure(
            idTps,
            token
        )

        // enqueue runs the request asynchronously and the method returns at once, so results
        // arrive only through this callback.
        query.enqueue(object : Callback<WrappedListResponse<FigureModel>> {
            override fun onFailure(call: Call<WrappedListResponse<FigureModel>>, t: Throwable) {
                // t.message may be null, so Error can carry null. This path sets no
                // IsLoading(false).
                state.value = FigureState.Error(t.message)
                Log.e("error", t.message.toString())
            }

            override fun onResponse(
                call: Call<WrappedListResponse<FigureModel>>,
                response: Response<WrappedListResponse<FigureModel>>
            ) {
                // isSuccessful covers codes 200 to 299. A 202, for example, matches neither inner
                // branch and ends with only IsLoading(false).
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        val data = response.body()!!
                        // postValue hands the list to the main thread later, while state.value
                        // applies at once, so Success(1) is written before the list value lands.
                        listFigure.postValue(data.data)
                        state.value = FigureState.Success(1)
                        Log.d("listDPT", data.data.toString())
                    } else if (response.code() == 204) {
                        // This branch never reads the body, which Retrofit leaves null for a 204.
                        state.value = FigureState.Failed("Tidak ada data yang dicari")
                    }
                } else {
                    Log.d("error", toString())
                    state.value =
                        FigureState.Error("Terjadi kesalahan. Gagal mendapatkan response")
                }

                Log.d("error", toString())
                // Runs after every onResponse branch, so the loading flag is cleared last.
                state.value = FigureState.IsLoading(false)
            }
        })
    }

    /**
     * Sends a new figure for idTps. The outcome reaches callers only through state, as
     * Success(201), Failed or Error.
     */
    fun addFigureViewModel(
        token: String,
        idTps: String,
        name: String,
        figureCategoryId: Int,
        phone: String,
        completeAddress: String
    ) {
        state.value = FigureState.IsLoading(true)

        val query = api.addFigure(
            token,
            idTps,
            name,
            figureCategoryId,
            phone,
            completeAddress
        )

        query.enqueue(object : Callback<WrappedResponse<FigureModel>> {
            override fun onFailure(call: Call<WrappedResponse<FigureModel>>, t: Throwable) {
                state.value = FigureState.Error(t.message)
            }

            override fun onResponse(
                call: Call<WrappedResponse<FigureModel>>,
                response: Response<WrappedResponse<FigureModel>>
            ) {
                // Only 201 counts as success. A 200 or any other 2xx ends in Failed, and any
                // non-2xx ends in Error.
                if (response.isSuccessful) {
                    // The body is read before the code check on every 2xx response.
                    val data = response.body()!!
                    if (response.code() == 201) {
                        state.value = FigureState.Success(201)
                    } else {
                        Log.d("detail_add_figure", data.data.toString())
                        state.value = FigureState.Failed("Gagal saat menambahkan. :(")
                    }
                } else {
                    Log.d("detail_add_figure", toString())
                    state.value =
                        FigureState.Error("Gagal saat menambahkan. Mohon periksa kembali :(")
                }
                state.value = FigureState.IsLoading(false)
            }
        })
    }

    /**
     * Updates figure idFigure with the same fields. listFigure is left unchanged, and the outcome
     * arrives only through state.
     */
    fun editFigureViewModel(
        token: String,
        idFigure: String,
        name: String,
        figureCategoryId: Int,
        phone: String,
        completeAddress: String
    ) {
        state.value = FigureState.IsLoading(true)

        val query = api.editFigure(
            token,
            idFigure,
            name,
            figureCategoryId,
            phone,
            completeAddress
        )

        query.enqueue(object : Callback<WrappedResponse<FigureModel>> {
            override fun onFailure(call: Call<WrappedResponse<FigureModel>>, t: Throwable) {
                state.value = FigureState.Error(t.message)
            }

            override fun onResponse(
                call: Call<WrappedResponse<FigureModel>>,
                response: Response<WrappedResponse<FigureModel>>
            ) {
                // Uses the same mapping as addFigureViewModel: 201 gives Success, other 2xx codes
                // give Failed, and non-2xx codes give Error.
                if (response.isSuccessful) {
                    val data = response.body()!!
                    if (response.code() == 201) {
                        state.value = FigureState.Success(201)
                    } else {
                        Log.d("detail_add_figure", data.data.toString())
                        state.value = FigureState.Failed("Gagal saat menambahkan. :(")
                    }
                } else {
                    state.value =
                        FigureState.Error("Mohon isi form tersebut atau kembali untuk membatalkan")
                }
                state.value = FigureState.IsLoading(false)
            }
        })
    }
}
