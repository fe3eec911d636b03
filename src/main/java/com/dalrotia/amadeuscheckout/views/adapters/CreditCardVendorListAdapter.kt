/*
 * Lists card vendors for selection: each row shows the vendor's display name and a logo looked up
 * by id, and a tap reports that vendor to the listener. onBindViewHolder puts the vendor in the
 * row's tag, and one shared click listener reads it back, so the tag and the listener are set
 * together on every bind.
 */
package com.dalrotia.amadeuscheckout.views.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalrotia.amadeuscheckout.R
import com.dalrotia.amadeuscheckout.Constants
import com.dalrotia.amadeuscheckout.datamodel.CardVendorData
import com.dalrotia.amadeuscheckout.views.dialog.VendorSelector

class CreditCardVendorListAdapter(private val creditCardVendors: List<CardVendorData>?, private val listener: VendorSelector.OnVendorSelected?) : RecyclerView.Adapter<CreditCardVendorListAdapter.CreditCardVendorViewHolder>() {

    /**
     * One instance serves every row; the cast relies on onBindViewHolder having stored a
     * CardVendorData in the tag, and with a null listener taps do nothing.
     */
    private val onClickListener: View.OnClickListener = View.OnClickListener { v ->
        val item = v.tag as CardVendorData
        listener?.onVendorSelected(item)
    }


    override fun getItemCount(): Int {
        // A null vendor list shows as zero rows.
        return creditCardVendors?.size ?: 0
    }

    override fun onBindViewHolder(holder: CreditCardVendorViewHolder, position: Int) {
        val vendor = creditCardVendors?.get(position)
        holder.bind(vendor)
        holder.itemView.tag = vendor
        holder.itemView.setOnClickListener(onClickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CreditCardVendorViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return CreditCardVendorViewHolder(inflater, parent)
    }

    inner class CreditCardVendorViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.vendor_list, parent, false)) {
        
        private var aVendorName: TextView? = null
        private var aVendorLogo: ImageView? = null

        init {
            aVendorName = itemView.findViewById(R.id.vendor_name)
            aVendorLogo = itemView.findViewById(R.id.vendor_image)
        }

        fun bind (vendor: CardVendorData?) {
            aVendorName?.text = vendor?.displayName
            aVendorLogo?.contentDescription = vendor?.displayName
            // The id is uppercased before the lookup, so an id "xy" matches the key "XY"; ids
            // missing from the map get the generic vendor drawable.
            aVendorLogo?.setImageResource(Constants.VENDOR_IMAGE_MAP[vendor!!.id.uppercase()] ?: R.drawable.vendor_generic)
        }
    }
}
