/*
 * Shows a list of strings as tappable rows. onCreateViewHolder casts the inflated text_item root
 * to a TextView and hands each holder the optional color and size, and a tap reports the row's
 * text to the optional listener.
 */
package com.dalrotia.amadeuscheckout.views.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalrotia.amadeuscheckout.R
import com.dalrotia.amadeuscheckout.views.dialog.TextItemSelectorListener

class TextItemListAdapter(private val items: List<String>, val listener: TextItemSelectorListener? = null, val textColor: Int? = null, val textSize: Float? = null) : RecyclerView.Adapter<TextViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: TextViewHolder, position: Int) {
        holder.bind(items[position])
        holder.itemView.tag = items[position]

        // Reads the text from the tapped view itself, which works because the row root is the
        // TextView.
        holder.itemView.setOnClickListener { view ->
            listener?.onItemSelected((view as TextView).text.toString())
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return TextViewHolder(inflater.inflate(R.layout.text_item, parent, false) as TextView, textColor, textSize)
    }
}
