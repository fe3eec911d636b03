/*
 * Provides small helpers for text fields and amounts. One reports an EditText's text after each
 * change, one formats an amount in one of three layouts, and one strips text down to ASCII
 * letters, digits and spaces.
 */
package com.dalrotia.amadeuscheckout.util

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.dalrotia.amadeuscheckout.AmountFormat
import java.math.BigDecimal
import java.text.Normalizer
import java.text.NumberFormat
import java.util.Currency

fun EditText.afterTextChanged(callback: (String) -> Unit) {
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            // A null Editable reaches the callback as the text "null".
            callback.invoke(editable.toString())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    })
}

/**
 * The currency's default fraction digits fix the precision, e.g. 12.5 in EUR gives 12.50 and JPY
 * gives no decimals; CurrencyCodeOnRight gives "12.50 EUR", other non-locale formats "EUR 12.50".
 * An unknown code makes Currency.getInstance throw.
 */
fun BigDecimal.formatAmount(currency: String, amountFormat: AmountFormat = AmountFormat.LocaleBased): String {
    val currencyInstance = Currency.getInstance(currency)
    if (amountFormat == AmountFormat.LocaleBased) {
        return (NumberFormat.getCurrencyInstance().apply {
            this.currency = currencyInstance
            this.minimumFractionDigits = currencyInstance.defaultFractionDigits
            this.maximumFractionDigits = currencyInstance.defaultFractionDigits
        }).format(this)
    } else {
        val formattedAmount = (NumberFormat.getInstance().apply {
            this.minimumFractionDigits = currencyInstance.defaultFractionDigits
            this.maximumFractionDigits = currencyInstance.defaultFractionDigits
        }).format(this)
        return if (amountFormat == AmountFormat.CurrencyCodeOnRight) {
            "$formattedAmount $currency"
        } else {
            "$currency $formattedAmount"
        }
    }
}

/**
 * Removes accents and any character that is not a letter, a digit or a space
 */
fun CharSequence.normalize(): CharSequence {
    val decomposed = Normalizer.normalize(
            this,
            Normalizer.Form.NFKD
    )
    // NFKD splits an accented letter into base letter plus mark, so "Zoë-Ann" becomes "ZoeAnn".
    return Regex("[^a-zA-Z0-9 ]").replace(decomposed, "")
}
