/*
 * Drives the view models directly against the stub server and checks the states they post. Each
 * test records a view model's state LiveData, then runs one call at a time through answer, which
 * waits for the closing IsLoading(false) and returns only the states in between. Tokens come from
 * Backend.signIn, and a wrong Bearer value makes the stub refuse the request.
 */
package com.talvavio.monitoringtps

import com.talvavio.monitoringtps.ui.auth.LoginViewModel
import com.talvavio.monitoringtps.ui.auth.UserState
import com.talvavio.monitoringtps.ui.dpt.DPTState
import com.talvavio.monitoringtps.ui.dpt.DPTViewModel
import com.talvavio.monitoringtps.ui.figure.FigureState
import com.talvavio.monitoringtps.ui.figure.FigureViewModel
import com.talvavio.monitoringtps.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the jobs rest on: validation order, and each view model's answer to a refused request. */
@RunWith(RobolectricTestRunner::class)
class ViewModelRulesTest {
    /**
     * The stored token after sign-in, already carrying its Bearer prefix.
     */
    private lateinit var token: String

    @Before
    fun signIn() {
        Backend.signIn()
        token = Constants.getToken(RuntimeEnvironment.getApplication())
    }

    /** The states that [call] posts, up to the IsLoading(false) that ends its answer. */
    private fun <S> answer(states: List<S>, done: S, call: () -> Unit): List<S> {
        val from = states.size
        call()
        // Needs two new states, because the last state may still be the previous call's done
        // before this call posts anything.
        until { states.size > from + 1 && states.last() == done }
        // Skips the first new state and the closing done. If 3 states existed and the call added
        // loading, Error and done, then from is 3, size is 6, and subList(4, 5) returns just the
        // Error; toList copies the slice because the recorded list keeps growing.
        return states.subList(from + 1, states.size - 1).toList()
    }

    @Test
    fun validateLoginClearsFirstThenChecksEmailThenPassword() {
        val login = LoginViewModel()
        val states = record(login.state)

        assertEquals(false, login.validateLogin("", "1"))
        assertEquals(false, login.validateLogin("relawan@tps.example", "12345"))
        assertEquals(true, login.validateLogin("relawan@tps.example", "123456"))
        // Each validateLogin call first posts Reset. A failure then posts one Validate naming only
        // the failing field, and success posts nothing more, so three calls yield five states. The
        // first call's password "1" would also fail, yet only the email is reported.
        assertEquals(listOf(UserState.Reset, UserState.Validate(email = "Kolom email tidak boleh kosong"),
            UserState.Reset, UserState.Validate(password = "Panjang password kurang"), UserState.Reset), states)
    }

    @Test
    fun detailTpsViewModelReportsARefusedTps() {
        val detail = DetailTpsViewModel()
        val states = record(detail.state)
        assertEquals(listOf(DetailTpsState.Error("Gagal mendapatkan response dari server")),
            answer(states, DetailTpsState.IsLoading(false)) { detail.fetchDetailTps("99", token) })
    }

    @Test
    fun dptViewModelReportsRefusalsAndKeepsTheListOnNoContent() {
        val dpt = DPTViewModel()
        val states = record(dpt.state)
        val done = DPTState.IsLoading(false)
        // Loads the first page with no search, giving the 10 rows that the later refusals must
        // leave untouched.
        answer(states, done) { dpt.fetchListDPT("0", "1", "", token) }
        assertEquals(10, dpt.listDPT.value!!.size)

        // A search with no matches posts Failed and leaves listDPT at the previous 10 rows.
        assertEquals(listOf(DPTState.Failed("Tidak ada data yang dicari")), answer(states, done) { dpt.fetchListDPT("0", "1", "zzz", token) })
        assertEquals(10, dpt.listDPT.value!!.size)
        assertEquals(listOf(DPTState.Error("Terjadi kesalahan. Gagal mendapatkan response")),
            answer(states, done) { dpt.fetchListDPT("0", "1", "", "Bearer salah") })
        assertEquals(listOf(DPTState.Error("Gagal mendapatkan response dari server")), answer(states, done) { dpt.fetchDetailDPT("99", token) })
        // Status 0 and a blank issue each come back as an Error naming what to fill in.
        assertEquals(listOf(DPTState.Error("Mohon pilih salah satu status atau kembali untuk membatalkan")),
            answer(states, done) { dpt.editStatusDPTViewModel("1", token, 0) })
        assertEquals(listOf(DPTState.Error("Mohon isi form isu atau kembali untuk membatalkan")),
            answer(states, done) { dpt.editIssueDPTViewModel("1", token, " ") })
        assertEquals(listOf(DPTState.Error("Mohon isi form tersebut atau kembali untuk membatalkan")),
            answer(states, done) { dpt.editDPTViewModel("99", token, "A", 30, 1, 1, "L", "B", 1, 1) })
    }

    @Test
    fun figureViewModelReportsRefusalsAndNoContent() {
        val figure = FigureViewModel()
        val states = record(figure.state)
        val done = FigureState.IsLoading(false)
        assertEquals(listOf(FigureState.Failed("Tidak ada data yang dicari")), answer(states, done) { figure.fetchListFigure("7", token) })
        assertEquals(listOf(FigureState.Error("Terjadi kesalahan. Gagal mendapatkan response")),
            answer(states, done) { figure.fetchListFigure("7", "Bearer salah") })
        assertEquals(listOf(FigureState.Error("Mohon isi form tersebut atau kembali untuk membatalkan")),
            answer(states, done) { figure.editFigureViewModel(token, "99", "A", 1, "81", "") })
    }
}
