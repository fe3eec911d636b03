/*
 * Checks library rules without opening the checkout screens: how backend error labels map to a
 * status and an SDK action for each request, how method names and ids pick a type, amount
 * formatting, parcel round trips, JSON reading through the library's Moshi adapters, and the card
 * field validators and number grouping. The validator and grouping tests first install a view
 * model through model(), whose selected card vendor changes their results. They then read each
 * validator's final answer through check().
 */
package com.dalrotia.amadeuscheckout

import android.os.Parcel
import androidx.activity.ComponentActivity
import androidx.lifecycle.Observer
import com.dalrotia.amadeuscheckout.datamodel.BackendError
import com.dalrotia.amadeuscheckout.datamodel.CardVendorData
import com.dalrotia.amadeuscheckout.datamodel.CreditCardPaymentMethodData
import com.dalrotia.amadeuscheckout.datamodel.ErrorSDKAction
import com.dalrotia.amadeuscheckout.datamodel.PaymentMethod
import com.dalrotia.amadeuscheckout.datamodel.PaymentMethodConfig
import com.dalrotia.amadeuscheckout.datamodel.PaymentPageDataModelAdapters
import com.dalrotia.amadeuscheckout.datamodel.PaymentPageResponse
import com.dalrotia.amadeuscheckout.util.CCNumConverter
import com.dalrotia.amadeuscheckout.util.ValidatorFactory
import com.dalrotia.amadeuscheckout.util.ValidatorType
import com.dalrotia.amadeuscheckout.util.Validity
import com.dalrotia.amadeuscheckout.util.formatAmount
import com.dalrotia.amadeuscheckout.viewmodel.CheckoutViewModel
import com.prinodex.venu.StandInBackend
import com.prinodex.venu.waitFor
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LibraryRulesTest {
    @get:Rule
    val backend = StandInBackend()
    /**
     * A card method with three vendors whose Luhn flags are strings: visa and amex carry "true"
     * and uatp "false". The parcel test reads these back as true, true, false. model() selects
     * this method, so the vendor ids it sets are those of this list.
     */
    private val card = PaymentMethod("creditcard", PaymentMethodType.PAYMENT_CARD, PaymentMethodConfig(listOf(
        CardVendorData("visa", "Visa", "true"), CardVendorData("amex", "American Express", "true"),
        CardVendorData("uatp", "UATP", "false")), "true"), "label_mop_creditcard")

    @Test
    fun backendErrorsMapToStatusAndActionPerRequest() {
        // Each case holds the error label, the request it came from, and the expected status type,
        // error type and SDK action. The same label maps differently per request:
        // label_error_payment gives an unexpected close on load, an error popup on verify and add,
        // and a payment error close on verifyAMOP.
        val n = ErrorType.NETWORK
        val cases = listOf(
            Triple("network_failure", "load", Triple(StatusType.FAILURE, n, ErrorSDKAction.CLOSE)),
            Triple("unreachable_network", "", Triple(StatusType.FAILURE, n, ErrorSDKAction.RETRY_POPUP)),
            Triple("label_error_payment", "load", Triple(StatusType.FAILURE, ErrorType.UNEXPECTED, ErrorSDKAction.CLOSE)),
            Triple("network_failure", "verify", Triple(StatusType.UNKNOWN, n, ErrorSDKAction.CLOSE)),
            Triple("unreachable_network", "verify", Triple(StatusType.UNKNOWN, n, ErrorSDKAction.RETRY_POPUP)),
            Triple("label_error_payment", "verify", Triple(StatusType.FAILURE, ErrorType.PAYMENT_ERROR, ErrorSDKAction.ERROR_POPUP)),
            Triple("label_error_abort", "verify", Triple(StatusType.UNKNOWN, ErrorType.UNEXPECTED, ErrorSDKAction.CLOSE)),
            Triple("label_error_payment", "verifyAMOP", Triple(StatusType.FAILURE, ErrorType.PAYMENT_ERROR, ErrorSDKAction.CLOSE)),
            Triple("label_error_abort", "verifyAMOP", Triple(StatusType.CANCEL, null, ErrorSDKAction.CLOSE)),
            Triple("unreachable_network", "add", Triple(StatusType.FAILURE, n, ErrorSDKAction.RETRY_POPUP)),
            Triple("label_error_payment", "add", Triple(StatusType.FAILURE, ErrorType.PAYMENT_ERROR, ErrorSDKAction.ERROR_POPUP)),
            Triple("network_failure", "addAMOP", Triple(StatusType.FAILURE, n, ErrorSDKAction.CLOSE)),
            Triple("label_error_payment", "addAMOP", Triple(StatusType.FAILURE, ErrorType.UNEXPECTED, ErrorSDKAction.CLOSE)),
            Triple("LABEL_ERROR_PAYMENT", "redirection", Triple(StatusType.CANCEL, ErrorType.PAYMENT_ERROR, ErrorSDKAction.CLOSE)),
            Triple("label_error_bin", "bin", Triple(StatusType.FAILURE, n, ErrorSDKAction.RETRY_POPUP)),
        )
        // The label and request go into the assertion message, so a failing row names itself. A
        // null expected error type, as for label_error_abort on verifyAMOP, must match a null
        // status error.
        cases.forEach { (label, action, expected) ->
            val (status, sdkAction) = BackendError.handleError(label, action)
            assertEquals("$label/$action", expected, Triple(status.type, status.error, sdkAction))
        }
    }

    @Test
    fun methodNamesAndIdsGiveTheirTypes() {
        // A label_amop_ name gives its AMOP type even with an unrelated id.
        assertEquals(PaymentMethodType.AMOP_KLARNA, Constants.mapNameToType("label_amop_klarna", "x"))
        // For card names the id counts too. "Cards" gives the tokenized type with creditcard_tok,
        // the plain card type with visa_creditcard, and AMOP with "CreditCard". "CCFOPTOK" with
        // creditcard_tok gives the plain card type.
        assertEquals(PaymentMethodType.PAYMENT_CARD, Constants.mapNameToType("CCFOPTOK", "creditcard_tok"))
        assertEquals(PaymentMethodType.PAYMENT_TOKENIZED_CARD, Constants.mapNameToType("Cards", "creditcard_tok"))
        assertEquals(PaymentMethodType.PAYMENT_CARD, Constants.mapNameToType("Cards", "visa_creditcard"))
        assertEquals(PaymentMethodType.AMOP, Constants.mapNameToType("Cards", "CreditCard"))
    }

    @Test
    fun amountsAreFormattedPerAmountFormat() {
        // Fixes the default locale so the grouping comma, the decimal point and the euro symbol in
        // the expected strings do not depend on the machine.
        Locale.setDefault(Locale.US)
        val amount = BigDecimal("1234.5")
        // Without a format the currency symbol leads, and 1234.5 is padded to two decimals as
        // 1,234.50.
        assertEquals("€1,234.50", amount.formatAmount("EUR"))
        assertEquals("EUR 1,234.50", amount.formatAmount("EUR", AmountFormat.CurrencyCodeOnLeft))
        assertEquals("1,234.50 EUR", amount.formatAmount("EUR", AmountFormat.CurrencyCodeOnRight))
        // JPY is shown with no decimals, so 1234 stays 1,234.
        assertEquals("JPY 1,234", BigDecimal("1234").formatAmount("JPY", AmountFormat.CurrencyCodeOnLeft))
    }

    @Test
    fun methodsAndAmountDetailsSurviveAParcel() {
        // One parcel carries both objects back to back, so after rewinding to position 0 they must
        // be read in the order written.
        val parcel = Parcel.obtain()
        card.writeToParcel(parcel, 0)
        parcel.writeParcelable(AMAmountDetail("Taxes", 12.5), 0)
        parcel.setDataPosition(0)
        // The method is read through its creator. The amount detail was written with
        // writeParcelable, so it is read with readParcelable and a class loader.
        val read = PaymentMethod.createFromParcel(parcel)
        assertEquals(listOf("creditcard", "PAYMENT_CARD", "label_mop_creditcard"), listOf(read.id, read.type.name, read.label))
        assertEquals(card.config, read.config)
        assertEquals(listOf(true, true, false), read.config!!.cardVendors!!.map { it.hasLuhn() })
        val detail = parcel.readParcelable<AMAmountDetail>(AMAmountDetail::class.java.classLoader)!!
        // The amount, given as the double 12.5, comes back as the text "12.5".
        assertEquals("Taxes" to "12.5", detail.label to detail.amount)
        parcel.recycle()
    }

    @Test
    fun paymentPageResponseIsReadWithTheLibraryAdapters() {
        // A mop_selection page. The tokenized card method carries string flags for billing address
        // and Luhn, the city field has a null order, and the only message is of type info.
        val json = """{"action":"mop_selection","status":"OK","vendor_bin":"visa","messages":[{"type":"info","text":"x"}],"data":{
            "init_data":{"amount":"10.00","currency":"EUR","calculate_ob_fee":true,"frontend_type":"CHECKOUT_SDK","expires_in":60,
              "available_mops":[{"id":"creditcard_tok","name":"Cards","config":{"billingAddress":"true",
                "cardVendors":[{"id":"uatp","name":"UATP","luhn":"false"}]}},{"id":"x","name":"label_amop_ideal"}]},
            "input_data_fields":{"city":{"id":"city","hidden":"false","required":"true","order":null,"value":"Nice"}},
            "address_config":{"DEFAULT_CONFIG":[{"fieldName":"country","selectContent":[{"label_code":"France","value":"FR"}]}]}}}"""
        val response = Moshi.Builder().add(PaymentPageDataModelAdapters()).build()
            .adapter(PaymentPageResponse::class.java).fromJson(json)!!
        val page = response.data!!.initData!!
        // Cards with creditcard_tok gives the tokenized type, as in
        // methodNamesAndIdsGiveTheirTypes, and each label is the name as sent.
        assertEquals(listOf(PaymentMethodType.PAYMENT_TOKENIZED_CARD, PaymentMethodType.AMOP_IDEAL), page.available_mops.map { it.type })
        assertEquals(listOf("Cards", "label_amop_ideal"), page.available_mops.map { it.label })
        assertEquals(false, page.available_mops[0].config!!.cardVendors!![0].hasLuhn())
        assertEquals(true, page.available_mops[0].config!!.hasBillingAddress())
        assertEquals(listOf(true, 60), listOf(page.calculate_ob_fee, page.expires_in))
        // The field keyed city is reached through addressConfig.fields. The DEFAULT_CONFIG country
        // entry's selectContent becomes the single country pair.
        assertEquals("Nice", response.data!!.addressConfig!!.fields!!.city!!.value)
        assertEquals("France" to "FR", response.data!!.addressConfig!!.countries!!.single().let { it.label to it.value })
        // vendor_bin is read as vendor, and an info message alone leaves hasErrors() false.
        assertEquals("visa" to false, response.vendor to response.hasErrors())
    }

    /**
     * Builds a standard-PPID view model on the USR environment with the card method selected,
     * which makes its selected data a card record whose vendor is then set. The model is also
     * stored in CheckoutContext. The validators and converter below take no model, yet their
     * results change with the vendor. Each call replaces the stored model.
     */
    private fun model(vendor: String?, dynamic: Boolean = false): CheckoutViewModel {
        val model = CheckoutViewModel("PPID-STANDARD", Environment.USR, Options(isDynamicVendor = dynamic))
        model.selectedPaymentMethod = card
        (model.selectedPaymentMethodData as CreditCardPaymentMethodData).vendor = vendor
        CheckoutContext.checkoutViewModel = model
        return model
    }

    /**
     * Runs one validator with a freshly set-up activity as lifecycle owner. It ignores answers
     * still in progress and returns the first final one that waitFor sees, paired as validity and
     * error string id, with 0 when valid.
     */
    private fun check(type: ValidatorType, value: String): Pair<Boolean, Int> {
        val owner = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var result: Validity? = null
        ValidatorFactory.validatorFor(type).isValid(value, owner, Observer { if (!it.onGoing) result = it })
        return waitFor { result }.let { it.isValid to it.errorMessage }
    }

    @Test
    fun cardNumbersNeedLuhnAndLengthPerVendor() {
        // Visa needs a Luhn-valid number of full length. The same 16 digits with a changed last
        // digit, and an 11-digit number, both fail with the Luhn message; an empty field gets the
        // mandatory one.
        model("visa")
        assertEquals(true to 0, check(ValidatorType.CC_NUM, "4111111111111111"))
        assertEquals(false to R.string.am_error_field_luhn, check(ValidatorType.CC_NUM, "4111111111111112"))
        assertEquals(false to R.string.am_error_field_luhn, check(ValidatorType.CC_NUM, "41111111112"))
        assertEquals(false to R.string.am_error_field_mandatory, check(ValidatorType.CC_NUM, ""))
        // UATP has no Luhn check, so 8 digits pass, yet 7 digits still fail with the Luhn message.
        model("uatp")
        assertEquals(true to 0, check(ValidatorType.CC_NUM, "12345678"))
        assertEquals(false to R.string.am_error_field_luhn, check(ValidatorType.CC_NUM, "1234567"))
        // With no vendor, or with amex set for the 4111 number that passed under visa, the error
        // is the BIN one.
        model(null)
        assertEquals(false to R.string.am_error_field_bin, check(ValidatorType.CC_NUM, "4111111111111111"))
        model("amex")
        assertEquals(false to R.string.am_error_field_bin, check(ValidatorType.CC_NUM, "4111111111111111"))
    }

    @Test
    fun cvvLengthFollowsTheVendor() {
        // Amex takes a 4-digit CVV and refuses 3, while visa refuses 4.
        model("amex")
        assertEquals(true to 0, check(ValidatorType.CVV, "1234"))
        assertEquals(false to R.string.am_error_field_cvv, check(ValidatorType.CVV, "123"))
        model("visa")
        assertEquals(false to R.string.am_error_field_cvv, check(ValidatorType.CVV, "1234"))
        // Without a vendor, 4 digits pass, and a 2-digit code gets the mandatory message rather
        // than the CVV one.
        model(null)
        assertEquals(true to 0, check(ValidatorType.CVV, "1234"))
        assertEquals(false to R.string.am_error_field_mandatory, check(ValidatorType.CVV, "12"))
    }

    @Test
    fun expiryMustBeMonthSlashYearNotPast() {
        // The current month written as MM/YY must pass as not yet past.
        val now = Calendar.getInstance()
        val month = now.get(Calendar.MONTH) + 1
        val year = now.get(Calendar.YEAR) % 100
        assertEquals(true, check(ValidatorType.EXPIRY_DATE, "%02d/%02d".format(month, year)).first)
        // The month before, wrapping January to 12 of the previous year.
        val lastMonth = if (month == 1) "12/%02d".format(year - 1) else "%02d/%02d".format(month - 1, year)
        assertEquals(false to R.string.am_error_field_expiryDate, check(ValidatorType.EXPIRY_DATE, lastMonth))
        // Four digits with no slash, and letters in the MM/YY shape, are both refused.
        assertEquals(false, check(ValidatorType.EXPIRY_DATE, "1230").first)
        assertEquals(false, check(ValidatorType.EXPIRY_DATE, "ab/cd").first)
    }

    @Test
    fun cardNumbersAreGroupedPerVendor() {
        model("visa")
        assertEquals("4111 1111 1111 1111", CCNumConverter().toView("4111111111111111"))
        // A 20-digit input is cut to 19 digits before grouping, so its last digit is dropped.
        assertEquals("4111 1111 1111 1111 123", CCNumConverter().toView("41111111111111111234"))
        assertEquals("4111111111111111", CCNumConverter().toModel("4111 1111 1111 1111"))
        model("amex")
        // Amex groups 15 digits as 4, 6, 5, and UATP as 4, 5, 6.
        assertEquals("3782 822463 10005", CCNumConverter().toView("378282246310005"))
        model("uatp")
        assertEquals("1234 56789 012345", CCNumConverter().toView("123456789012345"))
    }
}
