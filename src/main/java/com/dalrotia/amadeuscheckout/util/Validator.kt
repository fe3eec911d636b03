package com.dalrotia.amadeuscheckout.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

/**
 * Checks a field value and reports one or more Validity results to observer, the last one with
 * onGoing false.
 */
interface Validator {
    fun isValid(value: String, owner: LifecycleOwner, observer: Observer<Validity>)
}
