/*
 * Runs the Retrofit calls for DPTModel records (list, page info, detail, add and the three edits)
 * and reports their progress on one shared state stream, while loaded data goes into separate
 * LiveData holders. Each public fetch or edit method sets IsLoading(true), enqueues one ApiService
 * call, and in onResponse picks a Success, Failed or Error state from the HTTP result before
 * setting IsLoading(false). Data is posted with postValue while state is set directly, so a
 * Success state can reach observers before the matching data holder updates. All methods share the
 * same state, so overlapping calls interleave their states.
 */
package com.talvavio.monitoringtps.ui.dpt

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talvavio.monitoringtps.data.ApiClient
import com.talvavio.monitoringtps.data.ApiService
import com.talvavio.monitoringtps.data.model.CurrentPageModel
import com.talvavio.monitoringtps.data.model.DPTModel
import com.talvavio.monitoringtps.utils.SingleLiveEvent
import com.talvavio.monitoringtps.utils.WrappedListResponse
import com.talvavio.monitoringtps.utils.WrappedResponse
import com.talvavio.monitoringtps.utils.WrappedResponseCurrentPage
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds no per-request bookkeeping: the only shared state is the state event and the three data
 * holders, each overwritten by the latest response of its kind.
 */
class DPTViewModel : ViewModel() {
    /**
     * One ApiService is obtained when the view model is built and used by every request method
     * below.
     */
    private val api: ApiService = ApiClient.instance()
    /**
     * Carries IsLoading, Success, Failed, Error, Reset and ValidateEditIssue values from every
     * method; after a normal response the last value set is IsLoading(false), so the outcome has
     * to be handled when it is set, not read back later.
     */
    val state = SingleLiveEvent<DPTState>()

    /**
     * Exposed below as MutableLiveData through a getter, so callers can also write to it.
     */
    private val _listDPT = MutableLiveData<List<DPTModel?>?>()
    val listDPT: MutableLiveData<List<DPTModel?>?>
        get() = _listDPT

    /**
     * Filled only from the pagination field of a 200 response to fetchCurrentPageDPT.
     */
    private val _currentPageListDPT = MutableLiveData<CurrentPageModel?>()
    val currentPageDPT: MutableLiveData<CurrentPageModel?>
        get() = _currentPageListDPT

    /**
     * Filled only by fetchDetailDPT; the edit methods do not update it.
     */
    private val _detailDPT = MutableLiveData<DPTModel?>()
    val detailDPT: MutableLiveData<DPTModel?>
        get() = _detailDPT

    /**
     * Success carries 1 here, while the other fetch methods pass 200 and the writes pass 201, so
     * an observer can tell a list load apart by that number.
     */
    fun fetchListDPT(status: String, page: String, keyword: String, token: String) {
        state.setValue(DPTState.IsLoading(true))
        api.getListDPT(status, page, keyword, token).enqueue(object: Callback<WrappedListResponse<DPTModel?>> {
            override fun onResponse(
                call: Call<WrappedListResponse<DPTModel?>>,
                response: Response<WrappedListResponse<DPTModel?>>
            ) {
                if (response.isSuccessful) {
                    // A successful code other than 200 or 204, such as 201, sets no outcome state,
                    // leaving only IsLoading(false) at the end.
                    when (response.code()) {
                        200 -> {
                            // A 204 carries no body, so the body is read only inside the 200
                            // branch. A null body here would throw.
                            val wrappedResponse = response.body()!!
                            _listDPT.postValue(wrappedResponse.data)
                            state.value = DPTState.Success(1)
                            Log.d("listDPT", wrappedResponse.data.toString())
                        }

                        204 -> {
                            state.value = DPTState.Failed("Tidak ada data yang dicari")
                        }
                    }
                } else {
                    // toString() here belongs to the anonymous Callback object, not to the
                    // response, so the log shows the object's identity.
                    Log.d("error", toString())
                    state.value = DPTState.Error("Terjadi kesalahan. Gagal mendapatkan response")
                }
                // Runs after every response, successful or not, so this log appears even after a
                // 200.
                Log.d("error", toString())
                state.value = DPTState.IsLoading(false)
            }

            // No IsLoading(false) follows on this path, so state ends at Error.
            override fun onFailure(call: Call<WrappedListResponse<DPTModel?>>, t: Throwable) {
                state.value = DPTState.Error(t.message)
                Log.e("error", t.message.toString())
            }
        })
    }

    fun fetchCurrentPageDPT(status: String, page: String,  token: String) {
        state.setValue(DPTState.IsLoading(true))
        api.getCurrentPageListDPT(status, page, token).enqueue(object: Callback<WrappedResponseCurrentPage<CurrentPageModel?>> {
            override fun onResponse(
                call: Call<WrappedResponseCurrentPage<CurrentPageModel?>>,
                response: Response<WrappedResponseCurrentPage<CurrentPageModel?>>
            ) {
                if (response.isSuccessful) {
                    // Only 200 is handled; any other 2xx code falls through to IsLoading(false)
                    // with no Success, Failed or Error.
                    when(response.code()) {
                        200 -> {
                            val wrappedResponse = response.body()!!
                            // The list and the page info come from separate requests, so
                            // currentPageDPT may describe a different page or status than listDPT
                            // if the arguments differ.
                            _currentPageListDPT.postValue(wrappedResponse.pagination)
                            state.value = DPTState.Success(200)
                            Log.d("current_paggeee", wrappedResponse.pagination.toString())
                        }
                    }
                } else {
                    Log.d("error_d", toString())
                    state.value = DPTState.Error("Gagal mendapatkan response dari server")
                }
                state.value = DPTState.IsLoading(false)
            }

            override fun onFailure(
                call: Call<WrappedResponseCurrentPage<CurrentPageModel?>>,
                t: Throwable
            ) {
                // Prints to standard output rather than Logcat, unlike fetchListDPT.
                println(t.message)
                state.value = DPTState.Error(t.message)
            }
        })
    }

    fun fetchDetailDPT(id: String, token: String) {
        state.setValue(DPTState.IsLoading(true))
        api.getDetailDPT(id, token).enqueue(object: Callback<WrappedResponse<DPTModel?>> {
            override fun onResponse(
                call: Call<WrappedResponse<DPTModel?>>,
                response: Response<WrappedResponse<DPTModel?>>
            ) {
                if (response.isSuccessful) {
                    // As in fetchCurrentPageDPT, a 2xx code other than 200 yields no outcome
                    // state.
                    when (response.code()) {
                        200 -> {
                            // A non-null body is assumed on 200.
                            val wrappedResponse = response.body()!!
                            _detailDPT.postValue(wrappedResponse.data)
                            state.value = DPTState.Success(200)
                            Log.d("detail_dpt", wrappedResponse.data.toString())
                        }
                    }
                } else {
                    Log.d("error_d", toString())
                    state.value = DPTState.Error("Gagal mendapatkan response dari server")
                }
                state.value = DPTState.IsLoading(false)
            }

            override fun onFailure(call: Call<WrappedResponse<DPTModel?>>, t: Throwable) {
                println(t.message)
                state.value = DPTState.Error(t.message)
            }
        })
    }

    /**
     * Treats only 201 as success; a 200, for example, reaches the else branch and reports Failed
     * even though the request succeeded at the HTTP level.
     */
    fun editIssueDPTViewModel(id: String, token: String, issue: String) {
        state.setValue(DPTState.IsLoading(true))
        api.editIssueDPT(id, token, issue).enqueue(object: Callback<WrappedResponse<DPTModel?>> {
            override fun onResponse(
                call: Call<WrappedResponse<DPTModel?>>,
                response: Response<WrappedResponse<DPTModel?>>
            ) {
                if (response.isSuccessful) {
                    // The body is read before the code is checked, so both the 201 and non-201
                    // branches rely on a body being present.
                    val wrappedResponse = response.body()!!
                    if (response.code() == 201) {
                        state.value = DPTState.Success(201)
                    } else {
                        Log.d("detail_isu", wrappedResponse.data.toString())
                        state.value = DPTState.Failed("Gagal saat mengupdate isu. :(")
                    }
                } else {
                    // Any non-2xx code, such as 422 or 500, is reported with this same form-prompt
                    // message, whatever the server returned.
                    state.value = DPTState.Error("Mohon isi form isu atau kembali untuk membatalkan")
                }
                state.value = DPTState.IsLoading(false)
            }

            override fun onFailure(call: Call<WrappedResponse<DPTModel?>>, t: Throwable) {
                state.value = DPTState.Error(t.message)
            }
        })
    }

    /**
     * Sends the status as an Int and follows the same 201-only success rule as the issue edit,
     * with its own failure and error messages.
     */
    fun editStatusDPTViewModel(id: String, token: String, status: Int) {
        state.setValue(DPTState.IsLoading(true))
        api.editStatusDPT(id, token, status).enqueue(object: Callback<WrappedResponse<DPTModel?>> {
            override fun onResponse(
                call: Call<WrappedResponse<DPTModel?>>,
                response: Response<WrappedResponse<DPTModel?>>
            ) {
                if (response.isSuccessful) {
                    val wrappedResponse = response.body()!!
                    if (response.code() == 201) {
                        state.value = DPTState.Success(201)
                    } else {
                        Log.d("detail_isu", wrappedResponse.data.toString())
                        state.value = DPTState.Failed("Gagal saat mengupdate status. :(")
                    }
                } else {
                    state.value = DPTState.Error("Mohon pilih salah satu status atau kembali untuk membatalkan")
                }
                state.value = DPTState.IsLoading(false)
            }

            override fun onFailure(call: Call<WrappedResponse<DPTModel?>>, t: Throwable) {
                state.value = DPTState.Error(t.message)
            }
        })
    }

    /**
     * Passes every field of the record in one request; the local holders are not refreshed, so a
     * caller wanting fresh data must call fetchDetailDPT or fetchListDPT afterwards.
     */
    fun editDPTViewModel(idDpt: String, token: String, name: String, age: Int,
                         educationId: Int, income: Int, gender: String,
                         relationshipStatus: String, politicalAffiliation: Int, status: Int) {
        state.setValue(DPTState.IsLoading(true))
        api.editDPT(idDpt, token, name, age,educationId, income,
            gender, relationshipStatus, politicalAffiliation, status).enqueue(object: Callback<WrappedResponse<DPTModel?>> {
            override fun onResponse(
                call: Call<WrappedResponse<DPTModel?>>,
                response: Response<WrappedResponse<DPTModel?>>
            ) {
                if (response.isSuccessful) {
                    val wrappedResponse = response.body()!!
                    // For example, a 200 reply logs the returned data under detail_edit_dpt and
                    // then sets Failed.
                    if (response.code() == 201) {
                        state.value = DPTState.Success(201)
                    } else {
                        Log.d("detail_edit_dpt", wrappedResponse.data.toString())
                        state.value = DPTState.Failed("Gagal saat mengupdate. :(")
                    }
                } else {
                    state.value = DPTState.Error("Mohon isi form tersebut atau kembali untuk membatalkan")
                }
                state.value = DPTState.IsLoading(false)
            }

            override fun onFailure(call: Call<WrappedResponse<DPTModel?>>, t: Throwable) {
                state.value = DPTState.Error(t.message)
            }
        })

    }

    /**
     * Mirrors editDPTViewModel without an id and with an issue text added; a new record appears in
     * listDPT only after a later fetchListDPT.
     */
    fun addDPTViewModel(token: String, name: String, age: Int,
                         educationId: Int, income: Int, gender: String,
                         relationshipStatus: String, politicalAffiliation: Int, status: Int, issue:String) {
        state.setValue(DPTState.IsLoading(true))
        api.addDPT(token, name,
            age, educationId, income, gender, relationshipStatus, politicalAffiliation, status, issue)
            .enqueue(object: Callback<WrappedResponse<DPTModel?>> {
            override fun onResponse(
                call: Call<WrappedResponse<DPTModel?>>,
                response: Response<WrappedResponse<DPTModel?>>
            ) {
                if (response.isSuccessful) {
                    val wrappedResponse = response.body()!!
                    // Success(201) is the same value the edit methods emit, so an observer cannot
                    // tell from the state alone whether an add or an edit finished.
                    if (response.code() == 201) {
                        state.value = DPTState.Success(201)
                    } else {
                        Log.d("detail_add_dpt", wrappedResponse.data.toString())
                        state.value = DPTState.Failed("Gagal saat menambahkan. :(")
                    }
                } else {
                    state.value = DPTState.Error("Mohon isi form tersebut atau kembali untuk membatalkan")
                }
                state.value = DPTState.IsLoading(false)
            }

            override fun onFailure(call: Call<WrappedResponse<DPTModel?>>, t: Throwable) {
                state.value = DPTState.Error(t.message)
            }
        })

    }

    /**
     * This only checks the input and sends no network call. It returns false and puts a message on
     * the issue field when the issue text is empty.
     */
    fun validateEditIssue(issue: String) : Boolean {
        // Reset is set on every call before the check, so a passing call leaves state at Reset and
        // clears any earlier validation message from the stream.
        state.setValue(DPTState.Reset)

        // Only an empty string fails; text of spaces alone, such as "  ", passes because isEmpty
        // does not trim.
        if (issue.isEmpty()) {
            state.value = DPTState.ValidateEditIssue("Mohon isi form isu")
            return false
        }
        return true
    }

}
