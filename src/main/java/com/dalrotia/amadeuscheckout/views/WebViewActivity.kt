/*
 * Hosts the in-app browser that runs a checkout redirection and hands its outcome back to the
 * caller as an activity result with "status" and "error" extras. URL, method and body come from
 * intent extras, and a WebViewClient inspects each navigation: landing or callback URLs go through
 * a network check on the shared CheckoutViewModel, non-http schemes go to other apps, and the
 * WebView loads everything else. The activity observes the model's retryPopup,
 * sessionTimeoutPopup, terminate and backFromRedirection values, shows RetryDialog instances for
 * the first two, and turns the user's dialog choices into posts on handleUnreachableNetwork or a
 * finishing result. CheckoutContext must hold the model before launch.
 */
package com.dalrotia.amadeuscheckout.views

import android.annotation.TargetApi
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dalrotia.amadeuscheckout.AMStatus
import com.dalrotia.amadeuscheckout.CheckoutContext
import com.dalrotia.amadeuscheckout.ErrorType
import com.dalrotia.amadeuscheckout.R
import com.dalrotia.amadeuscheckout.StatusType
import com.dalrotia.amadeuscheckout.util.Event
import com.dalrotia.amadeuscheckout.util.observeOnce
import com.dalrotia.amadeuscheckout.viewmodel.BaseViewModelFactory
import com.dalrotia.amadeuscheckout.viewmodel.CheckoutViewModel
import com.dalrotia.amadeuscheckout.views.dialog.RetryDialog
import com.dalrotia.amadeuscheckout.views.fragments.FixedWebView

/**
 * Both the network retry dialog and the session timeout dialog report their clicks here, told
 * apart by their identifier.
 */
class WebViewActivity : AppCompatActivity(), RetryDialog.RetryDialogListener {

    /**
     * A missing or empty URL cancels at once; a method equal to "POST" sends PostData as the body,
     * and any other value loads with a plain GET.
     */
    private val webSiteUrlKey: String = "URL"
    private val methodKey: String = "Method"
    private val postDataKey: String = "PostData"

    private lateinit var checkoutViewModel: CheckoutViewModel
    /**
     * Holds the status from the last retryPopup event, so declining the retry finishes with it;
     * when none arrived, the negative click falls back to FAILURE/NETWORK.
     */
    private var failureStatus: AMStatus? = null

    companion object {
        /**
         * One instance held in the companion, so each countdown event updates the same dialog
         * rather than creating a new one; its "sessionTimeout" identifier routes its clicks in the
         * listener methods.
         */
        @JvmField
        val sessionTimeoutDialog = RetryDialog.newInstance("sessionTimeout", R.string.am_label_warning, "", R.string.am_button_continue)
    }

    /**
     * The result code is status.asInt, and a status without an error sends an empty string, so the
     * caller always finds both extras.
     */
    private fun finishWithStatus(status: AMStatus) {
        val returnIntent = Intent()
        returnIntent.putExtra("status", status.type.name)
        returnIntent.putExtra("error", status.error?.name ?: "")
        setResult(status.asInt, returnIntent)
        finish()
    }

    private fun handleUrlWithNetworkCheck() { // check network before assuming the redirection succeeded
        // The return value of this first check is ignored; only the observer below decides when to
        // finish.
        checkoutViewModel.checkNetworkBeforeAction("redirection")
        // One waiting check at a time: the landing URL can reach here from more than one callback.
        checkoutViewModel.handleUnreachableNetwork.removeObservers(this)
        // The observer finishes with SUCCESS only when true arrives and a new network check
        // passes; false or a failed check keeps it waiting. It then removes itself, so a later
        // true cannot finish twice.
        checkoutViewModel.handleUnreachableNetwork.observe(this, object : Observer<Boolean> {
            override fun onChanged(value: Boolean?) {
                //waiting for User selection
                if (value == true && checkoutViewModel.checkNetworkBeforeAction("redirection")) {
                    finishWithStatus(AMStatus(StatusType.SUCCESS))
                    checkoutViewModel.handleUnreachableNetwork.removeObserver(this)
                    return
                }
            }
        })
    }

    private fun shouldHandleUrl(url: String?): Boolean {
        return !url.isNullOrEmpty() && (url.startsWith("${checkoutViewModel.environment.url}land") || url == "${checkoutViewModel.appCallbackScheme}://${checkoutViewModel.ppid}")
    }

    /**
     * A "tel:" or custom-scheme URL gives true, while http and https give false. handleUrl tests
     * shouldHandleUrl first, so the app callback scheme stays in this activity even though it is
     * not http.
     */
    private fun shouldOpenExternally(url: String?): Boolean {
        return !url.isNullOrEmpty() && !url.startsWith("http://") && !url.startsWith("https://")
    }

    /**
     * Create/Override methods.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no shared model there is nothing to observe, so the activity finishes with
        // UNKNOWN/UNEXPECTED before any layout is inflated.
        if (CheckoutContext.checkoutViewModel == null) {
            val returnIntent = Intent()
            returnIntent.putExtra("status", StatusType.UNKNOWN.name)
            returnIntent.putExtra("error", ErrorType.UNEXPECTED.name)
            setResult(StatusType.UNKNOWN.value, returnIntent)
            finish()
            return
        }
        this.checkoutViewModel = ViewModelProviders.of(this, BaseViewModelFactory { CheckoutContext.checkoutViewModel })
                .get(CheckoutViewModel::class.java)

        // Receiving connection settings and data from the intent extras
        var url: String? = intent.getStringExtra(webSiteUrlKey)
        val method: String? = intent.getStringExtra(methodKey)
        val postData: String? = intent.getStringExtra(postDataKey)

        // Nothing to load is reported to the caller as a cancel.
        if (url == null || url.isEmpty()) {
            finishWithStatus(AMStatus(StatusType.CANCEL))
            return
        }
        setContentView(R.layout.activity_webview)

        findViewById<FixedWebView>(R.id.redirection_webView).settings.javaScriptEnabled = true

        // Remote inspection of page content is turned on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled(applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
        findViewById<FixedWebView>(R.id.redirection_webView).settings.setBuiltInZoomControls(true)

        supportActionBar?.title = getString(R.string.am_app_name)
        // A null displayBackArrowAppBar hides the Up arrow.
        supportActionBar?.setDisplayHomeAsUpEnabled(checkoutViewModel.displayBackArrowAppBar ?: false)

        val webViewClient: WebViewClient = object : WebViewClient() {

            // Returning true stops the WebView from loading the URL itself; false lets it load
            // normally.
            private fun handleUrl(url: String): Boolean {
                Log.d("WebViewActivity", "Caught redirection with url: $url in handleUrl")
                return when {
                    shouldHandleUrl(url) -> {
                        handleUrlWithNetworkCheck()
                        true
                    }
                    shouldOpenExternally(url) -> {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        if (intent.resolveActivity(packageManager) == null) {
                            intent.data = Uri.parse(url)
                        }
                        try {
                            // The external app opens on top, and this WebView keeps its current
                            // page.
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            // No installed app opens this scheme, so the page stays as it is.
                        }
                        true
                    }
                    else -> {
                        false
                    }
                }
            }

            // Called when WebView needs to load a new URL (link clicked, new content arrived etc)
            @Suppress("DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Older systems call this overload and newer ones call the WebResourceRequest
                // overload; both end in handleUrl.
                return handleUrl(url!!)
            }

            // Called when WebView needs to load a new URL (link clicked, new content arrived etc)
            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(webView: WebView, webResourceRequest: WebResourceRequest): Boolean {
                val url = webResourceRequest.url.toString()
                return handleUrl(url)
            }

            override fun onLoadResource(view: WebView?, url: String?) {
                Log.d("WebViewActivity", "Caught redirection with url: $url in onLoadResource")
                // Landing URLs fetched as resources never pass through shouldOverrideUrlLoading,
                // so they are caught here as well; the load still goes on through super.
                if (shouldHandleUrl(url)) {
                    handleUrlWithNetworkCheck()
                }
                super.onLoadResource(view, url)
            }
        }

        checkoutViewModel.retryPopup.observe(this, object : Observer<Event<AMStatus>> {
            override fun onChanged(value: Event<AMStatus>?) {
                // A dialog opens only when getContentIfNotHandled returns non-null content.
                val contentIfNotHandled = value?.getContentIfNotHandled()
                if (contentIfNotHandled != null) {
                    failureStatus = contentIfNotHandled
                    RetryDialog.newInstance("retry", R.string.am_label_error, getString(R.string.am_error_unreachable_network), R.string.am_button_retry)
                            .show(supportFragmentManager, "RetryPopup")
                }
            }
        })
        // When the timeout is disabled, countdown events are never observed and no timeout dialog
        // appears.
        if (checkoutViewModel.sessionTimeoutEnabled) {
            checkoutViewModel.sessionTimeoutPopup.observe(this, object : Observer<Event<Pair<Boolean, Long>>> {
                override fun onChanged(value: Event<Pair<Boolean, Long>>?) {
                    val contentIfNotHandled = value?.getContentIfNotHandled()
                    if (contentIfNotHandled != null) {
                        // Turn milliseconds into minutes, used only the minutes part and add the leading 0
                        val resultedMinutes = contentIfNotHandled.second / 1000 / 60
                        val minutes = if (resultedMinutes < 10) {
                            "0" + resultedMinutes
                        } else {
                            resultedMinutes.toString()
                        }
                        // Turn milliseconds into seconds, used only the seconds part and add the leading 0
                        val resultedSeconds = contentIfNotHandled.second / 1000 % 60
                        val seconds = if (resultedSeconds < 10) {
                            "0" + resultedSeconds
                        } else {
                            resultedSeconds.toString()
                        }
                        // Format 00:00 and set the message
                        val message = getString(R.string.am_error_session_will_expire, "$minutes:$seconds")
                        // A true flag shows the dialog and marks it displayed; a false flag is a
                        // countdown tick that only rewrites the text while the dialog is attached.
                        if (contentIfNotHandled.first) {
                            sessionTimeoutDialog.message = message
                            sessionTimeoutDialog.show(supportFragmentManager, "SessionTimeout")
                            checkoutViewModel.sessionTimeoutDisplayed = true
                        } else {
                            if (sessionTimeoutDialog.isAdded) {
                                sessionTimeoutDialog.view!!.findViewById<TextView>(R.id.dialog_message)
                                        .text = message
                            }
                        }
                    }
                }
            })
        }
        checkoutViewModel.terminate.observe(this, object : Observer<Event<AMStatus>> {
            override fun onChanged(status: Event<AMStatus>?) {
                val contentIfNotHandled = status?.getContentIfNotHandled()
                if (contentIfNotHandled != null) {
                    // The view model can end the redirection at any time, and the posted status
                    // becomes the result.
                    finishWithStatus(contentIfNotHandled)
                }
            }
        })
        // Logs the console messages of the web page
        val webChromeClient: WebChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                // Returning true marks the console message as handled after it is logged.
                Log.d("WebViewClient", "$consoleMessage")
                return true
            }
        }

        findViewById<FixedWebView>(R.id.redirection_webView).webViewClient = webViewClient
        findViewById<FixedWebView>(R.id.redirection_webView).webChromeClient = webChromeClient
        // After recreation, onRestoreInstanceState restores the WebView's saved state, so the page
        // is loaded only on a fresh start.
        if (savedInstanceState == null) {
            if ("POST" == method) {
                // The body is sent as UTF-8 bytes.
                findViewById<FixedWebView>(R.id.redirection_webView).postUrl(url, postData?.toByteArray(Charsets.UTF_8))
            } else {
                findViewById<FixedWebView>(R.id.redirection_webView).loadUrl(url)
            }
        }
    }

    override fun onDialogPositiveClick(dialog: DialogFragment) {
         // Accepting the timeout warning clears the warning flag; accepting a retry posts true,
         // which wakes the observer set up in handleUrlWithNetworkCheck.
         if ((dialog as RetryDialog).identifier == "sessionTimeout") {
             checkoutViewModel.sessionTimeoutDisplayWarning = false
        } else {
            CheckoutContext.checkoutViewModel?.handleUnreachableNetwork?.postValue(true)
        }
        // The dialog is closed in both branches.
        dialog.dialog!!.cancel()
    }

    override fun onDialogNegativeClick(dialog: DialogFragment) {
        // Declining the timeout cancels with SESSION_TIMEOUT; declining a retry posts false so the
        // waiting observer does nothing, then finishes with the stored failure.
        if ((dialog as RetryDialog).identifier == "sessionTimeout") {
            finishWithStatus(AMStatus(StatusType.CANCEL, ErrorType.SESSION_TIMEOUT))
        } else {
            checkoutViewModel.handleUnreachableNetwork.postValue(false)
            finishWithStatus(failureStatus ?: AMStatus(StatusType.FAILURE, ErrorType.NETWORK))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // WebView history is written into the bundle before the base class saves the rest.
        findViewById<FixedWebView>(R.id.redirection_webView).saveState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onBackPressed() {
        val returnIntent = Intent()
        returnIntent.putExtra("status", StatusType.CANCEL.name)
        // The result carries no "error" extra, and super.onBackPressed then finishes the activity
        // with it.
        setResult(StatusType.CANCEL.value, returnIntent)

        super.onBackPressed()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        findViewById<FixedWebView>(R.id.redirection_webView).restoreState(savedInstanceState)
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onResume() {
        // Registered on each resume, so a status posted while an external browser was in front is
        // picked up when this activity returns, and it finishes the activity with that status.
        checkoutViewModel.backFromRedirection.observeOnce(this, object : Observer<Event<AMStatus>> {
            override fun onChanged(status: Event<AMStatus>?) {
                val contentIfNotHandled = status?.getContentIfNotHandled()
                if (contentIfNotHandled != null) {
                    finishWithStatus(contentIfNotHandled)
                }
            }
        })
        super.onResume()
    }

    override fun onSupportNavigateUp(): Boolean {
        // The Up arrow acts like Back, so it also returns CANCEL.
        onBackPressed()
        return super.onSupportNavigateUp()
    }
}
