package com.prinodex.venu

import android.os.Looper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.time.Duration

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
