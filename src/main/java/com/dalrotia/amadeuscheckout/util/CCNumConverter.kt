/*
 * Converts card numbers between the form stored in the model, with all whitespace removed, and the
 * displayed form, split into space-separated digit groups chosen by the vendor selected in the
 * shared checkout context.
 */
package com.dalrotia.amadeuscheckout.util

import com.dalrotia.amadeuscheckout.CheckoutContext

internal class CCNumConverter: Converter<String, String> {
    override fun toModel(input: String) = input.replace(Regex("\\s"),"")

    override fun toView(input: String): String {
        // digit groups depend on the selected card vendor
        val groups = when (CheckoutContext.checkoutViewModel?.selectedVendor?.id) {
            "uatp" -> intArrayOf(4, 5, 10)
            "amex", "diners" -> intArrayOf(4, 6, 9)
            else -> intArrayOf(4, 4, 4, 4, 3)
        }

        // Each group table adds up to 19, matching this cap, so the last group always reaches the
        // end of the digits.
        var digits = toModel(input)

        //restrict 19 chars max
        if (digits.length > 19) digits = digits.substring(0, 19)

        var formatted = ""
        var groupStart = 0

        // A group that reaches or passes the end takes the rest of the digits and stops, so there
        // is no trailing space. With amex and 378282246310005 the result is 3782 822463 10005.
        // Empty input yields an empty string.
        for(i in groups.indices) {
            val groupEnd = groupStart + groups[i]
            if(groupEnd >= digits.length){
                formatted += digits.substring(groupStart)
                break
            }
            formatted += digits.substring(groupStart, groupEnd)+" "
            groupStart = groupEnd
        }

        return formatted
    }
}
