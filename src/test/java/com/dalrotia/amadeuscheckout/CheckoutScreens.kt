package com.dalrotia.amadeuscheckout

import android.view.View
import android.webkit.WebView
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalrotia.amadeuscheckout.util.TextBoundView
import com.dalrotia.amadeuscheckout.views.CheckoutActivity
import com.dalrotia.amadeuscheckout.views.WebViewActivity
import com.dalrotia.amadeuscheckout.views.dialog.ExpiryDatePicker
import com.prinodex.venu.Opened
import com.prinodex.venu.waitFor
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar

/** What a user does on the checkout screens, through their views. */
fun CheckoutActivity.tapMethod(name: String) {
    val list = waitFor { findViewById<RecyclerView>(R.id.payment_methods) }
    waitFor { rows(list).firstOrNull { it.findViewById<TextView>(R.id.payment_method_name).text == name } }.performClick()
    waitFor { true }
}

fun rows(list: RecyclerView): List<View> = (0 until list.childCount).map { list.getChildAt(it) }

fun CheckoutActivity.type(field: Int, text: String) {
    findViewById<TextBoundView>(field).setText(text)
    waitFor { true }
}

/** Opens the expiry picker by focusing its field and confirms the given month, two years on. */
fun CheckoutActivity.pickExpiry(month: Int) {
    findViewById<View>(R.id.expiry_date_field).requestFocus()
    val picker = waitFor { ShadowDialog.getLatestDialog() as? ExpiryDatePicker }
    picker.findViewById<NumberPicker>(R.id.monthNumberPicker).value = month - 1
    picker.findViewById<NumberPicker>(R.id.yearNumberPicker).value = Calendar.getInstance().get(Calendar.YEAR) + 2
    picker.findViewById<View>(R.id.exp_date_ok).performClick()
    waitFor { true }
}

fun CheckoutActivity.pay() {
    findViewById<View>(R.id.pay).performClick()
    waitFor { true }
}

/** Pays once every field's check (the BIN lookup included) has passed. */
fun CheckoutActivity.payWhenValid() {
    waitFor { CheckoutContext.checkoutViewModel!!.formValidityMediator.value }
    pay()
}

fun CheckoutActivity.fieldError(layout: Int): CharSequence? =
    findViewById<com.google.android.material.textfield.TextInputLayout>(layout).error

/**
 * Plays the browser for the redirection page: posts the form the WebView was given, and follows
 * the answer's redirect inside the WebView's client.
 */
fun Opened<WebViewActivity>.browse(): String {
    val location = post()
    val webView = activity.findViewById<WebView>(R.id.redirection_webView)
    @Suppress("DEPRECATION")
    shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, location)
    return location
}

/** Posts the redirection form as a browser would, and gives where the page sends it next. */
fun Opened<WebViewActivity>.post(): String {
    val intent = activity.intent
    assertEquals("POST", intent.getStringExtra("Method"))
    val connection = URL(intent.getStringExtra("URL")).openConnection() as HttpURLConnection
    connection.instanceFollowRedirects = false
    connection.requestMethod = "POST"
    connection.doOutput = true
    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
    connection.outputStream.use { it.write(intent.getStringExtra("PostData")!!.toByteArray()) }
    assertEquals(302, connection.responseCode)
    return connection.getHeaderField("Location")
}

fun CheckoutActivity.chooseVendor(name: String) {
    findViewById<View>(R.id.vendor_field).performClick()
    val selector = waitFor { ShadowDialog.getLatestDialog() as? com.dalrotia.amadeuscheckout.views.dialog.VendorSelector }
    val list = selector.findViewById<RecyclerView>(R.id.vendor)
    waitFor { rows(list).firstOrNull { it.findViewById<TextView>(R.id.vendor_name).text == name } }.performClick()
    waitFor { true }
}

/** The message of the dialog fragment shown under tag. */
fun CheckoutActivity.dialogMessage(tag: String): String? =
    (supportFragmentManager.findFragmentByTag(tag) as? androidx.fragment.app.DialogFragment)?.view
        ?.findViewById<TextView>(R.id.dialog_message)?.text?.toString()

fun CheckoutActivity.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun CheckoutActivity.shown(id: Int): Boolean = findViewById<View>(id).visibility == View.VISIBLE
