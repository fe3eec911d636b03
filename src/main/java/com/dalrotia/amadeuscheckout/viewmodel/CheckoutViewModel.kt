/*
 * Backs a checkout screen. Each server action (load, add, verify, cancel, bin, obfees) goes
 * through the repository on a main-thread coroutine scope. Replies to load, add, verify and cancel
 * pass through payResponse, which stores the page setup, posts a redirection, or hands the error
 * to failureHandler to choose a terminate, retry or error event. Actions that need the network
 * first call checkNetworkBeforeAction, which posts reachability to handleUnreachableNetwork;
 * one-shot observers on it send the request once true arrives, then unregister.
 * selectedPaymentMethod must be set before add, bin or obFees, since they read the payment data it
 * builds. Card prefix checks and fee lookups are cached, form validity is the AND of all
 * registered fields, and a countdown built from timeout can end the session.
 */
package com.dalrotia.amadeuscheckout.viewmodel

import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.dalrotia.amadeuscheckout.AMStatus
import com.dalrotia.amadeuscheckout.AmountFormat
import com.dalrotia.amadeuscheckout.Environment
import com.dalrotia.amadeuscheckout.ErrorType
import com.dalrotia.amadeuscheckout.Options
import com.dalrotia.amadeuscheckout.StatusType
import com.dalrotia.amadeuscheckout.datamodel.AddressData
import com.dalrotia.amadeuscheckout.datamodel.AddressFields
import com.dalrotia.amadeuscheckout.datamodel.AmopData
import com.dalrotia.amadeuscheckout.datamodel.BackendError
import com.dalrotia.amadeuscheckout.datamodel.BinVendorPair
import com.dalrotia.amadeuscheckout.datamodel.CardVendorData
import com.dalrotia.amadeuscheckout.datamodel.Country
import com.dalrotia.amadeuscheckout.datamodel.CreditCardPaymentMethodData
import com.dalrotia.amadeuscheckout.datamodel.ErrorSDKAction
import com.dalrotia.amadeuscheckout.datamodel.ObFeeValue
import com.dalrotia.amadeuscheckout.datamodel.PaymentMethod
import com.dalrotia.amadeuscheckout.datamodel.PaymentMethodData
import com.dalrotia.amadeuscheckout.datamodel.PaymentPageData
import com.dalrotia.amadeuscheckout.datamodel.PaymentPageResponse
import com.dalrotia.amadeuscheckout.datamodel.PaymentRequestData
import com.dalrotia.amadeuscheckout.datamodel.Redirection
import com.dalrotia.amadeuscheckout.datamodel.VendorValidityPair
import com.dalrotia.amadeuscheckout.network.NetworkModule
import com.dalrotia.amadeuscheckout.network.PaymentPageRepository
import com.dalrotia.amadeuscheckout.util.CompletableLiveData
import com.dalrotia.amadeuscheckout.util.Event
import com.dalrotia.amadeuscheckout.util.TextBoundView
import com.dalrotia.amadeuscheckout.util.Validity
import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Option values left out of options fall back to the defaults below; ppid and environment set up
 * the repository once, at construction.
 */
internal class CheckoutViewModel (var ppid : String, var environment: Environment, options: Options? = null): ViewModel() {

    /**
     * Keyed by the first six PAN digits plus the vendor, so repeated bin checks for the same
     * prefix reuse one LiveData instead of sending another request.
     */
    val binCache = HashMap<BinVendorPair, VendorValidityPair>()
    /**
     * Holds the vendor, pan and amount of the last successful fee lookup; obFees skips the request
     * when both vendor and pan match it.
     */
    val obFeeCache = ObFeeValue()
    val repository = PaymentPageRepository(ppid, NetworkModule(environment).paymentPageApi)
    /**
     * Sent as callbackScheme with every add request.
     */
    var appCallbackScheme = options?.appCallbackScheme ?: "amadeus-checkout"
    /**
     * Filled from the mop_selection reply's init data, as are currency and calculateObFees below.
     */
    var amount: BigDecimal? = null
        private set
    var amountDetails = options?.amountDetails
    var currency = ""
        private set
    var calculateObFees = false
        private set
    /**
     * When true, bin sends no vendor and takes the vendor from the server's reply instead of the
     * selected card data.
     */
    val dynamicVendor = options?.dynamicVendor ?: false
    val termsAndConditions = options?.termsAndConditions
    val bookingDetails = options?.bookingDetails
    val displayBackArrowAppBar = options?.displayBackArrowAppBar
    val displayCvvHelper = options?.displayCvvHelper ?: true
    val amountFormat: AmountFormat = options?.amountFormat ?: AmountFormat.LocaleBased
    private val _obFeesAmount = MutableLiveData<BigDecimal>()
    val obFeesAmount: LiveData<BigDecimal> get() = _obFeesAmount
    private val _paymentPageData = MutableLiveData<PaymentPageData>()
    val paymentPageData: LiveData<PaymentPageData> get() = _paymentPageData
    var addressFields : AddressFields? = null
    var countries: Array<Country>? = null
        private set
    /**
     * Setting this rebuilds selectedPaymentMethodData, so any vendor stored on the old card data
     * is dropped. Null gives null. A non-card type gives AmopData. A card gives
     * CreditCardPaymentMethodData, which carries a billing address only when the config asks for
     * one and addressFields is already loaded.
     */
    var selectedPaymentMethod: PaymentMethod? = null
        set(value) {
            field = value
            selectedPaymentMethodData = if (value == null) null else if (value.type.isCard) {
                if (value.config?.hasBillingAddress() == true && addressFields != null)
                    CreditCardPaymentMethodData(
                        address = AddressData(
                            line1 = addressFields?.billAddressLine1?.value ?: "",
                            line2 = addressFields?.billAddressLine2?.value ?: "",
                            city = addressFields?.city?.value ?: "",
                            country = addressFields?.country?.value ?: "",
                            zipCode = addressFields?.zipCode?.value ?: ""
                        ),
                        identifier = value.id,
                    ) else CreditCardPaymentMethodData(identifier = value.id)
            } else
                AmopData(identifier = value.id)
        }
    /**
     * Each stream is wrapped in Event so the same redirection, status or popup is handled once,
     * even if the observer re-subscribes.
     */
    private val _redirection = MutableLiveData<Event<Redirection>>()
    val redirection: LiveData<Event<Redirection>> get() = _redirection
    private val _terminate = MutableLiveData<Event<AMStatus>>()
    private val _retryPopup = MutableLiveData<Event<AMStatus>>()
    private val _errorPopup = MutableLiveData<Event<Boolean>>()
    val terminate: LiveData<Event<AMStatus>> get() = _terminate
    val retryPopup: LiveData<Event<AMStatus>> get() = _retryPopup
    val errorPopup: LiveData<Event<Boolean>> get() = _errorPopup
    /**
     * Replaced by resetFormValidity, so observers and sources on an older instance stop affecting
     * form state.
     */
    var formValidityMediator: MediatorLiveData<Boolean> = MediatorLiveData()
        private set
    /**
     * One slot per field registered through addSourceInFormValidityMediator; a slot's index is its
     * registration order.
     */
    private var fieldsValidity: MutableList<Boolean> = ArrayList()
    var selectedPaymentMethodData: PaymentMethodData? = null
    var showErrors = MutableLiveData<Boolean>()

    // to handle network errors
    var reachableNetwork = true
    /**
     * Receives true or false on each checkNetworkBeforeAction call; pending requests in bin,
     * obFees and performAction wait here for true.
     */
    var handleUnreachableNetwork: MutableLiveData<Boolean> = MutableLiveData()

    // booleans to handle session timer cases
    var sessionTimeoutDisplayed = false
    /**
     * Gates the warning popups in the timer's onTick, while sessionTimeoutEnabled gates the final
     * termination.
     */
    var sessionTimeoutDisplayWarning = false
    var sessionTimeoutEnabled = false
        // enabling the timeout also enables the warning
        set(value) {
            field = value
            sessionTimeoutDisplayWarning = value
        }
    /**
     * The pair is (show the popup for the first time, milliseconds left).
     */
    val sessionTimeoutPopup: MutableLiveData<Event<Pair<Boolean, Long>>> = MutableLiveData()
    private var timer: CountDownTimer? = null
    /**
     * Seconds, since startSessionTimer multiplies it by 1000. A non-null value turns the timeout
     * on; setting null leaves sessionTimeoutEnabled as it was.
     */
    var timeout: Long? = null
        set(value) {
            field = value

            if (value != null) sessionTimeoutEnabled = true
        }

    val _backFromRedirection = MutableLiveData<Event<AMStatus>>()
    val backFromRedirection: LiveData<Event<AMStatus>> get() = _backFromRedirection

    /**
     * SupervisorJob keeps one failed request coroutine from cancelling the others.
     * Dispatchers.Main runs payResponse and its setters on the main thread.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * BackendError.handleError maps the error text and the request action to a status and an SDK
     * action. CLOSE ends the flow, RETRY_POPUP and ERROR_POPUP ask the UI, and any other action is
     * ignored.
     */
    private fun failureHandler(error: String, requestAction: String) {
        val (status, action) = BackendError.handleError(error, requestAction)
        when (action) {
            ErrorSDKAction.CLOSE -> _terminate.postValue(Event(status))
            ErrorSDKAction.RETRY_POPUP -> _retryPopup.postValue(Event(status))
            ErrorSDKAction.ERROR_POPUP ->  {
                // With a positive timeout, an error popup turns the session timeout and its
                // warning back on and clears sessionTimeoutDisplayed, so the next warning tick
                // posts a first-display popup again.
                timeout?.let {
                    if (it > 0) {
                        sessionTimeoutEnabled = true
                        sessionTimeoutDisplayed = false
                    }
                }
                _errorPopup.postValue(Event(true))
            }
            else -> {}
        }
    }

    /**
     * requestAction is used only to pick the error mapping in failureHandler; the branch taken
     * depends on the action named in the reply.
     */
    private fun payResponse(response: PaymentPageResponse?, requestAction: String) {
        when (response?.action) {
            "cancel" -> cancel()
            "auto_verify" -> performAction(if (selectedPaymentMethodData is CreditCardPaymentMethodData) "verify" else "verifyAMOP")
            "redirect" -> {
                // This type ends the flow with success before response.status is checked.
                if (response.data?.type == "success_backtomerchant") {
                    val status = AMStatus(StatusType.SUCCESS)
                    _terminate.postValue(Event(status))
                } else if (response.status == "OK") {
                    val redirection = Redirection(
                        type = response.data!!.type,
                        url = response.data.url,
                        method = response.data.method,
                        tDSParams = response.data.tDSParameters,
                        aMOPParams = response.data.aMOPParameters
                    )
                    this._redirection.postValue(Event(redirection))
                } else
                    failureHandler(response.error, requestAction)
            }
            "mop_selection" -> {
                // Only an OK reply aimed at the checkout SDK front end is accepted; any other
                // reply, including one with no init data, becomes a failure.
                if (response.status == "OK" && response.data != null
                    && response.data.initData!!.frontend_type == "CHECKOUT_SDK") {
                    this.calculateObFees = response.data!!.initData!!.calculate_ob_fee
                    this.amount = BigDecimal(response.data.initData!!.amount)
                    this.currency = response.data.initData!!.currency
                    // State is assigned before paymentPageData is posted, so observers of the page
                    // data find amount, timeout, address fields and countries already set.
                    this.timeout = response.data.initData!!.expires_in?.toLong()
                    this.addressFields = response.data.addressConfig?.fields
                    this.countries = response.data.addressConfig?.countries
                    this._paymentPageData.postValue(response.data!!.initData!!)
                } else
                    failureHandler(response.error, requestAction)
            }
            // Covers both a null response and a response with no action; a null response maps to
            // an empty error string.
            null -> failureHandler(response?.error ?: "", requestAction)
            else -> failureHandler(response.error, requestAction)
        }
    }

    /**
     * The server call is always "verify"; the card-or-AMOP distinction affects only how a failed
     * reply is mapped.
     */
    fun verify() {
        val requestAction = if (selectedPaymentMethodData is CreditCardPaymentMethodData) "verify" else "verifyAMOP"
        scope.launch {
            repository.get("verify").let { response ->
                payResponse(response, requestAction)
            }
        }
    }

    fun add() {
        // Requires selectedPaymentMethodData. For AMOP data the safe cast yields null, so only the
        // identifier is sent.
        val requestData = PaymentRequestData(
            identifier = selectedPaymentMethodData!!.identifier,
            data = selectedPaymentMethodData as? CreditCardPaymentMethodData,
            callbackScheme = appCallbackScheme)
        val requestAction = if (selectedPaymentMethodData is CreditCardPaymentMethodData) "add" else "addAMOP"
        scope.launch {
            repository.get("add", requestData).let { response ->
                payResponse(response, requestAction)
            }
        }
    }

    /**
     * Each registered field gets a slot that starts false, and its index is fixed at registration.
     * The form is valid only when every slot is true. For example, with three fields where two are
     * valid, the third becoming valid emits true. Updates that are still ongoing are ignored, and
     * the value is set only when it changes.
     */
    fun addSourceInFormValidityMediator(field: TextBoundView) {
        fieldsValidity.add(false)
        formValidityMediator.addSource(field.validity, object : Observer<Validity> {
            // position of this field in fieldsValidity
            val index = fieldsValidity.size - 1

            override fun onChanged(value: Validity) {
                if (!value.onGoing) {
                    fieldsValidity[index] = value.isValid
                    var isFormValid = value.isValid
                    if (isFormValid) {
                        fieldsValidity.forEach {
                            if (!(isFormValid && it))
                                isFormValid = false
                            else
                                isFormValid = true
                        }
                    }
                    if (formValidityMediator.value != isFormValid)
                        formValidityMediator.value = isFormValid
                }
            }
        })
    }

    /**
     * pan needs at least six characters, or substring throws. Without dynamicVendor, the selected
     * data must be card data with a vendor. A cache hit returns the same LiveData as before; a
     * miss posts Validity(true, false) and later settles on Validity(false, true) or
     * Validity(false, false).
     */
    fun bin(pan: String): LiveData<Validity> {
        val vendor = if (dynamicVendor) "" else (selectedPaymentMethodData as CreditCardPaymentMethodData).vendor!!
        val pair = BinVendorPair(pan.substring(0,6), vendor)
        @Suppress("UNCHECKED_CAST")
        var validityLiveData = binCache[pair]?.validity as LiveData<Validity>?

        if (validityLiveData == null) {
            validityLiveData = CompletableLiveData<Validity>()
            validityLiveData.postValue(Validity(true, false))

            // An entry can exist with no validity, so the new LiveData is attached to it instead
            // of replacing the entry and its vendor.
            if (binCache[pair] == null)
                binCache[pair] = VendorValidityPair(validityLiveData)
            else
                binCache[pair]!!.validity = validityLiveData

            val requestData = PaymentRequestData(
                identifier = selectedPaymentMethodData!!.identifier,
                data =  CreditCardPaymentMethodData(pan, vendor = if (dynamicVendor) null else vendor)
            )
            // This posts the current reachability. If the network is unreachable, failureHandler
            // runs at once and the observer below stays registered until some later check posts
            // true.
            checkNetworkBeforeAction("bin")
            handleUnreachableNetwork.observeForever (object: Observer<Boolean> {
                override fun onChanged(t: Boolean?) {
                    // The delivered value may be stale, because postValue is asynchronous, so
                    // reachableNetwork is read again before the request is sent.
                    if (t == true && checkNetworkBeforeAction("bin")) {
                        scope.launch {
                            repository.get("bin", requestData).let { response ->
                                if (response != null && response.status == "OK") {
                                    if (dynamicVendor) {
                                        if (response.vendor != null) {
                                            // With dynamicVendor, the returned vendor must be one
                                            // of the selected method's configured card vendors.
                                            // For example, a vendor id missing from cardVendors
                                            // marks the prefix invalid.
                                            val vendorData = selectedPaymentMethod?.config?.cardVendors?.find { it.id == response.vendor }
                                            if (vendorData != null) {
                                                (selectedPaymentMethodData as CreditCardPaymentMethodData).vendor = response.vendor!!
                                                // Kept in the cache so a later hit on this prefix
                                                // can restore the vendor onto the card data.
                                                binCache[pair]!!.vendor = response.vendor!!
                                                (validityLiveData as CompletableLiveData<Validity>).postLastValue(Validity(false, true))
                                            } else {
                                                (validityLiveData as CompletableLiveData<Validity>).postLastValue(Validity(false, false))
                                            }
                                        } else
                                            (validityLiveData as CompletableLiveData<Validity>).postLastValue(Validity(false, false))
                                    } else
                                        (validityLiveData as CompletableLiveData<Validity>).postLastValue(Validity(false, true))
                                } else
                                    (validityLiveData as CompletableLiveData<Validity>).postLastValue(Validity(false, false))
                            }
                        }
                        // Removed after the first reachable delivery, so each bin request is sent
                        // once.
                        handleUnreachableNetwork.removeObserver(this)
                    }
                }
            })
        } else if (dynamicVendor) {
            (selectedPaymentMethodData as CreditCardPaymentMethodData).vendor = binCache[pair]!!.vendor
        }
        return validityLiveData
    }

    /**
     * The reply goes through payResponse like any other action.
     */
    fun cancel() {
        scope.launch {
            repository.get("cancel").let { response ->
                payResponse(response, "cancel")
            }
        }
    }

    // in case of network unreachable, the failure handler is notified
    fun checkNetworkBeforeAction(action: String): Boolean {
        return if (!reachableNetwork) {
            handleUnreachableNetwork.postValue(false)
            failureHandler("unreachable_network", action)
            false
        } else {
            handleUnreachableNetwork.postValue(true)
            true
        }
    }

    /**
     * 3 digits for a known non-amex vendor; 4 for amex or when no vendor is matched. For example,
     * vendor "visa" gives 3, and AMOP data gives 4.
     */
    val cvvMaxLength get() = if (selectedVendor != null && selectedVendor!!.id != "amex") 3 else 4

    /**
     * Null for AMOP data, for a card with no vendor yet, or for a vendor id missing from the
     * config.
     */
    val selectedVendor: CardVendorData? get() {
        return selectedPaymentMethod?.config?.cardVendors?.find { it.id == (selectedPaymentMethodData as? CreditCardPaymentMethodData)?.vendor }
    }

    /**
     * Always sends "load". With verify set, errors are mapped as verify or verifyAMOP, so failures
     * after a redirection are reported under the verify flow.
     */
    fun load(verify: Boolean = false) {
        val requestAction = if (verify) { if (selectedPaymentMethodData is CreditCardPaymentMethodData) "verify" else "verifyAMOP" } else "load"
        scope.launch {
            repository.get("load").let { response ->
                payResponse(response, requestAction)
            }
        }
    }

    /**
     * Each call returns a new LiveData. A full vendor and pan match with the cache posts the
     * cached amount right away; any difference sends an "obfees" request. The observer is tied to
     * owner, so it also stops when owner is destroyed.
     */
    fun obFees(pan: String, owner: LifecycleOwner): LiveData<Validity> {
        val validityLiveData = CompletableLiveData<Validity>()

        val vendor = (selectedPaymentMethodData as CreditCardPaymentMethodData).vendor
        if (vendor != obFeeCache.vendor || pan != obFeeCache.pan) {
            validityLiveData.postValue(Validity(true, false))
            val paymentMethodData = CreditCardPaymentMethodData(pan, vendor = vendor)
            checkNetworkBeforeAction("bin")
            handleUnreachableNetwork.observe(owner, object : Observer<Boolean> {
                override fun onChanged(t: Boolean?) {
                    if (t == true && checkNetworkBeforeAction("bin")) {
                        scope.launch {
                            val requestData = PaymentRequestData(
                                identifier = selectedPaymentMethodData!!.identifier,
                                data = paymentMethodData
                            )
                            repository.get("obfees", requestData).let { response ->
                                if (response != null && response.status == "OK") {
                                    obFeeCache.vendor = vendor
                                    obFeeCache.pan = pan
                                    // A missing fee in an OK reply counts as zero. A failed reply
                                    // leaves the cache and the posted amount unchanged.
                                    if (response.obfees_amount != null)
                                        obFeeCache.amount = BigDecimal(response.obfees_amount)
                                    else
                                        obFeeCache.amount = BigDecimal.ZERO

                                    _obFeesAmount.postValue(obFeeCache.amount)

                                    validityLiveData.postLastValue(Validity(false, true))
                                } else
                                    validityLiveData.postLastValue(Validity(false, false))
                            }
                        }
                        handleUnreachableNetwork.removeObserver(this)
                    }
                }
            })
        } else {
            _obFeesAmount.postValue(obFeeCache.amount)
            validityLiveData.postLastValue(Validity(false, true))
        }

        return validityLiveData
    }

    /**
     * Registration is posted to the main looper because observeForever must be called on the main
     * thread. An action name not in the list below does nothing but still removes the observer.
     */
    fun performAction(action: String) {
        this.checkNetworkBeforeAction(action)
        Handler(Looper.getMainLooper()).post {
            handleUnreachableNetwork.observeForever(object : Observer<Boolean> {
                override fun onChanged(t: Boolean?) {
                    if (t == true && checkNetworkBeforeAction(action)) {
                        when (action) {
                            "loadAfterRedirection" -> {
                                // Session timeout termination is switched off before reloading
                                // after a redirection. Errors then map under the verify flow.
                                sessionTimeoutEnabled = false
                                load(verify = true)
                            }
                            "add" -> add()
                            "addAMOP" -> add()
                            "verify" -> verify()
                            "verifyAMOP" -> verify()
                            "load" -> load()
                        }
                        handleUnreachableNetwork.removeObserver(this)
                    }
                }
            })
        }
    }

    /**
     * Fields registered before the reset no longer count; each field has to be added again, and
     * the UI must observe the new mediator.
     */
    fun resetFormValidity() {
        formValidityMediator = MediatorLiveData()
        fieldsValidity = ArrayList()
    }

    /**
     * Only the posted amount is cleared. obFeeCache still holds the last lookup, so a repeat call
     * with the same vendor and pan posts that amount again.
     */
    fun resetObFees() {
        _obFeesAmount.postValue(BigDecimal.ZERO)
    }

    /**
     * timeout must be non-null. The timer is created at most once, because stopTimer cancels it
     * without clearing the reference. For example, timeout 900 runs 900000 ms with one tick per
     * second, and warnings start when 300000 ms remain.
     */
    fun startSessionTimer() {
        if (timer == null) {
            timer = object: CountDownTimer(timeout!! * 1000, 1000) {
                override fun onFinish() = timeout()

                override fun onTick(millisUntilFinished: Long) {
                    // While sessionTimeoutDisplayed is false, every tick in the last five minutes
                    // posts true as the first element; once it is true, ticks post false with the
                    // remaining time.
                    if (millisUntilFinished <= 300000 && sessionTimeoutDisplayWarning) {
                        if (sessionTimeoutDisplayed) // popup already displayed
                            sessionTimeoutPopup.postValue(Event(Pair(false, millisUntilFinished)))
                        else  // display timer popup at the first time
                            sessionTimeoutPopup.postValue(Event(Pair(true, millisUntilFinished)))
                    }
                }
            }.start()
        }
    }

    fun stopTimer() {
        timer?.cancel()
    }

    /**
     * Called when the countdown finishes. Nothing happens if the session timeout was disabled, for
     * example by loadAfterRedirection.
     */
    fun timeout() {
        if (sessionTimeoutEnabled) {
            val status = AMStatus(StatusType.FAILURE, ErrorType.SESSION_TIMEOUT)
            _terminate.postValue(Event(status))
        }
    }
}
