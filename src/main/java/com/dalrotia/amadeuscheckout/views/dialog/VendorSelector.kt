/*
 * Shows a plain dialog that lists card vendors in a vertical RecyclerView, using an adapter the
 * caller supplies. The list is wired in onCreate, so the adapter must be ready before the dialog
 * is shown.
 */
package com.dalrotia.amadeuscheckout.views.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrotia.amadeuscheckout.R
import com.dalrotia.amadeuscheckout.datamodel.CardVendorData
import com.dalrotia.amadeuscheckout.views.adapters.CreditCardVendorListAdapter

class VendorSelector internal constructor(
    private val activity: FragmentActivity,
    private val adapter: CreditCardVendorListAdapter
) : Dialog(activity), View.OnClickListener {

    private var recyclerView: RecyclerView? = null
    private var layoutManager: RecyclerView.LayoutManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vendor_select)
        recyclerView = findViewById(R.id.vendor)
        layoutManager = LinearLayoutManager(activity)
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = adapter
    }


    override fun onClick(v: View?) {
        TODO("not implemented")
    }

    /**
     * Declared as a fun interface so that a lambda taking the chosen CardVendorData can stand in
     * for it.
     */
    fun interface OnVendorSelected {
        fun onVendorSelected(vendorData: CardVendorData)
    }

}
