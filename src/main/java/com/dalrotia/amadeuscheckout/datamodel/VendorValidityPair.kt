/*
 * Pairs a LiveData of any type with an optional vendor string.
 */
package com.dalrotia.amadeuscheckout.datamodel

import androidx.lifecycle.LiveData

data class VendorValidityPair (var validity: LiveData<*>, var vendor: String? = null)
