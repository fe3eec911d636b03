package com.dalrotia.amadeuscheckout

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.dalrotia.amadeuscheckout.datamodel.PaymentMethod
import com.dalrotia.amadeuscheckout.util.Event
import com.dalrotia.amadeuscheckout.util.observeOnce
import com.dalrotia.amadeuscheckout.viewmodel.CheckoutViewModel
import com.dalrotia.amadeuscheckout.views.CheckoutActivity

/**
 * Primary class from the library that needs to be instantiated before interaction with the library.
 *
 * @param ppid       the paypage id, must not be empty.
 * @param env        Environment the library targets.
 * @param options    optional settings of type Options.
 **/
class CheckoutContext(ppid: String, env: Environment, options: Options? = null) {

    constructor(ppid: String, env: Environment) : this(ppid, env, null)

    /**
     * Loading starts as soon as the context is built, before any listener is attached.
     */
    init {
        if(ppid == "") {
            throw IllegalStateException("PPID is mandatory")
        }
        checkoutViewModel = CheckoutViewModel(ppid, env, options)
        checkoutViewModel?.load()
    }

    /**
     * fetchPaymentMethods send back configured payment methods through the closure param listener of type PaymentMethodsListener
     * @param listener      successHandler or failureHandler provided as a closure.
     * @param owner         lifecycleOwner current lifecycle owner to observe the events and remove them accordingly
     */
    fun fetchPaymentMethods(listener: PaymentMethodsListener, owner: LifecycleOwner) {

        // One observer is shared by terminate and retryPopup. contentIfNotHandled hands each event
        // to failureHandler at most once.
        val checkoutObserver = Observer<Event<AMStatus>> {
            it.getContentIfNotHandled()?.let {
                listener.failureHandler(it)
            }
        }

        // On success the failure observers are dropped, so a later terminate or retry event never
        // reaches the listener after successHandler. Null data is ignored and reports nothing.
        checkoutViewModel!!.paymentPageData.observeOnce(owner, Observer {
            if (it != null)  {
                checkoutViewModel?.terminate?.removeObservers(owner)
                checkoutViewModel?.retryPopup?.removeObservers(owner)

                listener.successHandler(it.available_mops)
            }
        })

        // All observers are tied to owner, so they are removed when that lifecycle ends.
        checkoutViewModel!!.terminate.observeOnce(owner, checkoutObserver)
        checkoutViewModel!!.retryPopup.observeOnce(owner, checkoutObserver)
    }

    /**
     * launchCheckout start the whole payment flow
     * @param method        PaymentMethod from fetchPaymentMethods providing all necessary information
     * @param code          requestCode to receive the callback in the right activity
     * @param context       context that must be an activity
     */
    fun launchCheckout(method: PaymentMethod?, code: Int, context: Context) {
        Log.d("TAG", "$method Selected")
        checkoutViewModel!!.selectedPaymentMethod = method
        // startActivityForResult exists only on Activity, so any other Context is rejected.
        if (context !is Activity) {
            throw IllegalStateException("Application context should be the context of an activity")
        }

        val intent = Intent(context, CheckoutActivity::class.java)
        context.startActivityForResult(intent, code)
    }

    /**
     * Held statically, so it outlives this CheckoutContext and a new instance replaces it. After
     * clean(), the !! calls throw until another CheckoutContext is built.
     */
    companion object { @JvmField internal var checkoutViewModel: CheckoutViewModel? = null
        fun clean() {
            checkoutViewModel = null
        }
    }


}
