/*
 * Reacts to each card validity update by driving the card form's progress spinners, fee label,
 * card field tint and vendor logo. While a check runs it shows one spinner; afterwards it hides
 * both, then sets the fee display and, with dynamic vendor detection on, the logo, all read from
 * the fragment's checkoutViewModel.
 */
package com.dalrotia.amadeuscheckout.views.fragments

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import com.dalrotia.amadeuscheckout.Constants
import com.dalrotia.amadeuscheckout.R
import com.dalrotia.amadeuscheckout.util.TextBoundView
import com.dalrotia.amadeuscheckout.util.Validity
import com.dalrotia.amadeuscheckout.util.formatAmount
import java.math.BigDecimal

internal class CardValidityObserver(private val fragment: CreditCardFormFragment,
                                    private val spinnerLeft: ProgressBar,
                                    private val spinnerRight: ProgressBar,
                                    private val obFeesText: TextView,
                                    private val ccNumberEditText: TextBoundView,
                                    private val vendorImageView: ImageView,) : Observer<Validity> {

    override fun onChanged(cardValidity: Validity) {
        if(cardValidity.onGoing){
            // The left spinner copies the vendor logo's visibility and the right one is GONE only
            // when the logo is VISIBLE, so a visible logo puts the spinner on the left, while a
            // GONE logo gives left GONE, right VISIBLE.
            spinnerLeft.visibility = fragment.requireView().findViewById<ImageView>(R.id.dynamic_vendor).visibility
            spinnerRight.visibility = if(fragment.requireView().findViewById<ImageView>(R.id.dynamic_vendor).visibility==View.VISIBLE){ View.GONE} else {View.VISIBLE}
        } else {
            spinnerLeft.visibility = View.GONE
            spinnerRight.visibility = View.GONE
            if (fragment.checkoutViewModel.calculateObFees && cardValidity.isValid) {
                // Fees show only when fee calculation is on, the card is valid and the amount is
                // above zero; obFeesAmount must hold a value here since it is dereferenced with
                // !!.
                if (fragment.checkoutViewModel.obFeesAmount.value!!>BigDecimal.ZERO) {
                    obFeesText.text = fragment.getString(R.string.am_label_obFees, fragment.checkoutViewModel.obFeesAmount.value!!.formatAmount(fragment.checkoutViewModel.currency,fragment.checkoutViewModel.amountFormat))
                    obFeesText.visibility = View.VISIBLE
                    // SRC_IN replaces the field background's colour with the warning colour while
                    // keeping its shape.
                    ccNumberEditText.background.colorFilter = PorterDuffColorFilter(fragment.resources.getColor(R.color.amFeesWarningTextColor), PorterDuff.Mode.SRC_IN)
                } else {
                    obFeesText.text = ""
                    // INVISIBLE rather than GONE keeps the label's space in the layout.
                    obFeesText.visibility = View.INVISIBLE
                    ccNumberEditText.background.clearColorFilter()
                }
            } else {
                obFeesText.text = ""
                obFeesText.visibility = View.INVISIBLE
                ccNumberEditText.background.clearColorFilter()
            }
            if (fragment.checkoutViewModel.dynamicVendor) {
                val vendor = fragment.checkoutViewModel.selectedVendor
                //VALIDATE VENDOR LOGO
                val cardNumber = ccNumberEditText.text
                if (cardNumber!!.length >= 7 && vendor != null){
                    // Vendor ids are matched uppercased, and an id missing from VENDOR_IMAGE_MAP
                    // falls back to the generic logo.
                    vendorImageView.setImageResource(Constants.VENDOR_IMAGE_MAP[vendor.id.uppercase()]
                        ?: R.drawable.vendor_generic)
                    vendorImageView.visibility = View.VISIBLE
                    vendorImageView.contentDescription = fragment.checkoutViewModel.selectedVendor!!.displayName
                    fragment.setCvvHelper()
                } else {
                    vendorImageView.visibility = View.GONE
                }
            }
        }
    }

}
