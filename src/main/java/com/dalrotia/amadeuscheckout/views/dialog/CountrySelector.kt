/*
 * Shows a searchable list of country names in a dialog and reports choices to a
 * TextItemSelectorListener. onCreateView builds a RecyclerView with a TextItemListAdapter over the
 * full list. A TextWatcher on the search field then rebuilds the adapter with a filtered list on
 * each edit and shows or hides an empty-list message. Both the list and the listener must be set
 * before the view is created, since each is dereferenced with !!, and every dismissal of the
 * dialog reports onNoItemSelected to the same listener.
 */
package com.dalrotia.amadeuscheckout.views.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrotia.amadeuscheckout.R
import com.dalrotia.amadeuscheckout.util.normalize
import com.dalrotia.amadeuscheckout.views.adapters.TextItemListAdapter
import com.google.android.material.textfield.TextInputLayout

internal class CountrySelector(
    var countriesList: List<String>?,
    var listener: TextItemSelectorListener?) : DialogFragment() {

    /**
     * No-argument constructor for the fragment framework to use when it recreates the dialog; it
     * leaves both the list and the listener null.
     */
    constructor() : this(null, null)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.country_select, container, false)
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.country_items)
        val layoutManager = LinearLayoutManager(activity)
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = TextItemListAdapter(countriesList!!, listener!!)

        //Sets a watcher on the search field
        val searchTextWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val searchCountry = requireView().findViewById<TextInputLayout>(R.id.search_country)
                val value = searchCountry.editText!!.text.toString()
                // Filters the full countriesList each time rather than the previous result, so
                // deleting characters widens the match again; an empty query matches every name
                // because every string contains the empty string. Both sides are lowercased and
                // passed through normalize, so typing "fr" keeps "France".
                val filteredList = countriesList!!.filter {
                    it.lowercase().normalize().contains(value.lowercase().normalize())
                }
                recyclerView?.adapter = TextItemListAdapter(filteredList, listener!!)
                val emptyListTxt = requireView().findViewById<TextView>(R.id.empty_list)
                emptyListTxt.visibility = if (!filteredList.isEmpty()) TextView.GONE else TextView.VISIBLE
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
        val searchCountry = rootView.findViewById<TextInputLayout>(R.id.search_country)
        searchCountry.editText!!.addTextChangedListener(searchTextWatcher)
        return rootView
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener!!.onNoItemSelected()
    }
}
