package com.dalrotia.amadeuscheckout.views.dialog

/**
 * Told which text item of a list was chosen, or that the list closed without a choice.
 */
interface TextItemSelectorListener {
    fun onItemSelected(item: String)
    fun onNoItemSelected()
}
