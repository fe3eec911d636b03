package com.dalrotia.amadeuscheckout.util

/**
 * Two-way conversion between a model value and its displayed form.
 */
interface Converter<M, V> {
    fun toModel(input: V): M
    fun toView(input: M): V
}
