package com.talvavio.monitoringtps

import android.app.Activity
import android.os.Looper
import com.talvavio.monitoringtps.utils.Constants
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubServer
import java.io.File

/** The stub server that every test talks to, started once; ApiClient keeps the first base URL. */
object Backend {
    val stub: StubServer by lazy {
        StubServer(File("stubs/seed.json")).also { System.setProperty("api.base.url", it.start()) }
    }

    val user get() = stub.table("users")[0]

    /** Fresh seed data, and the seed volunteer signed in as the login screen leaves it. */
    fun signIn() {
        stub.reset()
        val app = RuntimeEnvironment.getApplication()
        Constants.setToken(app, "Bearer " + user["api_token"].asString)
        Constants.setNoTps(app, user["tps_id"].asString)
    }

    fun voter(id: Int) = stub.table("voters").first { it["id"].asInt == id }
}

/** Idles the main looper until [done] holds, while the stub answers on its own threads. */
fun until(done: () -> Boolean) {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    fail("timed out")
}

fun Activity.startedClass(): String? = shadowOf(this).peekNextStartedActivity()?.component?.className

/** Picks [position] of a spinner once the server's list has replaced the placeholder array. */
fun Activity.pick(spinnerId: Int, position: Int) {
    val spinner = findViewById<android.widget.Spinner>(spinnerId)
    until { spinner.adapter.count > position }
    spinner.setSelection(position)
    shadowOf(Looper.getMainLooper()).idle()
}

fun Activity.type(fieldId: Int, text: String) = findViewById<android.widget.EditText>(fieldId).setText(text)

fun Activity.tap(viewId: Int) = findViewById<android.view.View>(viewId).performClick()

/** Lays a list out so that its rows exist as views, and returns row [index]. */
fun androidx.recyclerview.widget.RecyclerView.row(index: Int): android.view.View {
    measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
        android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
    return getChildAt(index)
}

/** Every value that [live] takes from now on. */
fun <T> record(live: androidx.lifecycle.LiveData<T>): List<T> = mutableListOf<T>().also { list -> live.observeForever { list.add(it) } }

fun tint(view: android.view.View) = view.backgroundTintList!!.defaultColor

fun color(id: Int) = RuntimeEnvironment.getApplication().getColor(id)
