/*
 * Shows a list of terms strings in a title-less dialog fragment, with one button that closes it.
 * onAttach takes the listener from the host context before onCreateView runs. The strings come
 * from the constructor, or after recreation from the saved bundle under "termsConditions". They go
 * to a TextItemListAdapter together with that listener and a button colour.
 */
package com.dalrotia.amadeuscheckout.views.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrotia.amadeuscheckout.R
import com.dalrotia.amadeuscheckout.views.adapters.TextItemListAdapter

internal class TermsAndConditionsDialog(private var termsConditions: ArrayList<String>? = null) :
    DialogFragment() {

    private lateinit var listener: TextItemSelectorListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement TextItemSelectorListener, or attaching fails with a
        // ClassCastException that names the context.
        listener = try {
            context as TextItemSelectorListener
        } catch (castException: ClassCastException) {
            throw ClassCastException("$context must implement TextItemSelectorListener")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A window feature has to be requested before content is set, so it is done here, right
        // after the dialog is created.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreate(savedInstanceState)
        val view = inflater.inflate(R.layout.terms_conditions_dialog, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.terms_conditions_items)
        val layoutManager = LinearLayoutManager(activity)
        recyclerView?.layoutManager = layoutManager
        val titleColor = resources.getColor(R.color.amButtonColor)
        // A saved list takes priority over the constructor value, so a recreated fragment still
        // shows the same strings.
        if (savedInstanceState?.getStringArrayList("termsConditions") != null) {
            termsConditions = savedInstanceState.getStringArrayList("termsConditions")!!
        }
        // The list must be non-null here, so it has to come from the constructor or from the saved
        // bundle.
        recyclerView?.adapter = TextItemListAdapter(termsConditions!!.toList(),
            listener, titleColor)
        view.findViewById<Button>(R.id.dialog_positive_btn).setOnClickListener {
            // The button only cancels the dialog; no result is passed from here.
            dialog!!.cancel()
        }
        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // A null list is not written, so a later restore falls back to whatever the constructor
        // supplied.
        termsConditions?.let { outState.putStringArrayList("termsConditions", it) }
        super.onSaveInstanceState(outState)
    }
}
