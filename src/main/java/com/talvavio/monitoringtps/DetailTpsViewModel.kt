/*
 * Loads one TPS detail record over Retrofit and hands it to the UI. fetchDetailTps raises the
 * loading flag and enqueues the request. A response posts the body's data to detailTps, reports
 * Success or Error through state, and then clears the loading flag.
 */
package com.talvavio.monitoringtps

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talvavio.monitoringtps.data.ApiClient
import com.talvavio.monitoringtps.data.ApiService
import com.talvavio.monitoringtps.data.model.DetailTPSModel
import com.talvavio.monitoringtps.utils.SingleLiveEvent
import com.talvavio.monitoringtps.utils.WrappedResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DetailTpsViewModel : ViewModel() {

    /**
     * One ApiService, taken from ApiClient.instance(), is used for every request this view model
     * makes.
     */
    private var api: ApiService = ApiClient.instance()

    val detailTps = MutableLiveData<DetailTPSModel>()
    val state = SingleLiveEvent<DetailTpsState>()

    fun fetchDetailTps(id: String, token: String) {
        // This uses setValue, so fetchDetailTps must be called on the main thread.
        state.value = DetailTpsState.IsLoading(true)

        api.getDetailTps(id, token).enqueue(object : Callback<WrappedResponse<DetailTPSModel>> {
            override fun onFailure(call: Call<WrappedResponse<DetailTPSModel>>, t: Throwable) {
                println(t.message)
                state.value = DetailTpsState.Error(t.message)
            }

            override fun onResponse(
                call: Call<WrappedResponse<DetailTPSModel>>,
                response: Response<WrappedResponse<DetailTPSModel>>
            ) {
                if (response.isSuccessful) {
                    // A successful code other than 200, such as 204, sets neither data nor
                    // Success; only the loading flag is cleared.
                    if (response.code() == 200) {
                        val data = response.body()!!.data
                        detailTps.postValue(data)
                        state.value = DetailTpsState.Success(200)
                        Log.d("detail_tps_debug", response.body()!!.data.toString())
                    }
                } else {
                    Log.d("error_d", toString())
                    state.value = DetailTpsState.Error("Gagal mendapatkan response dari server")
                }
                // Both branches of onResponse reach this line, but onFailure does not, so
                // MainActivity clears loading itself when it gets an Error.
                state.value = DetailTpsState.IsLoading(false)
            }
        })
    }

}
