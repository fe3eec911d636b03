package com.prinodex.venu

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalrotia.amadeuscheckout.views.CheckoutActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import paypage.PaymentPageServer

/**
 * The README's start: Robolectric creates MainActivity as Android does, with the stand-in backend
 * on port 5049 and the app pointed at it; the call given as -Dcall="METHOD key=value ..." plays
 * the Dart side. Prints what the screen shows and the reply that reaches Dart. Not part of the
 * test run (surefire takes *Test classes only).
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val words = System.getProperty("call", "payment ppid=PPID-STANDARD").trim().split(Regex("\\s+"))
        val arguments = words.drop(1).associate { it.substringBefore("=") to it.substringAfter("=") }
        val backend = PaymentPageServer().start()
        System.setProperty(MainActivity.ENVIRONMENT_SETTING, "USR")
        try {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            println("Dart calls ${words[0]} $arguments")
            val reply = dart(main, words[0], arguments)
            val started = runCatching { waitFor(5000) { shadowOf(main).nextStartedActivity ?: reply.reply } }.getOrNull()
            if (started is android.content.Intent) {
                if (started.component?.className == CheckoutActivity::class.java.name) {
                    val checkout = Robolectric.buildActivity(CheckoutActivity::class.java, started).setup().get()
                    waitFor { checkout.findViewById<View>(com.dalrotia.amadeuscheckout.R.id.progressBar).visibility == View.GONE }
                    show(checkout)
                } else {
                    println("The app starts: ${started.action} ${started.data}")
                }
            } else {
                show(main)
            }
            println("Reply to Dart: ${reply.reply ?: "none yet"}")
        } finally {
            backend.stop()
        }
    }

    private fun show(activity: Activity) {
        println("Screen ${activity.javaClass.simpleName}:")
        texts(activity.window.decorView).forEach { println("  $it") }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
