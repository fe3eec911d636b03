package com.prinodex.venu

import android.app.Activity
import android.content.Intent
import android.os.Looper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import paypage.PaymentPageServer
import java.time.Duration
import java.util.Locale

/** The stand-in backend for one test, with the app pointed at it. */
class StandInBackend : ExternalResource() {
    private val server = PaymentPageServer()

    override fun before() {
        server.start()
        System.setProperty(MainActivity.ENVIRONMENT_SETTING, "USR")
    }

    override fun after() {
        server.stop()
        Locale.setDefault(Locale.US)
    }
}

/** Dart asks for a payment; the checkout the app starts runs above it. */
fun pay(main: ActivityController<MainActivity>, ppid: String): Pair<DartReply, Opened<com.dalrotia.amadeuscheckout.views.CheckoutActivity>> =
    dart(main.get(), "payment", mapOf("ppid" to ppid)) to open(main, com.dalrotia.amadeuscheckout.views.CheckoutActivity::class.java)

/**
 * Runs the main looper (and the frames it schedules) until value gives a non-null, non-false
 * answer; the backend answers on its own threads meanwhile.
 */
fun <T> waitFor(timeoutMs: Long = 15000, value: () -> T?): T {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        val answer = value()
        if (answer != null && answer != false) return answer
        if (System.currentTimeMillis() > end) fail("timed out waiting")
        Thread.sleep(10)
    }
}

/**
 * Plays the Dart side: calls the app's channel and keeps what comes back.
 */
class DartReply : MethodChannel.Result {
    var reply: String? = null

    override fun success(result: Any?) {
        reply = "success: $result"
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        reply = "error: [$errorCode] $errorMessage"
    }

    override fun notImplemented() {
        reply = "notImplemented"
    }
}

fun dart(activity: MainActivity, method: String, arguments: Map<String, Any?>): DartReply =
    DartReply().also { activity.flutterEngine.dartExecutor.binaryMessenger.send("com.prinodex.venu", MethodCall(method, arguments), it) }

/**
 * An activity started for a result, run as Android would run it above its parent.
 */
class Opened<T : Activity>(val controller: ActivityController<T>, private val request: Intent, private val parent: ActivityController<*>) {
    val activity: T get() = controller.get()

    /** Waits until it finishes, destroys it and hands its result to the parent, which resumes. */
    fun returnResult(): Pair<Int, Intent?> {
        waitFor { activity.isFinishing }
        val result = shadowOf(activity).resultCode to shadowOf(activity).resultIntent
        controller.pause().stop().destroy()
        parent.start()
        shadowOf(parent.get()).receiveResult(request, result.first, result.second ?: Intent())
        parent.resume()
        return result
    }
}

/** Waits for parent to start cls for a result and runs it, the parent going to the background. */
fun <T : Activity> open(parent: ActivityController<*>, cls: Class<T>): Opened<T> {
    val started = waitFor { shadowOf(parent.get()).nextStartedActivityForResult }
    check(started.intent.component?.className == cls.name) { "started ${started.intent}" }
    parent.pause().stop()
    return Opened(Robolectric.buildActivity(cls, started.intent).setup(), started.intent, parent)
}
