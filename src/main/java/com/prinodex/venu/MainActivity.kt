/*
 * Hosts a Flutter app and serves its platform-channel calls: opening a URL in a Custom Tab,
 * starting a checkout for a given PPID, and switching the app language. Each incoming call's
 * result handle is kept in pendingResult. The launchUrl and changeLanguage calls answer at once. A
 * payment call is answered later, either by the fetch failure handler or by onActivityResult when
 * the checkout started with request code 123 returns. Each new call replaces pendingResult, so a
 * later payment reply goes to whichever call arrived last.
 */
package com.prinodex.venu

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.util.Log
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import animation.TabAnimations
import com.dalrotia.amadeuscheckout.AMStatus
import com.dalrotia.amadeuscheckout.AmountFormat
import com.dalrotia.amadeuscheckout.CheckoutContext
import com.dalrotia.amadeuscheckout.Environment
import com.dalrotia.amadeuscheckout.Options
import com.dalrotia.amadeuscheckout.PaymentMethodsListener
import com.dalrotia.amadeuscheckout.StatusType
import com.dalrotia.amadeuscheckout.datamodel.PaymentMethod
import com.blankj.utilcode.util.Utils
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant
import java.util.Locale
import app.settings.LocaleHelper
import app.settings.LocaleHelper.LanguageCode
import app.settings.LocaleHelper.RegionCode
import com.blankj.utilcode.util.SPUtils

class MainActivity : FlutterActivity() {

    val tag: String = MainActivity::class.java.simpleName
    private val channelName = "com.prinodex.venu"
    /**
     * Holds the handle of the most recent channel call, and outcomes reported outside
     * handleMethodCall reply through it. Nothing is sent while it is null.
     */
    private var pendingResult: MethodChannel.Result? = null

    companion object {
        // System property naming the checkout Environment, PRD unless set (USR: this machine).
        const val ENVIRONMENT_SETTING = "venu.environment"
    }

    private fun startPayment(ppid: String){

        val options = Options(
            "prinodex-venu-payment",
            true,
            null,
            null,
            null,
            true,
            false,
            AmountFormat.CurrencyCodeOnLeft
        )
        // Environment.valueOf needs the property to hold an exact constant name, otherwise it
        // throws IllegalArgumentException.
        val checkoutContext = CheckoutContext(
            ppid = ppid,
            env = Environment.valueOf(System.getProperty(ENVIRONMENT_SETTING, Environment.PRD.name)),
            options = options
        )

        checkoutContext.fetchPaymentMethods(
            object : PaymentMethodsListener {
                override fun successHandler(paymentMethodsList: List<PaymentMethod>) {
                    // singleOrNull passes the method only when exactly one is returned, and with
                    // zero or several it passes null. Request code 123 is the one onActivityResult
                    // matches.
                    checkoutContext.launchCheckout(
                        paymentMethodsList.singleOrNull(),
                        code = 123,
                        context = this@MainActivity
                    )
                }

                override fun failureHandler(status: AMStatus) {
                    Log.e(tag, status.type.toString())
                    Log.d(tag, status.error.toString())
                    // Sent as a success carrying text, not as a channel error. The text is the
                    // type name, its value in parentheses, then the error name on a second line,
                    // which is empty when error is null.
                    val errorMessage = "${status.type.name} (${status.type.value})\n${status.error?.name ?: ""}"
                    pendingResult?.success(errorMessage)
                }
            },
            owner = this
        )
    }
    
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)

        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, channelName).setMethodCallHandler {
            call, result ->
            handleMethodCall(call, result)
        }
    }

    private fun handleMethodCall(call: MethodCall, result: MethodChannel.Result){
        // Stored before dispatch so that later callbacks for a payment can still answer this call.
        pendingResult = result
        when (call.method) {
            "launchUrl" -> {
                // A missing url argument answers with an error and skips the launch.
                val url = call.argument<String>("url") ?: return result.error("", "the url is null", null)
                val customTabsBuilder = CustomTabsIntent.Builder()
                    .setStartAnimations(this, TabAnimations.enterAnim, TabAnimations.exitAnim)
                    .setExitAnimations(this, TabAnimations.returnEnterAnim, TabAnimations.returnExitAnim)
                    .setColorSchemeParams(
                        CustomTabsIntent.COLOR_SCHEME_DARK,
                        CustomTabColorSchemeParams.Builder().setToolbarColor(Color.WHITE).build()
                    )
                val customTabsIntent = customTabsBuilder.build()
                // If no app can handle the Custom Tab, the same URL is sent as a plain ACTION_VIEW
                // intent, and both paths answer with null.
                try {
                    customTabsIntent.launchUrl(this@MainActivity, Uri.parse(url))
                } catch (e: ActivityNotFoundException) {
                    val defaultBrowserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(defaultBrowserIntent)
                    result.success(null)
                    return
                }
                result.success(null)
            }
            "payment" -> {
                val ppid = call.argument<String>("ppid")
                // Only the error path answers now, and a started payment is answered later through
                // pendingResult.
                if(!ppid.isNullOrEmpty()) startPayment(ppid = ppid!!) else result.error("", "the PPID is null", null)
            }
            "changeLanguage" -> {
                val langCode = call.argument<String>("lang")

                val code:LanguageCode
                val regCode:RegionCode

                // Any value other than en, including a missing argument, selects the ZH and TW
                // codes.
                if(langCode == "en") {
                    code = LanguageCode.EN
                    regCode = RegionCode.US
                } else {
                    code = LanguageCode.ZH
                    regCode = RegionCode.TW
                }

                LocaleHelper.setLocale(code.code, regCode.code)
                setAppLocale(Utils.getApp(), Locale(code.code, regCode.code))
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    private fun setAppLocale(context: Context, locale: Locale) {
        // Saves the locale as language, a dollar sign, then country, so a locale with language en
        // and country US is stored as en$US.
        SPUtils
            .getInstance("Utils")
            .put(
                "KEY_LOCALE",
                locale.language +
                        "\$" +
                        locale.country
            )

        val contextResources = context.resources
        val dm = contextResources.displayMetrics
        val config = contextResources.configuration
        val currentLocale = config.locale
        // The configuration is rewritten only when the language or country differs from the
        // current locale.
        if (currentLocale.language != locale.language ||
            currentLocale.country != locale.country
        ) {
            config.setLocale(locale)
            context.createConfigurationContext(config)
            contextResources.updateConfiguration(config, dm)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results from the checkout launched in startPayment are handled, and other request
        // codes are ignored.
        if (requestCode == 123 ) {
            if(resultCode == StatusType.SUCCESS.value) {
                pendingResult?.success("Success")
                return
            } else if (resultCode == StatusType.FAILURE.value || resultCode == StatusType.UNKNOWN.value) {
                // Missing extras give empty strings, so the reply is at least a single newline.
                val status = data?.extras?.getString("status") ?: ""
                val error = data?.extras?.getString("error") ?: ""

                pendingResult?.success(status + "\n" + error)
                return
            } else if (resultCode == StatusType.CANCEL.value || resultCode == StatusType.UNKNOWN.value) {
                pendingResult?.success("Cancellation")
                return
            }
        }
    }
}
