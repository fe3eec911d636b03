/*
 * Shows the billing address form and binds it to the address of the selected credit card payment
 * data. onCreateView must run first, because it sets the lateinit fields that focusChain and
 * getLastFocusedViewId use. It hides, requires or marks optional each field according to the view
 * model's address field rules. It maps localized country names to codes. It makes the country
 * field open a selector dialog instead of the keyboard. Required fields are validated again
 * whenever showErrors emits true. The selector dialog is saved with the instance state and
 * attached again when the fragment is restored.
 */
package com.dalrotia.amadeuscheckout.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.dalrotia.amadeuscheckout.R
import com.dalrotia.amadeuscheckout.CheckoutContext
import com.dalrotia.amadeuscheckout.databinding.BillingAddressLayoutBinding
import com.dalrotia.amadeuscheckout.datamodel.CreditCardPaymentMethodData
import com.dalrotia.amadeuscheckout.datamodel.DataField
import com.dalrotia.amadeuscheckout.util.TextBoundView
import com.dalrotia.amadeuscheckout.util.ValidatorFactory
import com.dalrotia.amadeuscheckout.util.ValidatorType
import com.dalrotia.amadeuscheckout.viewmodel.BaseViewModelFactory
import com.dalrotia.amadeuscheckout.viewmodel.CheckoutViewModel
import com.dalrotia.amadeuscheckout.views.dialog.CountrySelector
import com.dalrotia.amadeuscheckout.views.dialog.TextItemSelectorListener
import com.google.android.material.textfield.TextInputLayout
import java.text.Collator
import java.util.Locale

class BillingAddressFormFragment : Fragment(), TextItemSelectorListener {

    private lateinit var checkoutViewModel: CheckoutViewModel
    private lateinit var countryField: TextBoundView
    private var countrySelectorDialog: CountrySelector? = null
    /**
     * One-shot flag that stops the selector from opening on the next focus gain of the country
     * field. Every focus change resets it to false.
     */
    internal var keepSelectorClosed: Boolean = false

    /**
     * Keyed by display name, with the country code as value. Two codes with the same display name
     * would leave only the later one.
     */
    private val countries: MutableMap<String, String> = mutableMapOf()
    /**
     * Only fields marked required are added here. These are the fields checked again when
     * showErrors emits true.
     */
    private var requiredFields: MutableList<TextBoundView> = mutableListOf()
    /**
     * Visible fields, kept in the order buildFields added them.
     */
    private val focusChainList: MutableList<View> = mutableListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // activity!! throws when the fragment is not attached. The factory returns the instance
        // shared through CheckoutContext.
        checkoutViewModel = ViewModelProviders.of(activity!!, BaseViewModelFactory {
            CheckoutContext.checkoutViewModel
        }).get(CheckoutViewModel::class.java)

        val binding = DataBindingUtil.inflate<BillingAddressLayoutBinding>(inflater, R.layout.billing_address_layout
                , container, false)
        // The cast throws if the selected payment data is not credit card data.
        binding.viewmodel = (checkoutViewModel.selectedPaymentMethodData as CreditCardPaymentMethodData).address
        // A recreated view brings new fields, so those of an earlier view are dropped.
        requiredFields.clear()
        focusChainList.clear()
        with(binding.root) {
            val billingAddressLine1Field: TextBoundView = findViewById(R.id.address_line1_field)
            val billingAddressLine2Field: TextBoundView = findViewById(R.id.address_line2_field)
            val zipCodeField: TextBoundView = findViewById(R.id.zip_code_field)
            val cityField: TextBoundView = findViewById(R.id.city_field)
            countryField = findViewById(R.id.country_field)

            // When addressFields is null, no field is hidden or required, and the focus chain
            // stays empty.
            checkoutViewModel.addressFields?.let {
                buildFields(it.billAddressLine1, billingAddressLine1Field)
                buildFields(it.billAddressLine2, billingAddressLine2Field)
                buildFields(it.zipCode, zipCodeField)
                buildFields(it.city, cityField)
                buildFields(it.country, countryField)
            }

            checkoutViewModel.countries?.forEach {
                val countryCode = it.value
                // Builds the name in the default locale, so with an English locale the code FR
                // gives France.
                val country = Locale("", countryCode).displayCountry
                countries[country] = countryCode

                // Shows the name of the country code that is already stored.
                if (binding.viewmodel?.country == countryCode) {
                    binding.viewmodel?.displayCountry = country
                }
            }

            // On a restore where this instance has no dialog, the focus restored with the view
            // does not open the selector.
            keepSelectorClosed = savedInstanceState != null && countrySelectorDialog == null
            countryField.isCursorVisible = false
            countryField.showSoftInputOnFocus = false

            findViewById<TextInputLayout>(R.id.country).apply {
                isFocusable = false
                isFocusableInTouchMode = true
            }

            countryField.apply {
                // Returns false, so the default handling of the action still runs.
                setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        keepSelectorClosed = true
                    }
                    false
                }

                // The click listener lets a tap on the field reopen the selector while the field
                // already has focus.
                onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                    if (hasFocus) {
                        if (!keepSelectorClosed) {
                            showCountrySelectorDialog()
                        }
                        v.setOnClickListener {
                            showCountrySelectorDialog()
                        }
                    }
                    keepSelectorClosed = false
                }
            }

            if (savedInstanceState != null) {
                // Takes the dialog saved in onSaveInstanceState, or else a new one that is not
                // shown. Its list and listener are set again here so its choices reach this
                // fragment.
                countrySelectorDialog = activity?.supportFragmentManager?.getFragment(savedInstanceState, COUNTRY_SELECTOR_TAG) as? CountrySelector ?: CountrySelector()
                // Sorts with a root-locale Collator, so names are ordered by language rules rather
                // than by character codes.
                val localeCollator: Collator = Collator.getInstance(Locale(""))
                val countryNames: Set<String> = countries.keys
                val naturallySortedCountryNames = countryNames.sortedWith(Comparator { a, b ->
                    localeCollator.compare(a, b)
                }).toMutableList()
                countrySelectorDialog?.countriesList = naturallySortedCountryNames
                countrySelectorDialog?.listener = this@BillingAddressFormFragment
            }

            checkoutViewModel.showErrors.observe(viewLifecycleOwner) { showErrors ->
                if (showErrors) {
                    requiredFields.forEach { field ->
                        field.validate(field.text.toString())
                    }
                }
            }

        }
        return binding.root
    }

    override fun onItemSelected(item: String) {
        // A chosen name always replaces the field text.
        setCountry(item)
        countrySelectorDialog?.dismiss()
    }

    override fun onNoItemSelected() {
        // An empty choice changes the field only when the field is already empty. It then stores
        // the code as an empty string.
        setCountry("")
    }

    fun focusChain(): List<View> {
        return focusChainList
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val dialog = countrySelectorDialog
        // Saves the dialog only while it is added, which matches the lookup by tag on restore.
        if (dialog != null && dialog.isAdded) {
            activity?.supportFragmentManager?.putFragment(outState, COUNTRY_SELECTOR_TAG, dialog)
        }
    }

    fun getLastFocusedViewId(): Int? {
        // Returns the id of the first field in the chain that holds focus, or null. If that field
        // is the country field, it clears the focus and sets the flag, so focusing it again does
        // not open the selector.
        val lastFocused = focusChainList.firstOrNull { i -> i.hasFocus() }
        if (lastFocused == countryField) {
            lastFocused?.clearFocus()
            keepSelectorClosed = true
        }
        return lastFocused?.id
    }

    private fun buildFields(field: DataField?, view: TextBoundView) {
        // A hidden field is hidden together with its grandparent, which is cast to
        // TextInputLayout. The cast throws if the layout nests the field differently.
        if (field == null || field.hidden == "true") {
            view.visibility = View.GONE
            (view.parent.parent as TextInputLayout).visibility = View.GONE
        } else {
            if (field.required == "true") {
                view.apply {
                    validator = ValidatorFactory.validatorFor(ValidatorType.REQUIRED_FIELD)
                    owner = this@BillingAddressFormFragment
                }
                // Registers the field with the view model's form validity mediator, so the field's
                // state counts toward form validity.
                checkoutViewModel.addSourceInFormValidityMediator(view)
                requiredFields.add(view)
            } else {
                (view.parent.parent as TextInputLayout).hint = ("${(view.parent.parent as TextInputLayout).hint} ${getString(R.string.am_label_optional)}")
            }
            // The layout is inflated fresh, so each call appends the optional label to the hint
            // once.
            focusChainList.add(view)
        }

    }

    // Applies the country when the field is still empty or a non-empty choice was made
    private fun setCountry(country: String) {
        val field = view?.findViewById<EditText>(R.id.country_field)
        // If the field shows France, an empty choice leaves both the text and the code as they
        // are.
        if (field?.text?.isEmpty() == true || country.isNotEmpty()) {
            field?.setText(country)
            (checkoutViewModel.selectedPaymentMethodData as CreditCardPaymentMethodData).address!!.country = countries[country] ?: ""
        }
    }


    private fun showCountrySelectorDialog() {
        val localeCollator: Collator = Collator.getInstance(Locale(""))
        // Created lazily with the names sorted by the collator, then reused on later calls.
        if (countrySelectorDialog == null) {
            countrySelectorDialog = CountrySelector(countries.keys.sortedWith(
                    Comparator { a, b ->
                        localeCollator.compare(a, b)
                    }
            ).toMutableList(), this)
        }
        // Shows the dialog only when it is not already added, so a second focus or tap cannot add
        // it twice. fragmentManager!! throws once the fragment is detached.
        countrySelectorDialog?.let { dialog ->
            if (!dialog.isAdded) dialog.show(fragmentManager!!, COUNTRY_SELECTOR_TAG)
        }
    }

    companion object {
        /**
         * The same key is used to show the dialog and to save and restore it.
         */
        private const val COUNTRY_SELECTOR_TAG = "countrySelector"
    }
}
