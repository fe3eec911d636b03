package com.dalrotia.amadeuscheckout.util

/**
 * A value sent by CompletableLiveData; isComplete marks the last one of a series.
 */
internal class CompleteWrapper<T>(val value: T, val isComplete: Boolean)
