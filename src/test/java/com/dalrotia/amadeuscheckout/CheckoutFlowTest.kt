/*
 * Drives the checkout end to end under Robolectric against the backend rule, where the PPID picks
 * the backend's reply: fetching methods, a card payment through the web step, the alternative
 * methods, the deep-link return, network loss, a refused payment, session timeout and the billing
 * address. Each test opens a host, launches or pays, works the screens through helpers such as
 * tapMethod, type, pickExpiry and payWhenValid, and ends by reading the result code and the reply
 * the host received. waitFor is used wherever a view or value appears only after queued work runs,
 * and the shadow main looper's clock is advanced for timed checks.
 */
package com.dalrotia.amadeuscheckout

import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.activity.ComponentActivity
import com.dalrotia.amadeuscheckout.datamodel.CreditCardPaymentMethodData
import com.dalrotia.amadeuscheckout.datamodel.PaymentMethod
import com.dalrotia.amadeuscheckout.util.TextBoundView
import com.dalrotia.amadeuscheckout.views.BackRedirectionActivity
import com.dalrotia.amadeuscheckout.views.CheckoutActivity
import com.dalrotia.amadeuscheckout.views.WebViewActivity
import com.dalrotia.amadeuscheckout.views.fragments.PaymentMethodListFragment
import com.prinodex.venu.MainActivity
import com.prinodex.venu.StandInBackend
import com.prinodex.venu.open
import com.prinodex.venu.pay
import com.prinodex.venu.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CheckoutFlowTest {
    @get:Rule
    val backend = StandInBackend()
    /**
     * idleFor on this looper moves the clock so timed work fires: the once-a-second network check
     * and the session timer.
     */
    private val looper = shadowOf(android.os.Looper.getMainLooper())

    /**
     * The listener stores either the method list or the AMStatus in one variable, so the caller
     * casts the second value by the case it expects.
     */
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
        // A plain set-up ComponentActivity is enough as the lifecycle owner of the fetch.
        val owner = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

        val methods = fetch("PPID-STANDARD", owner).second as List<*>
        // Ids and types come back in the backend's order.
        assertEquals(listOf("creditcard" to PaymentMethodType.PAYMENT_CARD, "paypal" to PaymentMethodType.AMOP_PAYPAL,
            "sofort" to PaymentMethodType.AMOP_SOFORT), methods.map { (it as PaymentMethod).id to it.type })
        // Card vendors are read from the first method's config.
        assertEquals(listOf("visa", "mastercard", "amex", "uatp"), (methods[0] as PaymentMethod).config!!.cardVendors!!.map { it.id })

        // An unknown PPID ends in FAILURE with UNEXPECTED.
        val failure = fetch("PPID-UNKNOWN", owner).second as AMStatus
        assertEquals(StatusType.FAILURE to ErrorType.UNEXPECTED, failure.type to failure.error)

        // An empty PPID is rejected when the context is built, before any request.
        assertEquals("PPID is mandatory", runCatching { CheckoutContext("", Environment.USR) }.exceptionOrNull()?.message)
    }

    @Test
    fun cardPaymentGoesThrough3DSecureToSuccess() {
        // pay returns the holder of the host's reply and the opened checkout.
        val (reply, checkout) = pay(main(), "PPID-STANDARD")
        with(checkout.activity) {
            tapMethod("Credit Card")
            // This number differs from the accepted one only in its last digit; the error appears
            // after validation runs, hence the wait.
            type(R.id.card_number_field, "4111111111111112")
            waitFor { fieldError(R.id.card_number) }
            assertEquals("Invalid card number", fieldError(R.id.card_number))

            type(R.id.card_number_field, "4111111111111111")
            // The shown text is grouped in fours by the converter while the typed digits are not.
            assertEquals("4111 1111 1111 1111", findViewById<android.widget.TextView>(R.id.card_number_field).text.toString())
            waitFor { fieldError(R.id.card_number) == null }
            assertEquals(View.VISIBLE, findViewById<ImageView>(R.id.dynamic_vendor).visibility)
            assertEquals("Visa", findViewById<ImageView>(R.id.dynamic_vendor).contentDescription)
            pay()
            // Paying with an incomplete form shows InvalidFormPopup instead of sending.
            assertNotNull(supportFragmentManager.findFragmentByTag("InvalidFormPopup"))

            pickExpiry(month = 3)
            type(R.id.cvv_field, "123")
            // Shortening the shown text keeps the cursor inside it: selection 4 becomes 2, the new
            // length.
            findViewById<TextBoundView>(R.id.holder_name_field).run {
                setText("Ada L")
                setSelection(4)
                display("Ad")
                assertEquals(2, selectionStart)
            }
            type(R.id.holder_name_field, "Ada Lovelace")
            val data = CheckoutContext.checkoutViewModel!!.selectedPaymentMethodData as CreditCardPaymentMethodData
            // The picked month is stored first in two digits, followed by a two-digit year.
            assertTrue(data.expiryDate.matches(Regex("03/\\d\\d")))
            payWhenValid()
        }
        // The card payment continues in WebViewActivity with PaReq in its post data.
        val web = open(checkout.controller, WebViewActivity::class.java)
        assertTrue(web.activity.intent.getStringExtra("PostData")!!.contains("PaReq="))
        // The page reached is checked only by its start.
        assertTrue(web.browse().startsWith("http://localhost:5049/land"))
        assertEquals(StatusType.SUCCESS.value, web.returnResult().first)

        // The checkout's own result carries the status name as an extra, and the host sees the
        // same success.
        val (code, data) = checkout.returnResult()
        assertEquals(StatusType.SUCCESS.value to "SUCCESS", code to data!!.getStringExtra("status"))
        assertEquals("success: Success", reply.reply)
    }

    /**
     * The host is a plain ComponentActivity; launchCheckout is called with request code 7.
     */
    private fun launch(ppid: String, options: Options): Pair<org.robolectric.android.controller.ActivityController<ComponentActivity>, com.prinodex.venu.Opened<CheckoutActivity>> {
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        val context = CheckoutContext(ppid, Environment.USR, options)
        context.launchCheckout(null, 7, host.get())
        return host to open(host, CheckoutActivity::class.java)
    }

    @Test
    fun checkoutScreenShowsTotalDetailsTermsAndMethods() {
        // One amount is a number and one a string; 100.00 plus 20.50 gives the 120.50 total, with
        // the code written after it.
        val options = Options(
            amountDetails = arrayOf(AMAmountDetail("Flight", 100.0), AMAmountDetail("Taxes", "20.50")),
            termsAndConditions = arrayOf(AMTermsAndConditions("General terms", Uri.parse("https://example.com/terms"))),
            bookingDetails = AMBookingDetails(arrayOf("Ada Lovelace"), arrayOf(AMFlight("NCE", "CDG", "2027-01-10", "2027-01-10"))),
            amountFormat = AmountFormat.CurrencyCodeOnRight)
        val checkout = launch("PPID-STANDARD", options).second.activity
        with(checkout) {
            waitFor { text(R.id.amount_details_button).isNotEmpty() }
            assertEquals("Total: 120.50 EUR", text(R.id.amount_details_button))
            val methods = waitFor { findViewById<RecyclerView>(R.id.payment_methods) }
            // Waits until all three method rows exist, then checks their names in order.
            assertEquals(listOf("Credit Card", "PayPal", "Sofort"), waitFor { rows(methods).takeIf { it.size == 3 } }
                .map { it.findViewById<TextView>(R.id.payment_method_name).text.toString() })

            // Booking details start collapsed and each button opens its own list.
            assertTrue(shown(R.id.booking_details_view) && !shown(R.id.flight_details) && !shown(R.id.passenger_details))
            findViewById<View>(R.id.flight_details_btn).performClick()
            findViewById<View>(R.id.passenger_details_btn).performClick()
            val flights = findViewById<RecyclerView>(R.id.flight_details)
            val passengers = findViewById<RecyclerView>(R.id.passenger_details)
            assertEquals("NCE", waitFor { rows(flights).firstOrNull() }.findViewById<TextView>(R.id.airport_from).text)
            assertEquals("Ada Lovelace", (waitFor { rows(passengers).firstOrNull() } as TextView).text)

            tapMethod("Credit Card")
            // Choosing a method shows the form holder, the footer and the terms row.
            assertTrue(shown(R.id.card_form_holder) && shown(R.id.footer) && shown(R.id.terms_conditions_layout))
            assertEquals("I accept the terms and conditions", text(R.id.terms_conditions_text))

            findViewById<View>(R.id.amount_details_button).performClick()
            // The amount panel lists one row per detail, each formatted like the total.
            val panel = waitFor { findViewById<RecyclerView>(R.id.amount_items)?.let { rows(it).takeIf { r -> r.size == 2 } } }
            assertEquals(listOf("Flight 100.00 EUR", "Taxes 20.50 EUR"), panel.map {
                it.findViewById<TextView>(R.id.amount_label).text.toString() + " " + it.findViewById<TextView>(R.id.amount_detail).text })
            assertTrue(shown(R.id.fadeBackground))
            // Tapping the fade background closes the panel and hides the background.
            findViewById<View>(R.id.fadeBackground).performClick()
            waitFor { findViewById<View>(R.id.amount_items) == null }
            assertTrue(!shown(R.id.fadeBackground))

            // Choosing a term starts a view intent with exactly its Uri.
            findViewById<View>(R.id.terms_conditions_text).performClick()
            val terms = waitFor { supportFragmentManager.findFragmentByTag("termsAndConditions")?.view?.findViewById<RecyclerView>(R.id.terms_conditions_items) }
            waitFor { rows(terms).firstOrNull() }.performClick()
            val tab = shadowOf(this).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW to Uri.parse("https://example.com/terms"), tab.action to tab.data)

            // This run has no dynamic vendor, so the vendor is picked by hand.
            chooseVendor("Visa")
            type(R.id.card_number_field, "4111111111111111")
            pickExpiry(month = 12)
            type(R.id.cvv_field, "123")
            type(R.id.holder_name_field, "Ada Lovelace")
            payWhenValid()
            // The form is valid but the terms are unchecked, so the popup names the terms.
            assertEquals("Please accept the terms and conditions", dialogMessage("InvalidFormPopup"))
            findViewById<android.widget.CheckBox>(R.id.terms_conditions_checkbox).isChecked = true
            pay()
            // Once accepted, pay starts an activity for result.
            waitFor { shadowOf(this).nextStartedActivityForResult }

            // A method list fragment built from an empty list shows zero rows.
            supportFragmentManager.beginTransaction()
                .replace(R.id.payment_methods_list_holder, PaymentMethodListFragment.newInstance(arrayListOf())).commitNow()
            assertEquals(0, findViewById<RecyclerView>(R.id.payment_methods).adapter!!.itemCount)
        }
    }

    /**
     * Saves the state with the amount panel open, destroys the activity, then drops the network:
     * reachableNetwork staying true shows the destroyed activity's network check no longer runs.
     */
    @Test
    fun checkoutRebuiltFromSavedStateKeepsTheAmountPanelAndDropsTheOldPoll() {
        val options = Options(amountDetails = arrayOf(AMAmountDetail("Flight", 100.0), AMAmountDetail("Taxes", "20.50")))
        val checkout = launch("PPID-STANDARD", options).second
        checkout.activity.tapMethod("Credit Card")
        checkout.activity.findViewById<View>(R.id.amount_details_button).performClick()
        waitFor { checkout.activity.findViewById<RecyclerView>(R.id.amount_items) }
        val state = Bundle().also { checkout.controller.saveInstanceState(it) }
        val connected = checkout.activity.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        checkout.controller.pause().stop().destroy()
        network(checkout.activity, null)
        assertTrue(CheckoutContext.checkoutViewModel!!.reachableNetwork)
        network(checkout.activity, connected)

        // The bundle is written to a parcel and read back, so only state that survives parceling
        // reaches the new activity.
        val parcel = Parcel.obtain().apply { writeBundle(state); setDataPosition(0) }
        val restored = Robolectric.buildActivity(CheckoutActivity::class.java, checkout.activity.intent)
            .setup(parcel.readBundle(javaClass.classLoader)).get()
        // The rebuilt activity reopens the amount panel with both rows.
        val panel = waitFor { restored.findViewById<RecyclerView>(R.id.amount_items)?.let { rows(it).takeIf { r -> r.size == 2 } } }
        assertEquals("Flight", panel[0].findViewById<TextView>(R.id.amount_label).text.toString())
    }

    @Test
    fun billingAddressFieldsFollowTheBackendConfigAndTheCountrySelector() {
        // PPID-ADDRESS makes the backend ask for a billing address; the vendor follows the card
        // number.
        val checkout = launch("PPID-ADDRESS", Options(isDynamicVendor = true)).second.activity
        with(checkout) {
            tapMethod("Credit Card")
            assertTrue(shown(R.id.address_view))
            // The zip field's grandparent is its input layout; the whole layout is hidden for this
            // config.
            assertEquals(View.GONE, (findViewById<View>(R.id.zip_code_field).parent.parent as View).visibility)
            assertEquals("Address line 2 (optional)", (findViewById<View>(R.id.address_line2_field).parent.parent
                as com.google.android.material.textfield.TextInputLayout).hint)
            pay()
            assertEquals("Please check the highlighted fields", dialogMessage("InvalidFormPopup"))
            // The error may sit on the field or on its input layout, so either counts.
            waitFor { findViewById<TextView>(R.id.address_line1_field).error ?: (findViewById<View>(R.id.address_line1_field).parent.parent
                as com.google.android.material.textfield.TextInputLayout).error }

            // Focusing the country field opens the countrySelector dialog.
            findViewById<View>(R.id.country_field).requestFocus()
            val selector = waitFor { supportFragmentManager.findFragmentByTag("countrySelector")?.view }
            (selector.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.search_country)).editText!!.setText("CÔTE")
            val countries = selector.findViewById<RecyclerView>(R.id.country_items)
            val found = waitFor { rows(countries).takeIf { it.isNotEmpty() } }
            assertEquals(listOf("Côte d’Ivoire"), found.map { (it as TextView).text.toString() })
            found[0].performClick()
            waitFor { true }
            assertEquals("Côte d’Ivoire", text(R.id.country_field))
            val data = CheckoutContext.checkoutViewModel!!.selectedPaymentMethodData as CreditCardPaymentMethodData
            // The field shows the country name while the address stores its two-letter code.
            assertEquals("CI", data.address!!.country)

            type(R.id.address_line1_field, "1 Rue de la Paix")
            type(R.id.city_field, "Abidjan")
            type(R.id.card_number_field, "4111111111111111")
            // With the number typed, the card fee is added to the total and shown in its own line
            // and in the amount panel.
            waitFor { text(R.id.amount_details_button) == "Total: $252.50" }
            assertEquals("Card fees: $2.50", text(R.id.obFee_text))
            findViewById<View>(R.id.amount_details_button).performClick()
            val panel = waitFor { findViewById<RecyclerView>(R.id.amount_items)?.let { rows(it).takeIf { r -> r.size == 2 } } }
            assertEquals(listOf("Base price", "Card fees"), panel.map { it.findViewById<TextView>(R.id.amount_label).text.toString() })
            findViewById<View>(R.id.fadeBackground).performClick()

            pickExpiry(month = 6)
            type(R.id.cvv_field, "321")
            type(R.id.holder_name_field, "Ada Lovelace")
            payWhenValid()
            waitFor { shadowOf(this).nextStartedActivityForResult }
        }
    }

    /**
     * MainActivity serves as the host that pay starts the checkout from.
     */
    private fun main(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

    /** Reports the network as down or back, as the checkout's once-a-second check sees it. */
    private fun network(activity: CheckoutActivity, info: android.net.NetworkInfo?) {
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(info)
        // One second lets the checkout's network check run once with the new state.
        looper.idleFor(Duration.ofSeconds(1))
    }

    /**
     * Throws if the dialog with that tag is not shown.
     */
    private fun CheckoutActivity.clickDialog(tag: String, button: Int) =
        supportFragmentManager.findFragmentByTag(tag)!!.requireView().findViewById<View>(button).performClick()

    /**
     * Backing out of the web page cancels both the page and the checkout, and the host hears a
     * cancellation; a second run follows the page to its deep link and succeeds.
     */
    @Test
    fun alternativeMethodPostsItsParametersAndEndsInSuccessOrCancel() {
        val main = main()
        val (reply, checkout) = pay(main, "PPID-STANDARD")
        checkout.activity.tapMethod("PayPal")
        val cancelled = open(checkout.controller, WebViewActivity::class.java)
        cancelled.activity.onBackPressed()
        assertEquals(StatusType.CANCEL.value, cancelled.returnResult().first)
        assertEquals(StatusType.CANCEL.value, checkout.returnResult().first)
        assertEquals("success: Cancellation", reply.reply)

        val (again, second) = pay(main, "PPID-STANDARD")
        second.activity.tapMethod("PayPal")
        val web = open(second.controller, WebViewActivity::class.java)
        val webView = web.activity.findViewById<android.webkit.WebView>(R.id.redirection_webView)
        // With activity checking on, a scheme no app resolves is still reported as handled by the
        // web client.
        shadowOf(web.activity.application).checkActivities(true)
        @Suppress("DEPRECATION")
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "no-such-app://pay"))
        shadowOf(web.activity.application).checkActivities(false)
        val post = web.activity.intent.getStringExtra("PostData")!!
        // The post carries the method and the URL-encoded deep link built from the PPID.
        assertTrue(post.contains("mop=paypal") && post.contains("return=prinodex-venu-payment%3A%2F%2FPPID-STANDARD"))
        assertEquals("prinodex-venu-payment://PPID-STANDARD", web.browse())
        assertEquals(StatusType.SUCCESS.value, web.returnResult().first)
        second.returnResult()
        assertEquals("success: Success", again.reply)
    }

    /**
     * The page is stopped while the location opens outside; the browsable deep link resolves to
     * BackRedirectionActivity, which finishes at once, and resuming the page gives SUCCESS.
     */
    @Test
    fun externalBrowserComesBackThroughTheDeepLink() {
        val (reply, checkout) = pay(main(), "PPID-STANDARD")
        checkout.activity.tapMethod("Sofort")
        val web = open(checkout.controller, WebViewActivity::class.java)
        web.controller.pause().stop()
        val location = web.post()

        val link = Intent(Intent.ACTION_VIEW, Uri.parse(location)).addCategory(Intent.CATEGORY_BROWSABLE)
        val handler = web.activity.packageManager.resolveActivity(link, 0)!!.activityInfo.name
        assertEquals(BackRedirectionActivity::class.java.name, handler)
        val back = Robolectric.buildActivity(BackRedirectionActivity::class.java, link).setup()
        assertTrue(back.get().isFinishing)
        web.controller.start().resume()

        assertEquals(StatusType.SUCCESS.value, web.returnResult().first)
        checkout.returnResult()
        assertEquals("success: Success", reply.reply)
    }

    @Test
    fun unreachableNetworkOffersRetryOrGivesUp() {
        val main = main()
        val checkout = pay(main, "PPID-STANDARD").second
        val connected = checkout.activity.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // The network is down before a method is tapped, so the tap ends in RetryPopup.
        network(checkout.activity, null)
        checkout.activity.tapMethod("PayPal")
        assertEquals("The network cannot be reached", waitFor { checkout.activity.dialogMessage("RetryPopup") })

        network(checkout.activity, connected)
        // With the network back, retrying opens the web page as usual.
        checkout.activity.clickDialog("RetryPopup", R.id.dialog_positive_btn)
        val web = open(checkout.controller, WebViewActivity::class.java)
        web.activity.onBackPressed()
        web.returnResult()
        checkout.returnResult()

        val (gaveUp, second) = pay(main, "PPID-STANDARD")
        network(second.activity, null)
        second.activity.tapMethod("Sofort")
        waitFor { second.activity.dialogMessage("RetryPopup") }
        // Giving up closes the checkout with FAILURE and the NETWORK error, and the host hears
        // both.
        second.activity.clickDialog("RetryPopup", R.id.dialog_negative_btn)
        val (code, data) = second.returnResult()
        // The network is restored so the next run starts connected.
        network(second.activity, connected)
        assertEquals(StatusType.FAILURE.value to "NETWORK", code to data!!.getStringExtra("error"))
        assertEquals("success: FAILURE\nNETWORK", gaveUp.reply)

        val (lost, third) = pay(main, "PPID-STANDARD")
        third.activity.tapMethod("Sofort")
        val page = open(third.controller, WebViewActivity::class.java)
        // Here the network drops while the web page is shown, so RetryPopup appears on the page.
        network(third.activity, null)
        page.browse()
        waitFor { page.activity.supportFragmentManager.findFragmentByTag("RetryPopup")?.view }
        // The popup is shown again after the page is recreated and can still end it with FAILURE.
        page.controller.recreate()
        waitFor { page.activity.supportFragmentManager.findFragmentByTag("RetryPopup")?.view }
            .findViewById<View>(R.id.dialog_negative_btn).performClick()
        assertEquals(StatusType.FAILURE.value, page.returnResult().first)
        network(third.activity, connected)
        third.returnResult()
        assertEquals("success: FAILURE\nNETWORK", lost.reply)
    }

    @Test
    fun refusedPaymentShowsTheErrorAndKeepsTheFormUsable() {
        val (reply, checkout) = pay(main(), "PPID-STANDARD")
        with(checkout.activity) {
            tapMethod("Credit Card")
            // With a blank holder name the payment ends in the refusal popup, while the details
            // and footer stay shown and the progress bar is hidden.
            type(R.id.card_number_field, "5555555555554444")
            pickExpiry(month = 1)
            type(R.id.cvv_field, "123")
            type(R.id.holder_name_field, "   ")
            payWhenValid()
            assertEquals("The payment was refused. Please check your details and try again.", waitFor { dialogMessage("ErrorPopup") })
            assertTrue(shown(R.id.details_section) && shown(R.id.footer) && !shown(R.id.progressBar))

            type(R.id.holder_name_field, "Ada Lovelace")
            // With the name fixed, the same form can be paid again.
            payWhenValid()
        }
        val web = open(checkout.controller, WebViewActivity::class.java)
        web.activity.onBackPressed()
        web.returnResult()
        // Backing out of the web page returns to the checkout, which stays open.
        assertTrue(checkout.activity.shown(R.id.details_section) && !checkout.activity.isFinishing)

        // Navigating up cancels the checkout and the host hears a cancellation.
        checkout.activity.onSupportNavigateUp()
        checkout.returnResult()
        assertEquals("success: Cancellation", reply.reply)
    }

    @Test
    fun sessionTimeoutWarnsThenEndsTheCheckout() {
        val main = main()
        val (reply, checkout) = pay(main, "PPID-ADDRESS")
        // After 301 seconds the warning shows between 04:00 and 05:59 left.
        looper.idleFor(Duration.ofSeconds(301))
        val warning = waitFor { checkout.activity.dialogMessage("SessionTimeout") }
        assertTrue(warning, warning.matches(Regex("Your session will expire in 0[45]:\\d\\d")))
        checkout.activity.clickDialog("SessionTimeout", R.id.dialog_positive_btn)
        // Confirming the warning lets a further 300 seconds end the checkout with SESSION_TIMEOUT.
        looper.idleFor(Duration.ofSeconds(300))
        assertEquals(StatusType.FAILURE.value to "SESSION_TIMEOUT", checkout.returnResult().let { it.first to it.second!!.getStringExtra("error") })
        assertEquals("success: FAILURE\nSESSION_TIMEOUT", reply.reply)

        val second = pay(main, "PPID-ADDRESS").second
        looper.idleFor(Duration.ofSeconds(301))
        waitFor { second.activity.dialogMessage("SessionTimeout") }
        // The negative button on the warning ends the checkout with CANCEL.
        second.activity.clickDialog("SessionTimeout", R.id.dialog_negative_btn)
        assertEquals(StatusType.CANCEL.value, second.returnResult().first)
    }
}
