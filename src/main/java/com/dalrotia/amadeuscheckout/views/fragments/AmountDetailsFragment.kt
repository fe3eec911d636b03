/*
 * Lists AMAmountDetail entries in a vertical RecyclerView. The entries come from the constructor,
 * or after recreation from the saved bundle. onCreateView sets up the list and then fills it
 * through populateView, which callers can also use later to swap in a new array.
 */
package com.dalrotia.amadeuscheckout.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrotia.amadeuscheckout.AMAmountDetail
import com.dalrotia.amadeuscheckout.R
import com.dalrotia.amadeuscheckout.views.adapters.AmountDetailsListAdapter

internal class AmountDetailsFragment(var amountDetails:  Array<AMAmountDetail> = arrayOf()) : Fragment() {
    private var recyclerView: RecyclerView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The bundle is read only when the array is empty, for example when the framework
        // recreates the fragment with the default empty array; an array passed in is kept.
        if(amountDetails.isEmpty())
        {
            // Each stored element is cast back to AMAmountDetail; if the key is missing the array
            // is empty and no rows are shown.
            amountDetails = savedInstanceState?.getParcelableArray("amountDetails")?.map { it as AMAmountDetail }?.toTypedArray() ?: arrayOf()
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.amount_details_layout, container, false)
        recyclerView = view.findViewById(R.id.amount_items)
        val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(activity)
        recyclerView!!.layoutManager = layoutManager
        populateView(amountDetails)
        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelableArray("amountDetails",amountDetails)
        super.onSaveInstanceState(outState)
    }

    /**
     * The array is stored so that it gets saved, and a new adapter is built on each call. Before
     * onCreateView, recyclerView is null, so only the stored array changes, and it appears once
     * the view is created.
     */
    fun populateView(items: Array<AMAmountDetail>) {
        amountDetails = items
        recyclerView?.adapter = AmountDetailsListAdapter(items)
    }
}
