// The start, not a test: with Robolectric playing the Android host, it starts the stub server on a
// free loopback port, points api.base.url at it, launches the manifest's MAIN/LAUNCHER activity,
// follows the screens it opens and prints the one the user lands on. Run: see the README.
package stubs

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val stub = StubServer(File("stubs/seed.json"))
        System.setProperty("api.base.url", stub.start())
        val app = RuntimeEnvironment.getApplication()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        lateinit var activity: Activity
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, intent).setup().get()
            repeat(25) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                Thread.sleep(20)
            }
            intent = shadowOf(activity).nextStartedActivity
        }
        println("Screen: ${activity.javaClass.simpleName}")
        show(activity.window.decorView)
        stub.stop()
    }

    private fun show(view: View) {
        if (!view.isShown) return
        when (view) {
            is TextInputLayout -> println("  [${view.hint}]")
            is TextView -> if (view.text.isNotBlank()) println("  ${view.text}")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i))
    }
}
