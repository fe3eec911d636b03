package com.dalrotia.amadeuscheckout.views.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.webkit.WebView

// Built on a context with a fresh Configuration instead of the caller's own
@SuppressLint("ViewConstructor")
class FixedWebView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : WebView(context.createConfigurationContext(Configuration()), attributeSet, defStyleAttr, defStyleRes) {

}
