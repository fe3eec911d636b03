/*
 * Binds one string to a TextView row, setting text color and size only when they were given; a
 * null leaves the layout's own value.
 */
package com.dalrotia.amadeuscheckout.views.adapters

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class TextViewHolder(itemView: TextView, val color: Int? = null, val textSize: Float? = null) : RecyclerView.ViewHolder(itemView) {

    private var itemTextView: TextView = itemView

    fun bind(label: String) {
        itemTextView.text = label

        color?.let {
            itemTextView.setTextColor(it)
        }

        textSize?.let {
            itemTextView.setTextSize(it)
        }
    }
}
