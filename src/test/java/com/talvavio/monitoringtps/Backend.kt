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
