package com.dalrotia.amadeuscheckout.views

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.dalrotia.amadeuscheckout.AMStatus
import com.dalrotia.amadeuscheckout.CheckoutContext
import com.dalrotia.amadeuscheckout.ErrorType
import com.dalrotia.amadeuscheckout.StatusType
import com.dalrotia.amadeuscheckout.util.Event
import com.dalrotia.amadeuscheckout.viewmodel.BaseViewModelFactory
import com.dalrotia.amadeuscheckout.viewmodel.CheckoutViewModel

// This activity will be triggered on library side when we detect that the redirection has taken an external browser
// It redirects back the user to the library
class BackRedirectionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (CheckoutContext.checkoutViewModel == null) {
            val returnIntent = Intent()
            returnIntent.putExtra("status", StatusType.UNKNOWN.name)
            returnIntent.putExtra("error", ErrorType.UNEXPECTED.name)
            setResult(StatusType.UNKNOWN.value, returnIntent)
            finish()
            return
        }
        // The factory returns the instance already held in CheckoutContext instead of building a
        // new one, so this screen shares state with the screen that started the redirection.
        val checkoutViewModel = ViewModelProviders.of(this, BaseViewModelFactory { CheckoutContext.checkoutViewModel })
                .get(CheckoutViewModel::class.java)
        val action = intent.action
        val data = intent.data

        // Only a VIEW intent is answered; for any other action nothing is posted and finish is not
        // called here.
        if (Intent.ACTION_VIEW == action) {
            if ("$data" == "${checkoutViewModel.appCallbackScheme}://${checkoutViewModel.ppid}") {
                checkoutViewModel._backFromRedirection.postValue(Event(AMStatus(StatusType.SUCCESS)))
                finish()
            } else {
                checkoutViewModel._backFromRedirection.postValue(Event(AMStatus(StatusType.UNKNOWN, ErrorType.UNEXPECTED)))
                finish()
            }
        }
    }
}
