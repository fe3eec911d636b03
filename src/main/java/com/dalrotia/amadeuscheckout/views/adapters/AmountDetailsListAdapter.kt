/*
 * Shows a fixed array of amount details in a RecyclerView. onCreateViewHolder inflates one
 * amount_details_item row per holder, and onBindViewHolder passes the element at the position to
 * AmountViewHolder.bind and also stores it as the row's tag, so the item can be read back from the
 * view.
 */
package com.dalrotia.amadeuscheckout.views.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalrotia.amadeuscheckout.AMAmountDetail
import com.dalrotia.amadeuscheckout.R

class AmountDetailsListAdapter(private val amountDetails: Array<AMAmountDetail>) : RecyclerView.Adapter<AmountViewHolder>() {

    override fun getItemCount(): Int {
        return amountDetails.size
    }

    override fun onBindViewHolder(holder: AmountViewHolder, position: Int) {
        holder.bind(amountDetails[position])
        holder.itemView.tag = amountDetails[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AmountViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return AmountViewHolder(inflater.inflate(R.layout.amount_details_item, parent, false))
    }
}
