/*
 * Holds the two text views of one amount row, found once when the holder is created. bind copies a
 * detail's label and amount into them each time RecyclerView reuses the row.
 */
package com.dalrotia.amadeuscheckout.views.adapters

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalrotia.amadeuscheckout.AMAmountDetail
import com.dalrotia.amadeuscheckout.R

class AmountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private var amountLabel: TextView
    private var amountDetail: TextView

    init {
        amountLabel = itemView.findViewById(R.id.amount_label)
        amountDetail =  itemView.findViewById(R.id.amount_detail)
    }

    fun bind (amount: AMAmountDetail) {
        amountLabel.text = amount.label
        amountDetail.text = amount.amount
    }
}
