package com.dalrotia.amadeuscheckout

/**
 * Optional Options
 *
 * @property appCallbackScheme  the URI scheme provided to application by the application
 * @property dynamicVendor      boolean for the provider preferences settings (logo only or CountryImageCode)
 * @property amountDetails      an array of AMAmountDetail, each item is a bloc displayed in details above the Pay button
 * @property termsAndConditions an array of AMTermsAndConditions, each item is a bloc displayed clickable below the Pay button
 * @property displayBackArrowAppBar boolean to display the back arrow in the top app bar, default is set to false
 * @property displayCvvHelper       boolean to display help for the CVV form field on card number
 * @property amountFormat           Defines formatting for amounts
 */
class Options(
    var  appCallbackScheme : String      = "amadeus-checkout",
    var  dynamicVendor   : Boolean       = false,
    var  amountDetails : Array<AMAmountDetail>?         = null,
    var  termsAndConditions : Array<AMTermsAndConditions>? = null,
    val  bookingDetails : AMBookingDetails?             = null,
    var  displayBackArrowAppBar    : Boolean = false,
    var  displayCvvHelper    : Boolean = true,
    var  amountFormat       :   AmountFormat =  AmountFormat.LocaleBased
) {

    /**
     * Constructor to provide option with callback scheme
     * @param callbackScheme    URI Scheme used by the application
     */
    constructor(callbackScheme: String) : this(callbackScheme, false)

    /**
     * Constructor to provide option with DynamicVendor
     * @param isDynamicVendor   Permission to use CountryImage URL instead of Logo
     */
    constructor(isDynamicVendor: Boolean) : this("amadeus-checkout", isDynamicVendor)

    /**
     * Constructor to provide option with details
     * @param details    Parcelable list details of AMAmountDetail
     */
    constructor(details: Array<AMAmountDetail>?) : this("amadeus-checkout", false, details)

    /**
     * Constructor to provide option with details
     * @param callbackScheme   URI Scheme used by the application
     * @param details          Parcelable list details of AMAmountDetail
     */
    constructor(callbackScheme: String, details: Array<AMAmountDetail>?) : this(callbackScheme, false, details, null)

    /**
     * Constructor to provide option with termsAndConditions
     * @param conditions    Parcelable list of terms and conditions presented to end-user
     */
    constructor(conditions: Array<AMTermsAndConditions>?) : this("amadeus-checkout", false, null, conditions)

    /**
     * Constructor to provide option with booking details
     * @param inBookingDetails Passenger informations for the booking
     */
    constructor(inBookingDetails: AMBookingDetails) : this("amadeus-checkout", false, null, null, inBookingDetails)
}
