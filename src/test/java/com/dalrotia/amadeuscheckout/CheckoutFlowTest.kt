package com.dalrotia.amadeuscheckout

import android.view.View
import android.widget.ImageView
import androidx.activity.ComponentActivity
import com.dalrotia.amadeuscheckout.datamodel.CreditCardPaymentMethodData
import com.dalrotia.amadeuscheckout.datamodel.PaymentMethod
import com.dalrotia.amadeuscheckout.views.CheckoutActivity
import com.dalrotia.amadeuscheckout.views.WebViewActivity
import com.prinodex.venu.MainActivity
import com.prinodex.venu.dart
import com.prinodex.venu.open
import com.prinodex.venu.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import paypage.PaymentPageServer

@RunWith(RobolectricTestRunner::class)
class CheckoutFlowTest {
    private val backend = PaymentPageServer()

    @Before
    fun startBackend() {
        backend.start()
        System.setProperty(MainActivity.ENVIRONMENT_SETTING, "USR")
    }

    @After
    fun stopBackend() = backend.stop()

    private fun fetch(ppid: String, owner: ComponentActivity): Pair<CheckoutContext, Any> {
        var outcome: Any? = null
        val context = CheckoutContext(ppid, Environment.USR)
        context.fetchPaymentMethods(object : PaymentMethodsListener {
            override fun successHandler(paymentMethodsList: List<PaymentMethod>) { outcome = paymentMethodsList }
            override fun failureHandler(status: AMStatus) { outcome = status }
        }, owner)
        return context to waitFor { outcome }
    }

    @Test
    fun fetchPaymentMethodsHandsOverTheMethodsOrTheFailure() {
        val owner = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

        val methods = fetch("PPID-STANDARD", owner).second as List<*>
        assertEquals(listOf("creditcard" to PaymentMethodType.PAYMENT_CARD, "paypal" to PaymentMethodType.AMOP_PAYPAL,
            "sofort" to PaymentMethodType.AMOP_SOFORT), methods.map { (it as PaymentMethod).id to it.type })
        assertEquals(listOf("visa", "mastercard", "amex", "uatp"), (methods[0] as PaymentMethod).config!!.cardVendors!!.map { it.id })

        val failure = fetch("PPID-UNKNOWN", owner).second as AMStatus
        assertEquals(StatusType.FAILURE to ErrorType.UNEXPECTED, failure.type to failure.error)

        assertEquals("PPID is mandatory", runCatching { CheckoutContext("", Environment.USR) }.exceptionOrNull()?.message)
    }

    @Test
    fun cardPaymentGoesThrough3DSecureToSuccess() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val reply = dart(main.get(), "payment", mapOf("ppid" to "PPID-STANDARD"))
        val checkout = open(main, CheckoutActivity::class.java)
        with(checkout.activity) {
            tapMethod("Credit Card")
            type(R.id.card_number_field, "4111111111111112")
            waitFor { fieldError(R.id.card_number) }
            assertEquals("Invalid card number", fieldError(R.id.card_number))

            type(R.id.card_number_field, "4111111111111111")
            assertEquals("4111 1111 1111 1111", findViewById<android.widget.TextView>(R.id.card_number_field).text.toString())
            waitFor { fieldError(R.id.card_number) == null }
            assertEquals(View.VISIBLE, findViewById<ImageView>(R.id.dynamic_vendor).visibility)
            assertEquals("Visa", findViewById<ImageView>(R.id.dynamic_vendor).contentDescription)
            pay()
            assertNotNull(supportFragmentManager.findFragmentByTag("InvalidFormPopup"))

            pickExpiry(month = 3)
            type(R.id.cvv_field, "123")
            type(R.id.holder_name_field, "Ada Lovelace")
            val data = CheckoutContext.checkoutViewModel!!.selectedPaymentMethodData as CreditCardPaymentMethodData
            assertTrue(data.expiryDate.matches(Regex("03/\\d\\d")))
            pay()
        }
        val web = open(checkout.controller, WebViewActivity::class.java)
        assertTrue(web.activity.intent.getStringExtra("PostData")!!.contains("PaReq="))
        assertTrue(web.browse().startsWith("http://localhost:5049/land"))
        assertEquals(StatusType.SUCCESS.value, web.returnResult().first)

        val (code, data) = checkout.returnResult()
        assertEquals(StatusType.SUCCESS.value to "SUCCESS", code to data!!.getStringExtra("status"))
        assertEquals("success: Success", reply.reply)
    }
}
