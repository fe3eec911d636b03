package com.dalrotia.amadeuscheckout

import android.net.Uri

/**
 * Label/URL information to provide linked terms and conditions
 *
 * @property label      the string displayed to end user
 * @property url        the url opened in browser when clicked
 */
class AMTermsAndConditions(
    val label: String,
    val url: Uri
)
