/*
 * Runs a checkout screen on top of a CheckoutViewModel that comes from CheckoutContext. A progress
 * bar shows until payment page data arrives. Then the screen lists payment methods or, once one is
 * chosen, shows the card and billing address forms, terms, amount button and pay footer. Pay
 * checks the form validity mediator and asks the view model to "add"; redirections open
 * WebViewActivity with URL-encoded post data, and its result triggers a reload after redirection,
 * brings the form back, or finishes with that result. View model events, a session timeout popup
 * and a one-second connectivity poll drive the dialogs and the result Intent, and hiddenForm plus
 * lastFocusedViewId are saved across recreation.
 */
package com.dalrotia.amadeuscheckout.views

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrotia.amadeuscheckout.AMAmountDetail
import com.dalrotia.amadeuscheckout.AMStatus
import com.dalrotia.amadeuscheckout.CheckoutContext
import com.dalrotia.amadeuscheckout.ErrorType
import com.dalrotia.amadeuscheckout.PaymentMethodType
import com.dalrotia.amadeuscheckout.R
import com.dalrotia.amadeuscheckout.StatusType
import com.dalrotia.amadeuscheckout.datamodel.CardVendorData
import com.dalrotia.amadeuscheckout.datamodel.CreditCardPaymentMethodData
import com.dalrotia.amadeuscheckout.datamodel.PaymentMethod
import com.dalrotia.amadeuscheckout.datamodel.PaymentPageData
import com.dalrotia.amadeuscheckout.datamodel.Redirection
import com.dalrotia.amadeuscheckout.util.formatAmount
import com.dalrotia.amadeuscheckout.viewmodel.BaseViewModelFactory
import com.dalrotia.amadeuscheckout.viewmodel.CheckoutViewModel
import com.dalrotia.amadeuscheckout.views.adapters.FlightItemListAdapter
import com.dalrotia.amadeuscheckout.views.adapters.TextItemListAdapter
import com.dalrotia.amadeuscheckout.views.dialog.ErrorDialog
import com.dalrotia.amadeuscheckout.views.dialog.RetryDialog
import com.dalrotia.amadeuscheckout.views.dialog.TermsAndConditionsDialog
import com.dalrotia.amadeuscheckout.views.dialog.TextItemSelectorListener
import com.dalrotia.amadeuscheckout.views.fragments.AmountDetailsFragment
import com.dalrotia.amadeuscheckout.views.fragments.BillingAddressFormFragment
import com.dalrotia.amadeuscheckout.views.fragments.CreditCardFormFragment
import com.dalrotia.amadeuscheckout.views.fragments.PaymentMethodListFragment

import java.math.BigDecimal
import java.net.URLEncoder
import java.util.ArrayList

/**
 * Implements three listeners. One receives payment method choices from the list fragment. One
 * receives the retry dialog buttons, which serve both the session timeout dialog and the network
 * retry dialog; the dialog's identifier tells them apart. One receives picks from the terms list.
 */
class CheckoutActivity : AppCompatActivity(),
    PaymentMethodListFragment.OnPaymentMethodSelected, RetryDialog.RetryDialogListener, TextItemSelectorListener {

    /**
     * AMOP_REQUEST and TDS_REQUEST are the request codes given to WebViewActivity, and
     * onActivityResult branches on them. The *_TAG strings key fragments and dialogs in the
     * fragment manager.
     */
    companion object {
        private const val TAG = "AmadeusCheckout"
        private const val TIMEOUT_DIALOG_TAG = "sessionTimeout"
        private const val RETRY_DIALOG_TAG = "RetryPopup"
        private const val MOP_SELECTION_TAG = "paymentMethodSelection"
        private const val ADDRESS_FORM_TAG = "addressForm"
        private const val CARD_FORM_TAG = "creditCardFom"
        private const val TERMS_CONDITIONS_TAG = "termsAndConditions"
        private const val ERROR_DIALOG_TAG = "ErrorPopup"
        private const val INVALID_FORM_DIALOG_TAG = "InvalidFormPopup"
        private const val AMOP_REQUEST = 2
        private const val TDS_REQUEST = 3
        private const val AMOUNT_DETAILS_TAG = "amountDetails"
        /**
         * Created once in the companion, so every instance of this activity, including recreated
         * ones, shows and updates this same dialog object. handleSessionTimeout fills in its
         * message before each show.
         */
        @JvmField
        val sessionTimeoutDialog = RetryDialog.newInstance(
            TIMEOUT_DIALOG_TAG,
            R.string.am_label_warning,
            "",
            R.string.am_button_continue,
        )
    }

    /**
     * Holds the latest value from formValidityMediator. The pay click goes ahead only while it is
     * true.
     */
    private var enablePay = false
    /**
     * True while the form is hidden behind the progress bar waiting for a payment or redirection
     * outcome. It is saved in the instance state so that setPaymentMethodFragment hides the form
     * again after recreation.
     */
    private var hiddenForm = false
    /**
     * Id of the form view that had focus when the form was hidden. showForm asks it for focus
     * again.
     */
    private var lastFocusedViewId: Int? = null
    /**
     * Either restored from saved state in onCreate or built in setupAmountButton. Back handling
     * and the amount button check whether it is added.
     */
    private var amountDetailsFragment: AmountDetailsFragment? = null
    private var paymentMethodListFragment: PaymentMethodListFragment? = null
    private var selectedPaymentMethod: PaymentMethod? = null
    /**
     * Card vendors of the selected card method, passed to the card form fragment.
     */
    private var vendors: List<CardVendorData> = listOf()
    /**
     * Replaced by each non-null payment page load and passed to the method list fragment.
     */
    private var paymentMethodsList: List<PaymentMethod> = listOf()

    /**
     * Amount rows with their amounts already formatted for display. updateAmount keeps at most one
     * fees row in it.
     */
    private var formattedAmountDetails: ArrayList<AMAmountDetail>? = null
    /**
     * Poll interval in milliseconds for networkStatusChecker.
     */
    private val checkInternetInterval: Long = 1000
    /**
     * Field initialisers run on the thread that builds the activity, so this Handler posts to that
     * thread's looper.
     */
    private var handler: Handler = Handler()
    /**
     * The last status delivered through retryPopup. onDialogNegativeClick reports it when the user
     * declines a retry.
     */
    private var failureStatus: AMStatus? = null

    /**
     * Assigned in onCreate before initViews. Every later method reads it, so nothing may run
     * before that assignment.
     */
    private lateinit var checkoutViewModel: CheckoutViewModel


    /**
     * Found by CARD_FORM_TAG or created in setPaymentMethodFragment. hideForm reads its last
     * focused view, and setupFocusChain reads its focus chain.
     */
    private var cardFragment: CreditCardFormFragment? = null
    private var billingAddressFragment: BillingAddressFormFragment? = null

    /**
     * Every finishing path (results, dialogs, back) ends here. It clears the shared
     * CheckoutContext, stops the connectivity poll and stops the view model's timer before the
     * activity finishes.
     */
    override fun finish() {
        CheckoutContext.clean()
        handler.removeCallbacks(networkStatusChecker)
        checkoutViewModel.stopTimer()
        super.finish()
    }

    /**
     * A configuration change destroys the activity without finish, so the poll is stopped here too.
     */
    override fun onDestroy() {
        handler.removeCallbacks(networkStatusChecker)
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back first closes an open amount details panel. Only when no panel is open does it
        // return CANCEL, with a "status" extra, to the caller.
        if (amountDetailsFragment?.isAdded == true) {
            hideAmountDetailsFragment()
        } else {
            val data = Intent()
            data.putExtra("status", StatusType.CANCEL.name)
            setResult(StatusType.CANCEL.value, data)
            super.onBackPressed()
        }
    }

    /**
     * Builds a form-encoded body from the three 3DS fields, each URL-encoded as UTF-8. For
     * example, an md of "a b" becomes "MD=a+b".
     */
    private fun encode3DSPostData(redirection: Redirection): String {
        val postData =
            "MD=${URLEncoder.encode(redirection.tDSParams?.md, "UTF-8")}" +
                    "&PaReq=${URLEncoder.encode(redirection.tDSParams?.pareq, "UTF-8")}" +
                    "&TermUrl=${URLEncoder.encode(redirection.tDSParams?.termUrl, "UTF-8")}"
        Log.d(TAG, "Post Data for 3DS encoded")
        return postData
    }

    /**
     * Puts "&key=value" in front of each parameter, encoded, and then removes the first "&". For
     * example, {a=1, b=2} gives "&a=1&b=2", which becomes "a=1&b=2". Keys and values are encoded,
     * so a literal "&" inside them turns into "%26" and the first "&" is always a separator. With
     * no parameters the result has no pairs.
     */
    private fun encodeAMOPPostData(redirection: Redirection): String {
        var postData = ""
        redirection.aMOPParams?.forEach { parameter ->
            postData += "&${URLEncoder.encode(parameter.key, "UTF-8")}=${URLEncoder.encode(parameter.value, "UTF-8")}"
        }
        // drop the leading separator
        postData = postData.replaceFirst("&", "")
        Log.d(TAG, "Post Data for AMOP encoded")
        return postData
    }

    /**
     * Handles the result of the WebViewActivity started by handleRedirection. SUCCESS keeps the
     * form hidden and asks the view model to load after the redirection. CANCEL from 3DS brings
     * the form back so the user can pay again. CANCEL from AMOP, and any other code from either
     * request, is passed to the caller unchanged and the activity finishes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == AMOP_REQUEST || requestCode == TDS_REQUEST) {
            when (resultCode) {
                StatusType.SUCCESS.value -> {
                    hideForm()
                    checkoutViewModel.performAction("loadAfterRedirection")
                }

                StatusType.CANCEL.value -> {
                    if (requestCode == TDS_REQUEST) {
                        showForm()
                    } else {
                        setResult(resultCode, data)
                        finish()
                    }
                }

                else -> {
                    setResult(resultCode, data)
                    finish()
                }
            }
        } else {
            // Any other request code reloads the page: resume hides the method list and card form,
            // shows the progress bar and calls "load".
            resume()
        }
    }

    // region paymentLogic
    private fun getLoadData() {
        Log.d("AmadeusCheckoutActivity", "Payment load called")
        // Runs on every emission of the payment page data. A non-null load replaces the method
        // list and writes the formatted total on the amount button. A null load keeps the previous
        // list. The branch below runs either way.
        checkoutViewModel.paymentPageData.observe(this) { loadData: PaymentPageData? ->
            Log.d("AmadeusCheckoutActivity", "Load data: $loadData")
            if (loadData != null) {
                paymentMethodsList = loadData.available_mops
                findViewById<AppCompatButton>(R.id.amount_details_button).text =
                    getString(
                        R.string.am_label_total,
                        loadData.amount
                            .toBigDecimal()
                            .formatAmount(loadData.currency, checkoutViewModel.amountFormat)
                    )
            }

            // With nothing selected yet, the method list is shown. After recreation, or a reload
            // when a method is already chosen (onCreate takes it from the view model), the chosen
            // method's form is rebuilt instead.
            if (selectedPaymentMethod == null) {

                findViewById<NestedScrollView>(R.id.details_section)?.visibility =
                    View.VISIBLE
                findViewById<LinearLayout>(R.id.payment_methods_list_holder)?.visibility =
                    View.VISIBLE
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                Log.d(TAG, "Payment method List to show in adapter $paymentMethodsList")
                // Each emission builds a new list fragment and replaces whatever sits in the
                // holder under MOP_SELECTION_TAG.
                paymentMethodListFragment = PaymentMethodListFragment.newInstance(ArrayList(paymentMethodsList))
                supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.payment_methods_list_holder,
                        paymentMethodListFragment!!,
                        MOP_SELECTION_TAG
                    ).commit()
            } else {
                setPaymentMethodFragment(selectedPaymentMethod!!)
            }
        }
    }

    /**
     * Splits the "MM/YY" style expiry before sending "add". For example, "08/27" becomes month
     * "08" and year "27". Without a "/", Kotlin's substringBefore and substringAfter each return
     * the whole string. The cast assumes card data, and the pay footer that calls this is set up
     * only in the card branch.
     */
    private fun paymentAdd() {
        val methodData = checkoutViewModel.selectedPaymentMethodData as CreditCardPaymentMethodData
        methodData.expiryMonth = methodData.expiryDate.substringBefore("/")
        methodData.expiryYear = methodData.expiryDate.substringAfter("/")
        checkoutViewModel.performAction("add")
    }

    private fun resume() {
        cardFragment?.setVisibility(View.GONE)
        paymentMethodListFragment?.setVisibility(View.VISIBLE)
        findViewById<LinearLayout>(R.id.card_form_holder)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.payment_methods_list_holder)?.visibility =
            View.GONE

        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        checkoutViewModel.performAction("load")
    }

    private fun setPaymentMethodFragment(paymentMethod: PaymentMethod) {
        // Each call adds another observer on the same owner. A redirection is acted on only when
        // getContentIfNotHandled returns it.
        checkoutViewModel.redirection.observe(this) {
            it.getContentIfNotHandled()?.let { redirection ->
                handleRedirection(redirection)
            }
        }
        // The card form is used only for PAYMENT_CARD with at least one vendor. A non-card type
        // goes straight to "addAMOP". A card type that fails this test does neither.
        if (paymentMethod.type == PaymentMethodType.PAYMENT_CARD &&
            paymentMethod.config!!.cardVendors!!.isNotEmpty()
        ) {
            findViewById<NestedScrollView>(R.id.details_section)?.visibility =
                View.VISIBLE
            cardFragment?.setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.card_form_holder)?.visibility = View.VISIBLE

            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

            vendors = paymentMethod.config!!.cardVendors!!

            // After recreation the fragment manager already holds the card form, so that instance
            // is reused. commitNow runs the transaction at once, so the fragment is attached
            // before setupFocusChain below reads its views.
            if (supportFragmentManager.findFragmentByTag(CARD_FORM_TAG) == null) {
                cardFragment =
                    CreditCardFormFragment.newInstance(ArrayList(vendors), paymentMethod)
                supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.card_form_holder,
                        cardFragment!!,
                        CARD_FORM_TAG
                    ).commitNow()
            } else {
                cardFragment = supportFragmentManager.findFragmentByTag(CARD_FORM_TAG) as CreditCardFormFragment
            }

            // The address form appears only when the method's config asks for a billing address
            // and the view model has address fields. It is reused by tag just like the card form.
            if (paymentMethod.config!!.hasBillingAddress()) {
                if (checkoutViewModel.addressFields != null) {
                    findViewById<LinearLayout>(R.id.address_view).visibility = View.VISIBLE

                    if (supportFragmentManager.findFragmentByTag(ADDRESS_FORM_TAG) == null) {
                        billingAddressFragment = BillingAddressFormFragment()
                        supportFragmentManager.beginTransaction()
                            .replace(
                                R.id.address_form_holder,
                                billingAddressFragment!!,
                                ADDRESS_FORM_TAG
                            )
                            .commitNow()
                    } else {
                        billingAddressFragment = supportFragmentManager.findFragmentByTag(ADDRESS_FORM_TAG) as BillingAddressFormFragment
                    }
                }
            }

            if (checkoutViewModel.termsAndConditions != null) {
                setupTermsAndConditions()
            }
            // The footer and focus chain come last because they depend on the fragments attached
            // above.
            setupFooter()
            setupFocusChain()

        } else if (paymentMethod.type.isCard == false) {
            checkoutViewModel.performAction("addAMOP")
        }

        // Puts the form back into hiding when it was hidden before recreation, for example while a
        // redirection was in progress.
        if (hiddenForm) {
            hideForm()
        }
    }

    /**
     * When no amount details exist and fee calculation is on, a single base price row is made from
     * the raw amount. That way the fees row added in updateAmount has a panel to appear in.
     */
    private fun setupAmountButton() {
        if (checkoutViewModel.amountDetails == null) {
            if (checkoutViewModel.calculateObFees) {
                checkoutViewModel.amountDetails = arrayOf(
                    AMAmountDetail(
                        getString(R.string.am_base_price),
                        checkoutViewModel.amount!!.toString()
                    )
                )
            }
        }

        // Rebuilt from scratch on each call, so the fees row from an earlier call is lost until
        // obFeesAmount emits again.
        formattedAmountDetails = ArrayList()
        checkoutViewModel.amountDetails?.forEach {
            formattedAmountDetails!!.add(
                AMAmountDetail(
                    it.label,
                    it.amount.toBigDecimal()
                        .formatAmount(checkoutViewModel.currency, checkoutViewModel.amountFormat),
                )
            )
        }

        // An existing fragment keeps its earlier rows, and dims the background while it is open. A
        // new fragment is built only when there is at least one row.
        if (amountDetailsFragment != null) {
            if (amountDetailsFragment!!.isAdded) grayOutBackground()
        } else if (formattedAmountDetails!!.size >= 1) {
            amountDetailsFragment = AmountDetailsFragment(formattedAmountDetails!!.toTypedArray())
        }

        // When the details are still null, the button is disabled and its arrow removed. Otherwise
        // the button toggles the panel, a tap on the faded background closes it, and fee tracking
        // begins.
        if (checkoutViewModel.amountDetails == null) {
            findViewById<AppCompatButton>(R.id.amount_details_button).apply {
                isEnabled = false
            }
            findViewById<AppCompatButton>(R.id.amount_details_button).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        } else {
            findViewById<AppCompatButton>(R.id.amount_details_button).setOnClickListener {
                showOrHideAmountDetailsFragment()
            }
            findViewById<View>(R.id.fadeBackground).setOnClickListener {
                hideAmountDetailsFragment()
            }

            updateAmount()
        }
    }

    /**
     * Does anything only when fees are calculated and the selected method is a card type. Inside
     * run the receiver is the view model, which is why the observer owner must be written as
     * this@CheckoutActivity. A positive fee adds to the base amount: amount 100 with fee 2.50
     * shows a total of 102.50 plus a fees row. A zero or negative fee shows the base amount and
     * drops the fees row.
     */
    private fun updateAmount() = checkoutViewModel.run {
        if (calculateObFees) {
            val paymentMethod = selectedPaymentMethod
            if (paymentMethod != null && paymentMethod.type?.isCard == true) {
                obFeesAmount.observe(this@CheckoutActivity) {
                    val newTotal: BigDecimal
                    if (it > BigDecimal.ZERO) {
                        newTotal = amount!!.add(it)
                        findViewById<AppCompatButton>(R.id.amount_details_button).text =
                            getString(
                                R.string.am_label_total,
                                newTotal.formatAmount(currency, amountFormat)
                            )
                        // Removing by label before adding keeps at most one fees row however many
                        // times the fee changes.
                        formattedAmountDetails?.removeAll { detail ->
                            detail.label == getString(
                                R.string.am_label_fees
                            )
                        }
                        formattedAmountDetails?.add(
                            AMAmountDetail(
                                getString(R.string.am_label_fees),
                                it.formatAmount(currency, amountFormat)
                            )
                        )
                    } else {
                        newTotal = amount!!
                        findViewById<AppCompatButton>(R.id.amount_details_button).text =
                            getString(
                                R.string.am_label_total,
                                newTotal.formatAmount(currency, amountFormat)
                            )
                        formattedAmountDetails?.removeAll { detail ->
                            detail.label == getString(
                                R.string.am_label_fees
                            )
                        }
                    }

                    // Pushes the rows to the panel so an open panel shows the new fee at once.
                    amountDetailsFragment?.populateView(formattedAmountDetails!!.toTypedArray())

                }
            }
        }
    }

    /**
     * Saves the focused view from the card form. The address form is consulted only when the card
     * form is absent or has none. The details and footer are then hidden behind the progress bar.
     */
    private fun hideForm() {
        hiddenForm = true
        lastFocusedViewId =
            cardFragment?.lastFocusedViewId ?: billingAddressFragment?.getLastFocusedViewId()
        findViewById<NestedScrollView>(R.id.details_section).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.footer).visibility =
            View.GONE
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
    }

    /**
     * Does nothing unless the form is hidden. That lets every event observer call it without
     * checking.
     */
    private fun showForm() {
        if (hiddenForm) {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            findViewById<NestedScrollView>(R.id.details_section).visibility =
                View.VISIBLE
            if (lastFocusedViewId != null) {
                findViewById<View>(lastFocusedViewId!!)?.requestFocus()
            }
            findViewById<RelativeLayout>(R.id.footer).visibility =
                View.VISIBLE
            hiddenForm = false
        }
    }

    /**
     * Links each view's nextFocusDownId to the view after it, card fields first and address fields
     * after. For views [A, B, C], A points to B and B points to C; C is left unchanged.
     */
    private fun setupFocusChain() {
        val chainViews: MutableList<View> = ArrayList()
        chainViews.addAll(cardFragment?.focusChain() ?: emptyList())
        chainViews.addAll(billingAddressFragment?.focusChain() ?: emptyList())

        var view: View? = null
        chainViews.forEach { newView: View ->
            if (view != null) {
                view!!.nextFocusDownId = newView.id
            }
            view = newView
        }
    }

    // endregion payment logic

    // region UI setup
    private fun setupBookingDetails() {
        findViewById<LinearLayout>(R.id.booking_details_view).visibility = View.VISIBLE

        // When the flight list has entries, it gets an adapter and starts collapsed, and its
        // button toggles it. Collapsing sets the up arrow and expanding sets the down arrow. When
        // the list is empty, the button is hidden.
        if (checkoutViewModel.bookingDetails!!.flightList.isNullOrEmpty() == false) {
            val layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.flight_details).layoutManager = layoutManager

            findViewById<RecyclerView>(R.id.flight_details).adapter =
                FlightItemListAdapter(
                    checkoutViewModel.bookingDetails?.flightList!!.asList()
                )

            val detailsContainer = findViewById<RecyclerView>(R.id.flight_details)
            detailsContainer.visibility = View.GONE
            findViewById<AppCompatButton>(R.id.flight_details_btn).setOnClickListener {
                if (detailsContainer.visibility == View.VISIBLE) {
                    findViewById<RecyclerView>(R.id.flight_details).visibility = View.GONE
                    findViewById<AppCompatButton>(R.id.flight_details_btn).setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.am_ic_keyboard_arrow_up_btn_text_color,
                        0
                    )
                } else {
                    findViewById<AppCompatButton>(R.id.flight_details_btn).setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.am_ic_keyboard_arrow_down_btn_text_color,
                        0
                    )
                    findViewById<RecyclerView>(R.id.flight_details).visibility = View.VISIBLE
                }
            }
        } else {
            findViewById<AppCompatButton>(R.id.flight_details_btn).visibility = View.GONE
        }

        // The passenger list follows the same pattern as the flight list above.
        if (checkoutViewModel.bookingDetails!!.passengersList.isNullOrEmpty() == false) {
            val layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.passenger_details).layoutManager = layoutManager

            findViewById<RecyclerView>(R.id.passenger_details).adapter =
                TextItemListAdapter(checkoutViewModel.bookingDetails?.passengersList!!.asList())

            val detailsContainer = findViewById<RecyclerView>(R.id.passenger_details)
            detailsContainer.visibility = View.GONE

            findViewById<AppCompatButton>(R.id.passenger_details_btn).setOnClickListener {
                if (detailsContainer.visibility == View.VISIBLE) {
                    findViewById<RecyclerView>(R.id.passenger_details).visibility = View.GONE
                    findViewById<AppCompatButton>(R.id.passenger_details_btn).setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.am_ic_keyboard_arrow_up_btn_text_color,
                        0
                    )
                } else {
                    findViewById<AppCompatButton>(R.id.passenger_details_btn).setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.am_ic_keyboard_arrow_down_btn_text_color,
                        0
                    )
                    findViewById<RecyclerView>(R.id.passenger_details).visibility = View.VISIBLE
                }
            }
        } else {
            findViewById<AppCompatButton>(R.id.passenger_details_btn).visibility = View.GONE
        }
    }

    /**
     * Starts in a loading state and begins the connectivity poll. It then registers the view model
     * event observers, builds the booking details if present, and subscribes to page data before
     * arming the session timeout.
     */
    private fun initViews() {
        Log.d(TAG, "Initializing views")
        supportActionBar?.title = getString(R.string.am_app_name)

        supportActionBar?.setDisplayHomeAsUpEnabled(checkoutViewModel.displayBackArrowAppBar ?: false)
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        findViewById<NestedScrollView>(R.id.details_section)?.visibility = View.GONE
        findViewById<RelativeLayout>(R.id.footer).visibility = View.GONE

        // Runs the first check now. The runnable then posts itself again every
        // checkInternetInterval.
        networkStatusChecker.run()

        // A terminate event always ends the activity with its status. Only a non-success status is
        // logged.
        checkoutViewModel.terminate.observe(this) {
            it.getContentIfNotHandled()?.let { status ->
                showForm()
                if (status.type != StatusType.SUCCESS) {
                    Log.d("AmadeusCheckoutActivity", "Payment Redirection Load returning error")
                }
                finishWithStatus(status)
            }
        }

        // Keeps the failing status so that a "no" on the retry dialog can report it. A "yes" posts
        // to handleUnreachableNetwork instead.
        checkoutViewModel.retryPopup.observe(this) { event ->
            event.getContentIfNotHandled()?.let { status ->
                showForm()
                failureStatus = status
                RetryDialog.newInstance(
                    "retry",
                    R.string.am_label_error,
                    getString(R.string.am_error_unreachable_network),
                    R.string.am_button_retry,
                ).show(
                    supportFragmentManager,
                    RETRY_DIALOG_TAG
                )
            }
        }

        // A payment error shows a dialog but keeps the activity open with the form visible again.
        checkoutViewModel.errorPopup.observe(this) { event ->
            event.getContentIfNotHandled()?.let {
                showForm()
                ErrorDialog(R.string.am_error_payment).show(supportFragmentManager, ERROR_DIALOG_TAG)
            }
        }

        if (checkoutViewModel.bookingDetails != null) {
            setupBookingDetails()
        }

        getLoadData()
        handleSessionTimeout()
    }

    private fun setupFooter() {
        findViewById<RelativeLayout>(R.id.footer).visibility = View.VISIBLE

        // The button is always enabled. The real check is enablePay together with the terms state,
        // tested on click.
        val pay = findViewById<Button>(R.id.pay)
        pay.isEnabled = true
        checkoutViewModel.formValidityMediator.observe(this) {
            enablePay = it
        }

        pay.setOnClickListener {
            // True when the terms layout is hidden or its checkbox is ticked.
            val hasTermsAndConditions = findViewById<RelativeLayout>(R.id.terms_conditions_layout).visibility == View.GONE ||
                    findViewById<CheckBox>(R.id.terms_conditions_checkbox).isChecked
            if (enablePay && hasTermsAndConditions) {
                paymentAdd()
                hideForm()
            } else {
                // An invalid form takes priority over unaccepted terms in the message. Only an
                // invalid form posts true to showErrors.
                ErrorDialog(if (!enablePay) R.string.am_error_invalid_form else R.string.am_error_terms_conditions)
                    .show(supportFragmentManager, INVALID_FORM_DIALOG_TAG)
                if (!enablePay) {
                    checkoutViewModel.showErrors.postValue(true)
                }
            }
        }
        // Runs the amount button setup each time a card form is set up.
        setupAmountButton()
    }

    /**
     * Tints the first bracketed span in the terms text with the button colour. For example,
     * "Accept [terms]" becomes "Accept <font color='#112233'>terms</font>".
     */
    private fun setupTermsAndConditions() {

        findViewById<RelativeLayout>(R.id.terms_conditions_layout).visibility = View.VISIBLE

        findViewById<LinearLayout>(R.id.terms_conditions_view).visibility = View.VISIBLE
        val text = findViewById<TextView>(R.id.terms_conditions_text).text

        if (text.contains("[") && text.contains("]")) {
            // Masking with 0xFFFFFF drops the alpha byte, so 0xFF112233 is formatted as "#112233".
            val color = String.format(
                "#%06X",
                resources.getColor(R.color.amButtonColor) and 0xFFFFFF
            )

            var mutableText = text
            val openBracketIndex = mutableText.indexOf("[")
            mutableText = mutableText.replaceRange(openBracketIndex, openBracketIndex + 1, "<font color='$color'>")
            // The "]" is searched for after the "[" has been replaced, so its index matches the
            // changed text.
            val closeBracketIndex = mutableText.indexOf("]")
            mutableText = mutableText.replaceRange(closeBracketIndex, closeBracketIndex + 1, "</font>")

            findViewById<TextView>(R.id.terms_conditions_text).text = Html.fromHtml(mutableText.toString())
        }

        // A tap lists the term labels in a dialog. The pick comes back through onItemSelected.
        findViewById<TextView>(R.id.terms_conditions_text)?.setOnClickListener {
            TermsAndConditionsDialog(ArrayList(checkoutViewModel.termsAndConditions!!.map {
                it.label
            }))
                .show(supportFragmentManager, TERMS_CONDITIONS_TAG)
        }
    }

    /**
     * Present 3DS parameters mean a 3DS redirect; otherwise the AMOP parameters are encoded. The
     * request code chosen here decides how onActivityResult treats cancellation.
     */
    private fun handleRedirection(redirection: Redirection) {
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("URL", redirection.url)
        intent.putExtra("Method", redirection.method)
        val requestCode: Int
        if (redirection.tDSParams != null) {
            intent.putExtra("PostData", encode3DSPostData(redirection))
            requestCode = TDS_REQUEST
        } else {
            intent.putExtra("PostData", encodeAMOPPostData(redirection))
            requestCode = AMOP_REQUEST
        }
        startActivityForResult(intent, requestCode)
    }

    /**
     * On the timeout dialog, "continue" sets sessionTimeoutDisplayWarning to false. On the retry
     * dialog, it posts true to handleUnreachableNetwork. Either way the dialog is then cancelled.
     */
    override fun onDialogPositiveClick(dialog: DialogFragment) {
        if ((dialog as RetryDialog).identifier == TIMEOUT_DIALOG_TAG) {
            checkoutViewModel.sessionTimeoutDisplayWarning = false
        } else {
            CheckoutContext.checkoutViewModel?.handleUnreachableNetwork?.postValue(true)
        }
        dialog.dialog!!.cancel()
    }

    /**
     * "No" on the timeout dialog cancels checkout. On the retry dialog it posts false and finishes
     * with the stored failure, falling back to FAILURE and NETWORK when none was stored.
     */
    override fun onDialogNegativeClick(dialog: DialogFragment) {
        if ((dialog as RetryDialog).identifier == TIMEOUT_DIALOG_TAG) {
            finishWithStatus(AMStatus(StatusType.CANCEL))
        } else {
            checkoutViewModel.handleUnreachableNetwork.postValue(false)
            val status = failureStatus
            finishWithStatus(AMStatus(status?.type ?: StatusType.FAILURE, status?.error ?: ErrorType.NETWORK))
        }
    }

    /**
     * The result code comes from status.asInt. The "status" and "error" extras carry the enum
     * names for the caller.
     */
    private fun finishWithStatus(status: AMStatus) {
        val data = Intent()
        data.putExtra("status", status.type.name)
        data.putExtra("error", status.error?.name ?: "")
        setResult(status.asInt, data)
        finish()
    }

    // endregion UI setup

    private fun grayOutBackground() {
        findViewById<View>(R.id.fadeBackground).visibility = View.VISIBLE
        findViewById<View>(R.id.fadeBackground).animate().alpha(0.5f)
    }

    /**
     * Hides the overlay and sets its alpha back toward 0, so the next grayOutBackground fades in
     * from clear.
     */
    private fun clearBackground() {
        findViewById<View>(R.id.fadeBackground).visibility = View.GONE
        findViewById<View>(R.id.fadeBackground).animate().alpha(0f)
    }

    // region onChanges

    override fun onPaymentMethodSelected(paymentMethod: PaymentMethod) {
        Log.d(TAG, "$paymentMethod Selected")

        if (paymentMethod != selectedPaymentMethod) {
            selectedPaymentMethod = paymentMethod
            checkoutViewModel.selectedPaymentMethod = paymentMethod
            setPaymentMethodFragment(paymentMethod)
        }
    }

    // endregion onChanges

    private val networkStatusChecker: Runnable = object : Runnable {
        override fun run() {
            checkoutViewModel.reachableNetwork = isConnected()
            handler.postDelayed(this, checkInternetInterval)
        }
    }

    /**
     * Returns false when no active network exists.
     */
    private fun isConnected(): Boolean {
        val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }


    /**
     * Closes the soft keyboard first. The fragment tag, not the field, decides whether to open the
     * panel with slide animations or to close it.
     */
    private fun showOrHideAmountDetailsFragment() {
        ContextCompat.getSystemService(
            this,
            InputMethodManager::class.java
        )!!.hideSoftInputFromWindow(currentFocus?.windowToken, 0)

        val transaction = supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.am_slide_in_bottom, R.anim.am_slide_out_bottom
            )

        if (supportFragmentManager.findFragmentByTag(AMOUNT_DETAILS_TAG) == null) {
            transaction.replace(
                R.id.amount_details_holder,
                amountDetailsFragment!!,
                AMOUNT_DETAILS_TAG
            ).commitNow()

            grayOutBackground()

            findViewById<AppCompatButton>(R.id.amount_details_button).setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.am_ic_keyboard_arrow_up,
                0
            )
        } else {
            hideAmountDetailsFragment()
        }
    }

    /**
     * Removes the panel with an async commit and puts the down arrow back.
     */
    private fun hideAmountDetailsFragment() {
        clearBackground()
        supportFragmentManager.beginTransaction()
            .remove(amountDetailsFragment!!).commit()
        findViewById<AppCompatButton>(R.id.amount_details_button).setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            R.drawable.am_ic_keyboard_arrow_down,
            0
        )
    }

    /**
     * Acts only when session timeout is enabled. An event carries a pair: first says whether to
     * open the dialog, second is the remaining milliseconds. For 125000 ms, minutes is 2 and
     * becomes "02", and seconds is 125 % 60 = 5 and becomes "05", giving "02:05". When first is
     * false, an open dialog just has its text updated.
     */
    private fun handleSessionTimeout() {
        if (checkoutViewModel.sessionTimeoutEnabled) {

            checkoutViewModel.sessionTimeoutPopup.observe(this) { event ->
                event.getContentIfNotHandled()?.let {
                    val millis = it.second
                    val minutes = millis / (60 * 1000)
                    val leftMinutes = (if (minutes < 10) "0$minutes" else minutes).toString()

                    val seconds = millis / 1000 % 60
                    val leftSeconds = (if (seconds < 10) "0$seconds" else seconds).toString()

                    val message = getString(R.string.am_error_session_will_expire, "$leftMinutes:$leftSeconds")

                    if (it.first) {
                        sessionTimeoutDialog.message = message
                        sessionTimeoutDialog.show(supportFragmentManager, "SessionTimeout")
                        checkoutViewModel.sessionTimeoutDisplayed = true
                    } else if (sessionTimeoutDialog.isAdded) {
                        sessionTimeoutDialog.message = message
                        val messageView = sessionTimeoutDialog.view!!.findViewById<TextView>(R.id.dialog_message)
                        messageView.text = message
                    }
                }
            }
            checkoutViewModel.startSessionTimer()
        }
    }

    /**
     * Nothing happens when the terms dialog closes without a pick.
     */
    override fun onNoItemSelected() {}

    /**
     * Finds the first term whose label matches the picked text and opens its url in a custom tab.
     */
    override fun onItemSelected(item: String) {
        val term = checkoutViewModel.termsAndConditions!!.firstOrNull { it.label == item }
        val uri = term?.url!!

        CustomTabsIntent.Builder().build().launchUrl(this, uri)
    }

    /**
     * Saves what onCreate restores: hiddenForm, the focused view id when there is one, and the
     * amount panel fragment when it is added.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("hiddenForm", hiddenForm)
        if (lastFocusedViewId != null) {
            outState.putInt("lastFocusedViewId", lastFocusedViewId!!)
        }
        if (amountDetailsFragment?.isAdded == true) {
            supportFragmentManager.putFragment(
                outState,
                AMOUNT_DETAILS_TAG,
                amountDetailsFragment!!
            )
        }
    }

    /**
     * Toolbar up goes through the same path as back.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * Restores saved state before the layout is set. It then takes the view model from a factory
     * that returns CheckoutContext's instance, resets form validity, and reloads the selected
     * method. initViews must come last because it uses the view model.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            amountDetailsFragment =
                supportFragmentManager.getFragment(
                    savedInstanceState,
                    AMOUNT_DETAILS_TAG
                ) as? AmountDetailsFragment

            hiddenForm = savedInstanceState.getBoolean("hiddenForm")

            if (savedInstanceState.containsKey("lastFocusedViewId")) {
                lastFocusedViewId = savedInstanceState.getInt("lastFocusedViewId")
            }
        }

        setContentView(R.layout.checkout_layout)

        checkoutViewModel = ViewModelProviders.of(this, BaseViewModelFactory { CheckoutContext.checkoutViewModel })
            .get(CheckoutViewModel::class.java)
        checkoutViewModel.resetFormValidity()

        selectedPaymentMethod = checkoutViewModel.selectedPaymentMethod

        initViews()
    }
}
