package com.dalrotia.amadeuscheckout.util

/**
 * Wraps LiveData content that must be handled once.
 */
class Event<out T>(private val content: T) {
    private var handled = false

    /**
     * The content on the first call, null on every later one.
     */
    fun getContentIfNotHandled(): T? {
        if (handled) return null
        handled = true
        return content
    }
}
