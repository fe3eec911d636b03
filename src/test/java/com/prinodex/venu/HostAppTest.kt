package com.prinodex.venu

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.dalrotia.amadeuscheckout.views.CheckoutActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import paypage.PaymentPageServer

@RunWith(RobolectricTestRunner::class)
class HostAppTest {
    private val backend = PaymentPageServer()

    @Before
    fun startBackend() {
        backend.start()
        System.setProperty(MainActivity.ENVIRONMENT_SETTING, "USR")
    }

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun paymentOpensTheCheckoutAndRepliesItsOutcome() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val reply = dart(main, "payment", mapOf("ppid" to "PPID-STANDARD"))

        val started = waitFor { shadowOf(main).nextStartedActivityForResult }
        assertEquals(CheckoutActivity::class.java.name, started.intent.component!!.className)
        val checkout = Robolectric.buildActivity(CheckoutActivity::class.java, started.intent).setup().get()
        waitFor { checkout.findViewById<RecyclerView>(com.dalrotia.amadeuscheckout.R.id.payment_methods)?.adapter?.itemCount == 3 }

        checkout.onBackPressed()
        shadowOf(main).receiveResult(started.intent, shadowOf(checkout).resultCode, shadowOf(checkout).resultIntent ?: Intent())
        assertEquals("success: Cancellation", reply.reply)
    }
}
