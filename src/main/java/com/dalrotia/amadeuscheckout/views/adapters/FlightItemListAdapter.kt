/*
 * Shows a list of flights in a RecyclerView. Each holder wraps an inflated flight_item row, and
 * binding passes the flight at the position to FlightViewHolder.bind and keeps it as the row's
 * tag, so the flight can be read back from the view.
 */
package com.dalrotia.amadeuscheckout.views.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalrotia.amadeuscheckout.AMFlight
import com.dalrotia.amadeuscheckout.R

class FlightItemListAdapter(private val items: List<AMFlight>) : RecyclerView.Adapter<FlightViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: FlightViewHolder, position: Int) {
        holder.bind(items[position])
        holder.itemView.tag = items[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FlightViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return FlightViewHolder(inflater.inflate(R.layout.flight_item, parent, false))
    }
}
