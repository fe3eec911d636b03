/*
 * Builds the card form screen from the activity-scoped CheckoutViewModel. onCreateView gives each
 * checked field a validator and owner, registers it with the view model's form validity mediator,
 * binds the selected card data, then attaches observers for card number validity and the
 * show-errors signal plus focus listeners for the number and expiry fields. With a dynamic vendor
 * the vendor row is hidden; otherwise a selector dialog sets the vendor, revalidates and refreshes
 * the CVV help. focusChain and focusAndShowSoftKeyboard let the host move focus across the visible
 * fields.
 */
package com.dalrotia.amadeuscheckout.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.dalrotia.amadeuscheckout.CheckoutContext
import com.dalrotia.amadeuscheckout.databinding.FragmentCreditCardFormBinding
import com.dalrotia.amadeuscheckout.datamodel.CardVendorData
import com.dalrotia.amadeuscheckout.datamodel.CreditCardPaymentMethodData
import com.dalrotia.amadeuscheckout.datamodel.PaymentMethod
import com.dalrotia.amadeuscheckout.util.CCNumConverter
import com.dalrotia.amadeuscheckout.util.TextBoundView
import com.dalrotia.amadeuscheckout.util.ValidatorFactory
import com.dalrotia.amadeuscheckout.util.ValidatorType
import com.dalrotia.amadeuscheckout.viewmodel.BaseViewModelFactory
import com.dalrotia.amadeuscheckout.viewmodel.CheckoutViewModel
import com.dalrotia.amadeuscheckout.views.adapters.CreditCardVendorListAdapter
import com.dalrotia.amadeuscheckout.views.dialog.CvvHelperDialog
import com.dalrotia.amadeuscheckout.views.dialog.ExpiryDatePicker
import com.dalrotia.amadeuscheckout.views.dialog.VendorSelector

/**
 * The card form: its fields are bound to the selected CreditCardPaymentMethodData, validated as
 * they change, and each one feeds the form validity that the Pay button checks.
 */
internal class CreditCardFormFragment : Fragment() {

    val TAG = "CreditCardFormFragment"

    lateinit var checkoutViewModel: CheckoutViewModel
    var expiryDatePicker: ExpiryDatePicker? = null
    private lateinit var binding: FragmentCreditCardFormBinding
    private var vendorSelector: VendorSelector? = null

    /**
     * Id of the field that has the focus, if any, so the form can give it back later.
     */
    val lastFocusedViewId: Int?
        get() = focusChain().firstOrNull { it.hasFocus() }?.id

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Scoped to the activity, so the fragment shares the activity's CheckoutViewModel; the
        // factory supplies CheckoutContext's instance when that scope has none yet.
        checkoutViewModel = ViewModelProviders.of(requireActivity(), BaseViewModelFactory { CheckoutContext.checkoutViewModel })
            .get(CheckoutViewModel::class.java)
        // The cast throws unless card data is the selected payment data, so a card method must be
        // selected before this view is created.
        val data = checkoutViewModel.selectedPaymentMethodData as CreditCardPaymentMethodData
        binding = FragmentCreditCardFormBinding.inflate(inflater, container, false)

        with(binding) {
            // Fields get validators and are registered before the data is bound, and
            // executePendingBindings fills them now rather than on the next frame.
            setUpField(cardNumberField, ValidatorType.CC_NUM)
            cardNumberField.converter = CCNumConverter()
            setUpField(expiryDateField, ValidatorType.EXPIRY_DATE)
            setUpField(cvvField, ValidatorType.CVV)
            setUpField(holderNameField, ValidatorType.REQUIRED_FIELD)
            viewmodel = data
            executePendingBindings()

            // Card number validity drives the two spinners, the fee text and the vendor icon.
            cardNumberField.validity.observe(viewLifecycleOwner, CardValidityObserver(this@CreditCardFormFragment,
                ccNumSpinnerLeft, ccNumSpinnerRight, obFeeText, cardNumberField, dynamicVendor))
            cardNumberField.onFocusChangeListener = CcNumberFocusChangeListener(cardNumberField)
            // The expiry field opens no keyboard; input comes through its focus listener, which is
            // also given the CVV field.
            expiryDateField.showSoftInputOnFocus = false
            expiryDateField.onFocusChangeListener = ExpiryDateFocusChangeListener(this@CreditCardFormFragment, cvvField)
            // On the show-errors signal the four checked fields are validated against the bound
            // data.
            checkoutViewModel.showErrors.observe(viewLifecycleOwner,
                ValidateFieldsObserver(cvvField, expiryDateField, holderNameField, cardNumberField, data))

            feesWarning.visibility = if (checkoutViewModel.calculateObFees) View.VISIBLE else View.GONE
            // Dynamic mode hides the vendor row; otherwise both a tap and gaining focus open the
            // selector, with no keyboard.
            if (checkoutViewModel.dynamicVendor) {
                vendor.visibility = View.GONE
            } else {
                vendorField.showSoftInputOnFocus = false
                vendorField.setOnClickListener { showVendorSelector(data) }
                vendorField.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) showVendorSelector(data) }
            }
        }
        setCvvHelper()
        return binding.root
    }

    private fun setUpField(field: TextBoundView, type: ValidatorType) {
        field.validator = ValidatorFactory.validatorFor(type)
        field.owner = viewLifecycleOwner
        // Registering the field lets its validity count toward the whole form's validity.
        checkoutViewModel.addSourceInFormValidityMediator(field)
    }

    /**
     * The chosen vendor is stored in the payment data; the number and CVV are checked again
     * against it.
     */
    private fun showVendorSelector(data: CreditCardPaymentMethodData) {
        // The vendor list is the one newInstance put in the arguments.
        val vendors = requireArguments().getParcelableArrayList<CardVendorData>(VENDORS_KEY)
        vendorSelector = VendorSelector(requireActivity(), CreditCardVendorListAdapter(vendors) { vendor ->
            data.vendor = vendor.id
            binding.vendorField.setText(vendor.displayName)
            vendorSelector?.dismiss()
            binding.cardNumberField.validate(data.creditCardNumber)
            // An empty CVV is left unchecked; only a typed one is tested again against the new
            // vendor.
            if (data.cvv.isNotEmpty()) binding.cvvField.validate(data.cvv)
            setCvvHelper()
        })
        vendorSelector!!.show()
    }

    /**
     * Shows the CVV help icon when the options ask for it; the dialog's image follows the vendor.
     */
    fun setCvvHelper() {
        binding.cvvHelper.visibility = if (checkoutViewModel.displayCvvHelper) View.VISIBLE else View.GONE
        binding.cvvHelper.setOnClickListener {
            // The dialog gets true only when the selected vendor's id equals that literal; no
            // selected vendor gives false.
            CvvHelperDialog(checkoutViewModel.selectedVendor?.id == "amex").show(parentFragmentManager, CVV_HELPER_TAG)
        }
    }

    fun focusChain(): List<View> = with(binding) {
        // Fixed order, card number to holder name; views not shown, such as the vendor field in
        // dynamic mode, drop out.
        listOf(cardNumberField, vendorField, expiryDateField, cvvField, holderNameField).filter { it.isShown }
    }

    fun setVisibility(visibility: Int) {
        // Does nothing while the fragment has no view.
        view?.visibility = visibility
    }

    fun focusAndShowSoftKeyboard(view: View) {
        // The keyboard is asked for only when the view actually took focus.
        if (view.requestFocus()) {
            ContextCompat.getSystemService(requireContext(), InputMethodManager::class.java)
                ?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    companion object {
        private const val VENDORS_KEY = "vendors"
        private const val PAYMENT_METHOD_KEY = "paymentMethod"
        private const val CVV_HELPER_TAG = "cvvHelper"

        fun newInstance(vendors: ArrayList<CardVendorData>, paymentMethod: PaymentMethod): CreditCardFormFragment {
            return CreditCardFormFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList(VENDORS_KEY, vendors)
                    putParcelable(PAYMENT_METHOD_KEY, paymentMethod)
                }
            }
        }
    }
}
